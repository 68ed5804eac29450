/*
 * Builds the loyalty card screen for the user held by the DataManager singleton: a CODE_128
 * barcode of the card number, the holder's name, the balance, this month's visit progress, the
 * attached store and any pending balance reset. onCreateView sets navigation flags on the host
 * activity and then calls init, which looks up every view and fills it from the user's V2 card.
 * When there is no V2 card, init marks the user as having no card, so the "no card" containers are
 * shown. onResume may start a background balance sync and allows rotation; rotating to landscape
 * opens the card view through the activity; onDestroy clears the activity's rotation flag.
 */
package com.zalrofen.moninter.ui.fid;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.StringUtils;
import com.zalrofen.moninter.utils.TypeFaceHelper;
import com.zalrofen.moninter.utils.UIUtils;

import java.util.Calendar;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * Every lifecycle method and click listener casts getActivity() to FidDetailsActivityV2, so this
 * fragment can only be hosted by that activity.
 */
public class FidDetailsFragmentV2 extends BaseFragment {
    /**
     * Four cart images, filled left to right in init to show how many visits the user has made
     * this month.
     */
    private ImageView imgCaddie1, imgCaddie2, imgCaddie3, imgCaddie4;
    private TextView fidSoldeDate, fidProgramLink, customerAmount;
    private TypefaceTextView myAmount, myVisits, myBonus, noFid, myBonusValue, myStore;
    private TypefaceTextView posName, posAdress, posZipCode;
    private LinearLayout posContainer, topRightS1, middleContainerFid, posContainerNoFid, topContainer, topContainerNoFid, razContainer;
    private RelativeLayout cardContainer, topLeft;
    private ImageView imgPercentage;
    private TextView month;
    private TextView visite, razText;
    /**
     * Read only by getFullBCMessageFontSize. The cart switch and the visit messages use their own
     * literal counts, so changing this value alone changes only the font sizing.
     */
    static int VISIT_FOR_BONUS = 4;


