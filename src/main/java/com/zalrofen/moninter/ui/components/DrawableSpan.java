/*
 * Image span whose centre mode sizes the line around the drawable and draws it centred between the
 * line's top and bottom. Bottom and baseline alignments go to DynamicDrawableSpan. getSize and
 * draw make the same choice from mVerticalAlignment, so the space reserved and the place drawn
 * agree.
 */
package com.zalrofen.moninter.ui.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Shows a drawable in place of the spanned character. The drawable keeps the bounds the caller
 * gave it. Alignment 0 is the line bottom, 1 the baseline and 2 the vertical centre of the text.
 */
public class DrawableSpan extends DynamicDrawableSpan {

    public static final int ALIGN_CENTER = 2;

    private final Drawable drawable;

    public DrawableSpan(Drawable drawable, int verticalAlignment) {
        super(verticalAlignment);
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (mVerticalAlignment != ALIGN_CENTER) {
            return super.getSize(paint, text, start, end, fm);
        }
        Rect rect = drawable.getBounds();
        if (fm != null) {
            // Centres the line box on the drawable when the drawable is taller than the text.
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            int drawableHeight = rect.bottom - rect.top;
            if (drawableHeight > fontHeight) {
                // Example: ascent -20 and descent 5 give fontHeight 25 and centerY -8; a drawable
                // 40 high then gives ascent -28 and descent 12.
                int centerY = pfm.ascent + fontHeight / 2;
                fm.ascent = centerY - drawableHeight / 2;
                fm.descent = fm.ascent + drawableHeight;
            } else {
                fm.ascent = pfm.ascent;
                fm.descent = pfm.descent;
            }
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // The reserved width is bounds.right, which equals the drawable's width when its bounds
        // start at 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (mVerticalAlignment != ALIGN_CENTER) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
            return;
        }
        canvas.save();
        // Example: top 0, bottom 40 and a drawable 30 high give transY 5, leaving 5 pixels above
        // and below.
        int transY = top + (bottom - top - drawable.getBounds().height()) / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
