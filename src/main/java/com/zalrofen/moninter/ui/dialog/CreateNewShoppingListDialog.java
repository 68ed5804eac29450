/*
 * Builds a styled dialog that either renames an existing shopping list or creates a new one,
 * optionally adding a catalog article to it. The caller picks the mode through the four-argument
 * constructor, and onCreateDialog uses those flags to pick the title, prefill and checkbox
 * visibility. When the dialog is not renaming, it also builds a fresh ShoppingList that the
 * continue handler later names and saves. The continue handler then branches on the same flags:
 * rename and post an event, add to the catalog list, or create a synced list through the hosting
 * MyListsActivity. The host activity must be a BaseActivity, because the buttons cast to it to
 * hide the keyboard and show errors.
 */
package com.zalrofen.moninter.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.RenameShoppingListEvent;
import com.zalrofen.moninter.model.CatalogArticle;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.components.CustomToastAddArticles;
import com.zalrofen.moninter.ui.components.TypefaceEditText;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.shoppinglist.MyListsActivity;
import com.zalrofen.moninter.utils.CustomTypefaceSpan;
import com.zalrofen.moninter.utils.TypeFaceHelper;
import com.zalrofen.moninter.utils.UIUtils;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Styled Dialog to create a new shopping list
 */
public class CreateNewShoppingListDialog extends DialogFragment {
    // ----------------------------------------------------------------------------------------------------------- //
    // protected vars
    // ----------------------------------------------------------------------------------------------------------- //
    protected boolean isChecked = true;
    /**
     * Set only by the constructor; when true, shoppingList must be non-null because onCreateDialog
     * reads its name straight away.
     */
    protected boolean isRenaming;
    protected boolean fromCatalog;
    /**
     * Holds the list being renamed, or the fresh list built in onCreateDialog; the continue
     * handler names and saves this same instance.
     */
    protected ShoppingList shoppingList;
    protected CatalogArticle catalogArticle;
    protected String title;
    protected String message;
    protected View root;
    protected ImageView checkView;
    protected TypefaceTextView titleView;
    protected TypefaceEditText editText;
    protected TypefaceTextView continueButton;
    protected TypefaceTextView cancelButton;

    // ----------------------------------------------------------------------------------------------------------- //
    // public API
    // ----------------------------------------------------------------------------------------------------------- //

    /**
     * @param catalogArticle the catalog article that must be added
     * @param fromCatalog    if the article comes from the catalog
     * @param renaming       if is only for renaming a shopping list
     * @param shoppingList   the shopping list that must be renamed
     */
    @SuppressLint("ValidFragment")
    public CreateNewShoppingListDialog(CatalogArticle catalogArticle, boolean fromCatalog, boolean renaming, ShoppingList shoppingList) {
        // Fragment recreation goes through the empty constructor, so these values exist only for
        // the instance built here; onCreate dismisses a recreated copy for that reason.
        this.catalogArticle = catalogArticle;
        this.fromCatalog = fromCatalog;
        this.isRenaming = renaming;
        this.shoppingList = shoppingList;
        setCancelable(true);
    }

    /**
     * Empty constructor
     */
    public CreateNewShoppingListDialog() {
        setCancelable(true);
    }

