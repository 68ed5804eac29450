/*
 * TextView that, when inflated from a layout outside edit mode, reads one integer from the
 * Typeface styleable and hands it to TypeFaceHelper. A typeface it returns replaces the layout's.
 * Both attribute constructors share initAttrs; the code-only constructor skips it.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.utils.TypeFaceHelper;

/**
 * TextView whose typeface comes from the Typeface styleable attributes.
 */
public class TypefaceTextView extends TextView {

    /**
     * No attributes here, so the default typeface is kept.
     */
    public TypefaceTextView(Context context) {
        super(context);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are only applied outside the layout editor preview.
        if (!isInEditMode()) {
            initAttrs(attrs);
        }
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            initAttrs(attrs);
        }
    }

    private void initAttrs(AttributeSet attrs) {
        // The TypedArray from obtainStyledAttributes must be recycled once the value is read,
        // which the last line does; it must not be read after that.
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.Typeface);
        // When the attribute is absent, -1 is passed to TypeFaceHelper, which gives null; the
        // typeface from the layout (textStyle included) is then kept.
        Typeface typeface = TypeFaceHelper.getTypeFace(getContext(), arr.getInt(2, -1));
        if (typeface != null) {
            setTypeface(typeface);
        }
        arr.recycle();
    }
}
