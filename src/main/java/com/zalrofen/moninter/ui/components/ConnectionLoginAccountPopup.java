/*
 * A popup for signing in. It puts one title string in both the title and the subtitle. The message
 * is three spaces plus a string resource, with icons drawn over single characters at fixed
 * offsets. It is built from the ConnectionPopup constructor through init, and it shares its
 * message resource and offsets with ConnectionCreateAccountPopup.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;

import com.zalrofen.moninter.R;

public class ConnectionLoginAccountPopup extends ConnectionPopup {

	public ConnectionLoginAccountPopup(Context context) {
		super(context);
	}

	public ConnectionLoginAccountPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConnectionLoginAccountPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void initMessage() {
		((TypefaceTextView) findViewById(R.id.connection_popup_title_txt)).setText(getContext().getString(R.string.connection_login_menu_title));
		((TypefaceTextView) findViewById(R.id.connection_popup_subtitle)).setText(getContext().getString(R.string.connection_login_menu_title));
		// The prefix adds three to every offset, so index 58 is character 55 of the resource
		// string.
		Spannable menuLabel = new SpannableString("   "+getResources().getString(R.string.connection_login_menu_message));
		// The offsets need at least 80 characters in the message, or setSpan throws
		// IndexOutOfBoundsException.
		menuLabel.setSpan(new DrawableSpan(getBitmapDrawable(R.drawable.ic_fid_menu_euro), 1), 58, 59,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		menuLabel.setSpan(new DrawableSpan(getBitmapDrawable(R.drawable.ic_login_menu_prospectus), 1), 78, 79,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		menuLabel.setSpan(new DrawableSpan(getBitmapDrawable(R.drawable.ic_login_menu_empty), 1), 17, 18,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		menuLabel.setSpan(new DrawableSpan(getBitmapDrawable(R.drawable.ic_login_menu_empty), 1), 79, 80,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The icon on the final character is INCLUSIVE_INCLUSIVE, so text inserted at either edge
		// joins that span.
		menuLabel.setSpan(new DrawableSpan(getBitmapDrawable(R.drawable.ic_login_menu_empty), 1), menuLabel.length() - 1,
				menuLabel.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		((TypefaceTextView) findViewById(R.id.connection_popup_message)).setText(menuLabel);
	}
}
