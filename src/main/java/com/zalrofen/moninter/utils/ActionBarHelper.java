/*
 * Drives a custom action bar view for an AppCompatActivity. setActionBarLayout puts the layout
 * into the toolbar, and the other methods find its child views by id to show a single message or a
 * two-line message, an inline list-name editor, a logo button, a text button and a colored theme.
 * Any method that touches the layout needs setActionBarLayout to have run first, and onDestroy not
 * yet. Button clicks reach the activity's onOptionsItemSelected as synthetic menu items, so
 * activities handle them like menu selections.
 */
package com.zalrofen.moninter.utils;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.internal.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.ChangeListNameEvent;
import com.zalrofen.moninter.ui.BaseActivity;

/**
 * Actionbar helper
 */
public class ActionBarHelper {

    /**
     * Set to null by onDestroy, after which the helper must not be used.
     */
    private AppCompatActivity context;

    /**
     * Custom view installed by setActionBarLayout; every child lookup goes through it.
     */
    private View actionBarLayout;

    public ActionBarHelper(final AppCompatActivity context) {
        this.context = context;
        // The activity must already have a support action bar, because getSupportActionBar returns
        // null when there is none.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public ActionBar getSupportActionBar() {
        return context.getSupportActionBar();
    }

    public void onDestroy() {
        actionBarLayout = null;
        context = null;
    }

    public void setActionBarVisibility(final boolean visible) {
        if (visible) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
    }

    public void setSingleMessage(final String message, final float size) {
        // A font of -1 leaves the text view's current typeface.
        setSingleMessage(message, size, -1);
    }
    /**
     * Display a single message in the action bar
     *
     * @param message
     * @param size
     * @param fontResource
     */
    public void setSingleMessage(final String message, final float size, final int fontResource) {
        // Switches to the single-message container and hides the two-line one; size is applied in
        // pixels.
        setSingleMessageVisibility(true);
        setDoubleMessageVisibility(false);
        final TextView tv = ((TextView) actionBarLayout.findViewById(R.id.actionbar_single_text));
        tv.setText(message);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        tv.setVisibility(View.VISIBLE);
        // Any font resource of 0 or more is loaded through TypeFaceHelper.
        if (fontResource > -1) {
            tv.setTypeface(TypeFaceHelper.getTypeFace(context, fontResource));
        }
    }

    /**
     * Set the top messages of the double messages
     *
     * @param message
     */
    public void setTopMessage(final String message) {
        // A size and font of -1 leave the top line's current text size and typeface untouched.
        setTopMessage(message, -1.0f, -1);
    }

