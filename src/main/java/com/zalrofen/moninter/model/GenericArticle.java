/*
 * Base data for a catalog article: an id, a display name and validity dates read from JSON by the
 * Google HTTP client, plus local state such as amount, shelf and ordering. The shelf is either set
 * explicitly or derived from the leading digits of the id. Validity dates stay as catalog-format
 * text and are parsed by DateHelper on demand.
 */
package com.zalrofen.moninter.model;

import com.google.api.client.util.Key;
import com.zalrofen.moninter.utils.DateHelper;

import java.util.Date;

public class GenericArticle {
	@Key("id")
	protected long id;
	
	@Key("libelle")
	protected String libelle;
	
	@Key("name")
	protected String name;
	
	protected String searchName;
	
	protected int orderInCategory;
	
	protected boolean isStripped;
	
	protected int amount;
	
	protected long shelfId;
	
	protected int orderInShelf;
	
	static public final int ID_MAX_LENGTH = 12;
	
	private String validityEndDate;
	
	private String validityStartDate;
	
	protected String img;
	
	protected int productType;
	
	protected long dateFinProspectus;
	
	protected Integer idProspectus;

	public long getDateFinProspectus()
	{
		return dateFinProspectus;
	}

	public void setdateFinProspectus( long dateFinProspectus )
	{
		this.dateFinProspectus = dateFinProspectus;
	}

	/**
	 * An unset prospectus id reads as 0 instead of failing when the null Integer is unboxed.
	 */
	public int getIdProspectus()
	{
		return idProspectus == null ? 0 : idProspectus;
	}

	public void setIdProspectus( int idProspectus )
	{
		this.idProspectus = idProspectus;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getOrderInShelf() {
		return orderInShelf;
	}

	public void setOrderInShelf(int orderInShelf) {
		this.orderInShelf = orderInShelf;
	}

	public int getOrderInCategory() {
		return orderInCategory;
	}

	public void setOrderInCategory(int orderInCategory) {
		this.orderInCategory = orderInCategory;
	}

	public boolean isStripped() {
		return isStripped;
	}

	public void setStripped(boolean isStripped) {
		this.isStripped = isStripped;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	/**
	 * Writes into name, not libelle, so a value set this way is what getName returns.
	 */
	public void setLibelle(String libelle) {
		this.name = libelle;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		// Negative amounts are clamped to 0, so -3 is stored as 0.
		this.amount = amount < 0 ? 0 : amount;
	}
	
	public void setShelfId(long shelfId) {
		this.shelfId = shelfId;
	}
	
	public long getShelfId() {
		// A shelf id of 0 or below counts as unset and falls back to the value derived from the
		// article id.
		return this.shelfId > 0 ? this.shelfId : getShelfFromId();
	}

	public String getValidityStartDate() {
		return validityStartDate;
	}

	public void setValidityStartDate(String validityStartDate) {
		this.validityStartDate = validityStartDate;
	}
	
	public Date getValidityStartDateParsed() {
		return DateHelper.parseCatalogFormat(validityStartDate);
	}
	
	public String getValidityEndDate() {
		return validityEndDate;
	}
	
	public Date getValidityEndDateParsed() {
		return DateHelper.parseCatalogFormat(validityEndDate);
	}

	public void setValidityEndDate(String validityEndDate) {
		this.validityEndDate = validityEndDate;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
	
	/**
	 * Takes the first five characters of the id after adding one leading zero when it has fewer
	 * than twelve digits. For example, 12345678901 becomes 012345678901, whose prefix 01234 gives
	 * shelf 1234. Only one zero is ever added, and the id needs at least four digits for the
	 * substring to succeed.
	 */
	public long getShelfFromId()
	{
		String strId = String.valueOf( this.id );
        if ( strId.length() < ID_MAX_LENGTH ) strId = "0" + strId;
        String shelfStr = strId.substring( 0, 5 );
		return Long.valueOf( shelfStr );
	}
	
	public String getSharedContent() 
	{
		// Builds one share line; for example, name Milk and amount 2 give a newline, two spaces, a
		// tab, then + Milk  x2 and a newline.
		return "\n  \t+ " + this.name + "  x" + this.amount + "\n";
	}

	public int getProductType() 
	{
		return productType;
	}

	public void setProductType( int productType ) 
	{
		this.productType = productType;
	}

}
