/*
 * Shows the vouchers in the shared basket (DataManager.mBasket) as a bottom sheet. The user can
 * uncheck rows to drop vouchers or press the button to send the whole basket in a load request.
 * The dialog registers itself on the Otto bus when constructed and again in onResume, and
 * unregisters in onDismiss. While registered, onLoad2CardWs3Result receives the load result:
 * matched vouchers are recorded as loaded and removed from the shared lists, then a confirmation
 * dialog or a failure toast is shown. Dismissal pushes the basket count and contents back to the
 * BenefitsListFragment tagged "benefit" in a BenefitsListActivity host.
 */
package com.zalrofen.moninter.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.BenefitsListWs3Event;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.MeasurableListViewDrawnEvent;
import com.zalrofen.moninter.model.Article;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.Load2CardVoucher;
import com.zalrofen.moninter.model.PersonalBenefitArticle;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.benefit.BenefitsListActivity;
import com.zalrofen.moninter.ui.benefit.BenefitsListFragment;
import com.zalrofen.moninter.ui.components.CustomToastAddArticles;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.utils.ImageHelper;
import com.zalrofen.moninter.utils.UIUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Callbacks cast getActivity() or getContext() to BenefitsListActivity or BaseActivity, and the
 * fragment manager lookup of tag "benefit" to BenefitsListFragment, without checks, so the host
 * must supply both.
 */
public class AddLoadedPersonalBenefitArticleDialog extends DialogFragment {

    private static final String HEADER_RECENT = "recent";
    private static final String HEADER_ALL_LISTS = "allLists";
    private ListView list;
    private View root;
    private ArrayList<PersonalBenefitArticle> personalBenefitArticleList;
    private PersonalBenefitArticle personalBenefitArticle;

    private TypefaceTextView clickToClose;
    private boolean isLoadingPb = false;

    /**
     * Registers on the event bus here, before any view exists, so load results posted after
     * construction reach this instance; onDismiss undoes the registration.
     */
    public AddLoadedPersonalBenefitArticleDialog() {
        BusProvider.getInstance().register(this);
    }

    /**
     * The lint suppression is needed because the framework recreates fragments through the
     * no-argument constructor, so arguments passed here are not restored; onCreate handles that
     * case by dismissing.
     */
    @SuppressLint("ValidFragment")
    public AddLoadedPersonalBenefitArticleDialog(PersonalBenefitArticle pbArticle){
        this.personalBenefitArticle = pbArticle;
        // The given article object itself is stamped with shelf id 98001L, so the caller's
        // reference sees the change too.
        this.personalBenefitArticle.setShelfId(98001L);
        BusProvider.getInstance().register(this);
    }

    @SuppressLint("ValidFragment")
    public AddLoadedPersonalBenefitArticleDialog(ArrayList<PersonalBenefitArticle> pbArticle){
        this.personalBenefitArticleList = pbArticle;
        // Each article in the caller's list gets the same shelf id before the list is kept by
        // reference.
        for (PersonalBenefitArticle article:personalBenefitArticleList) {
            article.setShelfId(98001L);
        }
        BusProvider.getInstance().register(this);
    }

