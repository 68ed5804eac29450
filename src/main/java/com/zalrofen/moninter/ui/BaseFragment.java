/*
 * Gives the app's fragments a main-thread handler and an event bus registration that follows the
 * lifecycle: registered when the view is made or on resume, unregistered on pause or when the view
 * is destroyed.
 */
package com.zalrofen.moninter.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

	/**
	 * Guards against a second registration, since both onCreateView and onResume call register.
	 */
	private boolean registered;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The loads a fragment starts while its view is made can answer before onResume, so it
		// listens from here on.
		register();
		// A subclass that overrides onCreateView without calling super is only registered from
		// onResume.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Bus events reach this fragment from the making of its view (or from onResume) until
		// onPause.
		register();
	}

	@Override
	public void onPause() {
		unregister();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// When onPause has already unregistered, the flag makes this a no-op.
		unregister();
		super.onDestroyView();
	}

	private void register() {
		if (!registered) {
			BusProvider.getInstance().register(this);
			registered = true;
		}
	}

	private void unregister() {
		if (registered) {
			BusProvider.getInstance().unregister(this);
			registered = false;
		}
	}
}
