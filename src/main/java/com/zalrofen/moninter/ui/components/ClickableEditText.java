/*
 * A compound input field. It inflates a layout that holds an EditText and an image, and passes
 * taps on the image to a listener set by the caller. XML attributes can set the hint, the starting
 * text, the image, the background, the input type and the inner padding. The constructors that
 * take attributes call init before initAttrs, because initAttrs looks up the children that init
 * inflates. In the layout editor both steps are skipped, so no children exist and editText stays
 * null. The other public methods are thin wrappers around the inner EditText or the image.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.utils.UIUtils;

public class ClickableEditText extends RelativeLayout implements OnClickListener {

	public ClickableEditText(Context context) {
		super(context);
		// No attributes reach this constructor, so only the layout is inflated and the XML
		// defaults in initAttrs never apply.
		if (!isInEditMode()) {
			init(context);
		}
	}

	public ClickableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init(context);
			initAttrs(attrs);
		}
	}

	public ClickableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			init(context);
			initAttrs(attrs);
		}
	}

	private void init(Context context) {
		// Passing this as the root attaches the inflated children directly to this RelativeLayout,
		// so findViewById on this view finds them.
		LayoutInflater.from(context).inflate(R.layout.clickable_edittext_layout, this);
		// Only the image gets this class as its click listener, so onClick sees the image and
		// nothing else.
		findViewById(R.id.clickable_drawable).setOnClickListener(this);
		editText = (EditText) findViewById(R.id.clickable_edittext);
	}

	// Indices refer to positions in R.styleable.ClickableEditText
	private void initAttrs(AttributeSet attrs) {
		// Values are read by their index in the styleable array, so reordering the attributes in
		// the resource would make each read below pick up a different attribute.
		TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.ClickableEditText);
		((EditText) findViewById(R.id.clickable_edittext)).setHint(styledAttrs.getString(1));
		((EditText) findViewById(R.id.clickable_edittext)).setText(styledAttrs.getString(8));
		// When the drawable attribute is absent, the image the layout declares is kept.
		Drawable drawable = styledAttrs.getDrawable(2);
		if (drawable != null) {
			setDrawable(drawable);
		}
		Drawable background = styledAttrs.getDrawable(3);
		if (background != null) {
			// The background attribute goes on this whole layout, not on the inner EditText. The
			// UIUtils check chooses between setBackground and the older setBackgroundDrawable.
			if (UIUtils.isJellyBean())
				setBackground(background);
			else
				setBackgroundDrawable(background);
		}
		// When the attribute is missing, -1 comes back and matches no TYPE_ constant, so it falls
		// to the default case. The cases cast the inner view to TypefaceEditText, so the layout
		// must declare that type.
		int inputType = styledAttrs.getInt(9, -1);
		switch (inputType) {
		case TYPE_TEXT:
			((TypefaceEditText) findViewById(R.id.clickable_edittext)).setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case TYPE_NUMBER:
			((TypefaceEditText) findViewById(R.id.clickable_edittext)).setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		// Combining the text class with the password variation hides the characters as they are
		// typed.
		case TYPE_PASSWORD:
			((TypefaceEditText) findViewById(R.id.clickable_edittext)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case TYPE_EMAIL:
			((TypefaceEditText) findViewById(R.id.clickable_edittext)).setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		// This branch is used for unknown values and for a missing attribute. It turns off
		// suggestions and capitalizes sentences.
		default:
			((TypefaceEditText) findViewById(R.id.clickable_edittext)).setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			break;
		}
		((EditText) findViewById(R.id.clickable_edittext)).setPadding((int) styledAttrs.getDimension(6, getResources()
				.getDimension(R.dimen.connection_login_edittext_padding_horizontal)), (int) styledAttrs
				.getDimension(4, getResources()
						.getDimension(R.dimen.connection_login_edittext_padding_vertical)), (int) styledAttrs
				.getDimension(7, getResources()
						.getDimension(R.dimen.connection_login_edittext_padding_horizontal)), (int) styledAttrs
				.getDimension(5, getResources()
						.getDimension(R.dimen.connection_login_edittext_padding_vertical)));
		// The padding is read before this recycle call. Indices 6, 4, 7 and 5 give left, top,
		// right and bottom. Each falls back to a dimension resource, and each is truncated to int,
		// so 12.7 px becomes 12.
		styledAttrs.recycle();
	}

	/**
	 * After this call, taps on the image are dropped until setListener is called again.
	 */
	public void onDestroy() {
		listener = null;
	}

	/**
	 * Receives only taps on the image. The view passed on is the ImageView.
	 */
	private OnClickListener listener;

	public OnClickListener getListener() {
		return listener;
	}

	public void setListener(OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Both conditions guard the call: only the image id is forwarded, and a null listener
		// silently drops the tap.
		if (v.getId() == R.id.clickable_drawable && listener != null) {
			listener.onClick(v);
		}

	}

	/**
	 * Set by init. Stays null if the view was built in edit mode.
	 */
	private EditText editText;

	/**
	 * These values must match the integers that the input-type attribute (index 9) can take.
	 */
	private static final int TYPE_TEXT = 0;
	private static final int TYPE_NUMBER = 1;
	private static final int TYPE_PASSWORD = 2;
	private static final int TYPE_EMAIL = 3;

	public EditText getEditText() {
		return editText;
	}

	public void setText(String text) {
		editText.setText(text);
	}

	public void setHint(String hint) {
		this.editText.setHint(hint);
	}

	/**
	 * Makes the keyboard show a search action in place of the default one.
	 */
	public void setSearchEdittext() {
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	}

	public void setImeOptions(int imeOption) {
		editText.setImeOptions(imeOption);
	}

	public Editable getText() {
		return this.editText.getText();
	}

	/**
	 * Unlike the background attribute, which styles the outer layout, this changes only the inner
	 * EditText.
	 */
	public void setEditTextBackgroundDrawable(int res) {
		this.editText.setBackgroundResource(res);
	}

	public void setDrawableImage(Bitmap bitmap) {
		ImageView image = (ImageView) findViewById(R.id.clickable_drawable);
		image.setImageBitmap(bitmap);
	}

	public void setDrawable(Drawable drawable) {
		ImageView image = (ImageView) findViewById(R.id.clickable_drawable);
		image.setImageDrawable(drawable);
	}

	/**
	 * Uses GONE rather than INVISIBLE, so a hidden image gives up its space in the RelativeLayout.
	 */
	public void setDrawableVisibility(boolean visible) {
		findViewById(R.id.clickable_drawable).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

}
