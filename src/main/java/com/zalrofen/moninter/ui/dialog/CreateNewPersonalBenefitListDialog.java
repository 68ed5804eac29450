/*
 * Asks the user to name a new shopping list, then creates that list, fills it with one personal
 * benefit article or a list of them, and stores it. onCreateDialog builds the view and wires every
 * listener, and all the saving work happens in the continue button's click handler, which the
 * Enter key also triggers. A check box, shown only when fromPbList is true, decides whether the
 * new list becomes the default one, and the dialog closes itself after a successful save or a
 * cancel.
 */
package com.zalrofen.moninter.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Article;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.PersonalBenefitArticle;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.components.CustomToastAddBenefitArticles;
import com.zalrofen.moninter.ui.components.TypefaceEditText;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.utils.CustomTypefaceSpan;
import com.zalrofen.moninter.utils.Logger;
import com.zalrofen.moninter.utils.TypeFaceHelper;
import com.zalrofen.moninter.utils.UIUtils;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CreateNewPersonalBenefitListDialog extends DialogFragment {

	protected String title;
	protected String message;

	protected ImageView checkView;

	protected TypefaceTextView titleView;
	protected TypefaceTextView cancelButton;
	protected TypefaceTextView continueButton;
	protected TypefaceEditText editText;

	protected View root;

	/**
	 * Starts true, so when the check container is hidden the new list is always saved as the
	 * default.
	 */
	protected boolean isChecked = true;
	protected boolean isRenaming;
	protected boolean fromPbList;

	protected PersonalBenefitArticle personalBenefitArticle;
	protected ShoppingList shoppingList;
	protected ArrayList<PersonalBenefitArticle> personalBenefitArticleArrayList;

	/**
	 * With this constructor both article fields stay null, so confirming saves a list with no
	 * articles.
	 */
	public CreateNewPersonalBenefitListDialog() {
		setCancelable(true);
	}

	@SuppressLint("ValidFragment")
	public CreateNewPersonalBenefitListDialog(PersonalBenefitArticle personalBenefitArticle, boolean fromPbList, final ShoppingList shoppingList) {
		Logger.d("CreateNewPersonalBenefitListDialog");
		this.personalBenefitArticle = personalBenefitArticle;
		this.fromPbList = fromPbList;
		this.shoppingList = shoppingList;
		setCancelable(true);
	}

	@SuppressLint("ValidFragment")
	public CreateNewPersonalBenefitListDialog(final ArrayList<PersonalBenefitArticle> personalBenefitArticle, boolean fromPbList, final ShoppingList shoppingList) {
		Logger.d("CreateNewPersonalBenefitListDialog");
		this.personalBenefitArticleArrayList = personalBenefitArticle;
		this.fromPbList = fromPbList;
		this.shoppingList = shoppingList;
		setCancelable(true);
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		// Constructor arguments are not written to the bundle, so a dialog recreated from saved
		// state would lack its articles and is dismissed at once.
		if (b != null)
		{
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.AlertDialog);

		root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_catalog_article_new_list, null);

		root.findViewById(R.id.dialog_add_catalog_check_container).setVisibility(fromPbList ? View.VISIBLE : View.GONE);
		editText = (TypefaceEditText) root.findViewById(R.id.dialog_add_catalog_edit);
		titleView = (TypefaceTextView) root.findViewById(R.id.dialog_add_catalog_title);

		// Any list passed to a constructor is replaced here by a fresh one whose date and id come
		// from the same current time.
		shoppingList = new ShoppingList();
		Date d = Calendar.getInstance().getTime();
		shoppingList.setDate(d);
		shoppingList.setId(d);
		shoppingList.setName(shoppingList.getNameFromDate(getActivity()));

		// The generated name doubles as the hint, which the continue handler uses when the field
		// is left empty.
		editText.setHint(shoppingList.getActionBarName(getActivity()));

		SpannableString str = new SpannableString(getString(R.string.dialog_add_catalog_article_give_name));
		// The spans cover fixed character ranges 0 to 6, 10 to 13 and 18 to the end, so the string
		// resource must be at least 18 characters long or setSpan throws.
		str.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 10, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 18, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


		titleView.setText(str);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.equals(editText)) {
					// The keyboard is only requested when the host activity is a BaseActivity.
					if (getActivity() instanceof BaseActivity) {
						((BaseActivity) getActivity()).showKeyboard(v);
					}
				}
			}
		});

		editText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down Enter event is consumed and turned into a continue click;
				// key-up and other keys pass through.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					continueButton.performClick();
					return true;
				}
				return false;
			}
		});

		cancelButton = (TypefaceTextView) root.findViewById(R.id.alert_dialog_cancel);
		continueButton = (TypefaceTextView) root.findViewById(R.id.alert_dialog_continue);
		checkView = (ImageView) root.findViewById(R.id.dialog_add_catalog_check);
		root.findViewById(R.id.dialog_add_catalog_check_container).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon is picked from the old state before flipping: checked shows the off
				// icon, unchecked shows the on icon.
				checkView.setImageResource(isChecked ? R.drawable.ic_check_red_off : R.drawable.ic_check_red_on);
				isChecked = !isChecked;
			}
		});

		// The ImageSpan replaces the first of the three spaces with the cross icon.
		SpannableString str1 = new SpannableString("   " + getString(R.string.dialog_cancel).toUpperCase());
		str1.setSpan(new ImageSpan(getActivity().getApplicationContext(), R.drawable.ic_cross_red, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		cancelButton.setText(str1);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).hideKeyboard(editText);
				dismiss();
			}
		});

		SpannableString str2 = new SpannableString("   " + getString(android.R.string.ok));
		str2.setSpan(new ImageSpan(getActivity().getApplicationContext(), R.drawable.ic_check_green, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		continueButton.setText(str2);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String listName;
				if (!TextUtils.isEmpty(editText.getText())) {
					listName = editText.getText().toString();
				} else {
					listName = editText.getHint().toString();
				}

				// An empty hint leaves listName empty too; then an error dialog is shown and
				// nothing is saved, with this dialog still open.
				if (TextUtils.isEmpty(listName)) {

					ConnectionAlertDialog dialog = new ConnectionAlertDialog(getString(R.string.my_lists_error_no_name));
					((BaseActivity) getActivity()).showDialog(dialog);

				} else {
					// When the hint was used the names match, so the date-based name set earlier
					// is kept.
					if (!shoppingList.getActionBarName(getActivity()).equals(listName)) {
						shoppingList.setName(listName);
					}

					// A single article wins over the array, and with both null the list gets no
					// articles. They are passed to persistArticles before being added to the list,
					// and the list is inserted only after both steps.
					ArrayList<Article> articless = new ArrayList<Article>();
					if (personalBenefitArticle != null) {
						articless.add(personalBenefitArticle);
					} else if (personalBenefitArticleArrayList != null) {
						for (PersonalBenefitArticle pbArt : personalBenefitArticleArrayList) {
							articless.add(pbArt);
						}
					}
					shoppingList.persistArticles(articless, DataManager.getInstance().getSqlUtils());
					if (personalBenefitArticle != null) {
						shoppingList.addArticle(personalBenefitArticle);
					} else if (personalBenefitArticleArrayList != null) {
						for (PersonalBenefitArticle pbArt : personalBenefitArticleArrayList) {
							shoppingList.addArticle(pbArt);
						}
					}

					DataManager.getInstance().simpleInsertOrUpdateShoppingList(shoppingList);
					DataManager.getInstance().saveRecentShoppingList(shoppingList);

					if (isChecked) {
						DataManager.getInstance().saveDefaultShoppingListId(shoppingList.getId());
						// The analytics value is the new list's id cast to long.
						AnalyticsHelper.sendEvent(getActivity(), "Prospectus", "prospectus - nouvelle liste par défaut", null, (long) shoppingList.getId());
					}

					// A second collection is built because the toast takes GenericArticle
					// elements, and an ArrayList of Article cannot be passed as one.
					ArrayList<GenericArticle> articles = new ArrayList<GenericArticle>();
					if (personalBenefitArticle != null) {
						articles.add(personalBenefitArticle);
					} else if (personalBenefitArticleArrayList != null) {
						for (PersonalBenefitArticle pbArt : personalBenefitArticleArrayList) {
							articles.add(pbArt);
						}
					}

					CustomToastAddBenefitArticles customToast = new CustomToastAddBenefitArticles(getActivity().getApplicationContext(), articles, shoppingList.getName());
					customToast.show();

					AnalyticsHelper.sendEvent(getActivity(), "Liste de courses", "liste créée", null, null);

					((BaseActivity) getActivity()).hideKeyboard(editText);

					dismiss();
				}
			}
		});

		dialog.setContentView(root);
		// Taps outside do not close it, but setCancelable(true) still lets the back key do so.
		dialog.setCanceledOnTouchOutside(false);
		// Large and extra-large screens get a content-sized window; smaller ones stretch it to the
		// full width.
		if (UIUtils.isXLargeScreen(getActivity()) || UIUtils.isLargeScreen(getActivity())) {
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_alert_login_background));
		return dialog;
	}
}
