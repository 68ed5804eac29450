/*
 * Shows one voucher in a list row, with a title, a red amount subtitle and a thumbnail. The user
 * can tick the voucher into the shared DataManager basket or open its detail screen. setData or
 * setDataLoaded fills the row from a BenefitsListFragment and a voucher, and the private setters
 * read those two fields, so they must be assigned first. Ticking adds the voucher to both
 * DataManager.mBasket and the host BenefitsListActivity's to-load list, subject to a combined cap,
 * and unticking removes it and rebuilds the basket. Rows filled by setDataLoaded are checked,
 * faded by a translucent foreground and ignore every click.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Load2CardVoucher;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.benefit.BenefitsListActivity;
import com.zalrofen.moninter.ui.benefit.BenefitsListFragment;
import com.zalrofen.moninter.ui.benefit.LoadedPersonalBenefitDetailActivity;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.utils.ImageHelper;
import com.zalrofen.moninter.utils.ImageUtils;
import com.zalrofen.moninter.utils.StringUtils;

public class PersonalBenefitToLoadView extends RelativeLayout implements View.OnClickListener {

    @InjectView(R.id.title_personal_benefit)
    TextView mTitleView;
    @InjectView(R.id.subtitle_personal_benefit)
    TextView mSubtitleView;
    @InjectView(R.id.avantage_add_list_select)
    CheckBox mAddListView;
    @InjectView(R.id.image_personal_benefit)
    ImageView mPhotoView;

    @InjectView(R.id.main_container)
    View view;

    @InjectView(R.id.grey_mask)
    FrameLayout framelayout;

    private BenefitsListFragment mFragment;
    private Load2CardVoucher mPersonalBenefit;

    /**
     * Cleared only by setDataLoaded; while false, onClick does nothing, so the title, subtitle,
     * image and checkbox all stop responding.
     */
    boolean isEnabled = true; // Permet de savoir si on peut cliquer sur un article


    public PersonalBenefitToLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        // Fields annotated with InjectView are null until this runs, so setData must not be called
        // before inflation finishes.
        ButterKnife.inject(this);
    }

    /**
     * The fields are set first because setTitle, setSubtitle, setImage and setCheckBox all read
     * mPersonalBenefit, and setImage also reads mFragment for the placeholder size.
     */
    public void setData(BenefitsListFragment fragment, Load2CardVoucher avantage) {
        mFragment = fragment;
        mPersonalBenefit = avantage;
        setTitle();
        setSubtitle();
        setImage();
        // setCheckBox can only set the box to checked, never clear it, so a box that is already
        // checked stays checked even if the voucher is not in the basket.
        setCheckBox();
        mAddListView.setOnClickListener(this);
    }

    /**
     * Fills the row like setData, but for a voucher treated as already loaded: the box is forced
     * checked and disabled, isEnabled is cleared, and no click listener is put on the checkbox.
     */
    public void setDataLoaded(BenefitsListFragment fragment, Load2CardVoucher avantage) {
        mFragment = fragment;
        mPersonalBenefit = avantage;
        setTitle();
        setSubtitle();
        setImage();
        setCheckTrue();
        isEnabled = false;
        mAddListView.setEnabled(false);

        // The white_transparent colour is laid over the grey_mask frame as a foreground so the
        // whole row looks faded.
        int color = fragment.getResources().getColor(R.color.white_transparent);
        Drawable drawable = new ColorDrawable(color);
        framelayout.setForeground(drawable);
    }

    public Load2CardVoucher getPersonalBenefit() {
        return mPersonalBenefit;
    }

    private void setTitle() {
        String productDesc = mPersonalBenefit.getTextCart();

        // Pads with spaces to at least 45 characters before truncating to 45, so toTruncate always
        // receives at least 45 characters; a 6-character text gets 39 spaces.
        if (productDesc.length() < 45) {
            do {
                productDesc += " ";
            }
            while (productDesc.length() < 45);
        }

        // Because of fromHtml the text is parsed as HTML, so any markup in the voucher text is
        // rendered rather than shown literally.
        mTitleView.setText(Html.fromHtml(StringUtils.toTruncate(productDesc, 45)));
        mTitleView.setOnClickListener(this);
    }



    private void setSubtitle() {
        // The amount is concatenated into bold red HTML, followed by a euro sign and a fixed
        // label; an amount of 2 shows as a red 2€.
        mSubtitleView.setText(
                Html.fromHtml("<b> <font color=\"red\">" + mPersonalBenefit.getAmount() + "€</font> avantage carte </b>"));
        mSubtitleView.setOnClickListener(this);
    }

    private void setCheckBox() {
        // Marks the box if any basket entry has this voucher's id; ids are compared with equals,
        // so each basket entry's id must be non-null.
        for (Load2CardVoucher article : DataManager.getInstance().mBasket) {
            if (article.getId().equals(mPersonalBenefit.getId())) mAddListView.setChecked(true);
        }
    }

    /**
     * Scans the whole basket rather than stopping at the first match; the result is true if any
     * entry has the same id.
     */
    private boolean isArticleAllreadyInBasket() {
        Boolean result = false;
        for (Load2CardVoucher article : DataManager.getInstance().mBasket) {
            if (article.getId().equals(mPersonalBenefit.getId())) result = true;
        }
        return result;
    }

    private void setImage() {
        // There are three cases: with no url, default_white is shown directly; a cached bitmap is
        // shown at once; otherwise a download starts and a placeholder is shown until it finishes.
        String url = mPersonalBenefit.getImageThumb();
        if (!TextUtils.isEmpty(url)) {
            Bitmap bitmap = null;

            try {
                // An IllegalStateException from the cache lookup is swallowed and leaves bitmap
                // null, which sends the code down the download path.
                bitmap = DataManager.getInstance().getImage(url);
            }
            catch (IllegalStateException e) {
                // NOP
            }

            if (bitmap != null) {
                mPhotoView.setImageBitmap(bitmap);
            }
            else {
                // The listener posts its update through the activity's handler, and it uses the
                // url, bitmap and view passed back by the download, not the outer ones.
                DataManager.getInstance().downloadImage(getContext(), new ImageHelper.ImageDownloadListener() {
                    @Override
                    public void onImageDownloaded(final String url, final Bitmap bitmap, final View view) {

                        ((BaseActivity)getContext()).getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The bitmap is applied only if the view's tag still equals the
                                // downloaded url; otherwise, or when the bitmap is null, the
                                // placeholder is decoded instead.
                                if (bitmap != null && url.equals((String) view.getTag())) {

                                    // Resizes to half the screen width and an eighth of its
                                    // height; on a 1080 by 1920 display that is 540 by 240 pixels.
                                    DisplayMetrics metrics = new DisplayMetrics();
                                    ((BaseActivity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                    ((ImageView)view).setImageBitmap(ImageUtils.getResizedBitmap(bitmap, metrics.widthPixels / 2, metrics.heightPixels / 8));
                                }
                                else {
                                    DisplayMetrics metrics = new DisplayMetrics();
                                    ((BaseActivity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

                                    Bitmap bitmapToLoad = ImageHelper.decodeSampledBitmapFromResource(getResources(), R.drawable.default_white, metrics.widthPixels / 2, metrics.heightPixels / 8);
                                    ((ImageView)view).setImageBitmap(bitmapToLoad);
                                }
                            }
                        });
                    }
                }, url, mPhotoView, true, true);

                    // Shown right after the download starts, so the row has an image while it
                    // waits; it goes through the fragment's activity, so mFragment must be
                    // attached.
                    DisplayMetrics metrics = new DisplayMetrics();
                    mFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    Bitmap bitmapToLoad = ImageHelper.decodeSampledBitmapFromResource(getResources(), R.drawable.default_white, metrics.widthPixels / 2, metrics.heightPixels / 8);
                    mPhotoView.setImageBitmap(bitmapToLoad);
                }

        } else mPhotoView.setImageResource(R.drawable.default_white);
        Log.i("<<<MAT>>>", "url image : " + url + " largeur : " + mPhotoView.getWidth() + " hauteur : " + mPhotoView.getHeight());
        // The image is clickable in all three cases, including when only the placeholder is shown.
        mPhotoView.setOnClickListener(this);
    }

    public void setCheckFalse() {
        mAddListView.setChecked(false);
    }

    public void setCheckTrue() {
        mAddListView.setChecked(true);
    }

    @Override
    public void onClick(View v) {

        // All four clickable children route here and are told apart by getId.
        if (isEnabled) {
            switch (v.getId()) {
                case R.id.image_personal_benefit:
                    showDetail();
                    break;
                case R.id.subtitle_personal_benefit:
                    showDetail();
                    break;
                case R.id.title_personal_benefit:
                    showDetail();
                    break;
                case R.id.avantage_add_list_select:
                    if (mAddListView.isChecked()) {
                        // The bottom menu is revealed as soon as the box is ticked, before the cap
                        // is checked.
                        mFragment.menuBottomHeader.setVisibility(View.VISIBLE);

                        int totalBenefit = 0;
                        // Loaded vouchers and basket entries are counted together, each list only
                        // when it is non-null.
                        if (DataManager.getInstance().getAllLoadedPersonalBenefit() != null) totalBenefit += DataManager.getInstance().getAllLoadedPersonalBenefit().size();
                        if (DataManager.getInstance().mBasket != null) totalBenefit += DataManager.getInstance().mBasket.size();

                        // Blocks adding when 30 or more are already counted: 20 loaded plus 10 in
                        // the basket gives 30 and shows the dialog, while 20 plus 9 gives 29 and
                        // allows the add.
                        if (totalBenefit > 29) {
                            AlertDialogWhite noMoreBenefit = new AlertDialogWhite();
                            noMoreBenefit.setTitle("BIEN ESSAYE !");
                            noMoreBenefit.setMessage(
                                    "Vous ne pouvez pas avoir plus de 30 avantages téléchargés sur votre Carte Intermarché. Rendez-vous le mois prochain pour consulter les nouvelles offres !");
                            noMoreBenefit.setCancelButtonVisibility(false);
                            noMoreBenefit.setContinueButtonVisibility(true);
                            noMoreBenefit.setMainTextGravity(2);
                            ((BaseActivity)mFragment.getActivity()).showDialog(noMoreBenefit);
                        }
                        else {
                            // The duplicate check keeps a voucher from entering the basket twice;
                            // the basket and the activity's list get the same voucher, and the
                            // badge shows the new basket size.
                            if (!isArticleAllreadyInBasket()) {
                                DataManager.getInstance().mBasket.add(mPersonalBenefit);
                                ((BenefitsListActivity)getContext()).getAvantagesToLoad().add(mPersonalBenefit);
                                mFragment.getBasketCount().setText(String.valueOf(DataManager.getInstance().mBasket.size()));
                            }
                        }
                    }
                    else {
                        // Unticking removes the voucher, and the bottom menu is hidden once the
                        // basket is empty.
                        removeArticleFromListToLoad();

                        if (DataManager.getInstance().mBasket.size() < 1) {

                            mFragment.menuBottomHeader.setVisibility(View.GONE);
                        }
                    }
                // The checkbox case has no break and falls into default, which only breaks.
                default:
                    break;
            }
        }
    }

    public void showDetail() {
        // The voucher reaches the detail screen through this shared DataManager field, not through
        // the intent.
        DataManager.getInstance().mPersonalBenefitViewedV2 = mPersonalBenefit;
        launchDetailActivity();
    }

    private void removeArticleFromListToLoad() {
        boolean voucherToRemove = false;
        // Nothing happens for a null or empty basket.
        if (DataManager.getInstance().mBasket != null && DataManager.getInstance().mBasket.size() > 0) {
            for (Load2CardVoucher avantage : DataManager.getInstance().mBasket) {
                // Matching entries are removed only from the activity's to-load list while the
                // basket is iterated; the basket is left alone until after the loop so its
                // iteration is not disturbed.
                if (avantage.getId().toString().equals(mPersonalBenefit.getId())) {
                    ((BenefitsListActivity)getContext()).getAvantagesToLoad().remove(avantage);
                    voucherToRemove = true;
                }
            }

            // When anything matched, the basket is rebuilt as a copy of the activity's list, so
            // both hold the same vouchers afterwards, and the badge is refreshed.
            if (voucherToRemove) {
                DataManager.getInstance().mBasket.clear();
                DataManager.getInstance().mBasket.addAll(((BenefitsListActivity)getContext()).getAvantagesToLoad());
                mFragment.getBasketCount().setText(String.valueOf(DataManager.getInstance().mBasket.size()));
            }
        }
    }

    /**
     * Started for a result with request code 1 on the host BaseActivity, followed by push-left
     * transition animations.
     */
    public void launchDetailActivity() {
        Intent intent = new Intent(getContext(), LoadedPersonalBenefitDetailActivity.class);
        // Extras are a true flag keyed by the Boolean class name and an IsChecked flag that is the
        // inverse of the box, so a ticked row sends false.
        intent.putExtra(Boolean.class.getName(), true);
        intent.putExtra("IsChecked", !mAddListView.isChecked());
        ((BaseActivity)getContext()).startActivityForResult(intent, 1);
        ((BaseActivity)getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
