/*
 * Shows the detail of one voucher: amount, validity period, cart text, description and an image.
 * An add button hands the voucher back to the host activity for the basket. The voucher is read
 * from DataManager's shared viewed item when the view is created, not from arguments. init looks
 * the views up from onCreateView and initData fills them from onViewCreated, so that order must
 * hold. The image comes from DataManager's cache when present; otherwise a placeholder shows while
 * a download replaces it.
 */
package com.zalrofen.moninter.ui.benefit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Load2CardVoucher;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.utils.ImageHelper;
import com.zalrofen.moninter.utils.ImageUtils;
import com.zalrofen.moninter.utils.Logger;

public class LoadedPersonalBenefitDetailFragment extends BaseFragment {

    public static final String PERSO_BENEFIT_LIST = "perso_benefit_list";

    private TextView titleAmount;
    private TextView subtitleDate;
    private TextView description;
    private TextView textCart;
    private ImageView avantageImage;
    private Load2CardVoucher avantage;

    private LinearLayout.LayoutParams smallParams;
    private LinearLayout.LayoutParams bigParams;
    private TextView addToList;
    private boolean showAddButton = true;

    public static LoadedPersonalBenefitDetailFragment newInstance() {
        Bundle args = new Bundle();

        LoadedPersonalBenefitDetailFragment f = new LoadedPersonalBenefitDetailFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // initData reads this voucher without a null check, so the viewed voucher must be set in
        // DataManager before the view is created.
        avantage = DataManager.getInstance().mPersonalBenefitViewedV2;

        // Inflated without a parent, so the layout root's layout parameters are not resolved
        // against the container.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_loaded_personal_benefit_detail, null);
        init(root);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);

        initData();

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    private void init(View root) {
        titleAmount = (TextView)root.findViewById(R.id.title_benefit_amount);
        subtitleDate= (TextView)root.findViewById(R.id.subtitle_benefit_date);
        textCart = (TextView)root.findViewById(R.id.title_text_cart);
        description = (TextView)root.findViewById(R.id.subtitle_description);
        avantageImage= (ImageView)root.findViewById(R.id.image_personal_benefit);
        addToList = (TextView)root.findViewById(R.id.dialog_bottom_add_button);
    }

    private void initData() {
        // The amount is shown with a euro sign appended; for example, 5 becomes "5€".
        titleAmount.setText(avantage.getAmount()+"€");
        subtitleDate.setText(getDatePromo());
        setImage();
        textCart.setText(avantage.getTextCart());
        description.setText(avantage.getAmount()+"€ " + getString(R.string.benefits_const_avantage_carte) + " "  + avantage.getDescription());
        // The add button casts the host to LoadedPersonalBenefitDetailActivity, so this fragment
        // works only inside that activity.
        addToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoadedPersonalBenefitDetailActivity)getActivity()).finishAndUpdateBasket(avantage);
            }
        });

        // An IsChecked extra on the host intent decides whether the add button shows, and without
        // the extra it stays visible. A false value makes the button INVISIBLE, so it still keeps
        // its space in the layout.
        if(getActivity().getIntent().hasExtra("IsChecked")) {
            showAddButton = (Boolean) getActivity().getIntent().getExtras().get("IsChecked");
        }
        if(showAddButton == false) {
            addToList.setVisibility(View.INVISIBLE);
        }

    }

    private void displayBenefitContent() {
        if(avantage == null)
        {
        }

    }

    private String getDatePromo() {
        String result = "";


        // The period runs from the first of the month to the voucher's last day, month name and
        // year. The text starts with a space.
        result += " Offre valable du 1er au " + avantage.getLastDayOfMonth() + " " + avantage.getFrenchMonth() + " " + avantage.getYear();
        return result;
    }

    private void setImage() {
        Logger.d("setImage : " + avantage.getImageThumb());
        final String url = avantage.getImageThumb();
        // A null or empty url goes straight to the default placeholder.
        if(!TextUtils.isEmpty(url))
        {
        	Bitmap bitmap = null;
        	try{
            	// An IllegalStateException from the cache lookup is swallowed and treated like a
            	// miss, which leads to a download.
            	bitmap = DataManager.getInstance().getImage(url);

        	}catch (IllegalStateException e) {
        	}
            if(bitmap != null)
            {
                bitmap =resize(bitmap);				
				avantageImage.setImageBitmap(bitmap);
				
				
            }
            else
            {
                // The listener posts the UI update to the activity's handler and does nothing once
                // the fragment is detached. It sets the downloaded bitmap only when the view's tag
                // still equals the url. Otherwise, or when the bitmap is null, it shows the
                // resized placeholder.
                DataManager.getInstance().downloadImage(getActivity(), new ImageHelper.ImageDownloadListener() {
                    @Override
                    public void onImageDownloaded(final String url, final Bitmap bitmap, final View view) {
                       final BaseActivity activity = (BaseActivity) getActivity();
                       if (activity == null) {
                           return;
                       }
                       activity.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if(bitmap != null  && url.equals((String) view.getTag()))
                            {
                                ((ImageView)view).setImageBitmap(bitmap);
                            }
                            else
                            {
                                Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.default_white);
                                ((ImageView)view).setImageBitmap(resize(bitmap2));

                            }
                        }
                       });
                    }
                }, url, avantageImage, true, true);

                // The placeholder shows right away and stays until the download callback replaces
                // it.
                avantageImage.setImageResource(R.drawable.default_white);
            }
        }
        else
        {
            avantageImage.setImageResource(R.drawable.default_white);

        }
    }

    /**
     * Width and height both come from getWidthResized, so the result is square whatever the
     * source's aspect ratio.
     */
    private Bitmap resize (Bitmap bitmap)
  	{
  	return ImageUtils.getResizedBitmap(bitmap, ImageUtils.getWidthResized(getActivity()), ImageUtils.getWidthResized(getActivity()));
  	}



}
