/*
 * A toast confirming that a shopping list became the default, with the list name styled, or a
 * plain message saying the default was removed when no name is given.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.utils.CustomTypefaceSpan;
import com.zalrofen.moninter.utils.TypeFaceHelper;

public class CustomToastDefaultShoppingList extends CustomToast {
	
	public CustomToastDefaultShoppingList(Context context, String shopListName, String catalogName) {
		super(context);
		init(context, shopListName, catalogName);
	}
	
	protected void init(Context context, String shopListName, String catalogName) {
		super.init(context);

		//Set le textview
		if (!TextUtils.isEmpty(shopListName)) {
			SpannableString ss = new SpannableString(context.getString(R.string.toast_default_shopping_list_defined, shopListName));
			
			//"laliste"
			int startIndex = 0;
			// The span assumes the name begins the formatted text; a name of 7 characters styles
			// characters 0 to 7.
			int endIndex = shopListName.length();
			ss.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(context, 5)), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			txt.setText(ss);
		}
		
	    else {
	    	// A null or an empty name both mean removal, shown without any span.
	    	txt.setText(context.getString(R.string.toast_default_shopping_list_removed));
	    }
	}

}
