/*
 * Overrides both startScroll forms so every scroll lasts DURATION milliseconds, whatever duration,
 * if any, the caller passes.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller that gives every page change the same duration, whatever distance the ViewPager asks
 * for. ConnectionHomeActivity puts it into its pager by reflection.
 */
public class FixedSpeedScroller extends Scroller {

    private static final int DURATION = 600;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration asked for, for example a shorter one for a short distance, is ignored.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
