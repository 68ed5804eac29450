/*
 * Shows a text label with a count beside it and a strip view that can be displayed across them,
 * switching both texts to the strip colour when struck through. Each constructor inflates
 * shopping_crossed_text_layout into this view and looks up the three children, except in edit
 * mode, where the children stay null.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrofen.moninter.R;

public class ShoppingCrossedTextView extends RelativeLayout {

    private TextView text;
    private TextView count;
    private View strip;
    /**
     * Stays 0 until setDefaultTextColor is called, and setStripped(false) restores this value, so
     * set it first.
     */
    private int defaultTextColor;

    public ShoppingCrossedTextView(Context context) {
        super(context);
        if (!isInEditMode()) init(context);
    }

    public ShoppingCrossedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) init(context);
    }

    public ShoppingCrossedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) init(context);
    }

    /**
     * The layout is attached to this view, so root is this view and the ids are found among its
     * inflated children.
     */
    private void init(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.shopping_crossed_text_layout, this);

        text = (TextView) root.findViewById(R.id.crossed_text);
        count = (TextView) root.findViewById(R.id.crossed_count);
        strip = root.findViewById(R.id.crossed_strip);
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    public void setCount(String count) {
        this.count.setText(count);
    }

    public int getDefaultTextColor() {
        return defaultTextColor;
    }

    public void setDefaultTextColor(int defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
        this.text.setTextColor(defaultTextColor);
        this.count.setTextColor(defaultTextColor);
    }

    public void setStripped(boolean stripped) {
        // When stripped, both texts take shopping_strip_color and the strip is visible; otherwise
        // both go back to defaultTextColor and the strip is removed from layout with GONE.
        this.text.setTextColor(stripped ? getResources().getColor(R.color.shopping_strip_color) : defaultTextColor);
        this.count.setTextColor(stripped ? getResources().getColor(R.color.shopping_strip_color) : defaultTextColor);
        this.strip.setVisibility(stripped ? View.VISIBLE : View.GONE);
    }
}
