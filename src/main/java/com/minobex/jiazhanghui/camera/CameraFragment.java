/*
 * Shows a live camera preview and turns either a shot or an album pick into the shared
 * BaseApplication.mCameraBM, scaled to the screen width and the screen height minus the bottom
 * bar. Both paths end in setPushParameters, which hides the controls and adds CropperFragment into
 * the container id passed to add(). Shots use orientation 90 and picks use the album orientation.
 * The camera is opened in initView, through @AfterViews once the views are bound and through
 * onStart after onStop has released it. When the setting allows, a shot is saved to storage off
 * the main thread by SaveTakePhotoTask.
 */
package com.minobex.jiazhanghui.camera;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;
import com.minobex.jiazhanghui.utils.SharedPreferencesUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.camera)
public class CameraFragment extends BaseFragment {
	public static String TAG = "camera";
	@ViewById(R.id.camera_root)
	View mRootLayout;
	@ViewById(R.id.camera_preview)
	FrameLayout mPreviewLayout;
	@ViewById(R.id.camera_button_layout)
	ViewGroup mButtonLayout;
	private boolean mIsPortrait;
	private Camera mCamera = null;
	private CameraPreview mPreview;
	int bottomHeight = (int)BaseApplication.mContext.getResources().getDimension(R.dimen.camera_bottom_height);
	Handler mHandler;
	private Camera.Parameters myParameters;