    /**
     * After a restore, the constructor state and the views built in onCreateDialog are gone, so
     * the dialog closes itself rather than showing empty content.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
            dismiss();
    }

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The BottomDialog style and the bottom gravity set below make the window sit as a sheet
        // at the bottom of the screen.
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);


        // Pass null as the parent view because its going in the dialog layout
        if (savedInstanceState == null) {
            // Content is built only on a fresh creation; a restored dialog has no content here,
            // and onCreate has already requested its dismissal.
            root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_article_to_load_basket_bottom, null);
            list = (ListView) root.findViewById(R.id.dialog_bottom_list);

            Button createButton = (Button) root.findViewById(R.id.dialog_bottom_create_button);

            Bitmap bmp= BitmapFactory.decodeResource (getResources(), R.drawable.ic_create_list);
            BitmapDrawable bmd=new BitmapDrawable(getResources(), bmp);
            int width = bmd.getIntrinsicWidth();
            int height = bmd.getIntrinsicHeight();

            if(UIUtils.isLargeScreen(getActivity()) || UIUtils.isXLargeScreen(getActivity())){
                width = width / 2;
                height = height / 2;
            }

            bmd.setBounds(0, 0, width, height);

            createButton.setText("Valider");
            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Sends the whole shared basket, not the rows visible here. The reply arrives
                    // later as a BenefitsListWs3Event in onLoad2CardWs3Result, which also
                    // dismisses the help dialog shown just below.
                    DataManager.getInstance().sendGetLoad2CardWs3Async(DataManager.getInstance().mBasket);
                    isLoadingPb = true;

                    ((BaseActivity) getActivity()).showHelpDialog();
                }
            });

            TypefaceTextView title = (TypefaceTextView) root.findViewById(R.id.dialog_bottom_title);
            title.setText("Dans mon panier");


            TextView tv = (TextView) root.findViewById(R.id.basket_count);
            // Shows the basket size at build time; the checkbox handler and onDismiss rewrite this
            // counter when the basket changes.
            tv.setText(String.valueOf(DataManager.getInstance().mBasket.size()));

            dialog.setContentView(root);
            dialog.setCanceledOnTouchOutside(true);

            dialog.getWindow().setGravity(Gravity.BOTTOM);

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;

            // The adapter copies the current basket in its constructor, so the list shows a
            // snapshot until setVoucherList is called again.
            LoadToCardBasketAdapter adapter = new LoadToCardBasketAdapter(getActivity(), R.layout.my_basket_item_row);
            list.setAdapter(adapter);

            // A tap on the sheet's background clears showLoadedBenefits before dismissing, so
            // onDismiss refreshes the grid from the basket instead of showing the loaded-benefits
            // view.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BenefitsListActivity) getActivity()).showLoadedBenefits = false;
                    dismiss();
                }
            });

        }
        return dialog;
    }

    private void addArticle(Context context, int shoppingListId) {
        ShoppingList shoppingList = DataManager.getInstance().getShoppingList(shoppingListId);
        ArrayList<GenericArticle> articles = new ArrayList<GenericArticle>();
        ArrayList<Article> articless = new ArrayList<Article>();
        if(personalBenefitArticle != null){
            articles.add(personalBenefitArticle);
            articless.add(personalBenefitArticle);
        }else if(personalBenefitArticleList != null){
            for (PersonalBenefitArticle article:personalBenefitArticleList) {
                articles.add(article);
                articless.add(article);
            }
        }

        shoppingList.persistArticles(articless, DataManager.getInstance().getSqlUtils());
        shoppingList.addArticles(articles);
        DataManager.getInstance().simpleInsertOrUpdateShoppingList(shoppingList);
        DataManager.getInstance().saveRecentShoppingList(shoppingList);

        CustomToastAddArticles customToast = new CustomToastAddArticles(context, articles, shoppingList.getName());
        customToast.show();

    }


    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    /**
     * Unregisters before anything else, so no bus result reaches a dismissed dialog. It then
     * copies the basket size into both counters and refreshes the host fragment in one of two ways
     * chosen by showLoadedBenefits.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        BusProvider.getInstance().unregister(this);

        super.onDismiss(dialog);

        ((BenefitsListFragment) getFragmentManager().findFragmentByTag("benefit")).getBasketCount().setText(String.valueOf(DataManager.getInstance().mBasket.size()));
        ((TextView) root.findViewById(R.id.basket_count)).setText(String.valueOf(DataManager.getInstance().mBasket.size()));


        // With showLoadedBenefits true (set from the confirmation dialog), the fragment switches
        // views; otherwise its grid is rebuilt from the current basket.
        if(((BenefitsListActivity) getActivity()).showLoadedBenefits)
            ((BenefitsListFragment) getFragmentManager().findFragmentByTag("benefit")).updateFragmentView(((BenefitsListActivity) getActivity()).showLoadedBenefits);
        else
            ((BenefitsListFragment) getFragmentManager().findFragmentByTag("benefit")).updateGridView(DataManager.getInstance().mBasket);

        // Runs only when the basket exists, is empty and the fragment's bottom header is visible.
        // For example, after a successful load clears the basket, both counters read "0" and the
        // header is hidden.
        if(DataManager.getInstance().mBasket != null && DataManager.getInstance().mBasket.size() < 1 && ((BenefitsListFragment) getFragmentManager().findFragmentByTag("benefit")).menuBottomHeader.getVisibility() == View.VISIBLE){
            ((BenefitsListFragment) getFragmentManager().findFragmentByTag("benefit")).getBasketCount().setText("0");
            ((TextView) root.findViewById(R.id.basket_count)).setText("0");

            ((BenefitsListFragment) getFragmentManager().findFragmentByTag("benefit")).menuBottomHeader.setVisibility(View.GONE);
        }

    }


    static class HeaderHolder {
        TextView text;
    }
    static class ShoppingListHolder {
        TypefaceTextView date;
        TextView amount;
        View textContainer;
    }

    @Subscribe
    public void onMeasurableListViewDrawnEvent(MeasurableListViewDrawnEvent event)
    {
        // Acts only while the host activity is alive and the event reports a positive measured
        // height; a height of 0 means the list has not been laid out yet.
        if(getActivity() != null && !getActivity().isFinishing() && event != null && event.getHeight() > 0)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int screenHeight = metrics.heightPixels;

            int containerHeight = root.findViewById(R.id.dialog_bottom_main_container).getHeight() + root.findViewById(R.id.dialog_button_main_container).getHeight();
            // The space left above the sheet is the screen height minus the two containers. For
            // example, 1920 px - (600 + 200) = 1120 px.
            int textHeigth = screenHeight - containerHeight;

        // Layout parameters
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, textHeigth);
            clickToClose.setLayoutParams(params);
            clickToClose.setVisibility(View.VISIBLE);
        }
    }


    @Subscribe
    public void onLoad2CardWs3Result(final BenefitsListWs3Event event){

        // The help dialog was shown when the request was sent; it is closed first whatever the
        // result.
        if(((BaseActivity) getActivity()).isHelpDialogShowing())
            ((BaseActivity) getActivity()).dismissHelpDialog();

        ArrayList<Load2CardVoucher> loadedArticleToRemove = new ArrayList<>();

        // A null or empty loaded array is treated as failure and goes to the toast branch. A
        // non-empty array shows the success dialog even if none of its ids match a pending
        // voucher.
        if(event.getLoaded() != null && event.getLoaded().length > 0){

            ((BenefitsListActivity) getActivity()).showJustLoadedDialog = true;

            // Matches each returned id against the item code of every pending voucher in the
            // activity. For example, loaded {"A","B"} with pending codes A and C collects only the
            // A voucher.
            for (String id:event.getLoaded()) {
                for (Load2CardVoucher article : ((BenefitsListActivity) getActivity()).getAvantagesToLoad()) {
                    if(article.getItmCode().equals(id)) {
                        loadedArticleToRemove.add(article);
                    }
                }
            }

            // Once at least one voucher matches, the entire pending list and the entire basket are
            // cleared, not just the matched entries. Only matched vouchers are then saved as
            // loaded, cleared from settings by id and removed from mPersonalBenefitListForMyPdvV2.
            if(loadedArticleToRemove.size() > 0){
                ((BenefitsListActivity) getActivity()).getAvantagesToLoad().clear();
                DataManager.getInstance().mBasket.clear();
                for (Load2CardVoucher article:loadedArticleToRemove) {
                    DataManager.getInstance().saveLoadedPersonalBenefit(article);
                    DataManager.getInstance().getSettings().clearPersonalBenefitWithId(article.getId());
                    DataManager.getInstance().mPersonalBenefitListForMyPdvV2.remove(article);
                }
            }

            ((BenefitsListActivity) getActivity()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AlertDialogWhite lastBenefitAdded = new AlertDialogWhite();
                    lastBenefitAdded.setMessage(getActivity().getString(R.string.benefit_load_succes));
                    lastBenefitAdded.setPositiveButtonText(getActivity().getString(R.string.benefit_load_succes_button_text));
                    lastBenefitAdded.setContinueButtonVisibility(true);
                    lastBenefitAdded.setHideButtonIcons(true);
                    lastBenefitAdded.setCancelButtonVisibility(false);
                    lastBenefitAdded.setMainTextGravity(2);
                    // Continue closes this sheet, sets showLoadedBenefits so onDismiss can switch
                    // the fragment to the loaded view, then closes the confirmation.
                    lastBenefitAdded.setContinueClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            ((BenefitsListActivity) getActivity()).showLoadedBenefits = true;
                            lastBenefitAdded.dismiss();
                        }
                    });

                    lastBenefitAdded.show(getFragmentManager(), "just loaded benefit dialog");
                }
            });

        }else{
            ((BenefitsListActivity) getActivity()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.benefit_load_failure, Toast.LENGTH_LONG).show();
                }
            });
        }

    }


    /**
     * Keeps its own copy of the vouchers. The superclass is built with no objects, so getCount and
     * getItem read only this copy, and callers must use setVoucherList to refresh it.
     */
    class LoadToCardBasketAdapter extends ArrayAdapter<Load2CardVoucher> {
        private ArrayList<Load2CardVoucher> avantagesDialog = new ArrayList<Load2CardVoucher>();


