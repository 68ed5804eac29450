/*
 * Shows a two-column grid of vouchers in one of two modes: vouchers already loaded, with a title
 * block and a toast about remaining slots, or vouchers that can still be loaded, with name search,
 * category filtering and a basket header. Both modes read the DataManager singleton (the loaded
 * list, mBasket, mPersonalBenefitListV2) and set flags on the host BenefitsListActivity. init
 * picks the first mode while the view is built, onActivityCreated installs an adapter again, and
 * updateFragmentView switches later. After each adapter change, the grid's height is recomputed by
 * measuring every item, so the grid lays out at full height. A wait dialog opened by the load
 * button is closed when the to-load adapter produces its last item, or when loaded content is
 * shown.
 */
package com.zalrofen.moninter.ui.benefit;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Load2CardVoucher;
import com.zalrofen.moninter.model.PersonalBenefitArticle;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.CustomGallery;
import com.zalrofen.moninter.ui.components.PersonalBenefitToLoadView;
import com.zalrofen.moninter.ui.components.PersonalBenefitView;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.dialog.AddLoadedPersonalBenefitArticleDialog;
import com.zalrofen.moninter.ui.dialog.AddPersonalBenefitArticleDialog;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.utils.BindableAdapter;
import com.zalrofen.moninter.utils.DoubleUtils;
import com.zalrofen.moninter.utils.LoadedVoucherComparator;
import com.zalrofen.moninter.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Must be hosted by BenefitsListActivity: most methods cast getActivity() to it to read flags, set
 * titles and reach its drawer.
 */
