/*
 * Shows a terms text (titled "C.G.U.") as HTML in a scrolling web view and enables the continue
 * button only after the user has scrolled to its end. The text is read from a field on a specific
 * fragment of the host activity; when that field is empty, the dialog asks DataManager to fetch it
 * and waits for a CguLoadedForDialogEvent on the bus. The event handler stores the fetched text
 * back on that same fragment, so the next dialog can show it at once. Cancel clears the host's
 * terms checkbox before dismissing; continue only dismisses.
 */
package com.zalrofen.moninter.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.CguLoadedForDialogEvent;
import com.zalrofen.moninter.model.FidCguResponse;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.components.WebViewScrollEnd;
import com.zalrofen.moninter.ui.fid.FidAddActivity;
import com.zalrofen.moninter.ui.fid.FidHomeActivity;
import com.zalrofen.moninter.ui.user.UserCreateAccountV2Activity;
import com.zalrofen.moninter.ui.user.UserDetailsV2Activity;
import com.squareup.otto.Subscribe;

public class CguDialog extends AlertDialogWhite {
	private WebViewScrollEnd webView;
	private ProgressBar progressBar;
	private TextView cgu_content, version;
	private Handler handler;
	private ScrollView scrollView;
	private TypefaceTextView title;
	protected String titleorig;
	private FidCguResponse fidCguResponse;
	private ProgressDialog loadingDialog;
	private TypefaceTextView mPositiveButton, mCancelButton;


	/**
	 * Constructor
	 */
	public CguDialog() {
	}

	/**
	 * Builds the whole dialog here instead of using the parent's layout. It starts in a loading
	 * state: web view hidden, progress bar shown, continue disabled. One of displayCgu or the bus
	 * handler later swaps the progress bar for the web view.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.AlertDialog);
		root = LayoutInflater.from(getActivity()).inflate(R.layout.cgu_dialog_end, null);
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(false);
		// The host must be a BaseActivity or this cast throws. Its handler is what
		// onCguLoadedEvent posts view updates to.
		handler = ((BaseActivity) getActivity()).getHandler();
		title = (TypefaceTextView) root.findViewById(R.id.alert_dialog_title);
		title.setText("C.G.U.");

		mPositiveButton = (TypefaceTextView) root.findViewById(R.id.alert_dialog_continue);
		mCancelButton = (TypefaceTextView) root.findViewById(R.id.alert_dialog_cancel);
		webView = (WebViewScrollEnd) root.findViewById(R.id.cgu_content);
		webView.setVisibility(View.GONE);
		// Continue stays disabled until the web view's end-reached callback enables it, so it
		// cannot be tapped before the text has been scrolled through.
		mPositiveButton.setEnabled(false);
		mCancelButton.setEnabled(true);
		mPositiveButton.setVisibility(View.VISIBLE);
		mCancelButton.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) root.findViewById(R.id.dialog_progress_bar);
		progressBar.setVisibility(View.VISIBLE);


		// Each supported host keeps the text on its own fragment field. A non-null, non-empty text
		// is shown directly; otherwise a fetch is requested. A host that matches none of the four
		// branches gets neither, so the progress bar keeps showing.
		if (getActivity() instanceof UserCreateAccountV2Activity) {
			if (((UserCreateAccountV2Activity)getActivity()).userCreateAccountV2DetailsFragment.cguText != null && !((UserCreateAccountV2Activity)getActivity()).userCreateAccountV2DetailsFragment.cguText.equals("")){
				displayCgu();
			}else {
				DataManager.getInstance().getCgusForDialog();
			}
		}else if (getActivity() instanceof UserDetailsV2Activity){
			if (((UserDetailsV2Activity)getActivity()).userDetailsV2Fragment.cguText != null && !((UserDetailsV2Activity)getActivity()).userDetailsV2Fragment.cguText.equals("")){
				displayCgu();
			}else {
				DataManager.getInstance().getCgusForDialog();
			}
		}else if (getActivity() instanceof FidAddActivity){
			if (((FidAddActivity)getActivity()).addFidFragment.cguText != null && !((FidAddActivity)getActivity()).addFidFragment.cguText.equals("")){
				displayCgu();
			}else {
				DataManager.getInstance().getCgusForDialog();
			}
		}
		else if (getActivity() instanceof FidHomeActivity){
			if (((FidHomeActivity)getActivity()).fidCreateV2Fragment.cguText != null && !((FidHomeActivity)getActivity()).fidCreateV2Fragment.cguText.equals("")){
				displayCgu();
			}else {
				DataManager.getInstance().getCgusForDialog();
			}
		}

		// Continue leaves the host's checkbox as it is and only closes the dialog.
		mPositiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the checkbox means a dismissed, unaccepted text does not leave consent
				// ticked. The FidHome branch also refreshes the validate button so it reflects the
				// cleared box.
				if (getActivity() instanceof UserCreateAccountV2Activity) {
					((UserCreateAccountV2Activity)getActivity()).userCreateAccountV2DetailsFragment.cgu.setChecked(false);
				}else if (getActivity() instanceof UserDetailsV2Activity){
					// The box cleared is the one of the step shown: the card creation, else the details.
					UserDetailsV2Activity host = (UserDetailsV2Activity) getActivity();
					if (host.fidCreateV2Fragment != null && host.fidCreateV2Fragment.isAdded()) {
						host.fidCreateV2Fragment.cguCheck.setChecked(false);
					} else {
						host.userDetailsV2Fragment.cgu.setChecked(false);
					}
				}else if(getActivity() instanceof FidAddActivity){
					((FidAddActivity)getActivity()).addFidFragment.fidCgu.setChecked(false);
				}else if (getActivity() instanceof FidHomeActivity){
					((FidHomeActivity)getActivity()).fidCreateV2Fragment.cguCheck.setChecked(false);
					((FidHomeActivity)getActivity()).fidCreateV2Fragment.updateValidateButton();
				}
				dismiss();
			}
		});

		// Paired with the unregister in onDestroyView. onCguLoadedEvent is only called while this
		// dialog is registered.
		BusProvider.getInstance().register(this);
		dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_alert_login_background));

		return dialog;
	}

	/**
	 * Unregisters before the view is torn down, so later events no longer reach this dialog's
	 * views.
	 */
	@Override
	public void onDestroyView() {
		BusProvider.getInstance().unregister(this);
		super.onDestroyView();
	}

