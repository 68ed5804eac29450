/*
 * A confirmation toast for articles added to a shopping list. It picks one of three string
 * resources by article count and by whether a list name was given, then sets typeface spans at
 * fixed character offsets inside the formatted text. The offsets assume the resource text around
 * the inserted values has fixed lengths, so changing or translating the wording moves the spans.
 * An end past the text length makes setSpan throw IndexOutOfBoundsException.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Article;
import com.zalrofen.moninter.model.CatalogArticle;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.utils.CustomTypefaceSpan;
import com.zalrofen.moninter.utils.TypeFaceHelper;

import java.util.ArrayList;

public class CustomToastAddArticles extends CustomToast {
	
	public CustomToastAddArticles(Context context, ArrayList<GenericArticle> selectedArticles) {
		super(context);
		init(context, selectedArticles, null);
	}
	
	public CustomToastAddArticles(Context context, ArrayList<GenericArticle> selectedArticles, String shopListName) {
		super(context);
		init(context, selectedArticles, shopListName);
	}

	protected void init(Context context, ArrayList<GenericArticle> selectedArticles, String shopListName) {
    	super.init(context);
    	
    	//Set le textview
    	String articleName;
    	int startIndex = 0, endIndex = 0;
	    
    	// A count of 0 takes the plural branch and formats 0 into the message; a null list throws
    	// here.
    	int selectedArticlesCount = selectedArticles.size();
	    
	    //Si gestion de switch entre "On a ajouté 1 article, ou on a ajouté 2/n articles"...
	    if (selectedArticlesCount == 1) {
    		
    		//Si liste achat par défaut
	    	if(TextUtils.isEmpty(shopListName)) {
	    		
	    		//Article
	    		if(selectedArticles.get(0) instanceof Article) {
		    		articleName = (((Article)selectedArticles.get(0))).getName();
	    		}
	    		else {
	    			// Elements that aren't Article are cast to CatalogArticle, so a GenericArticle
	    			// that is neither throws ClassCastException.
	    			articleName = (((CatalogArticle)selectedArticles.get(0))).getName();
	    		}
	    		
	    		// shopListName is empty or null here, yet it is still passed as a format argument.
	    		SpannableString ss = new SpannableString(context.getString(R.string.toast_confirm_single_articles_added, articleName, shopListName));
	    		startIndex = 0;
	    		// Covers the name plus the three characters after it, so a 4-letter name gives a
	    		// span from 0 to 7.
	    		endIndex = articleName.length() + 3;    		
	    		
	    		ss.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(context, 5)), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    		
	    		//"ajouté à "
	    		startIndex = endIndex + 6;
	    		// The second span skips 6 characters and covers 7: with the name span ending at 7,
	    		// it runs from 13 to 20.
	    		endIndex = startIndex + 7;
	    		
	    		ss.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(context, 5)), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    		txt.setText(ss);
	    	}
	    	
	    	//Liste achat pas défaut
	    	else {
	    		
	    		//Article
	    		if(selectedArticles.get(0) instanceof Article) {
		    		articleName = (((Article)selectedArticles.get(0))).getName();
	    		}
	    		else {
	    			articleName = (((CatalogArticle)selectedArticles.get(0))).getName();
	    		}
	    		
	    		SpannableString ss = new SpannableString(context.getString(R.string.toast_confirm_single_catalog_article_added, articleName, shopListName));
	    		startIndex = 0;
	    		endIndex = articleName.length() + 3;    		
	    		
	    		ss.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(context, 5)), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    		
	    		//"ajouté à "
	    		startIndex = endIndex + 6;
	    		endIndex = startIndex + 7;
	    		
	    		ss.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(context, 5)), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    		
	    		//"la liste (nom_list)"
	    		startIndex = endIndex + 2;
	    		// The last span runs from two characters after the second span to the end of the
	    		// formatted text, so a 4-letter name gives 22 to the end.
	    		endIndex = ss.length();
	    		
	    		ss.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(context, 5)), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    		txt.setText(ss);
	    	}
	    }
	    
	    else {
	    	SpannableString ss = new SpannableString(context.getString(R.string.toast_confirm_articles_added, selectedArticlesCount, shopListName));
	    	
	    	//Mon bloc
	    	startIndex = 0;
	    	// The first span covers the count's digits plus nine characters, so 12 articles give 0
	    	// to 11 here and then 20 to 28 for the second span.
	    	endIndex = String.valueOf(selectedArticlesCount).length() + 9;
	    	
	    	ss.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(context, 5)), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    
	    	//La liste (nom de la liste)
    		startIndex = endIndex + 9;
	    	endIndex = startIndex + 8;
	    	
	    	ss.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(context, 5)), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

	    	txt.setText(ss);
	    }
	}
	
}
