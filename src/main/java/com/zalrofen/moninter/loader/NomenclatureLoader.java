package com.zalrofen.moninter.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.model.Category;

import java.util.ArrayList;

/**
 * Loads the complete category nomenclature from DataManager and keeps it for redelivery on the
 * next start.
 */
public class NomenclatureLoader extends AsyncTaskLoader<ArrayList<Category>> {

    private ArrayList<Category> universList;

    public NomenclatureLoader(Context context) {
        super(context);
    }

    /**
     * Called when there is new data to deliver to the client. The super class
     * will take care of delivering it; the implementation here just adds a
     * little more logic.
     */
    @Override
    public void deliverResult(ArrayList<Category> universList) {

        if (!isReset()) {
            super.deliverResult(universList);
        }

    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {

        // A cached list is delivered at once. A reload follows only if the content changed.
        if (universList != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(universList);
        }

        if (takeContentChanged() || universList == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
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

    /**
     * Background runnable task for AsyncTaskLoader
     */
    @Override
    public ArrayList<Category> loadInBackground() {

       try {
            // Fixed 500 ms pause before reading. An interruption is only logged, and the read
            // still happens.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The result is cached in the field, so a restart redelivers it without a new load.
        // onReset does not clear it.
        universList = DataManager.getInstance().getCompleteNomenclature();

        return universList;
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();
    }

}