public class BenefitsListFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the voucher list as a Serializable argument.
     */
    public final static String PERSO_BENEFIT_LIST = "perso_benefit_list";

    /**
     * Voucher list that drives the mode choice and the loaded-mode titles. init fills it from the
     * loaded list, falling back to getAllPersonalBenefitV2(). displayBenefitContent re-reads it
     * from the loaded list.
     */
    private ArrayList<Load2CardVoucher> avantages;
    private PersonalBenefitAdapter loadedAdapter;
    private PersonalBenefitToLoadAdapter toLoadAdapter;

    private int currentSelectedPosition = 0;

    /**
     * Also set by init through findViewById during onCreateView, so it can be used before
     * ButterKnife injects the same view in onViewCreated.
     */
    @InjectView(R.id.benefits_grid_view)
    public GridView mGridListView;

    /**
     * Non-null only between a successful showHelpDialogBenefit and the next
     * dismissHelpDialogBenefit.
     */
    private ProgressDialog helpDialogBenefit;

    private LinearLayout.LayoutParams bigParams, smallParams;

    private LinearLayout buttonHelp;
    private RelativeLayout buttonLoadNewBenefit;
    private LinearLayout buttonAddAllToList;
    private View listContainer, emptyContainer, titleContainer;
    private TextView title1View, title2View, title3View;
    private EditText searchText;
    private ImageView clearSearchField;
    public FrameLayout menuBottom;
    public LinearLayout menuBottomHeader;
    private ImageView openMenuBottom;
    private TextView basketCount;
    private View questionContainer;

    private TypefaceTextView frenchMonthView, duAuView;
    private TextView emptyTitleView, emptyTitle1View, emptyTitle3View, emptyTitle4View, emptyTitle2View,
                            emptyTitle5View, emptyTitle6View;

    private LinearLayout searchFilter;
    private LinearLayout searchBar;

    /**
     * Replaced by a new dialog on every basket header click.
     */
    private AddLoadedPersonalBenefitArticleDialog dialogMenuBottom;

    private CustomGallery gallery;

    /**
     * Only the voucher list is placed in the arguments. Everything else the fragment shows comes
     * from DataManager when the view is created.
     */
    public static BenefitsListFragment newInstance(ArrayList<Load2CardVoucher> avantagesPerso) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PERSO_BENEFIT_LIST, avantagesPerso);

        BenefitsListFragment f = new BenefitsListFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated with a null parent, so the layout root's layout_ attributes are not
        // applied and the container argument is not used.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_benefits_list, null);

        // Runs before onViewCreated, so init must look up every view itself, including the grid.
        init(root);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Re-binds mGridListView to the same benefits_grid_view that init already found.
        ButterKnife.inject(this, view);
    }

    /**
     * Runs after init has already chosen a mode and adapter. A non-empty loaded list with an empty
     * basket installs the loaded adapter. Otherwise a non-empty mPersonalBenefitList installs the
     * to-load adapter. Failing both, only the empty view is toggled.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (DataManager.getInstance().getAllLoadedPersonalBenefit() != null && DataManager.getInstance().getAllLoadedPersonalBenefit().size() > 0 && DataManager.getInstance().mBasket.size() <= 0) {

            loadedAdapter = new PersonalBenefitAdapter(getActivity());
            mGridListView.setAdapter(loadedAdapter);
            // The height is measured only after the new adapter is set, so it reflects that
            // adapter's items.
            setGridViewHeightBasedOnChildren(mGridListView);

            loadedAdapter.notifyDataSetChanged();
        }
        else if (DataManager.getInstance().mPersonalBenefitList != null && DataManager.getInstance().mPersonalBenefitList.size() > 0) {

            toLoadAdapter = new PersonalBenefitToLoadAdapter(getActivity());
            mGridListView.setAdapter(toLoadAdapter);
            setGridViewHeightBasedOnChildren(mGridListView);

            toLoadAdapter.notifyDataSetChanged();
        }
        else {
            // Here avantages is the value init resolved. A non-empty list hides the empty view and
            // shows the title and list containers, but no adapter is installed.
            setEmptyViewVisibility((avantages == null || avantages.size() == 0) ? true : false);
        }

    }

    /**
     * Order matters: views are looked up first, then avantages is resolved, then the first mode is
     * chosen, which already uses those views, and finally the click listeners are attached.
     */
    private void init(View root) {

        titleContainer = root.findViewById(R.id.benefits_list_title_container);
        listContainer = root.findViewById(R.id.benefits_list_container);
        questionContainer = root.findViewById(R.id.benefits_question_container);
        questionContainer.setVisibility(View.GONE);

        emptyContainer = root.findViewById(R.id.benefits_list_empty_container);

        buttonHelp = (LinearLayout) root.findViewById(R.id.button_left);
        buttonLoadNewBenefit = (RelativeLayout) root.findViewById(R.id.button_center);
        buttonAddAllToList = (LinearLayout) root.findViewById(R.id.button_right);
        title1View = (TypefaceTextView) root.findViewById(R.id.benefits_list_title_1);
        title2View = (TypefaceTextView) root.findViewById(R.id.benefits_list_title_2);
        title3View = (TypefaceTextView) root.findViewById(R.id.benefits_list_title_3);

        emptyTitleView = (TypefaceTextView) root.findViewById(R.id.benefits_list_empty_message_title);
        emptyTitle1View = (TypefaceTextView) root.findViewById(R.id.benefits_list_empty_message);
        emptyTitle2View = (TypefaceTextView) root.findViewById(R.id.benefits_list_empty_message_2);
        emptyTitle3View = (TypefaceTextView) root.findViewById(R.id.benefits_list_empty_message_3);
        emptyTitle4View = (TypefaceTextView) root.findViewById(R.id.benefits_list_empty_message_4);
        emptyTitle5View = (TypefaceTextView) root.findViewById(R.id.benefits_list_empty_message_5);
        emptyTitle6View = (TypefaceTextView) root.findViewById(R.id.benefits_list_empty_message_6);

        searchText = (EditText) root.findViewById(R.id.search_text);
        searchFilter = (LinearLayout) root.findViewById(R.id.search_bar);
        clearSearchField = (ImageView) root.findViewById(R.id.clear_search);

        mGridListView = (GridView) root.findViewById(R.id.benefits_grid_view);
        mGridListView.setScrollContainer(false);

        frenchMonthView = (TypefaceTextView) root.findViewById(R.id.benefits_title_liste);
        duAuView = (TypefaceTextView) root.findViewById(R.id.benefits_title_dates);
        // First read of the loaded list. It is re-read below if empty before falling back to the
        // V2 list.
        avantages = DataManager.getInstance().getAllLoadedPersonalBenefit();

        menuBottom = (FrameLayout) root.findViewById(R.id.bottom_menu);
        menuBottomHeader = (LinearLayout) root.findViewById(R.id.bottom_menu_basket_header);
        basketCount = (TextView) root.findViewById(R.id.basket_count_menu);
        openMenuBottom = (ImageView) root.findViewById(R.id.bottom_menu_basket_header_image);
        // The basket is converted and the dialog rebuilt on every click, so it shows the current
        // list.
        menuBottomHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each basket voucher is wrapped in a PersonalBenefitArticle for the dialog. An
                // empty basket gives the dialog an empty list.
                ArrayList<PersonalBenefitArticle> listLoad2Card = new ArrayList<PersonalBenefitArticle>();

                for (Load2CardVoucher article : DataManager.getInstance().mBasket) {
                    listLoad2Card.add(new PersonalBenefitArticle(article));
                }


                dialogMenuBottom = new AddLoadedPersonalBenefitArticleDialog(listLoad2Card);

                ((BaseActivity) getActivity()).showDialog(dialogMenuBottom);
            }
        });
        searchBar = (LinearLayout) root.findViewById(R.id.search_bar);
        // Starts hidden. displayVoucherToLoad shows it and displayBenefitContent hides it again.
        searchBar.setVisibility(View.GONE);

        if (avantages == null || avantages.size() == 0) {
            avantages = DataManager.getInstance().getAllLoadedPersonalBenefit();
            if (avantages == null || avantages.size() == 0) {
                // The fallback list is also stored as DataManager.mPersonalBenefitListV2, so
                // PersonalBenefitAdapter and updateGridView(String) read the same list this
                // fragment chose.
                avantages = DataManager.getInstance().getAllPersonalBenefitV2();
                DataManager.getInstance().mPersonalBenefitListV2 = avantages;
            }
        }


        // The first matching branch wins. For a user whose getStatusCarteFidDemat() is "1", only
        // the empty view is shown, whatever the vouchers or basket hold.
        if (DataManager.getInstance().getCurrentUser().getStatusCarteFidDemat() != null && DataManager.getInstance().getCurrentUser().getStatusCarteFidDemat().equals("1")) {
            setEmptyViewVisibility(true);
            displayEmptyViewContent(R.string.benefits_list_no_fid_empty_message);
        }

        else if (avantages == null || avantages.size() == 0 || DataManager.getInstance().mBasket.size() > 0) {
            // displayVoucherToLoad then makes the list container visible again and hides every
            // empty-message view. The empty container stays visible and the title container stays
            // hidden.
            setEmptyViewVisibility(true);
            displayVoucherToLoad();
        }

        else if (avantages != null && avantages.size() != 0 && DataManager.getInstance().mBasket.size() <= 0) {
            // avantages may hold the V2 fallback rather than loaded vouchers, so the loaded list
            // is checked again. Loaded mode opens only when that list is non-empty.
            if (DataManager.getInstance().getAllLoadedPersonalBenefit() != null && DataManager.getInstance().getAllLoadedPersonalBenefit() != null && DataManager.getInstance().getAllLoadedPersonalBenefit().size() > 0) {
                displayBenefitContent();
            }
            else {
                displayVoucherToLoad();
            }
        }


        buttonHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BenefitsListActivity) getActivity()).displayInfoBenefitsDialog();
            }
        });

        buttonLoadNewBenefit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below 30 loaded vouchers, the wait dialog opens and to-load mode starts; the
                // adapter closes the dialog once its last item is produced. At 30 or more, a limit
                // alert with only a continue button is shown instead.
                if (DataManager.getInstance().getAllLoadedPersonalBenefit().size() < 30) {
                    showHelpDialogBenefit();

                    displayVoucherToLoad();
                }
                else {

                    AlertDialogWhite noMoreBenefit = new AlertDialogWhite();
                    noMoreBenefit.setTitle(getActivity().getString(R.string.benefit_limit_dialog_title));
                    noMoreBenefit.setMessage(getActivity().getString(R.string.benefit_limit_dialog_text));
                    noMoreBenefit.setCancelButtonVisibility(false);
                    noMoreBenefit.setContinueButtonVisibility(true);
                    noMoreBenefit.setMainTextGravity(2);

                    ((BaseActivity) getActivity()).showDialog(noMoreBenefit);;

                }
            }
        });

        buttonAddAllToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<PersonalBenefitArticle> personalBenefit = new ArrayList<PersonalBenefitArticle>();
                // Every loaded voucher, not just the visible or checked ones, is wrapped and
                // passed to the dialog.
                for (Load2CardVoucher article : DataManager.getInstance().getAllLoadedPersonalBenefit()) {
                    personalBenefit.add(new PersonalBenefitArticle(article));

                }
                AddPersonalBenefitArticleDialog dialog = new AddPersonalBenefitArticleDialog(personalBenefit);
                ((BaseActivity) getActivity()).showDialog(dialog);


            }
        });

        // Tapping the search bar delegates to the activity's setDrawerVisibility.
        searchFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BenefitsListActivity) getActivity()).setDrawerVisibility();
            }
        });

        TextView question = (TextView) root.findViewById(R.id.benefits_question_text);
        SpannableString content = new SpannableString(getActivity().getString(R.string.benefits_question_1));
        // The underline spans the whole question text, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        question.setText(content);

    }

    /**
     * Records the chosen mode on the activity before redrawing. displayVoucherToLoad also sets the
     * flag to false itself.
     */
    public void updateFragmentView(Boolean showLoadedBenefits) {

        if (showLoadedBenefits) {
            ((BenefitsListActivity) getActivity()).showLoadedBenefits = true;
            displayBenefitContent();
        }
        else {
            ((BenefitsListActivity) getActivity()).showLoadedBenefits = false;
            displayVoucherToLoad();
        }
    }

    /**
     * On entry, avantages must be non-empty, and it may still be the V2 fallback. The empty view
     * is hidden at once, then avantages is replaced by the loaded list. If that list is empty,
     * nothing else changes, leaving the title and list containers visible.
     */
    private void displayBenefitContent() {

        if (avantages != null && !avantages.isEmpty()) {
            setEmptyViewVisibility(false);

            avantages = DataManager.getInstance().getAllLoadedPersonalBenefit();

            if (avantages != null && !avantages.isEmpty()) {

                title1View.setVisibility(View.VISIBLE);
                title3View.setVisibility(View.VISIBLE);
                frenchMonthView.setVisibility(View.VISIBLE);
                duAuView.setVisibility(View.VISIBLE);

                String title = getString(R.string.benefits_title_1, avantages.size());
                SpannableString span = new SpannableString(getActivity().getString(R.string.benefits_title_1, avantages.size()));
                // The red span covers characters 10 to 18 of the formatted title. These offsets
                // are fixed, so the resource text must be at least 19 characters, or setSpan
                // throws. Rewording the text moves what gets colored.
                span.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.red_mfsc)), 10, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                title1View.setText(span);

                title2View.setText(getString(R.string.benefits_title_2));
                span = new SpannableString(getActivity().getString(R.string.benefits_title_2));
                // The span ends at character 21, so the text must be at least 21 characters long.
                // The view is then hidden anyway.
                span.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.red_mfsc)), 0, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                title2View.setText(span);
                title2View.setVisibility(View.GONE) ;

                // title is used only for its length, so the red span runs from character 5 to the
                // end of the formatted total.
                title = getString(R.string.benefits_title_3, getTotal(avantages));
                span = new SpannableString(getActivity().getString(R.string.benefits_title_3, getTotal(avantages)));
                span.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.red_mfsc)), 5, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                title3View.setText(span);

                // Both the month phrase and the date range come from the first voucher in the
                // loaded list only.
                frenchMonthView.setText(getFrenchMonthExpression(avantages));
                duAuView.setText(avantages.get(0).getDuJourAuJour());

                // In loaded mode, the bottom menu is shown while the basket header and the search
                // bar are hidden.
                menuBottom.setVisibility(View.VISIBLE);
                menuBottomHeader.setVisibility(View.GONE);
                searchBar.setVisibility(View.GONE);

                ((BenefitsListActivity) getActivity()).changeTopMenuTitle(getActivity().getString(R.string.benefit_loaded_text));

                // The toast appears when the activity's showJustLoadedDialog is set, or when the
                // first-connexion value is null or "false", and in either case only while no
                // voucher is being loaded.
                if (((((BenefitsListActivity) getActivity()).showJustLoadedDialog) || (DataManager.getInstance().getLoad2CardFirstConnexion() == null) || (DataManager.getInstance().getLoad2CardFirstConnexion().equals("false")))) {
                    if (((BenefitsListActivity) getActivity()).isCurrentlyLoadingBenefit != true) {
                        String s = "Vous avez " + avantages.size() + "bons sur";
                        String msg;
                        // At most 30 benefits can be loaded on the card
                        if (avantages.size() >= 2) {
                            int avantageRestant = 30 - avantages.size();

                            if (avantageRestant < 1) {
                                msg = getActivity().getString(R.string.benefit_toast_text_3, avantages.size(), 0);
                            }
                            else {
                                msg = getActivity().getString(R.string.benefit_toast_text_2, avantages.size(), 30 - avantages.size());
                            }
                        }
                        else {
                            msg = getActivity().getString(R.string.benefit_toast_text_1, avantages.size(), 30 - avantages.size());
                        }
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    }

                }

                // A new adapter is built on each call, so the grid always shows the current loaded
                // list in sorted order.
                loadedAdapter = new PersonalBenefitAdapter(getActivity());
                mGridListView.setAdapter(loadedAdapter);
                setGridViewHeightBasedOnChildren(mGridListView);

                loadedAdapter.notifyDataSetChanged();

                // Closes the wait dialog opened by the load button when loaded content replaces
                // the to-load view.
                if (isHelpDialogShowingBenefit()) {
                    dismissHelpDialogBenefit();
                }

            }

        }

    }

    @Override
    public void onDestroy() {
        // Detaches every listener set in init and displayVoucherToLoad, including the activity's
        // drawerButton listener, which refers to this fragment's adapter.
        menuBottomHeader.setOnClickListener(null);
        buttonHelp.setOnClickListener(null);
        buttonLoadNewBenefit.setOnClickListener(null);
        buttonAddAllToList.setOnClickListener(null);
        searchFilter.setOnClickListener(null);
        clearSearchField.setOnClickListener(null);

        ((BenefitsListActivity) getActivity()).drawerButton.setOnClickListener(null);
        super.onDestroy();
    }

    /**
     * The loop stops after the first voucher, so only its month is used, and an empty list gives
     * "". A month starting with "a" or "o" is appended directly to the _ap prefix. Any other month
     * is appended to the plain prefix after a space.
     */
    private String getFrenchMonthExpression(ArrayList<Load2CardVoucher> avantages) {
        String result = "";
        for (Load2CardVoucher pb : avantages) {

            if (pb.getFrenchMonth().startsWith("a") || pb.getFrenchMonth().startsWith("o"))
                result = getString(R.string.benefits_title_liste_ap) + pb.getFrenchMonth();
            else
                result = getString(R.string.benefits_title_liste) + " " + pb.getFrenchMonth();
            break;
        }

        return result;
    }

    /**
     * Each amount string is parsed as a Float and added to a Double. A non-numeric amount throws
     * NumberFormatException. Example: "1.5" and "2.25" sum to 3.75 before DoubleUtils rounds it.
     * An empty list gives the rounded form of 0.
     */
    private String getTotal(ArrayList<Load2CardVoucher> avantages) {
        Double total = new Double(0);
        for (Load2CardVoucher pb : avantages) {
            total += Float.valueOf(pb.getAmount());
        }

        return DoubleUtils.getRoundedDoubleDecimalDouble(total);
    }

    private void displayEmptyViewContent(int messageId) {

        // Shows the empty view and asks the activity to update its action bar with false.
        setEmptyViewVisibility(true);
        ((BenefitsListActivity) getActivity()).updateActionBar(false);

    }

    /**
     * The empty container is shown exactly when the title and list containers are hidden, and the
     * reverse. The grid height is recomputed only when showing the empty view.
     */
    private void setEmptyViewVisibility(boolean visible) {

        if (visible)
            setGridViewHeightBasedOnChildren(mGridListView);

        emptyContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        titleContainer.setVisibility(visible ? View.GONE: View.VISIBLE);
        listContainer.setVisibility(visible ? View.GONE : View.VISIBLE);

    }

    /**
     * Switches to to-load mode: sets the activity flag, updates the menus and titles, installs a
     * new to-load adapter, and re-creates the search, clear and drawer listeners so they use that
     * adapter. It ends by re-checking basket vouchers in the grid.
     */
    private void displayVoucherToLoad() {
        ((BenefitsListActivity) getActivity()).showLoadedBenefits = false;


        menuBottom.setVisibility(View.GONE);

        // The basket header is visible only while the basket holds at least one voucher.
        if (DataManager.getInstance().mBasket != null && DataManager.getInstance().mBasket.size() > 0)
            menuBottomHeader.setVisibility(View.VISIBLE);
        else
            menuBottomHeader.setVisibility(View.GONE);

        ((BenefitsListActivity) getActivity()).changeTopMenuTitle(getActivity().getString(R.string.benefit_to_loaded_text));

        emptyTitleView.setVisibility(View.GONE);
        emptyTitle1View.setVisibility(View.GONE);
        emptyTitle2View.setVisibility(View.GONE);
        emptyTitle3View.setVisibility(View.GONE);
        emptyTitle4View.setVisibility(View.GONE);
        emptyTitle5View.setVisibility(View.GONE);
        emptyTitle6View.setVisibility(View.GONE);

        listContainer.setVisibility(View.VISIBLE);


        title1View.setVisibility(View.GONE);
        title2View.setVisibility(View.GONE);
        title3View.setVisibility(View.GONE);

        frenchMonthView.setVisibility(View.GONE);
        duAuView.setVisibility(View.GONE);

        searchBar.setVisibility(View.VISIBLE);

        // Shows the basket size as a number. Example: 3 vouchers in mBasket displays 3.
        basketCount.setText(String.valueOf(DataManager.getInstance().mBasket.size()));

        toLoadAdapter = new PersonalBenefitToLoadAdapter(getActivity());
        mGridListView.setAdapter(toLoadAdapter);
        // Measuring calls getView for every position, including the last, so the to-load adapter
        // closes the wait dialog during this call when it has items.
        setGridViewHeightBasedOnChildren(mGridListView);

        toLoadAdapter.notifyDataSetChanged();

        clearSearchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty constraint makes the filter return the full unfiltered list.
                toLoadAdapter.getFilter().filter("");
                searchText.setText("");
                clearSearchField.setVisibility(View.GONE);
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action filters by the typed text, shows the clear button and
                // hides the keyboard. Any other action returns false so default handling goes on.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    toLoadAdapter.getFilter().filter(v.getText());

                    clearSearchField.setVisibility(View.VISIBLE);

                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        ((BenefitsListActivity) getActivity()).drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filters by the categories currently selected in the activity's drawer, then
                // closes the drawer if it is open.
                toLoadAdapter.getCatFilter().filter(((BenefitsListActivity) getActivity()).drawerHelper.getSelectedCategories());
                if (((BenefitsListActivity) getActivity()).isDrawerVisible()) {
                    ((BenefitsListActivity) getActivity()).drawerLayout.closeDrawer(Gravity.RIGHT);
                };

            }
        });


        // When this runs, showLoadedBenefits was just set to false, so getMsgToDisplay returns the
        // no-benefit text if the activity's isLoadedBenefit is false, and an empty string
        // otherwise.
        if ((DataManager.getInstance().getLoad2CardFirstConnexion() == null || DataManager.getInstance().getLoad2CardFirstConnexion().equals("false")) && (DataManager.getInstance().getAllLoadedPersonalBenefit().size() == 0) && (!((BenefitsListActivity) getActivity()).isCurrentlyLoadingBenefit)) {
            String msg = getMsgToDisplay();
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }

        // Marks as checked the grid children whose voucher is in the basket. Only child views that
        // currently exist are updated.
        if (DataManager.getInstance().mBasket.size() > 0) {
            updateGridView(DataManager.getInstance().mBasket);
        }
    }

    /**
     * The three containers are hidden first, then setEmptyViewVisibility(true) shows the empty
     * container again, leaving it as the only one visible.
     */
    private void setWaitView() {
        emptyContainer.setVisibility(View.GONE);
        titleContainer.setVisibility(View.GONE);
        listContainer.setVisibility(View.GONE);

        setEmptyViewVisibility(true);
    }

    public TextView getBasketCount() {
        return basketCount;
    }

    public void setBasketCount(TextView basketCount) {
        this.basketCount = basketCount;
    }


    /**
     * Assumes that grid child x shows entry x of mPersonalBenefitListV2 and is a
     * PersonalBenefitToLoadView. Every child whose entry has the given id is unchecked.
     */
    public void updateGridView(String idProduit) {

        for (int x = 0; x < mGridListView.getChildCount(); x++) {
            if (DataManager.getInstance().mPersonalBenefitListV2.get(x).getId().equals(idProduit)) {
                PersonalBenefitToLoadView targetView = ((PersonalBenefitToLoadView) mGridListView.getChildAt(x));
                targetView.setCheckFalse();
            }
        }
    }

    /**
     * Clears each visible to-load item and re-checks it if its voucher id is in the given list.
     * Ends by refreshing the basket count.
     */
    public void updateGridView(ArrayList<Load2CardVoucher> Load2CardList) {
        PersonalBenefitToLoadView targetView;

        for (int x = 0; x < mGridListView.getChildCount(); x++) {
            if (mGridListView.getChildAt(x) instanceof PersonalBenefitToLoadView) {

                targetView = (PersonalBenefitToLoadView) mGridListView.getChildAt(x);

                if (Load2CardList != null && Load2CardList.size() > 0) {

                    // Unchecking first means a voucher no longer in the list loses its check.
                    // Example: the list holds ids A and C, and the visible children show A, B and
                    // C; A and C end checked and B unchecked.
                    targetView.setCheckFalse();

                    for (Load2CardVoucher article : Load2CardList) {

                        String idProduit = article.getId();

                        if (targetView.getPersonalBenefit() != null && targetView.getPersonalBenefit().getId().equals(idProduit)) {
                            targetView.setCheckTrue();
                        }
                    }


                }
                else {
                    targetView.setCheckFalse();
                }
            }
        }

        // The count comes from DataManager.mBasket, not from the list argument.
        basketCount.setText(String.valueOf(DataManager.getInstance().mBasket.size()));
    }

    @Override
    public void onResume() {
        super.onResume();

        // On each resume, the grid checks and the basket header are synced with the current
        // basket.
        if (DataManager.getInstance().mBasket != null && DataManager.getInstance().mBasket.size() > 0) {
            updateGridView(DataManager.getInstance().mBasket);
            menuBottomHeader.setVisibility(View.VISIBLE);
        }
        else {
            menuBottomHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Grid adapter for loaded mode. It keeps its own sorted copy of the loaded list, or of
     * mPersonalBenefitListV2 when nothing is loaded.
     */
    private class PersonalBenefitAdapter extends BindableAdapter<Load2CardVoucher> {

        private ArrayList<Load2CardVoucher> avantages = new ArrayList<Load2CardVoucher>();

        public PersonalBenefitAdapter(Context context) {
            super(context);

            if (DataManager.getInstance().getAllLoadedPersonalBenefit() != null && !DataManager.getInstance().getAllLoadedPersonalBenefit().isEmpty()) {
                setPersonalBenefitList(DataManager.getInstance().getAllLoadedPersonalBenefit());
            }
            else {
                setPersonalBenefitList(DataManager.getInstance().mPersonalBenefitListV2);
            }


        }

        public void setPersonalBenefitList(ArrayList<Load2CardVoucher> avantagesPerso) {
            // Copying before sorting leaves the source list in DataManager in its original order.
            avantages.clear();
            avantages.addAll(avantagesPerso);

            ArrayList<Load2CardVoucher> mListItemsVisibleForSearch = new ArrayList<Load2CardVoucher>();

            Collections.sort (avantages, new LoadedVoucherComparator());

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (avantages != null) {
                Logger.d(" getCount : " + avantages.size());
            }
            // The list is created at field initialization and only cleared and refilled, so the
            // count is its current size.
            return (avantages == null) ? 0 : avantages.size();
        }

        @Override
        public Load2CardVoucher getItem(int position) {
            Logger.d(" getItem : " + position);
            return avantages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, so ids are not stable across a re-sort.
            return position;
        }

        @Override
        public View newView(LayoutInflater inflater, int position, ViewGroup container) {
            return inflater.inflate(R.layout.list_item_personal_benefit_result, container, false);
        }

        @Override
        public void bindView(Load2CardVoucher item, int position, View view) {
            ((PersonalBenefitView) view).setData(BenefitsListFragment.this, item);
        }

        /**
         * Reuses the recycled view when one is given, and inflates only when none is. Each call
         * binds the item at that position through bindView.
         */
        @Override
        public View getView(int position, View view, ViewGroup container) {

            if (view == null) {
                view = newView(inflater, position, container);
                if (view == null) {
                    throw new IllegalStateException("newView result must not be null.");
                }
            }

            bindView(getItem(position), position, view);

            return view;
        }

    }

    /**
     * Grid adapter for to-load mode. avantagesStriped holds the full unfiltered list, avantages
     * holds what is shown and is replaced by filter results, and stripedIds holds the ids of
     * vouchers already loaded.
     */
    private class PersonalBenefitToLoadAdapter extends BindableAdapter<Load2CardVoucher>{

        private ArrayList<Load2CardVoucher> avantages = new ArrayList<Load2CardVoucher>();
        private ArrayList<Load2CardVoucher> avantagesStriped = new ArrayList<Load2CardVoucher>();
        private ArrayList<Load2CardVoucher> avantagesBeforeStriped = new ArrayList<Load2CardVoucher>();
        private ArrayList<String> stripedIds = new ArrayList<String>();

        public PersonalBenefitToLoadAdapter(Context context) {
            super(context);

            avantagesBeforeStriped = DataManager.getInstance().getAllPersonalBenefitV2();

            avantagesStriped = DataManager.getInstance().getAllPersonalBenefitV2();
            avantagesStriped.clear();
            // The full list is the entries of mPersonalBenefitListForMyPdvV2 followed by every
            // loaded voucher, so loaded vouchers appear at the end unless the first list already
            // contains them.
            avantagesStriped.addAll(DataManager.getInstance().mPersonalBenefitListForMyPdvV2);
            avantagesStriped.addAll(DataManager.getInstance().getAllLoadedPersonalBenefit());

            // Already loaded benefits are shown but disabled
            for (Load2CardVoucher article : DataManager.getInstance().getAllLoadedPersonalBenefit()) {
                stripedIds.add(article.getId());
            }

            setPersonalBenefitList(avantagesStriped);
        }

        /**
         * Copies into avantages, so later clears of this list do not touch the caller's list.
         */
        public void setPersonalBenefitList(ArrayList<Load2CardVoucher> avantagesPerso) {
            avantages.clear();
            avantages.addAll(avantagesPerso);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (avantages == null) ? 0 : avantages.size();
        }

        @Override
        public Load2CardVoucher getItem(int position) {
            return avantages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View newView(LayoutInflater inflater, int position, ViewGroup container) {
            return inflater.inflate(R.layout.list_item_personal_benefit_to_load_result, container, false);
        }

        @Override
        public void bindView(Load2CardVoucher item, int position, View view) {

            // A voucher whose id is already loaded is bound through setDataLoaded and disabled.
            // Every other voucher is bound through setData.
            if (stripedIds.contains(getItem(position).getId())) {
                ((PersonalBenefitToLoadView) view).setDataLoaded(BenefitsListFragment.this, item);

                view.setEnabled(false);
            }
            else {
                ((PersonalBenefitToLoadView) view).setData(BenefitsListFragment.this, item);
            }

            if (position == avantages.size() - 1) {
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup container) {
            if (view == null) {
                view = newView(inflater, position, container);
                if (view == null) {
                    throw new IllegalStateException("newView result must not be null.");
                }
            }

            bindView(getItem(position), position, view);

            // The loaded-id check is applied again after binding, so such views end disabled.
            if (stripedIds.contains(getItem(position).getId())) {
                view.setEnabled(false);
            }

            // The loader is dismissed once the last item has been bound
            if (avantages != null && avantages.size() > 0 && position + 1 == avantages.size()) {
                dismissdialogLoader();
            }

            return view;
        }

        private void dismissdialogLoader() {
            if (isHelpDialogShowingBenefit()) {
                dismissHelpDialogBenefit();
            }
        }

        /**
         * Each call builds a new Filter. As with any Android Filter, performFiltering runs off the
         * UI thread and publishResults swaps the shown list on the UI thread.
         */
        public Filter getFilter() {
            Filter filter = new Filter() {
                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    PersonalBenefitToLoadAdapter.this.avantages = (ArrayList<Load2CardVoucher>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                protected Filter.FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<Load2CardVoucher> FilteredArrList = new ArrayList<>();

                    if (constraint == null || constraint.length() == 0) {

                        // set the Original result to return
                        results.count = avantagesStriped.size();
                        results.values = avantagesStriped;
                    } else {
                        // Matching is a case-insensitive substring test on the voucher name.
                        // Example: typing "CAF" keeps a voucher named "Café Noir", since "café
                        // noir" contains "caf".
                        constraint = constraint.toString().toLowerCase();

                        for (int i = 0; i < avantagesStriped.size(); i++) {
                            String data = avantagesStriped.get(i).getName().toLowerCase();
                            if (data.toLowerCase().contains(constraint.toString())) {
                                FilteredArrList.add(avantagesStriped.get(i));
                            }
                        }
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;

                    }
                    return results;
                }
            };
            return filter;
        }

        /**
         * The constraint is the text of the activity's selected categories. Text containing "Tous"
         * restores the full list.
         */
        public Filter getCatFilter() {
            Filter filter = new Filter() {
                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    PersonalBenefitToLoadAdapter.this.avantages = (ArrayList<Load2CardVoucher>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                protected Filter.FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<Load2CardVoucher> FilteredArrList = new ArrayList<>();

                    if (constraint.toString().contains("Tous")) {
                        // set the Original result to return
                        results.count = avantagesStriped.size();
                        results.values = avantagesStriped;
                    } else {
                        for (int i = 0; i < avantagesStriped.size(); i++) {

                            // A voucher is kept when its first category appears anywhere in the
                            // constraint text, and vouchers without categories are dropped. This
                            // is a substring test, so a first category "A" also matches a
                            // constraint "AB".
                            if (!avantagesStriped.get(i).getCategories().isEmpty() && constraint.toString().contains(avantagesStriped.get(i).getCategories().get(0))) {
                                FilteredArrList.add(avantagesStriped.get(i));
                            }
                        }
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;

                    }
                    return results;
                }
            };
            return filter;
        }
    }

    /**
     * Opens an indeterminate dialog with an empty title that the user cannot cancel.
     * IllegalStateException and NullPointerException are only logged, and the field keeps its
     * earlier value.
     */
    public void showHelpDialogBenefit() {
        try {
            helpDialogBenefit = ProgressDialog.show(getActivity(), "",
                    getString(R.string.please_wait), true);
            helpDialogBenefit.setCancelable(false);

        } catch (IllegalStateException e) {
            Log.i("<<<APP>>>", "illegalStateException showhelpdialog");
        } catch (NullPointerException e) {
            Log.i("<<<APP>>>", "nullPointerException showhelpdialog");
        }
    }

    public void dismissHelpDialogBenefit() {
        // Resets the field to null after dismissing, so isHelpDialogShowingBenefit returns false
        // afterwards.
        if (helpDialogBenefit != null) {
            helpDialogBenefit.dismiss();
            helpDialogBenefit = null;
        }
    }

    public Boolean isHelpDialogShowingBenefit() {

        // With no dialog shown, the result is false rather than null.
        return (helpDialogBenefit != null) ? helpDialogBenefit.isShowing() : false;

    }

    /**
     * Sums the measured height of every adapter item, counts the last item once more when the
     * count is odd, halves the total for two columns, and adds a fixed 200. Example: 5 items 100
     * high each give 500, then 600, then 300, then 500 as the final height.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setGridViewHeightBasedOnChildren(GridView gridView) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter != null) {
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(gridView.getWidth(), View.MeasureSpec.UNSPECIFIED);
            int totalHeight = 0;
            View view = null;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                // The same view is passed back as the recycled view, so all items are measured on
                // one instance, and the last one measured is the one used below.
                view = listAdapter.getView(i, view, gridView);
                if (i == 0) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += view.getMeasuredHeight();

            }

            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            // Two columns: an odd count leaves a last row with a single item
            if (listAdapter.getCount() % 2 == 1) {
                totalHeight += view.getMeasuredHeight();
            }

            params.height = totalHeight / 2 + 200;

            Logger.d(" totalHeight = " + params.height);

            gridView.setLayoutParams(params);
            gridView.requestLayout();
        }
    }

    /**
     * Sums the measured height of every item and adds one divider height per item, or one fewer
     * divider when the count is odd. Example: with a divider of 2, three 50-high items give 150 +
     * 4 = 154, and four give 200 + 8 = 208.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int desiredWidth = View.MeasureSpec.makeMeasureSpec
                    (listView.getWidth(), View.MeasureSpec.UNSPECIFIED);

            desiredWidth = desiredWidth - 20;

            int totalHeight = 0;
            View view = null;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                view = listAdapter.getView(i, view, listView);
                if (i == 0) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += view.getMeasuredHeight();

            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            if (listAdapter.getCount() % 2 == 1) {
                params.height = (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + totalHeight;
            } else {
                params.height = (listView.getDividerHeight() * listAdapter.getCount()) + totalHeight;
            }
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    /**
     * Reads three flags from the activity and returns one of the fixed texts: a no-benefit
     * message, a count of loaded offers with the rest up to 30, or a limit message. When no case
     * matches, the result is an empty string.
     */
    private String getMsgToDisplay() {

        String message = new String();

        Boolean isFirstConnexion = ((BenefitsListActivity) getActivity()).isFirstConnexion;
        Boolean isBenefitLoaded = ((BenefitsListActivity) getActivity()).isLoadedBenefit;
        Boolean isBenefitLoadedShown = ((BenefitsListActivity) getActivity()).showLoadedBenefits;

        if (isFirstConnexion && !isBenefitLoaded && !isBenefitLoadedShown)
            message = "Vous n'avez pas d'avantage téléchargé sur votre Carte Intermarché.Ajoutez-en dès maintenant";
        else if (!isFirstConnexion && !isBenefitLoaded && !isBenefitLoadedShown)
            message = "Vous n'avez pas d'avantage téléchargé sur votre Carte Intermarché.Ajoutez-en dès maintenant";
        else if (isFirstConnexion && isBenefitLoadedShown)
            message = "Vous avez X offres téléchargées, il vous reste 30-X offres à telecharger.";
        else if (!isFirstConnexion && isBenefitLoadedShown)
            message = "Vous avez X offres téléchargées, il vous reste 30-X offres à telecharger.";
        else if (isBenefitLoadedShown && DataManager.getInstance().getAllLoadedPersonalBenefit().size() > 29)
            message = "Vous ne pouvez pas avoir plus de 30 avantages téléchrgés sur votre Carte Intermarché. Rendez-vous le mois prochain pour consulter les nouvelles offres";

        return message;
    }

}
