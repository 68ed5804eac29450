/*
 * The base for popups with a tappable title bar. Tapping the title slides the content in and fades
 * in a background. Tapping the content or the background slides it out again. Each subclass
 * supplies initMessage, which fills the texts while the layout is inflated in the constructor, and
 * uses getBitmapDrawable to build inline icons. The animation listeners pass click handling
 * between the title, the content and the background, so that only the controls suited to the
 * current state respond.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.zalrofen.moninter.R;

public abstract class ConnectionPopup extends LinearLayout implements OnClickListener {
	protected View title;
	protected View content;
	/**
	 * Gets a click listener only after the first show animation ends. init never sets it.
	 */
	protected View blurBackground;
	protected Animation pushTopIn;
	protected Animation pushTopOut;
	protected Animation fadeIn;
	protected Animation fadeOut;

	/**
	 * Milliseconds. It replaces any duration given in the fade animation resources.
	 */
	protected static final int FADING_DURATION = 250;

	public ConnectionPopup(Context context) {
		super(context);
		if (!isInEditMode()) {
			init(context);
		}
	}

	public ConnectionPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init(context);
		}
	}

	public ConnectionPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			init(context);
		}
	}

	protected void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.connection_popup_layout, this);
		content = findViewById(R.id.connection_popup_content);
		title = findViewById(R.id.connection_popup_title);
		blurBackground = findViewById(R.id.connection_popup_background);
		title.setOnClickListener(this);
		// Runs from the constructor, so a subclass override runs before the subclass's own field
		// initializers. It needs the children inflated just above.
		initMessage();
		initAnimations();
	}

	protected abstract void initMessage();

	/**
	 * Drawables start with empty bounds. Setting the bounds to the intrinsic size lets a span that
	 * draws this drawable render it at its natural size.
	 */
	protected BitmapDrawable getBitmapDrawable(int drawableId) {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), drawableId);
		BitmapDrawable bmd = new BitmapDrawable(getResources(), bmp);
		int currentWidth = bmd.getIntrinsicWidth();
		int currentHeight = bmd.getIntrinsicHeight();
		bmd.setBounds(0, 0, currentWidth, currentHeight);
		return bmd;
	}

	protected void initAnimations() {
		pushTopIn = AnimationUtils.loadAnimation(getContext(), R.anim.connection_popup_top_in);
		pushTopOut = AnimationUtils.loadAnimation(getContext(), R.anim.connection_popup_top_out);
		fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
		fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
		fadeIn.setDuration(FADING_DURATION);
		fadeOut.setDuration(FADING_DURATION);
		// Showing: at the start, the content and the title stop responding; at the end, the
		// content and the background close the popup. Nothing reacts while the slide runs.
		pushTopIn.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				content.setOnClickListener(null);
				title.setOnClickListener(null);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				content.setOnClickListener(ConnectionPopup.this);
				blurBackground.setOnClickListener(ConnectionPopup.this);
			}
		});
		// Hiding: at the start, the content and the background stop responding; at the end, only
		// the title can open the popup again.
		pushTopOut.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				content.setOnClickListener(null);
				blurBackground.setOnClickListener(null);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				title.setOnClickListener(ConnectionPopup.this);
			}
		});

	}

	/**
	 * Visibility changes at once and the animation plays over it. The content uses GONE, while the
	 * background uses INVISIBLE and keeps its space.
	 */
	public void setPopupVisibility(boolean visible) {
		content.setVisibility(visible ? View.VISIBLE : View.GONE);
		blurBackground.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		content.startAnimation(visible ? pushTopIn : pushTopOut);
		blurBackground.startAnimation(visible ? fadeIn : fadeOut);
	}

	/**
	 * Follows the content visibility, which changes when setPopupVisibility starts. It reads true
	 * during the slide-in animation.
	 */
	public boolean isShownOnScreen() {
		return content.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.connection_popup_title:
			setPopupVisibility(true);
			break;
		case R.id.connection_popup_content:
		// A tap on either the content or the background closes the popup.
		case R.id.connection_popup_background:
			setPopupVisibility(false);
			break;
		default:
			break;
		}
	}
}
