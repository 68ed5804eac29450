/*
 * Carries fixed request header values that the Google HTTP client writes under the given JSON
 * keys. No setters are offered, so every instance sends these defaults.
 */
package com.zalrofen.moninter.model;

import com.google.api.client.util.Key;

public class HeaderDetailsFidV2 {
	@Key("Channel")
	private String channel = "WEB";
	@Key("Lang")
	private String lang = "FR";
	@Key("loyaltyCode")
	private String loyaltyCode = "IF";	
	@Key("processType")
	private String processType = "3";
	@Key("requestDate")
	private String requestDate = "20000101";
	@Key("requestTime")
	private String requestTime = "000001"; 
	
}
