/*
 * Compound home-screen tile that inflates home_item_layout into itself and arranges a title and an
 * image either stacked (vertical) or side by side, based on XML attributes read before inflation.
 * Callers can then swap the image for one of two loyalty-balance panels built from the User's card
 * data, and switch those panels back again. They can also toggle a plain notification badge and a
 * disabled overlay. A catalog badge is shown through flags that onLayout reads, so its position is
 * computed from the image's measured bounds after the next layout pass.
 */
package com.zalrofen.moninter.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.StringUtils;
import com.zalrofen.moninter.utils.UIUtils;

public class HomeItemLayout extends RelativeLayout {

	private View fidSoldeContainer;
	private View fidSoldeContainerV2;
	private View imgViewContainer;
	private View homeItemDisabled;
	private ImageView imgView;
	private ImageView fidSoldeImgView;
	private ImageView fidSoldeImgViewV2Caddie1;
	private ImageView fidSoldeImgViewV2Caddie2;
	private ImageView fidSoldeImgViewV2Caddie3;
	private ImageView fidSoldeImgViewV2Caddie4;
	private TextView fidSoldeDate;
	private TextView fidSoldeDateV2;
	private TextView fidSoldeEuros;
	private TextView fidSoldeEurosV2;
	private TextView notification, catalogNotification;
	private TextView titleView;

	/**
	 * Set by showCatalogNotification and consumed by onLayout; catalogNotifDrawn makes the
	 * positioning run once per show, until hideCatalogNotification clears both flags.
	 */
	private boolean needToShowCatalogNotif;
	private boolean catalogNotifDrawn;
	private String catalogNotifMessage;

	private boolean isVertical;
	private String title;
	private Drawable imgDrawable;
	private Drawable fidDrawable;

