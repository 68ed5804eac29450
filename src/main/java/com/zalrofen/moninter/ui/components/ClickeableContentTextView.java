/*
 * A text view that, after its first layout, cuts long content to about maxLine lines. The cut text
 * ends with a tappable tail; tapping it shows the full text followed by a tappable tail that
 * collapses it again. The work runs from onDraw, because the line count is only known once the
 * text is laid out. setMaxLine must be called before that first draw, or nothing is cut.
 * setScrollView must be called before the user expands the text.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.zalrofen.moninter.R;

public class ClickeableContentTextView extends TypefaceTextView {

	/**
	 * Zero or below turns truncation off.
	 */
	private int maxLine;
	/**
	 * Becomes true only when text is non-empty. Until then, init is tried again on each draw.
	 */
	private boolean initDone;
	private ScrollView scrollView;
	/**
	 * The plain content. After truncation it also holds the collapse suffix appended in init.
	 */
	private String text;
	private SpannableString truncatedSpannableString;
	private SpannableString textSpannableString;
	private String truncatedText;
	private int maxContentLength;

	/**
	 * The first two characters of the truncation suffix sit outside the link and its color.
	 */
	private static final int ELLIPSIZE_LENGTH = 2;

	public ClickeableContentTextView(Context context) {
		super(context);
	}

	public ClickeableContentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickeableContentTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Null or empty input is ignored and the current text stays. Once initDone is true, a new text
	 * is shown untruncated.
	 */
	public void setTextContent(CharSequence text) {
		if (!TextUtils.isEmpty(text)) {
			this.text = text.toString();
			setText(text);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// getLineCount is only valid after layout, so the check waits for a draw.
		if (!initDone) {
			init();
		}
	}

	// Truncates the text to maxLine lines and adds clickable links to expand and collapse it
	private void init() {
		if (!TextUtils.isEmpty(text)) {
			if (maxLine > 0 && getLineCount() > maxLine) {

				// An average found by integer division. For example, 500 characters on 10 lines
				// gives 50 per line.
				int maxCharsPerLine = (int) text.length() / getLineCount();

				String clickeableText = getContext().getString(R.string.catalog_article_truncated_mentions_end);
				// With maxLine 3, 50 characters per line and a 12-character suffix, 3*50-12 = 138
				// characters are kept. The result is clamped at 0. Since maxLine is below the line
				// count, it never exceeds text.length().
				maxContentLength = Math.max(0, maxLine * maxCharsPerLine - clickeableText.length());
				truncatedText = text.substring(0, maxContentLength);
				truncatedText += clickeableText;
				truncatedSpannableString = new SpannableString(truncatedText);
				ClickableSpan truncatedClickableSpan = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						// Expanding swaps in the full text. The scroll is posted so that it runs
						// after the longer text has been laid out, and it moves by the full text
						// height.
						setText(textSpannableString);
						scrollView.post(new Runnable() {
							@Override
							public void run() {
								scrollView.smoothScrollBy(0, getLineCount() * getLineHeight());
							}
						});
					}
				};
				// The link and the color start ELLIPSIZE_LENGTH characters after the cut and run
				// to the end of the suffix.
				truncatedSpannableString.setSpan(truncatedClickableSpan, maxContentLength + ELLIPSIZE_LENGTH, truncatedText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				truncatedSpannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.red_mfsc)),
						maxContentLength + ELLIPSIZE_LENGTH, truncatedText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				// The length is saved before the suffix is added, so the link begins right after
				// the separating space, at textLength + 1.
				int textLength = text.length();
				text = text + " " + getContext().getString(R.string.catalog_article_mentions_end);
				textSpannableString = new SpannableString(text);
				ClickableSpan textClickableSpan = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						setText(truncatedSpannableString);
					}
				};
				textSpannableString.setSpan(textClickableSpan, textLength + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				textSpannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.red_mfsc)), textLength + 1,
						text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				// Without LinkMovementMethod, the ClickableSpans would not receive taps.
				setMovementMethod(LinkMovementMethod.getInstance());
				setText(truncatedSpannableString);
			}
			// Set even when no truncation was needed, so short text is not measured again on later
			// draws.
			initDone = true;
		}
	}

	public int getMaxLine() {
		return maxLine;
	}

	public void setMaxLine(int maxLine) {
		this.maxLine = maxLine;
	}

	public ScrollView getScrollView() {
		return scrollView;
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	public void onDestroy() {
		if (scrollView != null) {
			scrollView = null;
		}
		if (textSpannableString != null) {
			textSpannableString = null;
		}
		if (truncatedSpannableString != null) {
			truncatedSpannableString = null;
		}
	}

}
