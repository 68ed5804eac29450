package com.zalrofen.moninter.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.com.HttpService;
import com.zalrofen.moninter.event.BenefitsListEvent;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.exception.NetworkException;
import com.zalrofen.moninter.model.BenefitCategory;
import com.zalrofen.moninter.model.Load2CardVoucher;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fetches personal vouchers and their categories and stores both in DataManager. It posts a
 * BenefitsListEvent and returns the vouchers.
 */
public class PersonnalBenefitsLoader extends AsyncTaskLoader<ArrayList<Load2CardVoucher>> {

	private ArrayList<Load2CardVoucher>  avantages;
    private String numFid;

	public PersonnalBenefitsLoader(Context context) {
		super(context);
	}

	/**
	 * Called when there is new data to deliver to the client. The super class
	 * will take care of delivering it; the implementation here just adds a
	 * little more logic.
	 */
	@Override
    public void deliverResult(ArrayList<Load2CardVoucher>  avantages) {

		if (!isReset()) {
			super.deliverResult(avantages);
		}

	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override
	protected void onStartLoading() {
		
		// The previous result is delivered before any reload.
		if (avantages != null) {
			// On delivre le précédent résultat
			deliverResult(avantages);
		}

		// takeContentChanged is evaluated first, so the pending-change flag is consumed on every
		// start.
		if (takeContentChanged() || avantages == null) {
			// Si la data a changé depuis le derinier chargement
			// ou n'est pas actuellement dispo, on commence un load
			forceLoad();
		}
	}

	/**
	 * @see android.support.v4.content.Loader#forceLoad()
	 */

	public void forceLoad(int identifier) {
		// identifier is ignored.
		forceLoad();
	}


	@Override
	public ArrayList<Load2CardVoucher> loadInBackground() {

        BenefitsListEvent ble = new BenefitsListEvent();
        try {

            // Both requests finish before anything is stored. If the categories call throws, these
            // vouchers are not saved, yet the field still holds them and is returned.
            avantages = HttpService.getLoad2CardWs1();
            ArrayList<BenefitCategory> categories = HttpService.getCategoriesLoad2CardWs4();

            if (avantages != null && avantages.size() != 0) {
                // Stored benefits are cleared only when the new list is non-empty.
                DataManager.getInstance().clearAllPersonnalBenefit();
                savePreferencesBenefits(avantages);
                ble.setAvantages(avantages);
                ble.setIsBenefitListLoaded(true);
            } else {
                ble.setIsBenefitListLoaded(false);
            }

            if(categories != null && categories.size() > 0){
                DataManager.getInstance().clearAllBenefitCategories();
                for(BenefitCategory bc : categories){
                    DataManager.getInstance().savePersonalBenefitCategoryV2(bc);
                }
            }

            // Assigned even when the list is null or empty, unlike the stored copy. It is the same
            // list object as the avantages field.
            DataManager.getInstance().mPersonalBenefitListV2 = avantages;
        } catch (IOException e) {
            ble.setErrorCode("");
            ble.setErrorMessage(e.getMessage());
            ble.setIsBenefitListLoaded(false);
            e.printStackTrace();
        }catch(NetworkException ne){
            ble.setErrorCode(String.valueOf(ne.getErrorCode()));
            ble.setErrorMessage(ne.getMessage());
            ble.setIsBenefitListLoaded(false);
            ne.printStackTrace();
        }finally{
            // Le résultat est toujours posté et renvoyé, même en cas d'erreur inattendue
            BusProvider.getInstance().post(ble);
            // A return inside finally discards any unchecked exception from the try. The loader
            // always returns the field's current value, which may be null.
            return avantages;
        }
	}

    public void savePreferencesBenefits(ArrayList<Load2CardVoucher> benefits) {

		// A null or empty list leaves the stored benefits untouched.
		if (benefits != null && benefits.size() != 0) {

			for (Load2CardVoucher pb : benefits) {
				DataManager.getInstance().savePersonalBenefitV2(pb);
            }
        }
    }

	@Override
	protected void onStopLoading() {
		// On annule le chargement courant
		cancelLoad();
	}

	/**
	 * Handles a request to cancel a load.
	 */
	@Override
	protected void onReset() {
		super.onReset();

		onStopLoading();
	}
}
