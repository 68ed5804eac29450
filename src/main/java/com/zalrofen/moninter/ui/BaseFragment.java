package com.zalrofen.moninter.ui;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.zalrofen.moninter.event.BusProvider;

/**
 * Base for the app's fragments: a handler on the UI thread and the event bus.
 */
public class BaseFragment extends Fragment {

	/**
	 * Bound to the main looper, so runnables posted from bus callbacks on other threads run on
	 * the UI thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onResume() {
		super.onResume();
		// Bus events reach this fragment only between onResume and onPause.
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onPause() {
		BusProvider.getInstance().unregister(this);
		super.onPause();
	}
}
