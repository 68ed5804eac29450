/*
 * Base for the app's screens: it sets up shared helpers in onCreate, forwards lifecycle calls to
 * Batch and the event bus, and offers dialog, keyboard and navigation helpers. While DataManager
 * reports the home screen data as not yet initialised, onCreate starts a worker thread that runs
 * the Fid solde and catalog syncs. That thread posts progress dialogs and a screen refresh back to
 * the main thread through handler. The destroyed flag, set in onDestroy, makes those posted tasks
 * skip a finished screen. Touches outside a focused EditText hide the keyboard on most screens.
 */
package com.zalrofen.moninter.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.batch.android.Batch;
import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.catalog.CatalogArticleActivity;
import com.zalrofen.moninter.ui.catalog.CatalogListActivity;
import com.zalrofen.moninter.ui.fid.FidAddActivity;
import com.zalrofen.moninter.ui.home.HomeActivity;
import com.zalrofen.moninter.ui.shoppinglist.PrepareListActivity;
import com.zalrofen.moninter.ui.solde.SoldeHomeActivity;
import com.zalrofen.moninter.ui.user.UserCreateAccountActivity;
import com.zalrofen.moninter.ui.user.UserCreateAccountV2Activity;
import com.zalrofen.moninter.ui.user.UserCreatePasswordActivity;
import com.zalrofen.moninter.ui.user.UserDetailsV2Activity;
import com.zalrofen.moninter.ui.user.UserLoginActivity;
import com.zalrofen.moninter.utils.ActionBarHelper;
import com.zalrofen.moninter.utils.ConnectivityHelper;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;

public abstract class BaseActivity extends AppCompatActivity {
	public static final String SHOPPING_LIST_ID = "currentListId";
	public static final String OLD_SHOPPING_LIST_ID = "oldListId";
	public static final int REQUEST_CODE_LAUNCH_HOME = 1;
	protected static final String PACKAGE_NAME_GMAIL = "com.google.android.gm";
	protected static final String PACKAGE_NAME_HANGOUT = "com.google.android.talk";
	protected static final String PACKAGE_NAME_SMS_MMS = "com.android.mms";
	protected static final String PACKAGE_NAME_EMAIL = "com.google.android.email";
	protected static final String SHARE_MESSAGE_TYPE_PLAIN = "text/plain";
	protected static final String SHARE_MESSAGE_TYPE_RFC_828 = "message/rfc822";
	/**
	 * Shared by all activities; -1 marks it unset until the first onCreate stores the display
	 * density, which toPixel then uses.
	 */
	private static float scale = -1;
	protected ActionBarHelper actionBarHelper;
	protected Handler handler;
	protected View keyBoardView;
	protected ConnectivityHelper connectivityHelper;
	private ProgressDialog helpDialog;
	private ProgressDialog syncLoadingDialog;
	/**
	 * Written in onDestroy and read by the tasks the sync thread posts, so they do not show
	 * dialogs or refresh views of a destroyed screen.
	 */
	private volatile boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBarHelper = new ActionBarHelper(this);
		// The first activity created initialises the DataManager singleton; launchSyncProcess
		// below relies on it being non-null.
		if (DataManager.getInstance() == null) {
			DataManager.initInstance(this);
		}

		if (scale == -1) {
			scale = getResources().getDisplayMetrics().density;
		}

