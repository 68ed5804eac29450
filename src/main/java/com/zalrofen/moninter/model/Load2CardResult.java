/*
 * Holds the outcome of loading items onto a card as parsed from JSON: the identifiers that loaded,
 * those that failed, and a message read from the key message.
 */
package com.zalrofen.moninter.model;

import com.google.api.client.util.Key;

public class Load2CardResult 
{
	@Key( "loaded" )
	private String[] loaded;
	
	@Key( "failed" )
	private String[] failed;
	
	@Key( "message" )
	private String catalinaMsg;

	public String[] getLoaded() 
	{
		return loaded;
	}

	public void setLoaded(String[] loaded) 
	{
		this.loaded = loaded;
	}

	public String[] getFailed() 
	{
		return failed;
	}

	public void setFailed( String[] failed ) 
	{
		this.failed = failed;
	}

	public String getCatalinaMsg() 
	{
		return catalinaMsg;
	}

	public void setCatalinaMsg( String catalinaMsg ) 
	{
		this.catalinaMsg = catalinaMsg;
	}
}
