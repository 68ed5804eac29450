/*
 * Sends the signed-in user's profile and in-app actions to the Batch SDK. Each static setter opens
 * a fresh User editor, sets one attribute under a fixed key and saves it. The event methods send a
 * named event, with a slugged label where one is given. sendInitialBatchUserData reads the current
 * user and their vouchers from the DataManager singleton and feeds them through those setters; it
 * does nothing when the singleton or the user is null. setPushOptin writes its attribute as a
 * boolean; every other attribute goes out as a string, so flags are sent as the text "true" or
 * "false".
 */
package com.zalrofen.moninter.utils;

import android.util.Log;

import com.batch.android.Batch;
import com.batch.android.Batch.User;
import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.model.Load2CardVoucher;

/**
 * Helper class to handle Batch Communication
 */

public class BatchHelper {

    /**
     * Used only for the debug log in setPushOptin.
     */
    private static final String TAG = "BatchHelper";

    //Batch User Keys
    private static final String USER_NAME = "user_name";
    /**
     * Attribute keys written to the Batch user profile; changing one of these strings writes to a
     * different attribute rather than renaming the one already stored.
     */
    private static final String USER_GENDER = "user_gender";
    private static final String USER_DOB = "user_bithdate";
    private static final String USER_HAS_STORE = "has_store";
    private static final String USER_FAV_STORE = "my_active_store";
    private static final String USER_FID_STORE = "my_loyalty_store";
    private static final String USER_DRIVE_STORE = "my_drive_store";
    private static final String USER_HAS_LOYALTY = "has_intermarche_card";
    private static final String USER_LOYALTY_BALANCE = "credit_balance";
    private static final String USER_LOYALTY_VISIT_NUMBER = "nb_store_visits";
    private static final String USER_LOYALTY_HAS_BONUS = "has_credit_bonus";
    private static final String USER_MAT_LOADED = "nb_added_offers";
    private static final String USER_MAT_LOADED_VALUE = "amount_added_offers";
    private static final String USER_MAT_NOT_LOADED = "nb_available_offers";
    private static final String USER_HAS_SHOPPING_LIST = "has_shopping_list";
    private static final String PUSH_OPTIN = "push_optin";

    //Batch User Action Keys
    private static final String CREATED_SHOPPING_LIST = "created_shopping_list";
    /**
     * Event names passed to User.trackEvent; most of them are sent together with a slug of the
     * caller's label.
     */
    private static final String SHARED_SHOPPING_LIST = "shared_shopping_list";
    private static final String ADDED_ITEM_CATEGORY = "added_item_category";
    private static final String ADDED_ITEM_SUBCATEGORY = "added_item_subcategory";
    private static final String ADDED_ITEM_SUBSUBCATEGORY = "added_item_subsubcategory";
    private static final String REMOVED_LIST_ITEM = "removed_list_item";
    private static final String READ_FLYER = "read_flyer";
    private static final String ADDED_OFFER_FROM_FLYER = "added_offer_from_flyer";
    private static final String ADDED_OFFER_FROM_OFFERS = "added_offer_from_offers";
    private static final String ADDED_OFFER_TO_CARD = "added_offer_to_card";
    private static final String VISITED_PAGE = "visited_page";
    private static final String VISITED_APPS = "visited_apps";


    //Batch All Tracking Methods
    public static void setUserId(String userId) {
        // Each setter builds a new editor and saves it at once, so several setters called in a row
        // give one save per attribute rather than one grouped save.
        User.editor()
                .setIdentifier(userId)
                .save();
    }

    public static void setUserName(String userFirstName) {
        User.editor()
                .setAttribute(USER_NAME, userFirstName)
                .save();
    }

    public static void setUserGender(String userGender) {
        User.editor()
                .setAttribute(USER_GENDER, userGender)
                .save();
    }

    public static void setUserDob(String userDob) {
        User.editor()
                .setAttribute(USER_DOB, userDob)
                .save();
    }

    public static void setUserHasStore(String userHasStore) {
        User.editor()
                .setAttribute(USER_HAS_STORE, userHasStore)
                .save();
    }

    public static void setUserFavStore(String userFavStore) {
        User.editor()
                .setAttribute(USER_FAV_STORE, userFavStore)
                .save();
    }

    public static void setUserFidStore(String userFidStore) {
        User.editor()
                .setAttribute(USER_FID_STORE, userFidStore)
                .save();
    }

