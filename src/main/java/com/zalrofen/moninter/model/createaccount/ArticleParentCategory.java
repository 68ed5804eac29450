/*
 * Holds the three levels of a category chain (univers, familly and under_familly) as Category
 * objects, set through the three-argument constructor or the setters; the empty constructor leaves
 * all three null.
 */
package com.zalrofen.moninter.model.createaccount;

import com.zalrofen.moninter.model.Category;

public class ArticleParentCategory {

	private Category	univers;
	private Category	familly;
	private Category	under_familly;
	
	public ArticleParentCategory(){
		//constructeur vide
	}
	
	public ArticleParentCategory(Category pUnivers, Category pfamilly, Category pUnder_familly){
		this.univers = pUnivers;
		this.familly= pfamilly;
		this.under_familly = pUnder_familly;
	}

	public Category getUnivers() {
		return univers;
	}

	public void setUnivers(Category univers) {
		this.univers = univers;
	}

	public Category getFamilly() {
		return familly;
	}

	public void setFamilly(Category familly) {
		this.familly = familly;
	}

	public Category getUnder_familly() {
		return under_familly;
	}

	public void setUnder_familly(Category under_familly) {
		this.under_familly = under_familly;
	}
	
	@Override
	public String toString() {
		// Each level's getName is called directly, so all three categories must be set first;
		// after the empty constructor this throws NullPointerException.
		return "ArticleParentCategory{" +
				"univers=" + univers.getName() +
				", familly=" + familly.getName() +
				", under_familly=" + under_familly.getName() +
				'}';
	}
}
