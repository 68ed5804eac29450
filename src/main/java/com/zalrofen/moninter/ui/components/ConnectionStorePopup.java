/*
 * A store popup. It puts one string in both the title and the subtitle. The message is the
 * resource text with no prefix, so the offsets index it directly. Five one-character spans place
 * the store, list and prospectus icons and two blank icons.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;

import com.zalrofen.moninter.R;

public class ConnectionStorePopup extends ConnectionPopup {

	public ConnectionStorePopup(Context context) {
		super(context);
	}

	public ConnectionStorePopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConnectionStorePopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void initMessage() {
		((TypefaceTextView) findViewById(R.id.connection_popup_title_txt)).setText(getContext().getString(R.string.connection_store_menu_title));
		((TypefaceTextView) findViewById(R.id.connection_popup_subtitle)).setText(getContext().getString(R.string.connection_store_menu_title));
		Spannable menuLabel = new SpannableString(getResources().getString(R.string.connection_store_menu_message));
		// The fixed offsets need the resource to be at least 89 characters long, or setSpan throws
		// IndexOutOfBoundsException.
		menuLabel.setSpan(new DrawableSpan(getBitmapDrawable(R.drawable.ic_store_menu_store), 2), 22, 23,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		menuLabel.setSpan(new DrawableSpan(getBitmapDrawable(R.drawable.ic_store_menu_list), 2), 88, 89,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Counted from the end. For a 120-character message, this covers index 117.
		menuLabel.setSpan(new DrawableSpan(getBitmapDrawable(R.drawable.ic_login_menu_prospectus), 2),
				menuLabel.length() - 3, menuLabel.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The blank icons at indices 30 and 63 sit between the picture icons, each over a single
		// character.
		menuLabel.setSpan(new DrawableSpan(getBitmapDrawable(R.drawable.ic_login_menu_empty), 2), 30, 31,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		menuLabel.setSpan(new DrawableSpan(getBitmapDrawable(R.drawable.ic_login_menu_empty), 2), 63, 64,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TypefaceTextView) findViewById(R.id.connection_popup_message)).setText(menuLabel);
	}
}
