/*
 * Reads barcodes from the back camera's live preview with ZBar. It returns the first code read on
 * two consecutive frames to the caller as an activity result. onCreate builds the scanner and
 * overlay and starts a one-minute timeout, onResume opens the camera and hands it to
 * CameraPreview, and onPause releases it again. Each preview frame arrives in onPreviewFrame,
 * where a confirmed code fills the result Intent with its data, symbol type and a PNG snapshot.
 * The timeout or a missing camera finishes with RESULT_CANCELED and an ERROR_INFO message, and an
 * auto-focus callback re-triggers focusing every second while previewing.
 */
package com.zalrofen.moninter.ui.connection.fid.scan;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.utils.ActionBarHelper;
import com.zalrofen.moninter.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ZBarScannerActivity extends BaseActivity implements Camera.PreviewCallback, ZBarConstants {

	protected static final String TAG = ZBarScannerActivity.class.getSimpleName();
	/**
	 * Timeout before the scan gives up: 60 * 1000 = 60000 ms.
	 */
	protected static final int FINISH_TIMER_DURATION = 60 * 1000;

	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler mAutoFocusHandler;
	/**
	 * True while the camera is delivering preview frames; doAutoFocus checks it, so the focus loop
	 * stops once preview is stopped.
	 */
	private boolean mPreviewing = true;
	private ImageScanner mScanner;
	/**
	 * Last non-empty code read from a frame; a code is accepted only when the next read returns
	 * the same string. It is set to empty in onCreate, so equals is never called on null.
	 */
	private String previousData;
	/**
	 * Index of the opened back camera, passed to CameraPreview together with the camera.
	 */
	private int cameraId;

	private ImageView leftBracket;
	private ImageView rightBracket;
	private ImageView check;
	/**
	 * Current bracket appearance, written only by setBracketsBackground.
	 */
	private ScanState scanState;
	private Timer timer;
	private Timer finishTimer;
	private static final int POST_DONE_DELAY_UNIT = 1000;
	/**
	 * Delay before launchTimer posts its result: POST_DONE_DELAY * POST_DONE_DELAY_UNIT = 1 * 1000
	 * = 1000 ms.
	 */
	private static final int POST_DONE_DELAY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a camera the activity finishes at once with RESULT_CANCELED and no layout is
		// set, so the view fields stay null.
		if (!isCameraAvailable()) {
			cancelRequest();
		} else {
			setContentView(R.layout.camera_container);
			actionBarHelper.setActionBarLayout(getActionBarBackground());
			actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
			actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
			actionBarHelper.setSingleMessage(getString(R.string.fid_home_activity_name), getResources().getDimension(R.dimen.action_bar_big_text_size),
					Typeface.BOLD);

			mAutoFocusHandler = new Handler();
			setupScanner();

			leftBracket = (ImageView) findViewById(R.id.camera_bracket_left);
			rightBracket = (ImageView) findViewById(R.id.camera_bracket_right);
			check = (ImageView) findViewById(R.id.camera_bracket_check);

			findViewById(R.id.camera_bottom_message).bringToFront();

			mPreview = (CameraPreview) findViewById(R.id.camera_preview);
			// Hands this activity and autoFocusCB to the preview; the camera itself is attached
			// later, in onResume.
			mPreview.init(this, this, autoFocusCB);

			previousData = "";

			leftBracket.bringToFront();
			rightBracket.bringToFront();
			check.bringToFront();

			setBracketsBackground(ScanState.SEARCHING);

			sendScreen("Ecran - Fidélité - Scanner de codes barre");

			// Starts the one-minute timeout; it is cancelled when a code is accepted and in
			// onDestroy.
			launchFinishTimer();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items with id 0 are reported as not handled; the home button finishes the activity, and
		// the base class still sees the item.
		if (item.getItemId() == 0) {
			return false;
		} else {

			switch (item.getItemId()) {
				case android.R.id.home:
					finish();
					break;
			}

			return super.onOptionsItemSelected(item);
		}
	}

	public enum ScanState {
		SEARCHING, SCANNING, DONE
	}

	/**
	 * Sets the ZBar scan density to 3 on both axes. When the caller passes SCAN_MODES, all
	 * symbologies are first disabled through Symbol.NONE, and then only the listed ones are
	 * enabled. Without that extra, ZBar's defaults stay in place.
	 */
	public void setupScanner() {
		mScanner = new ImageScanner();
		mScanner.setConfig(0, Config.X_DENSITY, 3);
		mScanner.setConfig(0, Config.Y_DENSITY, 3);

		int[] symbols = getIntent().getIntArrayExtra(SCAN_MODES);
		if (symbols != null) {
			mScanner.setConfig(Symbol.NONE, Config.ENABLE, 0);
			for (int symbol : symbols) {
				mScanner.setConfig(symbol, Config.ENABLE, 1);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Open and configure the camera
		mCamera = openBackFacingCamera();

		// Error in getting the back facing camera.
		// Canceling the scanner
		if (mCamera == null) {
			// A camera that fails to open also ends the scan with the no-camera message.
			cancelRequest();
		} else {
			// Tell the camera to send us preview images
			mPreview.setCamera(mCamera, cameraId);
			// The surface hidden in onPause is shown again, and mPreviewing lets doAutoFocus run
			// again.
			mPreview.showSurfaceView();
			mPreviewing = true;
		}
	}

	/**
	 * Returns the first back-facing camera that opens and records its index in cameraId. A
	 * RuntimeException from Camera.open is logged and the loop moves on to the next back camera;
	 * null means none opened.
	 */
	private Camera openBackFacingCamera() {
		Camera cam = null;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

		int cameraCount = Camera.getNumberOfCameras();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				try {
					cam = Camera.open(camIdx);
					cameraId = camIdx;
					break;
				} catch (RuntimeException e) {
					Log.e(TAG, "Camera failed to open: " + e.getLocalizedMessage());
				}
			}
		}

		return cam;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The preview is detached before release so it does not keep the released camera. Setting
		// mCamera to null turns doAutoFocus into a no-op and lets onResume open a fresh camera.
		if (mCamera != null) {
			mPreview.setCamera(null, -1);
			mCamera.cancelAutoFocus();
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mPreview.hideSurfaceView();
			mPreviewing = false;
			mCamera = null;
		}
	}

	public boolean isCameraAvailable() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * Finishes with RESULT_CANCELED and the no-camera message under ERROR_INFO.
	 */
	public void cancelRequest() {
		Intent dataIntent = new Intent();
		dataIntent.putExtra(ERROR_INFO, getString(R.string.connection_fid_scan_no_camera));
		setResult(RESULT_CANCELED, dataIntent);
		finish();
	}

	// Called for each preview frame; the same code must be read on two frames in a row to be accepted
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        int width = size.width;
        int height = size.height;
        // Y800 is 8-bit greyscale; the NV21 preview buffer begins with its width*height luminance
        // plane, which is what ZBar reads here.
        Image barcode = new Image(size.width, size.height, "Y800");
        barcode.setData(data);

        // scanImage returns the number of symbols found, 0 when none.
        int result = mScanner.scanImage(barcode);

        if (result != 0) {
            setBracketsBackground(ScanState.SCANNING);
            SymbolSet syms = mScanner.getResults();
            // Only the first symbol with non-empty data is considered per frame, because of the
            // break below.
            for (Symbol sym : syms) {
                String symData = sym.getData();
                if (!TextUtils.isEmpty(symData)) {
                    // Two-frame confirmation: frame 1 reads "123" and only stores it. If frame 2
                    // reads "123", the code is accepted; if it reads "456", that replaces the
                    // stored code and a third frame with "456" is needed.
                    if (!previousData.equals(symData)) {
                        previousData = symData;
                    } else {

                        // The timeout is stopped first so it cannot finish with RESULT_CANCELED
                        // after this success.
                        cancelFinishTimer();

                        setBracketsBackground(ScanState.DONE);

                        // Preview stops so no further frames arrive while the result is built, and
                        // mPreviewing false ends the focus loop.
                        mCamera.cancelAutoFocus();
                        mCamera.setPreviewCallback(null);
                        mCamera.stopPreview();
                        mPreviewing = false;

                        // Snapshot of the scanned frame, returned with the result
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // BitmapFactory cannot decode the raw NV21 buffer, so the frame is encoded
                        // to JPEG at quality 50 and decoded back into a Bitmap.
                        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
                        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 50, out);
                        byte[] imageBytes = out.toByteArray();
                        Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                        // ratio is width over height: a 640x480 preview gives 1.333, so the resize
                        // call gets 320 and (int) 426.67 = 426.
                        float ratio = (float) width / height;
                        image = ImageUtils.getResizedBitmap(image, 320, (int) (320 * ratio));
                        ByteArrayOutputStream pngOut = new ByteArrayOutputStream();
                        // PNG is lossless, so Bitmap.compress ignores the quality value 50.
                        image.compress(Bitmap.CompressFormat.PNG, 50, pngOut);

                        // A second delivery of the same code, type and snapshot is scheduled one
                        // second later through launchTimer, besides the result set just below.
                        launchTimer(symData, sym, pngOut.toByteArray());

                        Intent dataIntent = new Intent();
                        dataIntent.putExtra(Bitmap.class.getName(), pngOut.toByteArray());
                        dataIntent.putExtra(SCAN_RESULT, symData);
                        dataIntent.putExtra(SCAN_RESULT_TYPE, sym.getType());
                        setResult(RESULT_OK, dataIntent);
                        finish();
                    }
                    break;
                }
            }
        } else {
            // Comparing against scanState avoids reloading the bracket images on every empty
            // frame.
            if (scanState != ScanState.SEARCHING) {
                setBracketsBackground(ScanState.SEARCHING);
            }
        }

    }

	/**
	 * DONE shows green brackets and the check mark, SCANNING red brackets and SEARCHING black
	 * ones, both with the check hidden; scanState is recorded after the images change.
	 */
	private void setBracketsBackground(ScanState state) {
		switch (state) {
			case DONE:
				leftBracket.setImageResource(R.drawable.scan_bracket_green_left);
				rightBracket.setImageResource(R.drawable.scan_bracket_green_right);
				check.setVisibility(View.VISIBLE);
				break;

			case SCANNING:
				leftBracket.setImageResource(R.drawable.scan_bracket_red_left);
				rightBracket.setImageResource(R.drawable.scan_bracket_red_right);
				check.setVisibility(View.GONE);
				break;

			case SEARCHING:
				leftBracket.setImageResource(R.drawable.scan_bracket_black_left);
				rightBracket.setImageResource(R.drawable.scan_bracket_black_right);
				check.setVisibility(View.GONE);
				break;

		}

		scanState = state;
	}

	/**
	 * Runs on the timer thread after 1000 ms and posts through handler, so the result is set and
	 * the activity finished on the handler's thread. Any earlier timer is cancelled first, so only
	 * one delayed delivery is pending.
	 */
	protected void launchTimer(final String symData,
			final Symbol sym, final byte[] bitmap) {
		cancelTimer();

		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Looper.prepare();

				handler.post(new Runnable() {
					@Override
					public void run() {

						setBracketsBackground(ScanState.DONE);
						Intent dataIntent = new Intent();
						dataIntent.putExtra(Bitmap.class.getName(), bitmap);
						dataIntent.putExtra(SCAN_RESULT, symData);
						dataIntent.putExtra(SCAN_RESULT_TYPE, sym.getType());
						setResult(RESULT_OK, dataIntent);
						finish();
					}
				});

				Looper.myLooper().quit();
				Looper.loop();
			}
		}, POST_DONE_DELAY * POST_DONE_DELAY_UNIT);
	}

	/**
	 * Does nothing when no timer is pending; clearing the field lets launchTimer and onDestroy
	 * call it again.
	 */
	protected void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * Same pattern as launchTimer, but after FINISH_TIMER_DURATION it finishes with
	 * RESULT_CANCELED and the time-out message.
	 */
	protected void launchFinishTimer() {
		cancelFinishTimer();

		finishTimer = new Timer();
		finishTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				Looper.prepare();

				handler.post(new Runnable() {
					@Override
					public void run() {
						Intent dataIntent = new Intent();
						dataIntent.putExtra(ERROR_INFO,
								getString(R.string.connection_fid_scan_time_out));
						setResult(RESULT_CANCELED, dataIntent);
						finish();
					}
				});

				Looper.myLooper().quit();
				Looper.loop();
			}
		}, FINISH_TIMER_DURATION);
	}

	protected void cancelFinishTimer() {
		if (finishTimer != null) {
			finishTimer.cancel();
			finishTimer.purge();
			finishTimer = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Both timers are cancelled so no pending task posts a result after the activity is gone.
		cancelTimer();
		cancelFinishTimer();
		super.onDestroy();
	}

	/**
	 * Requests one focus cycle, only while a camera is open and previewing.
	 */
	private Runnable doAutoFocus = new Runnable() {
		@Override
		public void run() {
			if (mCamera != null && mPreviewing) {
				mCamera.autoFocus(autoFocusCB);
			}
		}
	};

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Reposts doAutoFocus one second after each focus attempt, whether or not it
			// succeeded. The chain ends when doAutoFocus finds no camera or a stopped preview.
			mAutoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	static {
		// Loaded once when the class is initialized, before any instance creates an ImageScanner.
		System.loadLibrary("iconv");
	}

	@Override
	protected void displayFragmentContent() {
	}
}