	public HomeItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
		init(context);
	}

	public HomeItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
		init(context);
	}

	/**
	 * This constructor skips initAttrs, so isVertical keeps Java's default false, giving the
	 * side-by-side arrangement with no title text or image.
	 */
	public HomeItemLayout(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Reads styleable entries by position: 0 orientation (true when absent), 1 title, 2 image.
	 * These must run before init, which applies them to the inflated views.
	 */
	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.HomeItemLayout);
		isVertical = typedArray.getBoolean(0, true);
		title = typedArray.getString(1);
		imgDrawable = typedArray.getDrawable(2);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.home_item_layout, this);

		fidSoldeContainer = findViewById(R.id.home_item_fid_solde_container);
		fidSoldeContainerV2 =  findViewById(R.id.home_item_fid_solde_container_v2);
		imgViewContainer = findViewById(R.id.home_item_img_container);
		homeItemDisabled = findViewById(R.id.home_item_disabled);
		imgView = (ImageView) findViewById(R.id.home_item_img);
		titleView = (TextView) findViewById(R.id.home_item_title);
		fidSoldeImgView = (ImageView) findViewById(R.id.home_item_fid_img);
		fidSoldeImgViewV2Caddie1 = (ImageView) findViewById(R.id.home_item_fid_img_v2_caddie1);
		fidSoldeImgViewV2Caddie2 = (ImageView) findViewById(R.id.home_item_fid_img_v2_caddie2);
		fidSoldeImgViewV2Caddie3 = (ImageView) findViewById(R.id.home_item_fid_img_v2_caddie3);
		fidSoldeImgViewV2Caddie4 = (ImageView) findViewById(R.id.home_item_fid_img_v2_caddie4);
		fidSoldeEuros = (TextView) findViewById(R.id.home_item_fid_euros);
		fidSoldeEurosV2 = (TextView) findViewById(R.id.home_item_fid_euros_v2);
		fidSoldeDate = (TextView) findViewById(R.id.home_item_fid_date);
		fidSoldeDateV2 = (TextView) findViewById(R.id.home_item_fid_date_v2);
		notification = (TextView) findViewById(R.id.home_item_notif);
		catalogNotification = (TextView) findViewById(R.id.home_item_catalog_notif);

		// Orientation needs the title and image container references found above.
		setOrientation();
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		if (imgDrawable != null) {
			imgView.setImageDrawable(imgDrawable);
		}
	}

	/**
	 * Replaces the layout params from XML for both the title and the image container. In the
	 * vertical case the title's top margin is chosen in order, with later rules overriding earlier
	 * ones: medium density gets toPixel(10) only when screenWidthDp < 800, and every other density
	 * gets toPixel(10). After that, an xlarge screen forces toPixel(50) and a large screen
	 * toPixel(10).
	 */
	private void setOrientation() {
		if (isVertical) {
			LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			switch (UIUtils.getScreenDensityDpi(getContext())){
				case DisplayMetrics.DENSITY_MEDIUM:
					if (getResources().getConfiguration().screenWidthDp < 800) {
						titleParams.setMargins(0, BaseActivity.toPixel(10), 0, 0);
					}
					break;
				default:
					titleParams.setMargins(0, BaseActivity.toPixel(10), 0, 0);
					break;
			}

			if(UIUtils.isXLargeScreen(getContext())){
				titleParams.setMargins(0, BaseActivity.toPixel(50), 0, 0);
			} else if (UIUtils.isLargeScreen(getContext())) {
				titleParams.setMargins(0, BaseActivity.toPixel(10), 0, 0);
			}

			titleView.setLayoutParams(titleParams);

			LayoutParams imgContainerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The image container is placed below the title by id, so the title's params must be
			// set first for the stacked order.
			imgContainerParams.addRule(RelativeLayout.BELOW, R.id.home_item_title);
			imgContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			imgViewContainer.setLayoutParams(imgContainerParams);
		} else {
			LayoutParams imgContainerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			imgContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imgContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);

			// Large screens use a raw right margin of 20; others use toPixel(7).
			if(UIUtils.isLargeScreen(getContext())){
				imgContainerParams.setMargins(0, 0, 20, 0);
			}
			else{
				imgContainerParams.setMargins(0, 0, BaseActivity.toPixel(7), 0);
			}
			imgViewContainer.setLayoutParams(imgContainerParams);

			LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// The title fills whatever width is left of the right-aligned image container, and its
			// text is centered within it.
			titleParams.addRule(RelativeLayout.LEFT_OF, R.id.home_item_img_container);
			titleView.setLayoutParams(titleParams);
			titleView.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * Hides the tile image and shows the first balance panel, reusing the attribute drawable
	 * there. The balance is formatted into fid_details_solde. The card's timestamp is parsed
	 * twice: once to give the date part and once for the hours part of home_button_fid_solde_date.
	 * This needs currentUser.getFidCardV2() to be non-null.
	 */
	public void showFidSoldeValues(User currentUser) {
		imgView.setVisibility(View.GONE);
		fidSoldeContainer.setVisibility(View.VISIBLE);
		imgView.setImageDrawable(null);
		fidSoldeImgView.setImageDrawable(imgDrawable);
		fidSoldeEuros.setText(getContext().getString(R.string.fid_details_solde, StringUtils.toStringFormatedPrice(currentUser.getFidCardV2().getSolde())));
		fidSoldeDate.setText(getContext().getString(R.string.home_button_fid_solde_date,
				DateHelper.getSimpleDateFormat(DateHelper.parseWSFormat(currentUser.getFidCardV2().getDateHeure())),
				DateHelper.getHours(DateHelper.parseWSFormat(currentUser.getFidCardV2().getDateHeure()))));
	}

	public void showFidSoldeValuesV2(User currentUser) {
		imgView.setVisibility(View.GONE);
		fidSoldeContainerV2.setVisibility(View.VISIBLE);
		// Only on xhigh density, the title, amount and second label are given tighter vertical
		// margins for the compact panel.
		if(UIUtils.getScreenDensityDpi(getContext()) == DisplayMetrics.DENSITY_XHIGH){

			RelativeLayout.LayoutParams titleParamsFid= (RelativeLayout.LayoutParams) titleView.getLayoutParams();
			titleParamsFid.setMargins(0,BaseActivity.toPixel(1),0,0);
			titleView.setLayoutParams(titleParamsFid);

			RelativeLayout.LayoutParams soldeParam= (RelativeLayout.LayoutParams) fidSoldeEurosV2.getLayoutParams();
			soldeParam.setMargins(0,1,0,1);
			fidSoldeEurosV2.setLayoutParams(soldeParam);

			RelativeLayout.LayoutParams textParam= (RelativeLayout.LayoutParams) findViewById(R.id.home_item_fid_label_2).getLayoutParams();
			textParam.setMargins(0,1,0,1);
			findViewById(R.id.home_item_fid_label_2).setLayoutParams(textParam);
		}
		imgView.setImageDrawable(null);
		// The visit count is parsed from a string, and a non-numeric value makes Integer.valueOf
		// throw. For counts 0–4, that many cart icons turn green and the rest stay grey; for
		// example, 2 gives green, green, grey, grey. A negative count matches no case and leaves
		// the icons as they were.
		switch (Integer.valueOf(currentUser.getFidCardV2().getNbVisitesEnCours())){
			case 0:
				fidSoldeImgViewV2Caddie1.setImageResource(R.drawable.caddie_mon_inter_home_gris);
				fidSoldeImgViewV2Caddie2.setImageResource(R.drawable.caddie_mon_inter_home_gris);
				fidSoldeImgViewV2Caddie3.setImageResource(R.drawable.caddie_mon_inter_home_gris);
				fidSoldeImgViewV2Caddie4.setImageResource(R.drawable.caddie_mon_inter_home_gris);
				break;
			case 1:
				fidSoldeImgViewV2Caddie1.setImageResource(R.drawable.caddie_mon_inter_home_vert);
				fidSoldeImgViewV2Caddie2.setImageResource(R.drawable.caddie_mon_inter_home_gris);
				fidSoldeImgViewV2Caddie3.setImageResource(R.drawable.caddie_mon_inter_home_gris);
				fidSoldeImgViewV2Caddie4.setImageResource(R.drawable.caddie_mon_inter_home_gris);
				break;
			case 2:
				fidSoldeImgViewV2Caddie1.setImageResource(R.drawable.caddie_mon_inter_home_vert);
				fidSoldeImgViewV2Caddie2.setImageResource(R.drawable.caddie_mon_inter_home_vert);
				fidSoldeImgViewV2Caddie3.setImageResource(R.drawable.caddie_mon_inter_home_gris);
				fidSoldeImgViewV2Caddie4.setImageResource(R.drawable.caddie_mon_inter_home_gris);
				break;
			case 3:
				fidSoldeImgViewV2Caddie1.setImageResource(R.drawable.caddie_mon_inter_home_vert);
				fidSoldeImgViewV2Caddie2.setImageResource(R.drawable.caddie_mon_inter_home_vert);
				fidSoldeImgViewV2Caddie3.setImageResource(R.drawable.caddie_mon_inter_home_vert);
				fidSoldeImgViewV2Caddie4.setImageResource(R.drawable.caddie_mon_inter_home_gris);
				break;
			case 4:
				fidSoldeImgViewV2Caddie1.setImageResource(R.drawable.caddie_mon_inter_home_vert);
				fidSoldeImgViewV2Caddie2.setImageResource(R.drawable.caddie_mon_inter_home_vert);
				fidSoldeImgViewV2Caddie3.setImageResource(R.drawable.caddie_mon_inter_home_vert);
				fidSoldeImgViewV2Caddie4.setImageResource(R.drawable.caddie_mon_inter_home_vert);
				break;
		}
		// Counts above 4 saturate, so all four icons are green.
		if(Integer.valueOf(currentUser.getFidCardV2().getNbVisitesEnCours()) > 4){
			fidSoldeImgViewV2Caddie1.setImageResource(R.drawable.caddie_mon_inter_home_vert);
			fidSoldeImgViewV2Caddie2.setImageResource(R.drawable.caddie_mon_inter_home_vert);
			fidSoldeImgViewV2Caddie3.setImageResource(R.drawable.caddie_mon_inter_home_vert);
			fidSoldeImgViewV2Caddie4.setImageResource(R.drawable.caddie_mon_inter_home_vert);
		}

		fidSoldeEurosV2.setText(getContext().getString(R.string.fid_details_solde, StringUtils.toStringFormatedPrice(currentUser.getFidCardV2().getSolde())));
		fidSoldeDateV2.setText(getContext().getString(R.string.home_button_fid_solde_date_v2,
				DateHelper.getSimpleDateFormat(DateHelper.parseWSFormat(currentUser.getFidCardV2().getDateHeure())),
				DateHelper.getHours(DateHelper.parseWSFormat(currentUser.getFidCardV2().getDateHeure()))));
	}

	/**
	 * Restores the attribute drawable to the tile image, undoing showFidSoldeValues.
	 */
	public void hideFidSoldeValues() {
		imgView.setVisibility(View.VISIBLE);
		fidSoldeContainer.setVisibility(View.GONE);
		imgView.setImageDrawable(imgDrawable);
		fidSoldeImgView.setImageDrawable(null);
	}


	public void hideFidSoldeValuesV2() {
		imgView.setVisibility(View.VISIBLE);
		fidSoldeContainerV2.setVisibility(View.GONE);
		imgView.setImageDrawable(imgDrawable);
		fidSoldeImgView.setImageDrawable(null);
	}

	public void showNotification(String message) {
		notification.setVisibility(View.VISIBLE);
		// An empty message keeps the badge's previous text while still making it visible.
		if (!TextUtils.isEmpty(message)) {
			notification.setText(message);
		}
	}

	public void hideNotification() {
		notification.setVisibility(View.GONE);
	}

	/**
	 * Only records the message and the flag here; the text and placement are applied in onLayout
	 * once the image has real bounds.
	 */
	public void showCatalogNotification(String message) {
		catalogNotification.setVisibility(View.VISIBLE);
		needToShowCatalogNotif = true;
		catalogNotifMessage=message;
	}

	public void hideCatalogNotification() {
		catalogNotification.setVisibility(View.GONE);
		catalogNotifDrawn = false;
		needToShowCatalogNotif = false;
	}

	public void enableItem(boolean enabled) {
		// The overlay appears when the item is disabled, and setEnabled also switches the tile's
		// own enabled state.
		homeItemDisabled.setVisibility(enabled ? View.GONE : View.VISIBLE);
		setEnabled(enabled);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Runs once per show request. setLayoutParams requests another layout, so without
		// catalogNotifDrawn each pass would reposition the badge and schedule yet another pass.
		if (needToShowCatalogNotif && !catalogNotifDrawn) {
			int bottom = imgView.getBottom();
			int left = imgView.getLeft();
			int notifSize = catalogNotification.getHeight();
			int[] location = new int[2];
			imgView.getLocationOnScreen(location);
			if (!TextUtils.isEmpty(catalogNotifMessage)) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// The left margin is the image's on-screen x plus its left offset, minus the badge
				// height. The top margin is the image bottom minus half the badge height, so the
				// badge overlaps the image's lower edge. For example, x 40, left 40, height 20 and
				// bottom 200 give margins (60, 190).
				params.setMargins(location[0] + left - notifSize, bottom - notifSize / 2, 0, 0);
				catalogNotification.setLayoutParams(params);
				catalogNotification.setText(catalogNotifMessage);
			}
			// The flag is set even when the message is empty, so no placement is attempted until
			// hideCatalogNotification resets it.
			catalogNotifDrawn = true;
		}
	}

}
