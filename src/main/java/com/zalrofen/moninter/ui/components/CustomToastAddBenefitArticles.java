/*
 * A confirmation toast for benefit articles, with the same single-article text as the plain
 * add-articles toast but fewer styled spans. Without a list name, only the name is styled; with
 * one, the name and the tail of the text are. Several articles use a separate resource that takes
 * only the list name and styles the whole text, so the count never appears.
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

public class CustomToastAddBenefitArticles extends CustomToast {
	
	public CustomToastAddBenefitArticles(Context context, ArrayList<GenericArticle> selectedArticles) {
		super(context);
		init(context, selectedArticles, null);
	}
	
	public CustomToastAddBenefitArticles(Context context, ArrayList<GenericArticle> selectedArticles, String shopListName) {
		super(context);
		init(context, selectedArticles, shopListName);
	}

	protected void init(Context context, ArrayList<GenericArticle> selectedArticles, String shopListName) {
    	super.init(context);
    	
    	//Set le textview
    	String articleName;
    	int startIndex = 0, endIndex = 0;
	    
	    //Si gestion de switch entre "On a ajouté 1 article, ou on a ajouté 2/n articles"...
	    if (selectedArticles.size() == 1) {
    		
    		//Si liste achat par défaut
	    	if(TextUtils.isEmpty(shopListName)) {
    	    	
	    		//Article
	    		if(selectedArticles.get(0) instanceof Article) {
		    		articleName = (((Article)selectedArticles.get(0))).getName();
	    		}
	    		else {
	    			// Elements that aren't Article are cast to CatalogArticle.
	    			articleName = (((CatalogArticle)selectedArticles.get(0))).getName();
	    		}
	    		
	    		SpannableString ss = new SpannableString(context.getString(R.string.toast_confirm_single_articles_added, articleName, shopListName));
	    		startIndex = 0;
	    		// For a 4-letter name the span covers 0 to 7: the name and the three characters
	    		// after it.
	    		endIndex = articleName.length() + 3;    		
	    		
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
	    		
	    		//"la liste (nom_list)"
	    		startIndex = endIndex + 6 + 7 + 2;
	    		endIndex = ss.length();
	    		
	    		ss.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(context, 5)), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    		txt.setText(ss);
	    	}
	    }
	    
	    else {
	    	SpannableString ss = new SpannableString(context.getString(R.string.toast_confirm_benefits_articles_added, shopListName));
	    	
	    	//Mon bloc
	    	startIndex = 0;
	    	// The whole message gets one span, whatever the length of the list name.
	    	endIndex = ss.length();
	    	ss.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(context, 5)), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

	    	txt.setText(ss);
	    }
	}

}