    public static void setUserDriveStore(String userDriveStore) {
        User.editor()
                .setAttribute(USER_DRIVE_STORE, userDriveStore)
                .save();
    }

    public static void setUserHasLoyalty(String userHasLoyalty) {
        User.editor()
                .setAttribute(USER_HAS_LOYALTY, userHasLoyalty)
                .save();
    }

    /**
     * The balance is forwarded as the text the caller passes in; no number parsing or formatting
     * happens here.
     */
    public static void setUserLoyaltyBalance(String userLoyaltyBalanc) {
        User.editor()
                .setAttribute(USER_LOYALTY_BALANCE, userLoyaltyBalanc)
                .save();
    }

    public static void setUserLoyaltyVisitNumber(String userLoyaltyVisitNumber) {
        User.editor()
                .setAttribute(USER_LOYALTY_VISIT_NUMBER, userLoyaltyVisitNumber)
                .save();
    }

    public static void setUserLoyaltyBonus(String userLoyaltyBonus) {
        User.editor()
                .setAttribute(USER_LOYALTY_HAS_BONUS, userLoyaltyBonus)
                .save();
    }

    public static void setUserMatLoaded(String userMatLoaded) {
        User.editor()
                .setAttribute(USER_MAT_LOADED, userMatLoaded)
                .save();
    }

    public static void setUserMatLoadedValue(String userMatLoadedValue) {
        User.editor()
                .setAttribute(USER_MAT_LOADED_VALUE, userMatLoadedValue)
                .save();
    }

    /**
     * Despite the method name, this writes the count of vouchers not yet loaded
     * (nb_available_offers), as computed in sendInitialBatchUserData.
     */
    public static void setUserMatNotLoadedValue(String userMatNotLoadedValue) {
        User.editor()
                .setAttribute(USER_MAT_NOT_LOADED, userMatNotLoadedValue)
                .save();
    }

    public static void setUserHasShoppingList(String userHasShoppingList) {
        User.editor()
                .setAttribute(USER_HAS_SHOPPING_LIST, userHasShoppingList)
                .save();
    }

    /**
     * Events without a label carry only their name.
     */
    public static void setCreatedShoppingList() {
        User.trackEvent(CREATED_SHOPPING_LIST);
    }

    public static void setSharedShoppingList() {
        User.trackEvent(SHARED_SHOPPING_LIST);
    }

    /**
     * The label goes through StringUtils.toSlug before sending, so two labels that slug to the
     * same text are reported as the same value.
     */
    public static void setAddedItemCategory(String label) {
        User.trackEvent(ADDED_ITEM_CATEGORY, StringUtils.toSlug(label));
    }

    public static void setAddedItemSubCategory(String label) {
        User.trackEvent(ADDED_ITEM_SUBCATEGORY, StringUtils.toSlug(label));
    }

    public static void setAddedItemSubSubCategory(String label) {
        User.trackEvent(ADDED_ITEM_SUBSUBCATEGORY, StringUtils.toSlug(label));
    }

    public static void setRemovedListItem(String label) {
        User.trackEvent(REMOVED_LIST_ITEM, StringUtils.toSlug(label));
    }

    public static void setReadFlyer(String label) {
        User.trackEvent(READ_FLYER, StringUtils.toSlug(label));
    }

    public static void setAddedOfferFromFlyer(String label) {
        User.trackEvent(ADDED_OFFER_FROM_FLYER, StringUtils.toSlug(label));
    }

    public static void setAddedOfferFromOffers(String label) {
        User.trackEvent(ADDED_OFFER_FROM_OFFERS, StringUtils.toSlug(label));
    }

    public static void setAddedOfferToCard(String label) {
        User.trackEvent(ADDED_OFFER_TO_CARD, StringUtils.toSlug(label));
    }

    public static void setVisitedPage(String label) {
        User.trackEvent(VISITED_PAGE, StringUtils.toSlug(label));
    }

    public static void setVisitedApps(String label) {
        User.trackEvent(VISITED_APPS, StringUtils.toSlug(label));
    }

