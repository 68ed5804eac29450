package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.utils.TypeFaceHelper;

/**
 * Applies a typeface chosen by an integer layout attribute to an auto-complete text field.
 */
public class TypefaceAutoCompleteTextView extends  AutoCompleteTextView {

    public TypefaceAutoCompleteTextView(Context context) {
        super(context);
    }

    public TypefaceAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, where loading the typeface through the helper is
        // avoided. Note that the one-argument constructor never applies a typeface.
        if (!isInEditMode()) {
            initAttrs(attrs);
        }
    }

    public TypefaceAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            initAttrs(attrs);
        }
    }

    private void initAttrs(AttributeSet attrs) {
        // Reads the Typeface styleable at index 2, defaulting to -1 when the attribute is absent,
        // and passes that value to the helper to get the font.
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.Typeface);
        setTypeface(TypeFaceHelper.getTypeFace(getContext(), arr.getInt(2, -1)));
    }
}
