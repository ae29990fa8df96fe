/*
 * Cropping step for the avatar. initView turns BaseApplication.mCameraBM by the orientation
 * argument into mBitmap and shows it. Crop cuts the largest centred square from mBitmap, writes it
 * to avatar.jpg in the cache directory and posts its path. If the write fails, the error is logged
 * and the screen stays open with no event posted. Cancel only finishes the activity.
 */
package com.minobex.jiazhanghui.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.event.UploadAvatarEvent;
import com.minobex.jiazhanghui.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Shows BaseApplication.mCameraBM turned upright and crops its centred square as the new avatar.
 * The square is saved to a file and posted as an UploadAvatarEvent, which the profile screen
 * uploads; then the camera screen closes.
 */
@EFragment(R.layout.cropper)
public class CropperFragment extends BaseFragment {
	public static String TAG = "cropper";
	@ViewById(R.id.cropper_imageview)
	ImageView mImageView;
	/**
	 * Clockwise degrees read from the arguments; 0 when no arguments were given.
	 */
	private int mOrientation;
	private Bitmap mBitmap;

	/**
	 * orientation is the clockwise turn, in degrees, that makes the picture upright.
	 */
	public static void add(int containerViewId, boolean isPortrait, int orientation) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);
		args.putInt("orientation", orientation);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext, CropperFragment_.class.getName(), args);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG, false);
	}

	@AfterViews
	public void initView() {
		Bitmap bm = BaseApplication.mCameraBM;
		Matrix matrix = new Matrix();
		matrix.postRotate(mOrientation);
		// filter true smooths the turned pixels. A turn of 90 or 270 swaps the sides, so 4000x3000
		// becomes 3000x4000.
		mBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		mImageView.setImageBitmap(mBitmap);
	}

	@Click(R.id.cropper_button_cancel)
	public void cancelClick() {
		getActivity().finish();
	}

	@Click(R.id.cropper_button_crop)
	public void cropClick() {
		int size = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
		// For 3000x4000 the size is 3000 and the offsets are 0 and 500, so rows 500 to 3499 are
		// kept.
		Bitmap square = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - size) / 2, (mBitmap.getHeight() - size) / 2, size, size);
		// The name is fixed, so each crop overwrites the last one.
		File file = new File(getActivity().getCacheDir(), "avatar.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 90 of 100.
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			LogUtil.d(e, "save avatar failed");
			// No event is posted and the activity is not finished, so the user stays on this
			// screen.
			return;
		}
		UploadAvatarEvent event = new UploadAvatarEvent();
		event.filePath = file.getPath();
		EventBus.getDefault().post(event);
		getActivity().finish();
	}

	@Override
	public void initArgs(Bundle bundle) {
		if (bundle != null) {
			mFragmentId = bundle.getInt("fragment_id");
			mOrientation = bundle.getInt("orientation");
		}
	}

	@Override
	public void clear() {
	}
}