    /**
     * Stores the index in the argument bundle under the "index" key before the fragment is
     * attached.
     */
    public static FidDetailsFragmentV2 newInstance(int index) {
        FidDetailsFragmentV2 fragment = new FidDetailsFragmentV2();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_fid_info, container, false);
        ((FidDetailsActivityV2) getActivity()).fromProgramDetails = true;
        ((FidDetailsActivityV2) getActivity()).showActionBar();
        ((FidDetailsActivityV2) getActivity()).fromFidDetailsOld = false;
        ((FidDetailsActivityV2) getActivity()).fromFidDetailsV2 = true;
        ((FidDetailsActivityV2) getActivity()).fromStoreDetails = false;
        ((FidDetailsActivityV2) getActivity()).fromProgramDetails = false;
        init(root);
        return root;
    }

    private void init(View root) {

        // If there is no current user, init binds nothing and every view keeps its layout
        // defaults.
        final User currentUser = DataManager.getInstance().getCurrentUser();

        if (currentUser != null) {

            // Clearing the availability flag here sends the isFidAvailable check at the end of
            // init to the "no card" branch. That branch never reads card fields such as
            // getDateHeure.
            if (currentUser.getFidCardV2() == null) {
                currentUser.setIsFidAvailable(false);
            }

            topContainer = (LinearLayout) root.findViewById(R.id.fid_info_top_container);
            topContainerNoFid = (LinearLayout) root.findViewById(R.id.fid_info_top_container_no_fid);
            middleContainerFid = (LinearLayout) root.findViewById(R.id.fid_middle_container);
            fidProgramLink = (TextView) root.findViewById(R.id.fid_info_program_link);
            fidSoldeDate = (TextView) root.findViewById(R.id.date_fid_sync);
            myAmount = (TypefaceTextView) root.findViewById(R.id.fid_info_top_left_title);
            myVisits = (TypefaceTextView) root.findViewById(R.id.fid_info_top_right_title);
            myBonus = (TypefaceTextView) root.findViewById(R.id.fid_info_top_right_title_2);
            myBonusValue = (TypefaceTextView) root.findViewById(R.id.fid_info_top_right_bonus_value);
            myStore = (TypefaceTextView) root.findViewById(R.id.fid_info_bottom_title_pos);
            noFid = (TypefaceTextView) root.findViewById(R.id.fid_info_no_fid_text);
            razText = (TextView) root.findViewById(R.id.fid_info_raz_text_2);
            razContainer = (LinearLayout) root.findViewById(R.id.fid_info_raz_container);
            imgPercentage = (ImageView) root.findViewById(R.id.picto_remise);

            // If the card number is null, encodeAsBitmap returns null, so setImageBitmap receives
            // null and no barcode is drawn.
            final String numFid = currentUser.getNumfid();

            ImageView codeBar = (ImageView) root.findViewById(R.id.fid_details_code_bar);

            // The barcode size is a fraction of the display in pixels. For example, on a normal
            // screen of 1080x1920 the last branch requests 594x192. The large check comes before
            // the xlarge check, so a screen that passes both gets the large sizing.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            final int height = displaymetrics.heightPixels;
            final int width = displaymetrics.widthPixels;
            try {
                if (UIUtils.isLargeScreen(getActivity())) {
                    codeBar.setImageBitmap(encodeAsBitmap(numFid, BarcodeFormat.CODE_128, (int) (width * 0.6f), (int) (height * 0.11f)));
                } else if (UIUtils.isXLargeScreen(getActivity())) {
                    codeBar.setImageBitmap(encodeAsBitmap(numFid, BarcodeFormat.CODE_128, (int) (width * 0.45f), (int) (height * 0.08f)));
                } else {
                    codeBar.setImageBitmap(encodeAsBitmap(numFid, BarcodeFormat.CODE_128, (int) (width * 0.55f), (int) (height * 0.1f)));
                }
            } catch (WriterException e) {
                // If encoding fails, the error is only logged and the barcode view stays empty;
                // the rest of the screen is still bound.
                e.printStackTrace();
            }

            ((TypefaceTextView) root.findViewById(R.id.fid_details_name)).setText(currentUser.getLastName() + " " + currentUser.getFirstName());

            ((TypefaceTextView) root.findViewById(R.id.fid_details_code_bar_number)).setText(StringUtils.formatBarCode(numFid));

            topLeft = (RelativeLayout) root.findViewById(R.id.fid_info_top_left_default_container);

            customerAmount = (TextView) root.findViewById(R.id.fidInfoCustomerAmount);
            // The balance text is set only when a V2 card exists; otherwise the view keeps its
            // layout text.
            if (currentUser.getFidCardV2() != null) {
                customerAmount.setText(getString(R.string.fid_details_solde, StringUtils.toStringFormatedPrice(currentUser.getFidCardV2().getSolde())));
            }
            topRightS1 = (LinearLayout) root.findViewById(R.id.fid_info_top_right_section_1);

            month = (TextView) root.findViewById(R.id.fid_info_top_right_section1_month);
            visite = (TextView) root.findViewById(R.id.fid_info_top_right_section_1_text);

            imgCaddie1 = (ImageView) root.findViewById(R.id.fid_info_top_right_img_1);
            imgCaddie2 = (ImageView) root.findViewById(R.id.fid_info_top_right_img_2);
            imgCaddie3 = (ImageView) root.findViewById(R.id.fid_info_top_right_img_3);
            imgCaddie4 = (ImageView) root.findViewById(R.id.fid_info_top_right_img_4);

            // Capitalises the first letter of the month name of the header date in the default
            // locale. For example, a lowercase month name "mars" becomes "Mars".
            month.setText(DataManager.getInstance().getMHeaderDateCalendar().getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()).substring(0, 1).toUpperCase() + DataManager.getInstance().getMHeaderDateCalendar().getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()).substring(1));
            if (currentUser.getFidCardV2() != null) {
                // The visit count arrives as a string and is parsed on every use. A value that is
                // not an integer throws NumberFormatException here, which nothing catches.
                visite.setText(getFullBCMessage(getActivity().getApplicationContext(), Integer.parseInt(currentUser.getFidCardV2().getNbVisitesEnCours()), DataManager.getInstance().getMHeaderDateCalendar()));
                visite.setTextSize(getFullBCMessageFontSize(Integer.parseInt(currentUser.getFidCardV2().getNbVisitesEnCours()), DataManager.getInstance().getMHeaderDateCalendar()));
                // This call replaces the size set by the previous line. It passes the value as
                // pixels, which is the unit getDimension returns.
                visite.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFullBCMessageFontSize(Integer.parseInt(currentUser.getFidCardV2().getNbVisitesEnCours()), DataManager.getInstance().getMHeaderDateCalendar()));
                // For 0 to 4 visits, that many carts turn green. The discount picture shows fid_5
                // for 0 to 2 visits and fid_10 for 3 or 4. Negative counts fall to default and
                // leave the layout images unchanged.
                switch (Integer.valueOf(currentUser.getFidCardV2().getNbVisitesEnCours())) {
                    case 0:
                        imgCaddie1.setImageResource(R.drawable.caddie_mon_inter_gris_1);
                        imgCaddie2.setImageResource(R.drawable.caddie_mon_inter_gris_2);
                        imgCaddie3.setImageResource(R.drawable.caddie_mon_inter_gris_3);
                        imgCaddie4.setImageResource(R.drawable.caddie_mon_inter_gris_4);
                        imgPercentage.setImageResource(R.drawable.fid_5);
                        break;
                    case 1:
                        imgCaddie1.setImageResource(R.drawable.caddie_mon_inter_vert_1);
                        imgCaddie2.setImageResource(R.drawable.caddie_mon_inter_gris_2);
                        imgCaddie3.setImageResource(R.drawable.caddie_mon_inter_gris_3);
                        imgCaddie4.setImageResource(R.drawable.caddie_mon_inter_gris_4);
                        imgPercentage.setImageResource(R.drawable.fid_5);
                        break;
                    case 2:
                        imgCaddie1.setImageResource(R.drawable.caddie_mon_inter_vert_1);
                        imgCaddie2.setImageResource(R.drawable.caddie_mon_inter_vert_2);
                        imgCaddie3.setImageResource(R.drawable.caddie_mon_inter_gris_3);
                        imgCaddie4.setImageResource(R.drawable.caddie_mon_inter_gris_4);
                        imgPercentage.setImageResource(R.drawable.fid_5);
                        break;
                    case 3:
                        imgCaddie1.setImageResource(R.drawable.caddie_mon_inter_vert_1);
                        imgCaddie2.setImageResource(R.drawable.caddie_mon_inter_vert_2);
                        imgCaddie3.setImageResource(R.drawable.caddie_mon_inter_vert_3);
                        imgCaddie4.setImageResource(R.drawable.caddie_mon_inter_gris_4);
                        imgPercentage.setImageResource(R.drawable.fid_10);
                        break;
                    case 4:
                        imgCaddie1.setImageResource(R.drawable.caddie_mon_inter_vert_1);
                        imgCaddie2.setImageResource(R.drawable.caddie_mon_inter_vert_2);
                        imgCaddie3.setImageResource(R.drawable.caddie_mon_inter_vert_3);
                        imgCaddie4.setImageResource(R.drawable.caddie_mon_inter_vert_4);
                        imgPercentage.setImageResource(R.drawable.fid_10);
                        break;
                    default:
                        break;
                }
                // Above four visits every cart is green, but the discount picture is not set, so
                // it keeps its layout default.
                if (Integer.valueOf(currentUser.getFidCardV2().getNbVisitesEnCours()) > 4) {
                    imgCaddie1.setImageResource(R.drawable.caddie_mon_inter_vert_1);
                    imgCaddie2.setImageResource(R.drawable.caddie_mon_inter_vert_2);
                    imgCaddie3.setImageResource(R.drawable.caddie_mon_inter_vert_3);
                    imgCaddie4.setImageResource(R.drawable.caddie_mon_inter_vert_4);
                }
            }

            posName = (TypefaceTextView) root.findViewById(R.id.fid_info_bottom_pos_name);
            posAdress = (TypefaceTextView) root.findViewById(R.id.fid_info_bottom_pos_adress);
            posZipCode = (TypefaceTextView) root.findViewById(R.id.fid_info_bottom_pos_zipcode_town);
            posContainerNoFid = (LinearLayout) root.findViewById(R.id.fid_info_pos_container_no_fid);

            // Store details are always shown and the "no store" block is always hidden, even when
            // the store lookup below fails.
            posContainerNoFid.setVisibility(View.GONE);

            posName.setVisibility(View.VISIBLE);
            posAdress.setVisibility(View.VISIBLE);
            posZipCode.setVisibility(View.VISIBLE);

            // Requires a store id and a store whose city, street and postal code are all set.
            // Otherwise the three address views stay visible with whatever text the layout gives
            // them.
            if (currentUser != null && currentUser.getPdvFid() != null && DataManager.getInstance().getStore(currentUser.getPdvFid()) != null
                    && DataManager.getInstance().getStore(currentUser.getPdvFid()).getCity() != null &&
                    DataManager.getInstance().getStore(currentUser.getPdvFid()).getCity() != null &&
                    DataManager.getInstance().getStore(currentUser.getPdvFid()).getStreet() != null &&
                    DataManager.getInstance().getStore(currentUser.getPdvFid()).getPostal() != null) {
                // The store name is a fixed brand label followed by the store's city.
                posName.setText("Intermarché " + DataManager.getInstance().getStore(currentUser.getPdvFid()).getCity());
                posAdress.setText(DataManager.getInstance().getStore(currentUser.getPdvFid()).getStreet());
                posZipCode.setText(DataManager.getInstance().getStore(currentUser.getPdvFid()).getPostal() + " " + DataManager.getInstance().getStore(currentUser.getPdvFid()).getCity());
            }

            posContainer = (LinearLayout) root.findViewById(R.id.fid_info_pos_container);
            // Each of the three click listeners only forwards to a navigation method on the host
            // activity.
            posContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FidDetailsActivityV2) getActivity()).launchStoreDetail();
                }
            });

            cardContainer = (RelativeLayout) root.findViewById(R.id.fid_info_card_container);
            cardContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FidDetailsActivityV2) getActivity()).launchFidCard();
                }
            });

            fidProgramLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FidDetailsActivityV2) getActivity()).launchProgramDetail();
                }
            });

            if (currentUser.getFidCardV2() != null) {
                // The flag is compared as a string. Any value other than exactly "false" shows the
                // reset box with its text.
                if (currentUser.getFidCardV2().getFlagRaz().equals("false")) {
                    topLeft.setVisibility(View.VISIBLE);
                    razContainer.setVisibility(View.GONE);
                } else {
                    topLeft.setVisibility(View.VISIBLE);
                    razContainer.setVisibility(View.VISIBLE);
                    // Fills the raz_text format with the reset amount, then the reset end date,
                    // then the reset balance date. Each date is parsed with parseFidRazFormat and
                    // then reformatted.
                    razText.setText(getActivity().getString(R.string.raz_text,
                            StringUtils.toStringFormatedPrice(currentUser.getFidCardV2().getSoldeRaz()),
                            DateHelper.getSimpleDateFormat(DateHelper.parseFidRazFormat(currentUser.getFidCardV2().getDateFinRaz())),
                            DateHelper.getSimpleDateFormat(DateHelper.parseFidRazFormat(currentUser.getFidCardV2().getDateSoldeRaz()))));

                }
            }

            // The non-short-circuit | evaluates both screen checks. On large or xlarge screens,
            // the titles, the reset text and the "no card" text all switch to typeface 5.
            if (UIUtils.isLargeScreen(getActivity()) | UIUtils.isXLargeScreen(getActivity())) {
                myAmount.setTypeface(TypeFaceHelper.getTypeFace(getActivity().getApplicationContext(), 5));
                myVisits.setTypeface(TypeFaceHelper.getTypeFace(getActivity().getApplicationContext(), 5));
                myBonus.setTypeface(TypeFaceHelper.getTypeFace(getActivity().getApplicationContext(), 5));
                myBonusValue.setTypeface(TypeFaceHelper.getTypeFace(getActivity().getApplicationContext(), 5));
                myStore.setTypeface(TypeFaceHelper.getTypeFace(getActivity().getApplicationContext(), 5));
                razText.setTypeface(TypeFaceHelper.getTypeFace(getActivity().getApplicationContext(), 5));

                noFid.setTypeface(TypeFaceHelper.getTypeFace(getActivity().getApplicationContext(), 5));
            }

            // On the card branch, the sync line formats the card's date-time stamp as a date, then
            // as hours and minutes joined by an "h". The stamp is parsed once for each piece. The
            // branch without a card blanks that line.
            if (currentUser.isFidAvailable()) {
                topContainerNoFid.setVisibility(View.GONE);
                topContainer.setVisibility(View.VISIBLE);
                middleContainerFid.setVisibility(View.VISIBLE);
                String syncTime = DateHelper.getHoursV2(DateHelper.parseWSFormat(currentUser.getFidCardV2().getDateHeure())) + "h" + DateHelper.getMinutesV2(DateHelper.parseWSFormat(currentUser.getFidCardV2().getDateHeure()));
                fidSoldeDate.setText(getString(R.string.home_button_fid_solde_date, DateHelper.getSimpleDateFormat(DateHelper.parseWSFormat(currentUser.getFidCardV2().getDateHeure())), syncTime));
            } else {
                topContainerNoFid.setVisibility(View.VISIBLE);
                topContainer.setVisibility(View.GONE);
                middleContainerFid.setVisibility(View.GONE);
                fidSoldeDate.setText("");
            }

        }
    }

    @Override
    public void onDestroy() {
        // Resets the activity's rotation flag; onResume sets it back to true.
        super.onDestroy();
        ((FidDetailsActivityV2) getActivity()).changeOrientation = false;
    }

    // Draws the barcode shifted left on each row and crops the trailing margin.
    protected Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {
        // Returns null for null content and for content the writer rejects with
        // IllegalArgumentException. A WriterException still propagates to the caller.
        String contentsToEncode = contents;
        if (contentsToEncode == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        // A character-set hint is passed only for content outside Latin-1; otherwise hints stays
        // null and the writer uses its default charset.
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contentsToEncode, format, img_width, img_height, hints);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        // realStart and realWidth persist across rows. The crop width used below comes from the
        // last row that contains a dark module.
        int realStart = 0;
        int realWidth = 0;
        // Each row is copied starting at its first dark module and written to the row's left edge,
        // which removes the left quiet zone. Copying stops realStart pixels before the right edge.
        // For example, if width is 600 and the first bar is at x=40, source pixels 40 to 559 land
        // at 0 to 519, and realWidth is 520.
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            boolean canStart = false;
            int realX = 0;
            for (int x = 0; x < width; x++) {
                if (result.get(x, y) && !canStart) {
                    canStart = true;
                    realStart = x;
                    realWidth = width - realStart * 2;
                }
                // Rows with no dark module never set canStart, so they stay fully transparent.
                if (canStart && x < width - realStart)
                    pixels[offset + realX++] = result.get(x, y) ?
                            0xFF000000 : 0;
            }
        }
        // The bitmap uses ARGB_8888, so the pixel value 0 is transparent and 0xFF000000 is opaque
        // black.
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // Keeps only the left realWidth columns, dropping the empty right-hand part left by the
        // shift.
        Bitmap gb = Bitmap.createBitmap(bitmap, 0, 0, realWidth, height);
        return gb;
    }

    /**
     * Returns "UTF-8" as soon as any character is above 0xFF, and null when every character fits
     * in Latin-1.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * nombreDeJour is the number of days left in the month after today; for example, the 28th of a
     * 30-day month gives 2. For 1, 2 or 3 visits, if fewer days remain than the 3, 2 or 1 visits
     * still needed, the text switches to a goal for next month. Counts of 4 or more, and negative
     * counts, get the default message. A null date returns an empty string.
     */
    public static String getFullBCMessage(Context context, int numberVisit, Calendar serverDate) {
        String strMessage = "";
        if (serverDate != null) {
            int nombreDeJour = serverDate.getActualMaximum(Calendar.DATE) - serverDate.get(Calendar.DAY_OF_MONTH);
            switch (numberVisit) {
                case 0:
                    strMessage = "Effectuez votre première visite";
                    break;
                case 1:
                    if (nombreDeJour < 3) {
                        strMessage = "Réalisez 4 visites le mois prochain et bénéficiez de 10% sur les fruits & légumes et les produits bio de nos marques.";
                    } else {
                        strMessage = "Ce mois-ci, encore 3 visites pour bénéficier de 10% tous les jours sur les fruits, les légumes et les produits bio de nos marques. ";
                    }
                    break;
                case 2:
                    if (nombreDeJour < 2) {
                        strMessage = "Réalisez 4 visites le mois prochain et bénéficiez de 10% sur les fruits & légumes et les produits bio de nos marques.";
                    } else {
                        strMessage = "Ce mois-ci, encore 2 visites pour bénéficier de 10% tous les jours sur les fruits, les légumes et les produits bio de nos marques. ";
                    }
                    break;
                case 3:
                    if (nombreDeJour < 1) {
                        strMessage = "Réalisez 4 visites le mois prochain et bénéficiez de 10% sur les fruits & légumes et les produits bio de nos marques.";
                    } else {
                        strMessage = "Dès votre prochaine visite du mois, vous bénéficiez de 10% tous les jours sur les fruits, les légumes et les produits bio de nos marques.";
                    }
                    break;
                default:
                    strMessage = "Bravo ! Vous bénéficiez jusqu'à la fin du mois de 10% tous les jours sur les fruits, les légumes et les produits bio de nos marques. ";
                    break;
            }
        }
        return strMessage;
    }

    /**
     * With fewer than 5 days left, the size is size_1 below the bonus threshold and size_2 at or
     * above it. Otherwise 0 visits gives size_1, 1 to 3 visits give size_3 and 4 or more give
     * size_4. A null date returns 0. getResources requires the fragment to be attached.
     */
    public float getFullBCMessageFontSize(int numberVisit, Calendar serverDate) {
        float textSize = 0;
        if (serverDate != null) {
            int nombreDeJour = serverDate.getActualMaximum(Calendar.DATE) - serverDate.get(Calendar.DAY_OF_MONTH);
            int numberVisitForBonus = VISIT_FOR_BONUS;
            if (nombreDeJour < 5) {
                if (numberVisit < numberVisitForBonus) {
                    textSize = getResources().getDimension(R.dimen.fid_info_text_size_1);
                } else {
                    textSize = getResources().getDimension(R.dimen.fid_info_text_size_2);
                }
            } else {
                if (numberVisit == 0) {
                    textSize = getResources().getDimension(R.dimen.fid_info_text_size_1);
                } else if (numberVisitForBonus - numberVisit > 0) {
                    textSize = getResources().getDimension(R.dimen.fid_info_text_size_3);
                } else {
                    textSize = getResources().getDimension(R.dimen.fid_info_text_size_4);
                }
            }
        }
        return textSize;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Switching to landscape opens the card view through the activity; switching to portrait
        // does nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((FidDetailsActivityV2) getActivity()).launchFidCard();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Starts a background balance refresh with the user's last name, first name, card number
        // and birth date, but only when the DataManager reports that a short sync is due.
        if (DataManager.getInstance().getCurrentUser() != null && DataManager.getInstance().needShortFidSync()) {
            DataManager.getInstance().fidSoldeAsync(DataManager.getInstance().getCurrentUser().getLastName(),
                    DataManager.getInstance().getCurrentUser().getFirstName(),
                    DataManager.getInstance().getCurrentUser().getNumfid(),
                    DataManager.getInstance().getCurrentUser().getBirthDate());
        }
        ((FidDetailsActivityV2)getActivity()).changeOrientation = true;
        ((FidDetailsActivityV2)getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