		// Created on the main thread, so it runs posted work there; it must be assigned before
		// launchSyncProcess starts the thread that posts to it.
		handler = new Handler();
		launchSyncProcess();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Batch.onStart(this);
	}

	@Override
	protected void onStop() {
		Batch.onStop(this);
		super.onStop();
	}

	/** Display a non-cancelable progress dialog.*/
	public void showHelpDialog() {
		// If showing fails, the exception is only logged and helpDialog keeps its previous value.
		try {
			helpDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
			helpDialog.setCancelable(false);
		} catch (IllegalStateException e) {
			Log.i("<<<MAT>>>", "illegalStateException showhelpdialog");
		} catch (NullPointerException e) {
			Log.i("<<<MAT>>>", "nullPointerException showhelpdialog");
		}
	}

	/** Dismiss the progress dialog. */
	public void dismissHelpDialog() {
		if (helpDialog != null) {
			helpDialog.dismiss();
			// Cleared so that isHelpDialogShowing returns false and a second dismiss does nothing.
			helpDialog = null;
		}
	}

	public Boolean isHelpDialogShowing() {
		if (helpDialog != null) {
			return helpDialog.isShowing();
		}
		return false;
	}

	private void launchSyncProcess() {

		// Runs only while the init flag is false; the thread sets it to true, so activities
		// created after that skip the sync.
		if (!DataManager.getInstance().isInitHomeScreenInfosDone()) {
			new Thread(new Runnable() {

				@Override
				public void run() {

					// Gives this thread a Looper; Looper.loop at the end then processes its queue
					// until the posted quit.
					Looper.prepare();

					DataManager dataManager = DataManager.getInstance();

					User user = dataManager.getCurrentUser();

					/** Fid solde sync: display progressbar */
					if (user != null && dataManager.needFidSync()) {
						// The dialog is only posted, while initFidSolde runs on this worker thread
						// right away, so the dialog can appear after the sync has started.
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (!destroyed) {
									showSyncLoadingDialog();
								}
							}
						});  /** Launch process */ dataManager.initFidSolde();
					}

					/** Get catalog */
					if (!TextUtils.isEmpty(dataManager.getPdvPref()) && dataManager.needCatalogSync()) {
						// Both syncs may post a show; showSyncLoadingDialog builds a new dialog
						// only when none is showing, so the dialogs do not stack.
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (!destroyed) {
									showSyncLoadingDialog();
								}
							}
						});
						dataManager.getCatalogListSync();
					}
					// Set before the UI tasks are posted, so a screen created from here on does
					// not start a second sync.
					dataManager.setInitHomeScreenInfosDone(true);
					// Handler runs posts in order, so this hide runs after every show posted
					// above.
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (!destroyed) {
								hideSyncLoadingDialog();
							}
						}
					});

					// Refreshes the screen according to its concrete type; other activity types
					// get no refresh.
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (destroyed) {
								return;
							}
							if (BaseActivity.this instanceof HomeActivity) {
								((HomeActivity) BaseActivity.this).updateScreenInfos();
							}
							else if (BaseActivity.this instanceof SoldeHomeActivity) {
								((SoldeHomeActivity) BaseActivity.this).updateScreenInfos();
							} else if (BaseActivity.this instanceof CatalogListActivity) {
								// Clears the new-catalog counter before the catalog list redraws.
								DataManager.getInstance().setNewCatalogAvailable(0); // reset
								((CatalogListActivity) BaseActivity.this).updateScreenInfos();
							}
						}
					}); /** Update screen data*/
					// Without this posted quit, Looper.loop would block forever and the worker
					// thread would never end.
					final Looper looper = Looper.myLooper();
					new Handler(looper).post(new Runnable() {

						@Override
						public void run() {
							looper.quit();
						}
					});
					Looper.loop();
				}
			}).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on resume and unregistered on pause, so bus events reach only the visible
		// screen and each register has a matching unregister.
		BusProvider.getInstance().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BusProvider.getInstance().unregister(this);
		// keyBoardView is set by showKeyboard, so a keyboard opened through it is closed when the
		// screen leaves the foreground.
		if (keyBoardView != null) {
			hideKeyboard(keyBoardView);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set after super.onDestroy; sync tasks still queued on handler check it and return early.
		destroyed = true;
		Batch.onDestroy(this);
		actionBarHelper.onDestroy();
		keyBoardView = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the options menu be shown; subclasses add their own items.
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Batch.onNewIntent(this, intent);
		super.onNewIntent(intent);
	}

	protected View getActionBarBackground() {
		// Inflated with no parent, so the root's layout params are not resolved against a
		// container.
		return LayoutInflater.from(this).inflate(R.layout.actionbar_background, null);
	}

	public void launchCatalogActicleActivity(int articleId, boolean showAddButtom) {
		Intent intent = new Intent(this, CatalogArticleActivity.class);
		Bundle bundle = new Bundle();
		// Keys are the class names "java.lang.Integer" and "java.lang.Boolean"; the receiving
		// activity must read the extras with the same keys.
		bundle.putInt(Integer.class.getName(), articleId);
		bundle.putBoolean(Boolean.class.getName(), showAddButtom);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void launchCatalogActicleActivity(int articleId, int catalogId, boolean showAddButtom) {
		Intent intent = new Intent(this, CatalogArticleActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(Integer.class.getName(), articleId);
		// Only this overload adds the catalog id, under the literal key "idCatalog".
		bundle.putInt("idCatalog", catalogId);
		bundle.putBoolean(Boolean.class.getName(), showAddButtom);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public static int toPixel(float dip) {
		// Adds 0.5 before truncating to round to the nearest pixel: density 1.5 and 3 dip give 4.5
		// + 0.5 = 5. Before any onCreate, scale is -1, so 10 dip gives (int)(-9.5) = -9.
		return (int) (scale * dip + 0.5f);
	}

	public void sendScreen(String screenName) {
		AnalyticsHelper.sendScreen(this, screenName);
	}

	public Handler getHandler() {
		return handler;
	}

	public View getKeyBoardView() {
		return keyBoardView;
	}

	public void setKeyBoardView(View keyBoardView) {
		this.keyBoardView = keyBoardView;
	}

	public int showDialog(DialogFragment dialog) {
		// Uses the DialogFragment class name as the tag and allows state loss.
		return showDialog(getSupportFragmentManager().beginTransaction(), dialog, DialogFragment.class.getName(), true);
	}

	public int showDialog(
			                     FragmentTransaction transaction,
			                     DialogFragment dialogString,
			                     String tag,
			                     boolean allowStateLoss) {
		transaction.add(dialogString, tag);
		// Returns the commit id; commitAllowingStateLoss still commits after the state has been
		// saved, at the cost of losing the dialog if that state is restored.
		return allowStateLoss ? transaction.commitAllowingStateLoss() : transaction.commit();
	}

	protected void showSyncLoadingDialog() {

		if (syncLoadingDialog == null || !syncLoadingDialog.isShowing()) {
			syncLoadingDialog = new ProgressDialog(this);
			syncLoadingDialog.setCancelable(false);
			syncLoadingDialog.setMessage(getString(R.string.sync_message));
			syncLoadingDialog.show();
		}
	}

	protected void hideSyncLoadingDialog() {
		if (syncLoadingDialog != null && syncLoadingDialog.isShowing()) {
			syncLoadingDialog.dismiss();
		}

		// Cleared even when it was not showing, so the next show builds a fresh dialog.
		syncLoadingDialog = null;
	}

	public void showKeyboard(View view) {

		// Show soft keyboard for the given view.
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		// Remembered so that onPause can hide the keyboard for this view.
		keyBoardView = view;
	}

	public void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		keyBoardView = null;
	}

	/** Hides the keyboard when touching outside the focused EditText. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// On PrepareListActivity while renaming, and on FidAddActivity, touches pass through with
		// no keyboard or input-type handling.
		if ((this instanceof PrepareListActivity && ((PrepareListActivity) this).isRenaming()) || this instanceof FidAddActivity) {
			return super.dispatchTouchEvent(event);
		} else {
			View v = getCurrentFocus();

			if (v instanceof EditText) {
				// On other screens capitalised sentences is added to the input type on every
				// touch; the listed screens keep theirs.
				if (!(this instanceof UserCreatePasswordActivity) &&
						!(this instanceof UserCreateAccountActivity) &&
						!(this instanceof UserLoginActivity) &&
						!(this instanceof UserCreateAccountV2Activity) &&
						!(this instanceof UserDetailsV2Activity)) {
					EditText w = ((EditText) v);
					// Bitwise OR adds the flag without removing other input-type bits, so
					// repeating it on each touch changes nothing further.
					w.setInputType(w.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				}

				View w = getCurrentFocus();
				int scrcoords[] = new int[2];
				w.getLocationOnScreen(scrcoords);
				// Converts the raw screen touch into the view's parent coordinates: with left 20,
				// screen x 120 and raw x 150, x = 150 + 20 - 120 = 50, which is then checked
				// against left and right.
				float x = event.getRawX() + w.getLeft() - scrcoords[0];
				float y = event.getRawY() + w.getTop() - scrcoords[1];

				// Acts only when the finger lifts outside the focused field's bounds; touches
				// inside keep the keyboard open.
				if (event.getAction() == MotionEvent.ACTION_UP &&
						(x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
					hideKeyboard(getWindow().getCurrentFocus());

					// Moving focus to the parent takes it off the EditText, so the field loses its
					// cursor.
					if (v.getParent() != null && v.getParent() instanceof View) {
						((View) v.getParent()).requestFocus();
					}
				}
			}

			// The event is passed on in every case, so handling the keyboard does not consume the
			// touch.
			return super.dispatchTouchEvent(event);
		}
	}

	/**
	 * Generic error method.
	 *
	 * @param message The error message.
	 */
	public void complain(String message) {
		// Delegates to alert, so complaints show as a plain dialog with an OK button.
		alert(message);
	}

	/**
	 * Generic alert method.
	 *
	 * @param message The error message.
	 */
	protected void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		// A null listener means OK just dismisses the dialog.
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	/**
	 * Each concrete screen must supply how its fragment content is shown.
	 */
	protected abstract void displayFragmentContent();

	public ActionBarHelper getActionBarHelper() {
		return actionBarHelper;
	}
}
