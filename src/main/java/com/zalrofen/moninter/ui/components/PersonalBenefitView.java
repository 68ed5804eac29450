/*
 * Shows one voucher in a list row with its title, red amount and thumbnail. Tapping the text or
 * the image opens a detail screen, and tapping the add icon opens a dialog for the voucher.
 * setData stores the fragment and the voucher, then fills each child from them. Unlike the
 * loadable row, it keeps no basket state and never disables clicks.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Load2CardVoucher;
import com.zalrofen.moninter.model.PersonalBenefitArticle;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.benefit.BenefitsListFragment;
import com.zalrofen.moninter.ui.benefit.PersonalBenefitDetailActivity;
import com.zalrofen.moninter.ui.dialog.AddPersonalBenefitArticleDialog;
import com.zalrofen.moninter.utils.ImageHelper;
import com.zalrofen.moninter.utils.StringUtils;

public class PersonalBenefitView extends RelativeLayout implements View.OnClickListener {

    @InjectView(R.id.title_personal_benefit)
    TextView mTitleView;
    @InjectView(R.id.subtitle_personal_benefit)
    TextView mSubtitleView;
    @InjectView(R.id.avantage_add_list_select)
    ImageView mAddListView;
    @InjectView(R.id.image_personal_benefit)
    ImageView mPhotoView;

    private BenefitsListFragment mFragment;
    private Load2CardVoucher mPersonalBenefit;

    public PersonalBenefitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    /**
     * The fields are stored before the setters run because each setter reads mPersonalBenefit.
     */
    public void setData(BenefitsListFragment fragment, Load2CardVoucher avantage) {
        mFragment = fragment;
        mPersonalBenefit = avantage;
        setTitle();
        setSubtitle();
        setImage();
        mAddListView.setOnClickListener(this);
    }

    public Load2CardVoucher getPersonalBenefit() {
        return mPersonalBenefit;
    }

    /**
     * Pads with spaces to 45 characters, then truncates to 45 before rendering as HTML; a
     * 10-character text gains 35 spaces.
     */
    private void setTitle() {
        String productDesc = mPersonalBenefit.getTextCart();

        if (productDesc.length() < 45) {
            do {
                productDesc += " ";
            }
            while (productDesc.length() < 45);
        }

        mTitleView.setText(Html.fromHtml(StringUtils.toTruncate(productDesc, 45)));
        mTitleView.setOnClickListener(this);
    }

    /**
     * An amount of 3 renders as a bold red 3€ followed by the fixed label.
     */
    private void setSubtitle() {
        mSubtitleView.setText(
                Html.fromHtml("<b> <font color=\"red\">" + mPersonalBenefit.getAmount() + "€</font> avantage carte </b>"));
        mSubtitleView.setOnClickListener(this);
    }

    private void setImage() {
        String url = mPersonalBenefit.getImageThumb();
        if (!TextUtils.isEmpty(url)) {
            Bitmap bitmap = null;

            // An IllegalStateException from the cache lookup is ignored, and the code falls
            // through to the download.
            try {
                bitmap = DataManager.getInstance().getImage(url);
            }
            catch (IllegalStateException e) {
                // NOP
            }

            if (bitmap != null) {
                mPhotoView.setImageBitmap(bitmap);
            }
            else {
                // The update is posted to the activity's handler, and the downloaded bitmap is set
                // unresized, unlike the loadable row, which scales it.
                DataManager.getInstance().downloadImage(getContext(), new ImageHelper.ImageDownloadListener() {
                    @Override
                    public void onImageDownloaded(final String url, final Bitmap bitmap, final View view) {

                        ((BaseActivity)getContext()).getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Applies the bitmap only while the view's tag still matches the
                                // downloaded url; a null bitmap or a changed tag leaves the
                                // default_white placeholder.
                                if (bitmap != null && url.equals((String) view.getTag())) {
                                    ((ImageView)view).setImageBitmap(bitmap);
                                }
                                else {
                                    ((ImageView)view).setImageResource(R.drawable.default_white);
                                }
                            }
                        });
                    }
                }, url, mPhotoView, true, true);

                // The placeholder is shown while the download runs and may be replaced later by
                // the posted callback.
                mPhotoView.setImageResource(R.drawable.default_white);
            }
        }
        else mPhotoView.setImageResource(R.drawable.default_white);

        mPhotoView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The title, subtitle and image all open the detail screen.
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
                // The voucher is wrapped in a new PersonalBenefitArticle for the dialog, which is
                // shown through the host BaseActivity.
                AddPersonalBenefitArticleDialog dialog = new AddPersonalBenefitArticleDialog(new PersonalBenefitArticle(mPersonalBenefit));
                ((BaseActivity)getContext()).showDialog(dialog);
                break;
            default:
                break;
        }
    }

    public void showDetail() {
        // The detail screen gets the voucher through this shared DataManager field; the intent
        // carries only a true flag keyed by the Boolean class name.
        DataManager.getInstance().mPersonalBenefitViewedV2 = mPersonalBenefit;
        launchDetailActivity();
    }

    /**
     * Started for a result with request code 1 on the host BaseActivity, so the view's context
     * must be a BaseActivity.
     */
    public void launchDetailActivity() {
        Intent intent = new Intent(getContext(), PersonalBenefitDetailActivity.class);
        intent.putExtra(Boolean.class.getName(), true);
        ((BaseActivity)getContext()).startActivityForResult(intent, 1);
        ((BaseActivity)getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
