/*
 * Presents a wrapped adapter as Integer.MAX_VALUE pages. Position-based calls (instantiate,
 * destroy, primary item) are mapped onto the wrapped adapter through getRealPosition. Update,
 * identity, item-position and state calls are passed on unchanged, so the wrapped adapter still
 * makes and owns every page object.
 */
package com.zalrofen.moninter.ui.components;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Repeats the pages of the wrapped adapter without end: virtual position p shows page
 * p % count of the wrapped adapter.
 */
public class InfinitePagerAdapter extends PagerAdapter {

    /**
     * Must not be null: every call goes through it, and its count drives both getCount and the
     * modulo.
     */
    private final PagerAdapter adapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getCount() {
        // An empty wrapped adapter stays empty.
        return adapter.getCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    private int getRealPosition(int position) {
        // Example with 3 wrapped pages: virtual positions 1, 4 and 7 all give page 1.
        return position % adapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return adapter.instantiateItem(container, getRealPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Once the wrapped adapter has been emptied (ConnectionHomeActivity.onDestroy clears its
        // pages before dropping the adapter), there is nothing left to hand on.
        if (adapter.getCount() == 0) {
            return;
        }
        adapter.destroyItem(container, getRealPosition(position), object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        adapter.setPrimaryItem(container, getRealPosition(position), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The objects are those the wrapped adapter returned, so only it can tell which view
        // belongs to which.
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public int getItemPosition(Object object) {
        return adapter.getItemPosition(object);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        adapter.restoreState(state, loader);
    }
}
