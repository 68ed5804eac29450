/*
 * Calls onEndReachedEvent from two places. After each scroll, it fires when the visible bottom is
 * within END_TOLERANCE of the scaled content bottom. After each draw, it fires while the loaded
 * content fits in the view. Nothing records an earlier call, so the callback can run many times
 * and should cope with repeats.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports, through its callback, when its content has been scrolled to the end or
 * fits without scrolling.
 */
public class WebViewScrollEnd extends WebView {

    /** Distance in pixels from the end that already counts as the end. */
    private static final int END_TOLERANCE = 10;

    private OnScrollChangedCallback onScrollChangedCallback;

    public WebViewScrollEnd(Context context) {
        super(context);
    }

    public WebViewScrollEnd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewScrollEnd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Example: a content bottom of 2000 and a height of 800 make any scroll with t of 1190 or
        // more count as the end.
        if (onScrollChangedCallback != null && t + getHeight() >= getContentBottom() - END_TOLERANCE) {
            onScrollChangedCallback.onEndReachedEvent();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A loaded text shorter than the view cannot be scrolled, so its end is reached as soon
        // as it is drawn.
        int contentBottom = getContentBottom();
        if (onScrollChangedCallback != null && contentBottom > 0 && contentBottom <= getHeight()) {
            onScrollChangedCallback.onEndReachedEvent();
        }
    }

    @SuppressWarnings("deprecation")
    private int getContentBottom() {
        // getContentHeight is in CSS pixels; multiplied by the scale and floored it becomes screen
        // pixels, for example 500 at scale 1.5 gives 750.
        return (int) Math.floor(getContentHeight() * getScale());
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }

    public interface OnScrollChangedCallback {
        void onEndReachedEvent();
    }
}