    /**
     * Unlike the setters this is an instance method, so callers need a BatchHelper object. It
     * calls DataManager.getInstance() again at each access instead of keeping one reference. It
     * skips any text field that is null or empty, so a blank value is simply not written.
     */
    public void sendInitialBatchUserData() {
        if (DataManager.getInstance() != null && DataManager.getInstance().getCurrentUser() != null) {

            if (DataManager.getInstance().getCurrentUser().getFirstName() != null &&
                    !DataManager.getInstance().getCurrentUser().getFirstName().equals("")) {
                setUserName(DataManager.getInstance().getCurrentUser().getFirstName());
            }

            if (DataManager.getInstance().getCurrentUser().getBirthDate() != null &&
                    !DataManager.getInstance().getCurrentUser().getBirthDate().equals("")) {
                setUserDob(DataManager.getInstance().getCurrentUser().getBirthDate());
            }

            // Civility codes -1, 1 and 2 map to "unknown", "male" and "female". Any other code
            // falls through the switch without sending a gender; for example, 0 leaves the
            // attribute as it was.
            switch (DataManager.getInstance().getCurrentUser().getCivility()) {
                case -1:
                    setUserGender("unknown");
                    break;
                case 1:
                    setUserGender("male");
                    break;
                case 2:
                    setUserGender("female");
                    break;
            }

            // A non-empty preferred store sends both the has-store flag and the store value. An
            // empty one sends neither, so a "true" sent earlier is not reset here.
            if (DataManager.getInstance().getCurrentUser().getPdvPref() != null &&
                    !DataManager.getInstance().getCurrentUser().getPdvPref().equals("")) {
                setUserHasStore("true");
                setUserFavStore(DataManager.getInstance().getCurrentUser().getPdvPref());
            }

            // The loyalty card number decides the whole loyalty branch. With a number, the loyalty
            // store, balance, visit count and bonus rate are read from the user's getFidCardV2()
            // data. Without one, only the has-loyalty flag is sent, as "false".
            if (DataManager.getInstance().getCurrentUser().getNumfid() != null &&
                    !DataManager.getInstance().getCurrentUser().getNumfid().equals("")) {

                setUserHasLoyalty("true");
                setUserFidStore(DataManager.getInstance().getCurrentUser().getPdvFid());
                setUserLoyaltyBalance(DataManager.getInstance().getCurrentUser().getFidCardV2().getSolde());
                setUserLoyaltyVisitNumber(DataManager.getInstance().getCurrentUser().getFidCardV2().getNbVisitesEnCours());
                setUserLoyaltyBonus(DataManager.getInstance().getCurrentUser().getFidCardV2().getTauxBonusEnCours());

                // With at least one loaded voucher, the loaded count is sent, and the not-loaded
                // count is all vouchers minus loaded ones; for example, 8 available and 3 loaded
                // sends "5".
                if (DataManager.getInstance().getAllLoadedPersonalBenefit().size() > 0) {
                    setUserMatLoaded(String.valueOf(DataManager.getInstance().getAllLoadedPersonalBenefit().size()));

                    if (DataManager.getInstance().getAllLoadedPersonalBenefit().size() > 0) {
                        int total = 0;
                        for (Load2CardVoucher pb : DataManager.getInstance().getAllLoadedPersonalBenefit()) {
                            total = (int) (total + Float.valueOf(pb.getAmount()));
                        }
                    }
                    setUserMatNotLoadedValue(String.valueOf(DataManager.getInstance().getAllPersonalBenefitV2().size() - DataManager.getInstance().getAllLoadedPersonalBenefit().size()));
                } else {
                    // With nothing loaded, every voucher counts as not loaded and the loaded-count
                    // attribute is not written at all.
                    setUserMatNotLoadedValue(String.valueOf(DataManager.getInstance().getAllPersonalBenefitV2().size()));
                }

            } else {
                setUserHasLoyalty("false");
            }

            // The shopping-list flag is always sent, as "false" when the list collection is null
            // or empty.
            if (DataManager.getInstance().getShoppingLists() != null &&
                    DataManager.getInstance().getShoppingLists().size() > 0) {
                setUserHasShoppingList("true");
            } else {
                setUserHasShoppingList("false");
            }

            if (DataManager.getInstance().getCurrentUser().getPdvDrv() != null &&
                    !DataManager.getInstance().getCurrentUser().getPdvDrv().equals("")) {
                // nothing is sent for the drive store
            }
        }
    }

    /**
     * Logs the value at debug level, then saves it as a boolean attribute through its own editor.
     */
    public static void setPushOptin(boolean optin) {
        Log.d(TAG, "setPushOptin: " + optin);
        Batch.User.editor()
                .setAttribute(PUSH_OPTIN, optin)
                .save();
    }
}
