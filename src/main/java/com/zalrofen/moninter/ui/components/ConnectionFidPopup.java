/*
 * A loyalty-menu popup. Unlike the account popups, its title and subtitle use different strings.
 * The message is the resource text with no prefix, so the offsets index it directly. Six
 * one-character spans place three named icons and three blank ic_login_menu_empty icons.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;

import com.zalrofen.moninter.R;

public class ConnectionFidPopup extends ConnectionPopup {

	public ConnectionFidPopup(Context context) {
		super(context);
	}

	public ConnectionFidPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConnectionFidPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void initMessage() {
		((TypefaceTextView) findViewById(R.id.connection_popup_title_txt)).setText(getContext().getString(R.string.connection_fid_menu_title));
		((TypefaceTextView) findViewById(R.id.connection_popup_subtitle)).setText(getContext().getString(R.string.connection_fid_menu_subtitle));
		Spannable menuLabel = new SpannableString(getResources().getString(R.string.connection_fid_menu_message));
		// The fixed offsets need the resource to be at least 142 characters long, or setSpan
		// throws IndexOutOfBoundsException.
		menuLabel.setSpan(new DrawableSpan(getBitmapDrawable(R.drawable.ic_fid_menu_fid), 2), 51, 52,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		menuLabel.setSpan(new DrawableSpan(getBitmapDrawable(R.drawable.ic_fid_menu_caddie), 2), 141, 142,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Counted from the end. For a 200-character message, this covers index 197, the third
		// character from the end.
		menuLabel.setSpan(new DrawableSpan(getBitmapDrawable(R.drawable.ic_fid_menu_euro), 2), menuLabel.length() - 3,
				menuLabel.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Index 0 puts a blank icon before the first visible character.
		menuLabel.setSpan(new DrawableSpan(getBitmapDrawable(R.drawable.ic_login_menu_empty), 2), 0, 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		menuLabel.setSpan(new DrawableSpan(getBitmapDrawable(R.drawable.ic_login_menu_empty), 2), 40, 41,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		menuLabel.setSpan(new DrawableSpan(getBitmapDrawable(R.drawable.ic_login_menu_empty), 2), 93, 94,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TypefaceTextView) findViewById(R.id.connection_popup_message)).setText(menuLabel);
	}
}