    // ----------------------------------------------------------------------------------------------------------- //
    // life
    // ----------------------------------------------------------------------------------------------------------- //

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dismiss when recreated from a saved state
        if (savedInstanceState != null) {
            // A restored instance has lost its constructor arguments (flags, list, article), so it
            // is closed instead of being shown with null state.
            dismiss();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // ----------------------------------------------------------------------------------------------------------- //
    // Dialog setup
    // ----------------------------------------------------------------------------------------------------------- //

    /**
     * @return the dialog title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the dialog title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.AlertDialog);

        // Get views refs
        root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_catalog_article_new_list, null);

        // The "make default" checkbox only matters when adding a catalog article, so it is hidden
        // in the other two modes.
        root.findViewById(R.id.dialog_add_catalog_check_container).setVisibility(fromCatalog ? View.VISIBLE : View.GONE);

        editText = (TypefaceEditText) root.findViewById(R.id.dialog_add_catalog_edit);
        titleView = (TypefaceTextView) root.findViewById(R.id.dialog_add_catalog_title);

        // Format title
        if (isRenaming) {
            // In rename mode the current display name is placed as real text, not as a hint, so
            // the user edits it rather than retyping it.
            editText.setText(shoppingList.getActionBarName(getActivity()));

            SpannableString title = new SpannableString(getString(R.string.dialog_rename_shopping_list));
            // The span offsets are fixed character positions in the resource string; characters 8
            // to 10 keep the view's own typeface. setSpan throws if the translated string is
            // shorter than 11 characters.
            title.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 11, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(title);
        } else {
            // Any list passed to the constructor is replaced here; only rename mode keeps the
            // caller's list.
            shoppingList = new ShoppingList();

            Date d = Calendar.getInstance().getTime();
            shoppingList.setDate(d);
            // The same timestamp serves as both creation date and id.
            shoppingList.setId(d);

            if (DataManager.getInstance().getCurrentUser() != null) {
                shoppingList.setOwnerEmail(DataManager.getInstance().getCurrentUser().getEmail());
            } else {
                // With no signed-in user, the list is owned by a fixed placeholder value rather
                // than an email.
                shoppingList.setOwnerEmail("Local_User");
            }

            // The default name comes from the creation date and is shown only as a hint, so an
            // empty field falls back to it when continue is pressed.
            shoppingList.setName(shoppingList.getNameFromDate(getActivity()));

            editText.setHint(shoppingList.getActionBarName(getActivity()));
            SpannableString title = new SpannableString(getString(R.string.dialog_add_catalog_article_give_name));
            title.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Same fixed-offset styling as the rename title: ranges 0–6, 10–13 and 18 to the end
            // use the normal typeface, and the gaps keep the view default.
            title.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 10, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 18, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(title);
        }

        // Change keyboard visibility
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // The keyboard is opened on any focus change, gained or lost, but only when the
                // host is a BaseActivity.
                if (v.equals(editText) && getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).showKeyboard(v);
                }
            }
        });

        // ok when calling on enter
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;

                // Only the key-down half of Enter is consumed; key-up and all other keys return
                // false so the edit text handles them normally.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // continueButton is assigned further down, which is fine because the field is
                    // read only when a key is pressed, after onCreateDialog has finished.
                    continueButton.performClick();
                    handled = true;
                }

                return handled;
            }
        });

        cancelButton = (TypefaceTextView) root.findViewById(R.id.alert_dialog_cancel);
        continueButton = (TypefaceTextView) root.findViewById(R.id.alert_dialog_continue);

        // Check
        checkView = (ImageView) root.findViewById(R.id.dialog_add_catalog_check);
        root.findViewById(R.id.dialog_add_catalog_check_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The icon is chosen from the state before the flip, so a checked box shows the
                // "off" icon and then becomes unchecked.
                checkView.setImageResource(isChecked ? R.drawable.ic_check_red_off : R.drawable.ic_check_red_on);
                isChecked = !isChecked;
            }
        });

        // Format buttons
        SpannableString cancelLabel = new SpannableString("   " + getString(R.string.dialog_cancel).toUpperCase());
        // The label starts with three spaces; the image span replaces the first one with the cross
        // icon and the other two act as a gap before the text.
        cancelLabel.setSpan(new ImageSpan(getActivity().getApplicationContext(), R.drawable.ic_cross_red, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cancelButton.setText(cancelLabel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).hideKeyboard(editText);
                dismiss();
            }
        });

        SpannableString continueLabel = new SpannableString("   " + getString(android.R.string.ok));
        continueLabel.setSpan(new ImageSpan(getActivity().getApplicationContext(), R.drawable.ic_check_green, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        continueButton.setText(continueLabel);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String listName;

                // Get name
                if (!TextUtils.isEmpty(editText.getText())) {
                    listName = editText.getText().toString();
                } else {
                    listName = editText.getHint().toString();
                }

                if (TextUtils.isEmpty(listName)) {
                    // If no name can be found, an error dialog is shown and this dialog stays
                    // open, because dismiss is only reached in the else branch.
                    ConnectionAlertDialog dialog = new ConnectionAlertDialog(getString(R.string.my_lists_error_no_name));
                    ((BaseActivity) getActivity()).showDialog(dialog);
                } else {

                    // Rename shopping list
                    if (isRenaming) {
                        shoppingList.setName(listName);

                        // Save shopping list
                        DataManager.getInstance().insertOrUpdateShoppingList(shoppingList);

                        // Other screens learn about the rename only through this bus event, posted
                        // after the list has been saved.
                        RenameShoppingListEvent event = new RenameShoppingListEvent(shoppingList);
                        BusProvider.getInstance().post(event);
                    }

                    // Add catalog article to catalog list
                    else if (fromCatalog) {
                        // The name is overwritten only if the user typed something different from
                        // the generated display name, so an untouched list keeps its date-based
                        // name.
                        if (!shoppingList.getActionBarName(getActivity()).equals(listName)) {
                            shoppingList.setName(listName);
                        }

                        shoppingList.addArticle(catalogArticle);
                        DataManager.getInstance().insertOrUpdateShoppingList(shoppingList);
                        // The list is saved as a regular list and also recorded as recent; both
                        // calls receive the same instance, which already holds the article.
                        DataManager.getInstance().saveRecentShoppingList(shoppingList);

                        // Save list id as new default id if checked
                        if (isChecked) {
                            // The new list's id becomes the default target for later catalog
                            // additions only while the checkbox is ticked.
                            DataManager.getInstance().saveDefaultShoppingListId(shoppingList.getId());

                            AnalyticsHelper.sendEvent(getActivity(), "Prospectus", "prospectus - nouvelle liste par défaut", null, (long) shoppingList.getId());
                        }

                        // Let the user know the item was added
                        ArrayList<GenericArticle> articles = new ArrayList<GenericArticle>();
                        articles.add(catalogArticle);
                        CustomToastAddArticles customToast = new CustomToastAddArticles(getActivity().getApplicationContext(), articles, shoppingList.getName());
                        customToast.show();

                        // analytics
                        AnalyticsHelper.sendEvent(getActivity(), "Prospectus", "produits ajoutés - prospectus", catalogArticle.getName(), catalogArticle.getId());
                        AnalyticsHelper.sendEvent(getActivity(), "Liste de courses", "liste créée", null, null);
                    }

                    // Create a new Shopping list
                    else {
                        if (!shoppingList.getActionBarName(getActivity()).equals(listName)) {
                            shoppingList.setName(listName);
                        }

                        // Requires the host to be a MyListsActivity, or the cast throws. The raw
                        // field text is passed as well and may be empty when the hint name was
                        // used.
                        DataManager.getInstance().createSynchoList(shoppingList, ((MyListsActivity) getActivity()), editText.getText().toString());
                    }

                    // Dismiss dialog
                    ((BaseActivity) getActivity()).hideKeyboard(editText);
                    dismiss();
                }
            }
        });

        // Content and layout
        dialog.setContentView(root);
        // Taps outside do not close the dialog, but setCancelable(true) still lets the back key
        // dismiss it.
        dialog.setCanceledOnTouchOutside(false);

        // On large and extra-large screens the dialog wraps its content; on smaller screens it
        // spans the full width.
        if (UIUtils.isXLargeScreen(getActivity()) || UIUtils.isLargeScreen(getActivity())) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_alert_login_background));

        return dialog;
    }
}