        public LoadToCardBasketAdapter(Context context, int resource) {
            super(context, resource);
            setVoucherList(DataManager.getInstance().mBasket);
        }

        /**
         * Clears and refills the copy, then notifies the list. Passing mBasket stores its current
         * elements, so later changes to the basket need another call.
         */
        public void setVoucherList(ArrayList<Load2CardVoucher> avantagesPerso){
            avantagesDialog.clear();

            avantagesDialog.addAll(avantagesPerso);

            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.my_basket_item_row, parent, false);
            final ImageView productImage = (ImageView) rowView.findViewById(R.id.image_product);
            TypefaceTextView productDesc = (TypefaceTextView) rowView.findViewById(R.id.product_desc);
            TypefaceTextView productRebate = (TypefaceTextView) rowView.findViewById(R.id.product_rebate);
            final CheckBox selectProduct = (CheckBox) rowView.findViewById(R.id.image_check_basket);
            final Load2CardVoucher avantageToRemove = getItem(position);

            selectProduct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only unchecking does anything; checking a box again does not add the voucher
                    // back.
                    if (!isChecked) {
                        // The placeholder starts as a new voucher rather than null, so the null
                        // check below always passes. It is replaced by the last pending voucher
                        // whose id equals this row's voucher id.
                        Load2CardVoucher avantageToRemove2 = new Load2CardVoucher();
                        for (Load2CardVoucher articleTo : ((BenefitsListActivity) getContext()).getAvantagesToLoad()) {
                            if (articleTo.getId().equals(avantageToRemove.getId())) {
                                avantageToRemove2 = articleTo;
                            }
                        }
                        if (avantageToRemove2 != null) {
                            ((BenefitsListActivity) getContext()).getAvantagesToLoad().remove(avantageToRemove2);
                            DataManager.getInstance().mBasket.remove(avantageToRemove2);
                            ((TextView)root.findViewById(R.id.basket_count)).setText(String.valueOf(DataManager.getInstance().mBasket.size()));
                            BenefitsListFragment fragment = (BenefitsListFragment) getFragmentManager().findFragmentByTag("benefit");
                            fragment.getBasketCount().setText(String.valueOf(DataManager.getInstance().mBasket.size()));

                            ((TextView)AddLoadedPersonalBenefitArticleDialog.this.root.findViewById(R.id.basket_count)).setText(String.valueOf(DataManager.getInstance().mBasket.size()));
                            // Refreshes this list from the basket after removal, so the unchecked
                            // row disappears.
                            setVoucherList(DataManager.getInstance().mBasket);
                            // The grid is rebuilt only while vouchers remain. When the basket
                            // becomes empty, the counters are zeroed, the header is hidden and the
                            // dialog closes, and onDismiss then runs its own refresh.
                            if(DataManager.getInstance().mBasket.size() > 0){
                                ((BenefitsListFragment)getFragmentManager().findFragmentByTag("benefit")).updateGridView(DataManager.getInstance().mBasket);
                            }
                            if (DataManager.getInstance().mBasket != null && DataManager.getInstance().mBasket.size() < 1) {

                                ((BenefitsListFragment) getFragmentManager().findFragmentByTag("benefit")).getBasketCount().setText("0");
                                ((TextView) root.findViewById(R.id.basket_count)).setText("0");

                                fragment.menuBottomHeader.setVisibility(View.GONE);
                                dismiss();
                            }
                        }
                    }
                }
            });


            Load2CardVoucher avantage = this.getItem(position);
            final String url = avantage.getImageThumb();
            if (!TextUtils.isEmpty(url)) {
                try {
                    // A cache hit is shown at once. On a miss, the placeholder is shown while the
                    // download runs with this ImageView as its target view.
                    Bitmap bitmap = DataManager.getInstance().getImage(url);
                    if (bitmap != null) {
                        productImage.setImageBitmap(bitmap);
                    } else {
                        DataManager.getInstance().downloadImage(getContext(), new ImageHelper.ImageDownloadListener() {
                            @Override
                            public void onImageDownloaded(final String url, final Bitmap bitmap, final View view) {
                                ((BaseActivity) getContext()).getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The bitmap is applied only if it is non-null and the
                                        // view's tag still equals the requested url; otherwise the
                                        // placeholder is kept.
                                        if (null != bitmap && url.equals((String) view.getTag())) {
                                            ((ImageView) view).setImageBitmap(bitmap);
                                        } else {
                                            ((ImageView) view).setImageResource(R.drawable.default_white);
                                        }

                                    }
                                });
                            }
                        }, url, productImage, true, true);
                        productImage.setImageResource(R.drawable.default_white);
                    }
                } catch (IllegalStateException e) {
                    productImage.setImageResource(R.drawable.default_white);
                }
            } else {
                // Vouchers with a null or empty thumbnail url show the placeholder.
                productImage.setImageResource(R.drawable.default_white);
            }

            productDesc.setText(avantage.getTextCart().toString());
            // The amount is shown with a euro sign appended to its string form.
            productRebate.setText(avantage.getAmount().toString()+"€");

            return rowView;
        }

        @Override
        public int getCount() {
            return avantagesDialog == null ? 0 : avantagesDialog.size();
        }

        @Override
        public Load2CardVoucher getItem(int position) {
            return avantagesDialog.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they are not stable after setVoucherList changes the
            // contents.
            return position;
        }

    }


}
