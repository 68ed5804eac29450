/*
 * Shows one store's name, street, postal code, city and an optional distance in a row that has a
 * check button and a bottom separator. The row's layout is inflated into the view and its child
 * views are looked up once, from whichever constructor runs. Callers then fill the row with
 * setValues and switch the button and separator on or off through the three setters, which all
 * rely on the references that init looked up.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.utils.CustomTypefaceSpan;
import com.zalrofen.moninter.utils.TypeFaceHelper;

public class StoreConnectionLayout extends RelativeLayout {

    public StoreConnectionLayout(Context context) {
        super(context);
        init(context);
    }

    public StoreConnectionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StoreConnectionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private TypefaceTextView name;
    private TypefaceTextView street;
    private TypefaceTextView postal;
    private TypefaceTextView city;
    private TypefaceTextView distance;
    private LinearLayout bottomSeparator;
    private ImageButton check;

    /**
     * Inflates the layout into this view itself, so the ids below are found among its own
     * children; every setter depends on these lookups having run.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.store_connection_layout, this);
        name = (TypefaceTextView) findViewById(R.id.store_adress_name);
        street = (TypefaceTextView) findViewById(R.id.store_adress_street);
        postal = (TypefaceTextView) findViewById(R.id.store_adress_postal);
        city = (TypefaceTextView) findViewById(R.id.store_adress_city);
        distance = (TypefaceTextView) findViewById(R.id.store_adress_distance);
        bottomSeparator = (LinearLayout) findViewById(R.id.store_adress_separator);
        check = (ImageButton) findViewById(R.id.store_adress_button);
    }

    /**
     * Copies the store's text fields straight into the views. The name view shows
     * getEnseigneType().
     */
    public void setValues (Store mStore) {
        name.setText(mStore.getEnseigneType());
        street.setText(mStore.getStreet());
        postal.setText(mStore.getPostal());
        city.setText(mStore.getCity());
        // The distance is compared as a string, so only the exact text "0" hides the label. Any
        // other value, such as "0.0", is still shown.
        if (!mStore.getDistanceInKm().equals("0")) {
            SpannableString distanceLabel = new SpannableString(mStore.getDistanceInKm() + " km");
            // The typeface span covers only the number and not the " km" suffix. For "2.5" the
            // label is "2.5 km" and the span covers indices 0 to 3.
            distanceLabel.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getContext(), 8)), 0, String.valueOf(mStore.getDistanceInKm()).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            distance.setText(distanceLabel);
            distance.setVisibility(View.VISIBLE);
        } else {
            distance.setVisibility(View.GONE);
        }
    }

    public void setButtonVibility(boolean visible) {
        check.setVisibility(visible ? View.VISIBLE : View.GONE);
        // When the button is hidden, the address container gets the dimension as left padding, so
        // the text does not sit flush against the edge. When the button is shown, that padding is
        // 0.
        findViewById(R.id.store_adress_container).setPadding((int)(visible ? 0 : getResources().getDimension(R.dimen.connection_store_adress_left_padding)), 0, 0, 0);
    }

    public void setButtonBackground(boolean checked) {
        check.setImageResource(checked ? R.drawable.store_add_button_selected : R.drawable.store_add_button_default);
    }

    public void setBottomSeparatorVibility(boolean visible) {
        // INVISIBLE keeps the separator's space in the layout when it is hidden, so the row height
        // stays the same either way.
        bottomSeparator.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
