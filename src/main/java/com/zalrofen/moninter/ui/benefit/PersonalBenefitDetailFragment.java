/*
 * Fills the benefit detail view from the voucher that DataManager holds as the benefit being
 * viewed. onCreateView reads that voucher and binds the widgets through init, and onViewCreated
 * then runs initData, so every view reference exists before any text is set. initData writes the
 * amount, promo date, cart text and description, loads the image, and either wires the add button
 * to a dialog or hides it. setImage shows a cached bitmap at once, or starts a download through
 * DataManager and shows a placeholder until the download callback replaces it.
 */
package com.zalrofen.moninter.ui.benefit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Load2CardVoucher;
import com.zalrofen.moninter.model.PersonalBenefitArticle;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.dialog.AddPersonalBenefitArticleDialog;
import com.zalrofen.moninter.utils.ImageHelper;
import com.zalrofen.moninter.utils.ImageUtils;
import com.zalrofen.moninter.utils.Logger;

public class PersonalBenefitDetailFragment extends BaseFragment{

	public static final String PERSO_BENEFIT_LIST = "perso_benefit_list";

    private Load2CardVoucher avantage;
	private TextView titleAmount;
	private TextView subtitleDate;
	private TextView textCart;
	private TextView description;
	private ImageView avantageImage;
    private TextView addToList;
	private LinearLayout.LayoutParams smallParams;
	private LinearLayout.LayoutParams bigParams;

	/**
	 * The argument bundle stays empty; the displayed data is read from DataManager in
	 * onCreateView, not from arguments.
	 */
	public static PersonalBenefitDetailFragment newInstance() {
        final Bundle bundle = new Bundle();

        final PersonalBenefitDetailFragment f = new PersonalBenefitDetailFragment();
        f.setArguments(bundle);

        return f;
    }

	@Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment

		avantage = DataManager.getInstance().mPersonalBenefitViewedV2;

       	// With a null parent the root is not attached here; the fragment manager attaches the
       	// returned view to the activity's container.
       	View root=View.inflate(this.getActivity(), R.layout.fragment_personal_benefit_detail, null);
        init(root);

		return root;
	}




	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        initData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void init(View v){
		titleAmount = (TextView)v.findViewById(R.id.title_benefit_amount);
		subtitleDate = (TextView)v.findViewById(R.id.subtitle_benefit_date);
		textCart = (TextView)v.findViewById(R.id.title_text_cart);
		description = (TextView)v.findViewById(R.id.subtitle_description);
		avantageImage = (ImageView)v.findViewById(R.id.image_personal_benefit);
        addToList = (TextView) v.findViewById(R.id.dialog_bottom_add_button);
	}

	
	private void initData(){
        // The euro sign is appended directly to the amount, so an amount of 5 shows as "5€"; the
        // description below repeats the amount, then a localized phrase, then the voucher's own
        // description.
        titleAmount.setText(avantage.getAmount()+"€");
		subtitleDate.setText(getDatePromo());
		setImage();
		textCart.setText(avantage.getTextCart());
		description.setText(avantage.getAmount()+"€ "+getString(R.string.benefits_const_avantage_carte)+" "+avantage.getDescription());

        // When the voucher asks to hide the list button, the view is set to GONE; otherwise a
        // click wraps the voucher in a PersonalBenefitArticle and shows the add dialog through the
        // hosting BaseActivity.
        if (!avantage.getHideListButton()) {
            addToList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddPersonalBenefitArticleDialog dialog = new AddPersonalBenefitArticleDialog(new PersonalBenefitArticle(avantage));
                    ((BaseActivity) getActivity()).showDialog(dialog);
                }
            });
        }else{
            addToList.setVisibility(View.GONE);
        }

	}

	private void displayBenefitContent(){
        if (avantage==null) return;

	}
	
	 /**
	  * The concatenation is evaluated before the assignment, so if any getter throws a
	  * NullPointerException, result is still empty. The error is then logged and the date line is
	  * left blank.
	  */
	 private String getDatePromo(){
		 String result = "";
			try{
            	result += " Offre valable du 1er au " + avantage.getLastDayOfMonth()+" "+avantage.getFrenchMonth()+" "+avantage.getYear();
            }catch(NullPointerException e){
            	Log.i("MFSC","Erreur get Date Promo");
            }
			return result;
	 }
	 
	 
	 private void setImage(){
		 Logger.d("setImage : "+avantage.getImageThumb());
		 String url = avantage.getImageThumb();

		 // A null or empty url skips the cache and the download and shows the placeholder
		 // directly.
		 if (!TextUtils.isEmpty(url)) {
             Bitmap bitmap = null;
             // Any exception from the cache lookup is swallowed, so the bitmap stays null and the
             // code takes the download path.
             try {
                 bitmap = DataManager.getInstance().getImage(url);
             }catch (Exception e){
             }

			 if (bitmap!=null){
                 bitmap = resize(bitmap);

				 // Display the image
				 avantageImage.setImageBitmap(bitmap);
			 }else{
				 //Default image because image in cache is not finished to load for the moment
				 DataManager.getInstance().downloadImage(getActivity(),
						 new ImageHelper.ImageDownloadListener() {

		        			 @Override
		        			 public void onImageDownloaded(final String url, final Bitmap bitmap, final View v) {
		        				 // The download can finish after the fragment has lost its
		        				 // activity; in that case there is nothing to update.
		        				 final BaseActivity activity = (BaseActivity) getActivity();
		        				 if (activity == null) {
		        					 return;
		        				 }
		        				 // The view update is posted through the activity's handler rather
		        				 // than applied inside the download callback.
		        				 activity.getHandler().post(new Runnable() {
									
									@Override
									public void run() {

                                        Bitmap bitmap2 = bitmap;

										 // The downloaded bitmap is used only when the view's tag
										 // still equals the requested url. Otherwise, or when the
										 // download returned null, the placeholder drawable is
										 // decoded, resized and shown instead.
										 if ( bitmap2 != null &&
                                            url.equals((String) v.getTag())) {
                                            ((ImageView) v).setImageBitmap(bitmap2);
										 }else{

                                             bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.default_white);
                                             bitmap2 = resize(bitmap2);

											 ((ImageView)v).setImageBitmap(bitmap2);
										 }
									}
								 });
		        			 }
						 }, url, avantageImage, true, true);

				 // default item when bitmap is null

                 avantageImage.setImageResource(R.drawable.default_white);
			 }

		 }else{
			// Handle together cases where url is incorrect and where no image has sent by network

		 	avantageImage.setImageResource(R.drawable.default_white);
		 }
	}

    /**
     * Scales to a square whose side is ImageUtils.getWidthResized for the current activity. It is
     * applied to cached bitmaps and to the decoded placeholder, but not to a freshly downloaded
     * bitmap.
     */
    private Bitmap resize(Bitmap bitmap){
        return ImageUtils.getResizedBitmap(bitmap,ImageUtils.getWidthResized(getActivity()),ImageUtils.getWidthResized(getActivity()));
    }
}
