/*
 * Determinate progress bar whose range every constructor fixes at 0 to 100, so values given to
 * setProgress read as percentages. The shorter constructors chain to the three-argument one.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal gauge from 0 to 100, set through setProgress.
 */
public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        // Horizontal style unless the layout gives another one.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setIndeterminate(false);
        setMax(100);
    }
}
