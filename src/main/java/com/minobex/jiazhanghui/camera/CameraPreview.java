package com.minobex.jiazhanghui.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.minobex.jiazhanghui.utils.LogUtil;

/**
 * Shows the preview of the given camera. With a null camera (it could not be opened) it stays
 * empty. The owner stops and releases the camera, so nothing is done when the surface goes.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera mCamera;

	@SuppressWarnings("deprecation")
	public CameraPreview(Context context, Camera camera) {
		super(context);
		mCamera = camera;
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * Called at least once after the surface is created; the preview is (re)started on it.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.stopPreview();
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			LogUtil.d(e, "camera preview failed");
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
