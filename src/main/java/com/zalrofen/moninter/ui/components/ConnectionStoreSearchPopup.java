/*
 * A store-search popup. It puts one string in both the title and the subtitle. The message is
 * three spaces plus a string resource, and icons are drawn over single characters at fixed
 * offsets. Its spans are the only ones among these popups that all use offsets from the start of
 * the message, with none counted from the end.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;

import com.zalrofen.moninter.R;

public class ConnectionStoreSearchPopup extends ConnectionPopup {

	public ConnectionStoreSearchPopup(Context context) {
		super(context);
	}

	public ConnectionStoreSearchPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConnectionStoreSearchPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void initMessage() {

		((TypefaceTextView) findViewById(R.id.connection_popup_title_txt)).setText(getContext().getString(R.string.connection_store_search_menu_title));
		((TypefaceTextView) findViewById(R.id.connection_popup_subtitle)).setText(getContext().getString(R.string.connection_store_search_menu_title));
		// The three leading spaces shift each offset by three, so index 38 is character 35 of the
		// resource string.
		Spannable menuLabel = new SpannableString("   "+getResources().getString(R.string.connection_store_search_menu_message));
		menuLabel.setSpan(new DrawableSpan(getBitmapDrawable(R.drawable.ic_store_menu_store), 2), 38, 39,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		menuLabel.setSpan(new DrawableSpan(getBitmapDrawable(R.drawable.ic_fid_menu_euro), 2), 134, 135,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The highest offset, 174, needs at least 175 characters in the message, or setSpan throws
		// IndexOutOfBoundsException.
		menuLabel.setSpan(new DrawableSpan(getBitmapDrawable(R.drawable.ic_store_menu_list), 2), 174, 175,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The blank icon at 40 comes one character after the store icon at 38.
		menuLabel.setSpan(new DrawableSpan(getBitmapDrawable(R.drawable.ic_login_menu_empty), 2), 40, 41,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		menuLabel.setSpan(new DrawableSpan(getBitmapDrawable(R.drawable.ic_login_menu_empty), 2), 78, 79,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TypefaceTextView) findViewById(R.id.connection_popup_message)).setText(menuLabel);
	}
}
