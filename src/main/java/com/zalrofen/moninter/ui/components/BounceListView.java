/*
 * Lets the list be dragged past its first or last row by up to MAX_OVERSCROLL_Y dip before it
 * returns. init turns over-scroll on for all content and converts the distance to pixels once.
 * overScrollBy then swaps the vertical limit the framework passes for that value and leaves the
 * horizontal one as given.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that can be pulled a little past its ends and springs back.
 */
public class BounceListView extends ListView {

    /** Over-scroll distance in dip; it is scaled by the screen density. */
    private static final int MAX_OVERSCROLL_Y = 50;

    private int maxOverScrollY;

    public BounceListView(Context context) {
        super(context);
        init(context);
    }

    public BounceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BounceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The cast truncates: density 1.5 gives 75 pixels, density 2.0 gives 100.
        maxOverScrollY = (int) (context.getResources().getDisplayMetrics().density * MAX_OVERSCROLL_Y);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                this.maxOverScrollY, isTouchEvent);
    }
}
