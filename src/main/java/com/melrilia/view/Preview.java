/*
 * The camera preview of the capture screen: a surface that shows the camera given to setCamera
 * (from the moment the surface exists, if it does not yet) and that MediaSource records from.
 * autoFocus focuses the camera; while tap-to-focus is on, a tap on the surface focuses it too.
 * setCamera(null) stops the preview and detaches the camera.
 */
package com.melrilia.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

public class Preview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "Preview";

	private Camera mCamera;
	private boolean hasSurface;

	public Preview(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void setCamera(Camera camera) {
		if (mCamera != null && hasSurface)
			mCamera.stopPreview();
		mCamera = camera;
		if (mCamera != null && hasSurface)
			startPreview();
	}

	public void autoFocus(Camera.AutoFocusCallback callback) {
		mCamera.autoFocus(callback);
	}

	public void enableAutoFocusOnSurfaceClick() {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCamera != null)
					mCamera.autoFocus(null);
			}
		});
	}

	public void disableAutoFocusOnSurfaceClick() {
		setOnClickListener(null);
		setClickable(false);
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(getHolder());
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "Could not show the preview: " + e.getMessage());
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (mCamera != null)
			startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		if (mCamera != null)
			mCamera.stopPreview();
	}
}
