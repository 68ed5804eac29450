/*
 * Adds no behaviour to ScrollView; it exists as a distinct type. It keeps the three standard
 * constructors, so it can be built from code or inflated from layouts with or without a style.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView of the store details screen; StoreDetailsLayout finds it as its grandparent and
 * scrolls it to show the opened schedule.
 */
public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
