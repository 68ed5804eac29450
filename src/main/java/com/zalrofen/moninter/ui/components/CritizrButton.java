/*
 * A red button that, when tapped, opens the Critizr feedback screen for the store code held in
 * DataManager. When a user is logged in, it also passes that user's name and e-mail,
 * Base64-encoded. Every constructor calls init, which styles the button and registers it as its
 * own click listener. onClick reads DataManager at tap time, so the latest preference and user are
 * used. The button is also handed to the SDK as the listener for rating and feedback results,
 * which it ignores.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.CritizrSDK.CritizrListener;
import com.CritizrSDK.CritizrSDK;
import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class CritizrButton extends Button implements View.OnClickListener, CritizrListener {

	private Context context;

	public CritizrButton(Context context) {
		super(context);
		init();
	}

	public CritizrButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public CritizrButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public void init() {
		setBackgroundResource(R.drawable.button_red_background_critizr);
		setText(R.string.ctitizr_button);
		setTextColor(getResources().getColor(R.color.white));
		Drawable addImageDrawable = ResourcesCompat.getDrawable(getResources(),	R.drawable.ic_action_critizr, null);
		setCompoundDrawablesWithIntrinsicBounds(addImageDrawable, null, null, null);
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		String KEY = "YOUR_CRITIZR_API_KEY";
		CritizrSDK mSdk = CritizrSDK.getInstance(KEY);

		// With no store code there is no feedback screen: the tap is silently ignored.
		String pdv = DataManager.getInstance().getPdvPref();

		if (pdv != null) {
			User user = DataManager.getInstance().getCurrentUser();
			if (user != null) {
				JSONObject addParams = new JSONObject();

				// Fields are pipe-separated in the order first name, last name, e-mail, ending
				// with two extra separators.
				String user64 =	user.getFirstName() + "|" +	user.getLastName() + "|" +
							user.getEmail() + "||";

				
				// getBytes uses the platform default charset, and Base64.DEFAULT inserts line
				// breaks and a trailing newline into the result.
				String convertToBase64 = Base64.encodeToString(user64.getBytes(), Base64.DEFAULT);
				Log.d("convertToBase64", "user parameters encoded");
				
				try {
					addParams.put("mode", "send_feedback");
					addParams.put("user", convertToBase64);		
				} 
				catch (JSONException e) {
					e.printStackTrace();
				}
				mSdk.openFeedbackActivity(getContext(), this, "PDV" + pdv, addParams);
			} else {
				// Without a user, the screen opens for the same store with no extra parameters.
				mSdk.openFeedbackActivity(getContext(), this, "PDV" + pdv, null);
			}
		}
		
	}

	/**
	 * Rating and feedback callbacks from the SDK are ignored; they exist because CritizrListener
	 * requires them.
	 */
	@Override
	public void onRatingResult(double rate) {

	}

	@Override
	public void onRatingError() {

	}

	@Override
	public void onFeedbackSent() {

	}

}