	/**
	 * Reads the text from the same fragment field that onCreateDialog checked, so on that path it
	 * is non-empty. For an unmatched host, html stays "" and an empty page is loaded.
	 */
	private void displayCgu() {
		try {
			String html = "";
			if (getActivity() instanceof UserCreateAccountV2Activity) {
				html = ((UserCreateAccountV2Activity)getActivity()).userCreateAccountV2DetailsFragment.cguText;
			}else if (getActivity() instanceof UserDetailsV2Activity){
				html = ((UserDetailsV2Activity)getActivity()).userDetailsV2Fragment.cguText;
			}else if (getActivity() instanceof FidAddActivity){
				html = ((FidAddActivity)getActivity()).addFidFragment.cguText;
			}else if (getActivity() instanceof FidHomeActivity){
				html = ((FidHomeActivity)getActivity()).fidCreateV2Fragment.cguText;
			}
			webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			webView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);

			// The callback is attached after the content is loaded. It enables continue the first
			// time the view reports reaching the end.
			webView.setOnScrollChangedCallback(new WebViewScrollEnd.OnScrollChangedCallback() {
				@Override
				public void onEndReachedEvent() {
					if (mPositiveButton != null) {
						mPositiveButton.setEnabled(true);
					}
				}
			});
		} catch (final NullPointerException e) {
			// A NullPointerException anywhere above is only logged. Views already changed before
			// it stay changed.
			Log.i("<<<MAT>>>", "error");
		}
	}


	/**
	 * Receives the text requested by getCgusForDialog. The work is posted to the activity's
	 * handler so views are touched on that handler's thread. The text is stored back on the host
	 * fragment so a later dialog can skip the fetch.
	 */
	@Subscribe
	public void onCguLoadedEvent(final CguLoadedForDialogEvent event) {
		// Posting lets the bus call return at once. The view and fragment work then runs on the
		// activity handler's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Read first so that a missing response or CGU throws before any field or
					// view changes.
					final String html = event.getCgu().getCgu().getText();
					// Caches the text on the host fragment whose field onCreateDialog checks, so a
					// dialog opened later calls displayCgu instead of fetching again.
					if (getActivity() instanceof UserCreateAccountV2Activity) {
						((UserCreateAccountV2Activity)getActivity()).userCreateAccountV2DetailsFragment.cguText = html;
					}else if (getActivity() instanceof UserDetailsV2Activity){
						((UserDetailsV2Activity)getActivity()).userDetailsV2Fragment.cguText = html;
					}else if (getActivity() instanceof FidHomeActivity){
						((FidHomeActivity)getActivity()).fidCreateV2Fragment.cguText = html;
					}else if (getActivity() instanceof FidAddActivity){
						((FidAddActivity)getActivity()).addFidFragment.cguText = html;
					}

					// Same rendering and end-of-scroll wiring as displayCgu, using the text just
					// received.
					webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
					webView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);

					webView.setOnScrollChangedCallback(new WebViewScrollEnd.OnScrollChangedCallback() {
						@Override
						public void onEndReachedEvent() {
							if (mPositiveButton != null) {
								mPositiveButton.setEnabled(true);
							}
						}
					});
				} catch (final NullPointerException e) {
					Log.i("<<<MAT>>>", "error");
				}
			}
		});
	}

}