    public void setTopMessage(final String message, final float size) {
        setTopMessage(message, size, -1);
    }
    /**
     * Set the top messages of the double messages
     *
     * @param message
     */
    public void setTopMessage(final String message, final float size, final int fontResource) {
        // Writing either line switches to the two-line container and centers it again between the
        // home area and menu_more.
        setSingleMessageVisibility(false);
        setDoubleMessageVisibility(true);
        centerDoubleMessageContainer(true);
        final TextView topText = ((TextView) actionBarLayout.findViewById(R.id.actionbar_upper_text));
        topText.setText(message);
        topText.setVisibility(View.VISIBLE);

        // Only a size above -1 is applied, in pixels: 42f sets 42px, while the default -1f is
        // skipped.
        if (size > -1.0f) {
            topText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        if (fontResource > -1) {
            topText.setTypeface(TypeFaceHelper.getTypeFace(context, fontResource));
        }
    }


    /**
     * Set the bottom messages of the double messages
     *
     * @param message
     */
    public void setBottomMessage(final String message) {
        setBottomMessage(message, -1.0f, -1);
    }

    /**
     * Set the bottom messages of the double messages
     *
     * @param message
     */
    public void setBottomMessage(final String message, final float size) {
        setBottomMessage(message, size, -1);
    }

    /**
     * Set the bottom messages of the double messages
     *
     * @param message
     */
    public void setBottomMessage(final String message, final float size, final int fontResource) {
        // Same container switch as setTopMessage, applied to the lower line.
        setSingleMessageVisibility(false);
        setDoubleMessageVisibility(true);
        centerDoubleMessageContainer(true);
        final TextView bottomText = ((TextView) actionBarLayout.findViewById(R.id.actionbar_bottom_text));
        bottomText.setText(message);
        bottomText.setVisibility(View.VISIBLE);

        if (size > -1.0f) {
            bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        if (fontResource > -1) {
            bottomText.setTypeface(TypeFaceHelper.getTypeFace(context, fontResource));
        }
    }

    /**
     * Set the name of the list only for the actionbar
     */
    public void showNameEditValue(final String value) {
        final EditText editName = ((EditText) actionBarLayout.findViewById(R.id.actionbar_edit_name));
        editName.setVisibility(View.VISIBLE);
        editName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(final View v, final boolean hasFocus) {
                // The keyboard opens when the field gains focus; the cast requires the context to
                // be a BaseActivity.
                if (hasFocus) {
                    ((BaseActivity) context).showKeyboard(v);
                }
            }
        });
        editName.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Only the Done action posts the typed name as a ChangeListNameEvent and closes
                // the editor and keyboard. Returning true consumes every editor action, Done or
                // not.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    BusProvider.getInstance().post(new ChangeListNameEvent(editName.getText().toString()));
                    hideNameEditValue();
                    ((BaseActivity) context).hideKeyboard(editName);
                }
                return true;
            }
        });
        editName.setFocusable(true);
        editName.setFocusableInTouchMode(true);
        editName.setText(value);
        // Requesting focus after the text is set fires the focus listener above, which opens the
        // keyboard.
        editName.requestFocus();

        // The editor takes the bottom line's place; hideNameEditValue shows that line again.
        actionBarLayout.findViewById(R.id.actionbar_bottom_text).setVisibility(View.GONE);
    }

    /**
     * Undoes showNameEditValue but keeps the typed text, which getNameEditValue can still read.
     */
    public void hideNameEditValue() {
        actionBarLayout.findViewById(R.id.actionbar_edit_name).setVisibility(View.GONE);
        actionBarLayout.findViewById(R.id.actionbar_bottom_text).setVisibility(View.VISIBLE);
        ((BaseActivity) context).hideKeyboard((EditText) actionBarLayout.findViewById(R.id.actionbar_edit_name));
    }

    public String getNameEditValue() {
        return ((EditText) actionBarLayout.findViewById(R.id.actionbar_edit_name)).getText().toString();
    }

    public boolean isNameEditVisible() {
        // isShown also requires every ancestor to be visible, so this is false while the action
        // bar is hidden.
        return actionBarLayout.findViewById(R.id.actionbar_edit_name).isShown();
    }

    /**
     * Set the left button image resource
     */
    public void setLogoButton(final int resource) {
        setLogoButton(resource, true);
    }

    @SuppressLint("InlinedApi")
    public void setLogoButton(final int resource, final boolean clickable) {
        // Shows the home container before setting the logo image.
        actionBarLayout.findViewById(android.R.id.home).setVisibility(View.VISIBLE);
        ((ImageButton) actionBarLayout.findViewById(R.id.action_bar_logo_button)).setImageResource(resource);
        ((ImageButton) actionBarLayout.findViewById(R.id.action_bar_logo_button)).setPadding(0, 0, 0, 0);
        ((ImageButton) actionBarLayout.findViewById(R.id.action_bar_logo_button)).setBaselineAlignBottom(true);
        // A clickable logo sends a one-item menu with android.R.id.home to the activity, so it is
        // handled like the Up button.
        if (clickable) {
            ((ImageButton) actionBarLayout.findViewById(R.id.action_bar_logo_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Force a new menu object creation
                    final MenuBuilder menu = new MenuBuilder(context);
                    // Set the itemId on the menuBuilder
                    menu.add(-1, android.R.id.home, 0, "");
                    // Perform a click to trigger the button selection
                    context.onOptionsItemSelected(menu.getItem(0));
                }
            });
        } else {
            ((ImageButton) actionBarLayout.findViewById(R.id.action_bar_logo_button)).setClickable(false);
        }
    }

    /**
     * Add a text button in the actionbar
     */
    public void addTextButton(final int menuId, final int res) {
        // Shows the container with the given id, but the text always goes on
        // action_bar_more_button; menuId only becomes the item id reported when the button is
        // clicked.
        actionBarLayout.findViewById(menuId).setVisibility(View.VISIBLE);
        ((Button) actionBarLayout.findViewById(R.id.action_bar_more_button)).setText(context.getString(res));
        setMenuButtonClickable(menuId, true);
    }

    public void enableTextButton(final int menuId) {
        setMenuButtonClickable(menuId, true);
    }

    public void disableTextButton(final int menuId) {
        setMenuButtonClickable(menuId, false);
    }

    private void setMenuButtonClickable(final int menuId, final boolean clickable) {
        // A layout without the more button is skipped silently.
        final Button menuButton = (Button) actionBarLayout.findViewById(R.id.action_bar_more_button);
        if (menuButton != null) {
            if (clickable) {
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Force a new menu object creation
                        final MenuBuilder menu = new MenuBuilder(context);
                        // Set the itemId on the menuBuilder
                        menu.add(-1, menuId, 0, "");
                        // Perform a click to trigger the button selection
                        ((BaseActivity) context).onOptionsItemSelected(menu.getItem(0));
                    }
                });
            } else {
                // Disabling removes the listener, so clicks no longer reach the activity.
                menuButton.setOnClickListener(null);
            }
        }
    }

    public void removeTextButton(final int menuId) {
        actionBarLayout.findViewById(menuId).setVisibility(View.GONE);
    }

    /**
     * Hiding an item centers the two-line container between home and menu_more, and showing one
     * anchors it only to the right of home; an id missing from the menu changes nothing.
     */
    public void hideButton(final Menu menu, final int resourceId) {
        if (menu.findItem(resourceId) != null) {
            menu.findItem(resourceId).setVisible(false);
            centerDoubleMessageContainer(true);
        }
    }

    public void showButton(final Menu menu, final int resourceId) {
        if (menu.findItem(resourceId) != null) {
            menu.findItem(resourceId).setVisible(true);
            centerDoubleMessageContainer(false);
        }
    }

    private void setDoubleMessageVisibility(final boolean show) {
        actionBarLayout.findViewById(R.id.action_bar_double_message_container).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void setSingleMessageVisibility(final boolean show) {
        actionBarLayout.findViewById(R.id.action_bar_single_message_container).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("InlinedApi")
    private void centerDoubleMessageContainer(final boolean center) {

        final View mainContainer = actionBarLayout.findViewById(R.id.action_bar_double_message_container);
        // New params replace the container's old ones, filling the parent's width and wrapping its
        // content's height.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (center) {
            // When centered, the container sits between home and menu_more; otherwise it is only
            // placed right of home.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.RIGHT_OF, android.R.id.home);
            params.addRule(RelativeLayout.LEFT_OF, R.id.menu_more);
        } else {
            params.addRule(RelativeLayout.RIGHT_OF, android.R.id.home);
        }
        mainContainer.setLayoutParams(params);
    }

    /**
     * Color themes handled by setActionbarBackground.
     */
    public static enum BackgroundColor {
        RED, GREY, BLUE;
    }

    public View getActionBarLayout() {
        return actionBarLayout;
    }

    public void setActionBarLayout(final View actionBarLayout) {
        this.actionBarLayout = actionBarLayout;

        // Home and title are hidden again, so the custom layout is the only content in the bar.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarLayout);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The custom view's parent must be a Toolbar. Its padding and content insets are zeroed so
        // the layout spans the bar's full width.
        final Toolbar parent = (Toolbar) actionBarLayout.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);
    }

    public void setActionbarBackground(final BackgroundColor backgroundColor) {
        int bookmarkBg = 0;
        int colorToSet = 0;
        int colorSeparator = 0;
        // Each color takes a bar color, a gradient drawable for the logo and more buttons, and a
        // separator color from resources; all three enum constants are handled.
        switch (backgroundColor) {
            case RED:
                colorToSet = context.getResources().getColor(R.color.red_mfsc);
                bookmarkBg = R.drawable.button_background_red_mfsc_gradient;
                colorSeparator = context.getResources().getColor(R.color.action_bar_separator_color_red);
                break;
            case BLUE:
                colorToSet = context.getResources().getColor(R.color.blue_mfsc);
                bookmarkBg = R.drawable.button_background_blue_mfsc_gradient;
                colorSeparator = context.getResources().getColor(R.color.action_bar_separator_color_blue);
                break;
            case GREY:
                colorToSet = context.getResources().getColor(R.color.grey_mfsc);
                bookmarkBg = R.drawable.button_background_grey_mfsc_gradient;
                colorSeparator = context.getResources().getColor(R.color.action_bar_separator_color_grey);
                break;
        }
        actionBarLayout.setBackgroundColor(colorToSet);
        actionBarLayout.findViewById(R.id.action_bar_logo_button).setBackgroundResource(bookmarkBg);
        actionBarLayout.findViewById(R.id.action_bar_more_button).setBackgroundResource(bookmarkBg);
        actionBarLayout.findViewById(R.id.action_bar_left_separator).setBackgroundColor(colorSeparator);
        actionBarLayout.findViewById(R.id.action_bar_right_separator).setBackgroundColor(colorSeparator);

        // The action bar gets the same color as the custom layout, so the two match.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colorToSet));
    }

}