	/**
	 * Instantiates the generated CameraFragment_ subclass, which binds the annotated views and
	 * clicks, with the container id and portrait flag that initArgs reads back.
	 */
	public static void add(int containerViewId, boolean isPortrait) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);
		args.putBoolean("is_portrait", isPortrait);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext, CameraFragment_.class.getName(), args);
		((BaseActivity)BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.mHandler = new Handler();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A root kept from an earlier view is detached by clearing its parent before the layout is
		// built again.
		if(this.mRootLayout != null) {
			((ViewGroup)this.mRootLayout.getParent()).removeAllViews();
		}

		// Returning null lets the AndroidAnnotations subclass inflate R.layout.camera itself.
		return null;
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStop released the camera: it is opened again with a new preview.
		if(this.mPreview == null) {
			this.initView();
		}
	}

	@AfterViews
	public void initView() {
		// Opening comes first so the preview is built around the camera instance just opened.
		this.initCamera();
		this.initAutoFocusCallback();
		this.mPreview = new CameraPreview(this.getActivity(), this.mCamera);
		this.mPreviewLayout.addView(this.mPreview);
	}

	@Click({R.id.camera_button_cancel})
	public void cancelClick() {
		this.getActivity().finish();
	}

	@Click({R.id.camera_button_take})
	public void takePhoto() {
		// Nothing happens when the camera could not be opened; of the three callbacks only the
		// JPEG one does any work.
		if(this.mCamera != null) {
			this.mCamera.takePicture(this.myShutterCallback, this.myRawCallback, this.myjpegCalback);
		}

	}

	@Click({R.id.camera_button_album})
	public void openLibrary() {
		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
		getImage.addCategory(Intent.CATEGORY_OPENABLE);
		getImage.setType("image/jpeg");
		// Uses the same request code 101 that onActivityResult checks; the result comes back to
		// this fragment.
		this.startActivityForResult(getImage, 101);
	}

	private void setPushParameters(final int orientation) {
		// Controls and preview are hidden at once; the crop screen is added 500 ms later into the
		// same container.
		this.mButtonLayout.setVisibility(View.INVISIBLE);
		this.mPreviewLayout.setVisibility(View.INVISIBLE);
		this.mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CropperFragment.add(CameraFragment.this.mFragmentId, CameraFragment.this.mIsPortrait, orientation);
			}
		}, 500L);
	}

	public void initAutoFocusCallback() {
		this.mAutoFocusCallback = new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				// After a successful focus any one-shot preview callback is cleared; errors are
				// only printed.
				if(success) {
					try {
						CameraFragment.this.mCamera.setOneShotPreviewCallback(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		};
	}

	public void initCamera() {
		if(this.mCamera == null) {
			// Camera.open() with no argument opens the first back-facing camera; a failure is
			// printed and leaves mCamera null, which takePhoto checks.
			try {
				//noinspection deprecation
				this.mCamera = Camera.open();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(this.mCamera != null) {
			try {
				this.myParameters = this.mCamera.getParameters();
				this.myParameters.setPictureFormat(ImageFormat.JPEG);
				this.myParameters.set("orientation", "portrait");
				// The preview is rotated 90 degrees for portrait; the JPEG callback likewise
				// passes 90 to the crop step.
				this.mCamera.setDisplayOrientation(90);
				this.mCamera.setParameters(this.myParameters);
				this.mCamera.autoFocus(this.mAutoFocusCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onStop() {
		// While the screen is in the background or covered, the camera is released for other
		// apps; onStart opens it again.
		if(this.mCamera != null) {
			// Preview callbacks are cleared and the preview is stopped before release; setting
			// mCamera to null lets initCamera open a fresh one.
			this.mCamera.setPreviewCallback(null);
			this.mCamera.stopPreview();
			this.mCamera.release();
			this.mCamera = null;
		}
		this.mPreview = null;
		this.mPreviewLayout.removeAllViews();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Uses the same release as onStop, in case the view is destroyed while the camera is still
		// held.
		if(this.mCamera != null) {
			this.mCamera.setPreviewCallback(null);
			this.mCamera.stopPreview();
			this.mCamera.release();
			this.mCamera = null;
			this.mPreview = null;
		}

		this.mPreviewLayout.removeAllViews();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void clear() {
	}

	@Override
	public void initArgs(Bundle bundle) {
		// Without a bundle the portrait flag stays false and mFragmentId keeps its prior value.
		if(bundle != null) {
			this.mIsPortrait = bundle.getBoolean("is_portrait");
			this.mFragmentId = bundle.getInt("fragment_id");
		}

	}

	Camera.PictureCallback myRawCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};
	Camera.PictureCallback myjpegCalback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The previous shared bitmap is recycled before the new shot replaces it.
			CommonUtil.recycleBm(BaseApplication.mCameraBM);
			BaseApplication.mCameraBM = CommonUtil.resizeImage(data, BaseApplication.mScreenWidth, BaseApplication.mScreenHeight - CameraFragment.this.bottomHeight);
			// The saved copy is the resized bitmap, not the raw JPEG bytes.
			if(SharedPreferencesUtil.getSavePhoto()) {
				new SaveTakePhotoTask().execute(BaseApplication.mCameraBM);
			}

			LogUtil.d("onPictureTaken... width:%d...height:%d", BaseApplication.mCameraBM.getWidth(), BaseApplication.mCameraBM.getHeight());
			CameraFragment.this.setPushParameters(90);
		}
	};
	private Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};
	private Camera.AutoFocusCallback mAutoFocusCallback;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d("--CameraFragment requestCode==" + requestCode + "--resultCode==" + resultCode);
		ContentResolver resolver = BaseApplication.mContext.getContentResolver();
		// Album picks are sized the same way as shots but take their orientation from the image; a
		// cancelled pick or any failure leaves the camera screen as it is.
		if(requestCode == 101 && data != null) {
			try {
				Uri originalUri = data.getData();
				int orientation = CommonUtil.getAlbumOrientation(originalUri);
				byte[] sAlbumBytes = CommonUtil.readStream(resolver.openInputStream(Uri.parse(originalUri.toString())));
				CommonUtil.recycleBm(BaseApplication.mCameraBM);
				int reqWidth = BaseApplication.mScreenWidth;
				int reqHeight = BaseApplication.mScreenHeight - this.bottomHeight;
				BaseApplication.mCameraBM = CommonUtil.resizeImage(sAlbumBytes, reqWidth, reqHeight);
				this.setPushParameters(orientation);
			} catch (Exception e) {
			}
		}

	}

	class SaveTakePhotoTask extends AsyncTask<Bitmap, Object, Boolean> {
		@Override
		protected Boolean doInBackground(Bitmap... params) {
			// Runs on a worker thread; a non-empty returned path is then passed to
			// CommonUtil.inserMideaLibrary with the application context.
			String result = CommonUtil.saveImage(CommonUtil.getTakePhotoSavePath(), params[0]);
			if(!TextUtils.isEmpty(result)) {
				CommonUtil.inserMideaLibrary(BaseApplication.mContext, result);
			}

			// Returns TRUE only when saveImage returned null, and FALSE otherwise.
			return result == null?Boolean.valueOf(true):Boolean.valueOf(false);
		}
	}
}
