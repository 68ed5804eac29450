/*
 * Shows a live camera image by adding a SurfaceView in init and following its surface lifecycle.
 * The preview starts only once a camera has been given through setCamera and the surface exists,
 * so whichever of the two comes second starts it; surfaceDestroyed stops it. init must run before
 * setCamera and the show/hide methods, because surfaceView and both callbacks are null until then.
 * Each start also sets the display rotation and asks for one autofocus.
 */
package com.zalrofen.moninter.ui.connection.fid.scan;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Camera preview of the scanner. It holds a SurfaceView; the preview runs while a camera is set
 * and the surface exists, and its frames go to the preview callback given to init.
 */
public class CameraPreview extends FrameLayout implements SurfaceHolder.Callback {

	private static final String TAG = CameraPreview.class.getSimpleName();

	private SurfaceView surfaceView;
	private Camera camera;
	/**
	 * Stays -1 until setCamera; getDisplayOrientation passes it to Camera.getCameraInfo.
	 */
	private int cameraId = -1;
	/**
	 * Set and cleared only by the surface callbacks; while it is false startPreview returns at
	 * once, so a camera set before the surface exists waits for surfaceCreated.
	 */
	private boolean surfaceReady;
	private Camera.PreviewCallback previewCallback;
	private Camera.AutoFocusCallback autoFocusCallback;

	public CameraPreview(Context context) {
		super(context);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(Context context, Camera.PreviewCallback previewCallback, Camera.AutoFocusCallback autoFocusCallback) {
		this.previewCallback = previewCallback;
		this.autoFocusCallback = autoFocusCallback;

		surfaceView = new SurfaceView(context);
		surfaceView.getHolder().addCallback(this);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Attaches the camera to the preview; null detaches it.
	 */
	public void setCamera(Camera camera, int cameraId) {
		this.camera = camera;
		this.cameraId = cameraId;
		if (camera != null) {
			// Frames reach the callback as soon as the preview runs.
			camera.setPreviewCallback(previewCallback);
		}
		// Does nothing when the camera is null or the surface does not exist yet.
		startPreview();
	}

	public void showSurfaceView() {
		surfaceView.setVisibility(View.VISIBLE);
	}

	public void hideSurfaceView() {
		surfaceView.setVisibility(View.GONE);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null && surfaceReady) {
			// The running preview is stopped before startPreview sets the display and orientation
			// again for the changed surface.
			camera.stopPreview();
			startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		if (camera != null) {
			camera.stopPreview();
		}
	}

	private void startPreview() {
		if (camera == null || !surfaceReady) {
			return;
		}
		try {
			camera.setPreviewDisplay(surfaceView.getHolder());
			camera.setDisplayOrientation(getDisplayOrientation());
			camera.startPreview();
			// Autofocus is asked for once per start; its result goes only to the callback given to
			// init.
			camera.autoFocus(autoFocusCallback);
		} catch (IOException e) {
			Log.e(TAG, "Error setting camera preview: " + e.getMessage());
		} catch (RuntimeException e) {
			Log.e(TAG, "Error starting camera preview: " + e.getMessage());
		}
	}

	/**
	 * Rotation that shows the back camera's image upright in the current screen orientation.
	 */
	private int getDisplayOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		// ROTATION_0 keeps the default of 0.
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}
		// Example: a camera with orientation 90 on a screen at rotation 0 gives 90, and at
		// ROTATION_90 gives 0. The added 360 keeps the result non-negative when degrees is larger,
		// e.g. orientation 0 at ROTATION_270 gives 90.
		return (info.orientation - degrees + 360) % 360;
	}
}
