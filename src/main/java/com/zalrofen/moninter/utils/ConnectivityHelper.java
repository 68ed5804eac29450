/*
 * Tracks Android network connectivity. A broadcast receiver is registered for connectivity changes
 * and compares the active network with the last reported state. When that state changes, it posts
 * the new state to the registered listeners through a Handler. Separate calls check the connection
 * type, switch wifi on or off and read the airplane mode setting straight from system services.
 */
package com.zalrofen.moninter.utils;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityHelper
{
	/**
	 * Created with no looper argument, so it binds to the constructing thread's looper and
	 * listener callbacks run on that thread.
	 */
	private final Handler handler = new Handler();
	private boolean isListening = false;
	private ConnectivityManager mConnectivityManager;
	private ConnectivityReceiver mReceiver;
	private IntentFilter mIntentFilter;
	private List<ConnectivityListener> mConnectivityListeners;
	private Context mContext;
	/**
	 * Last state handed to notifyListeners; it starts null, so the first mobile, wifi or
	 * disconnected broadcast is always reported.
	 */
	private STATE mListeningState;

	public ConnectivityHelper(Context context)
	{
		mConnectivityManager = (ConnectivityManager)context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mReceiver = new ConnectivityReceiver();
		mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	}

	public void startListening(Context context)
	{
		if (!isListening)
		{
			isListening = true;
			mContext = context;
			// The context is kept because stopListening unregisters through it.
			mContext.registerReceiver(mReceiver, mIntentFilter);
		}
	}

	public void stopListening()
	{
		isListening = false;
		// Needs a prior startListening, since the receiver is unregistered through the context
		// stored there.
		mContext.unregisterReceiver(mReceiver);
		mContext = null;
	}

	public void onDestroy()
	{
		// After this the connection queries below can no longer be used, as they all read this
		// manager.
		mConnectivityManager = null;
		if (isListening)
		{
			stopListening();
		}
		mContext = null;
	}

	public void addListener(ConnectivityListener listener)
	{
		// Created lazily; the receiver returns early while the list is null or empty.
		if (mConnectivityListeners == null)
		{
			mConnectivityListeners = new ArrayList<ConnectivityListener>();
		}
		synchronized (mConnectivityListeners)
		{
			if (!mConnectivityListeners.contains(listener))
			{
				mConnectivityListeners.add(listener);
			}
		}
	}

	private void notifyListeners(final STATE state)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (mConnectivityListeners)
				{
					for (ConnectivityListener listener : mConnectivityListeners)
					{
						listener.onConnectivityChange(state);
					}
				}
			}
		});

		// Recorded at once, before the posted callbacks run, so the next broadcast compares
		// against the new state even if callbacks are still pending.
		mListeningState = state;
	}

	public boolean isConnected()
	{
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		// A null active network is treated as not connected.
		return info == null ? false : info.isConnected();
	}

	public boolean isWifiConnected()
	{
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		return info != null
				&& info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public boolean isMobileConnected()
	{
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		return info != null
				&& info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public boolean enableWifi(Context context)
	{
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.setWifiEnabled(true);
	}

	public boolean disableWifi(Context context)
	{
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.setWifiEnabled(false);
	}

	public enum STATE
	{
		MOBILE_CONNECTED, WIFI_CONNECTED, MOBILE_DISCONNECTED, WIFI_DISCONNECTED, DISCONNECTED
	}

	private class ConnectivityReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (!isListening || mConnectivityListeners == null || mConnectivityListeners.isEmpty())
			{
				return;
			}
			ConnectivityManager manager = (ConnectivityManager)context.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && info.isConnected())
			{
				int type = info.getType();
				// Example: with MOBILE_CONNECTED recorded, a wifi broadcast reports
				// WIFI_CONNECTED, and a repeated wifi broadcast reports nothing. Connected
				// networks of other types are never reported, and neither of the
				// MOBILE_DISCONNECTED or WIFI_DISCONNECTED states is sent from here.
				if (type == ConnectivityManager.TYPE_MOBILE && mListeningState != STATE.MOBILE_CONNECTED)
				{
					notifyListeners(STATE.MOBILE_CONNECTED);
				}
				else if (type == ConnectivityManager.TYPE_WIFI && mListeningState != STATE.WIFI_CONNECTED)
				{
					notifyListeners(STATE.WIFI_CONNECTED);
				}
			}
			else
			{
				if (mListeningState != STATE.DISCONNECTED)
				{
					notifyListeners(STATE.DISCONNECTED);
				}
			}
		}
	}

	public interface ConnectivityListener
	{
		public void onConnectivityChange(STATE state);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean isAirplaneModeOn(Context context) 
	{
		boolean isOn;
		// API 17 moved the airplane mode setting from System to Global. Any nonzero value means
		// on, and a missing setting defaults to 0, which means off.
		if(Build.VERSION.SDK_INT < 17)
			// Below 4.2
			isOn = Settings.System.getInt(context.getContentResolver(), 
					Settings.System.AIRPLANE_MODE_ON, 0) == 0 ? false : true;
		else
			// 4.2
			isOn = Settings.Global.getInt(context.getContentResolver(), 
					Settings.Global.AIRPLANE_MODE_ON, 0) == 0 ? false : true;
		return isOn;
	}
}
