/*
 * A full-screen toast base class that inflates toast_layout and closes itself 1500 ms after show,
 * cutting short its LENGTH_LONG duration. Subclasses must call init(context) before using txt or
 * showing, since the constructor leaves root and txt null.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrofen.moninter.R;

import java.util.Timer;
import java.util.TimerTask;

public class CustomToast extends Toast {

	private static final int TOAST_TIMER_DELAY = 1500;
	
	protected View root;
	protected TextView txt;

	public CustomToast(Context context) {
		super(context);
	}

	@Override
	public void show()
	{	
		super.show();
		launchToastTimer();
	}
	
	protected void init(Context context) {
		//Layout inflater
		LayoutInflater inflater = LayoutInflater.from(context);
	    root = inflater.inflate(R.layout.toast_layout, null);
	    
	    //Text
	    txt = (TextView)root.findViewById(R.id.toast_message);
	    
	    //Mise en place
	    this.setGravity(Gravity.FILL, 0, 0);
	    this.setDuration(Toast.LENGTH_LONG);
	    this.setView(root);
	}
	
	/**
	 * Each show starts a new Timer whose task cancels the toast and then stops that same Timer, so
	 * the timer thread ends after the delay.
	 */
	public void launchToastTimer() {
		final Timer toastTimer = new Timer();
	    
	    toastTimer.schedule(new TimerTask(){
			@Override
            public void run() {
	    		CustomToast.this.cancel();
	        	cancelToastTimer(toastTimer);
            }
        }, TOAST_TIMER_DELAY);
	}

	public void cancelToastTimer(Timer toastTimer) {
		if(toastTimer != null) {
			toastTimer.cancel();
			toastTimer.purge();
		}
	}
	
}
