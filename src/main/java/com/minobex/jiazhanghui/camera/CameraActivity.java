/*
 * Runs the photo flow: show() starts it, and onCreate either adds CameraFragment into the root
 * layout or opens the system picker for a JPEG image. A picked image is read, its orientation
 * taken, and it is shrunk into the shared BaseApplication.mCameraBM. CropperFragment is then added
 * into the same container after a short delay. The back key pops the top fragment from the stack
 * inherited from BaseActivity, or closes the screen when one or none is left.
 */
package com.minobex.jiazhanghui.camera;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

public class CameraActivity extends BaseActivity{

	private boolean mIsPortrait;
	private boolean mIsCamera;

	private RelativeLayout mRootLayout;

	int bottomHeight = (int) BaseApplication.mContext.getResources().getDimension(R.dimen.camera_bottom_height);
	public RelativeLayout mRelativeLayout;
	
	Handler mHandler;
	
	/**
	 * Starts from whichever activity is current and slides in from the right; no result is sent
	 * back.
	 */
	public static void show(boolean isPortrait,boolean isCamera){
		Intent intent = new Intent(BaseApplication.mCurrentActivity, CameraActivity.class);
		intent.putExtra("is_portrait", isPortrait);
		intent.putExtra("is_camera", isCamera);
		BaseApplication.mCurrentActivity.startActivity(intent);
		BaseApplication.mCurrentActivity.overridePendingTransition(R.anim.push_in_right, R.anim.push_out_right);
	}

	/**
	 * The result goes back to the given fragment under requestCode, and no transition animation is
	 * set.
	 */
	public static void show(Fragment fragment, int requestCode, boolean isPortrait,boolean isCamera){
		Intent intent = new Intent(BaseApplication.mCurrentActivity, CameraActivity.class);
		intent.putExtra("is_portrait", isPortrait);
		intent.putExtra("is_camera", isCamera);
		fragment.startActivityForResult(intent, requestCode);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity);
		mHandler = new Handler();
		mRootLayout = (RelativeLayout) findViewById(R.id.fragment_activity_root);
		// Both ids are set to the root layout, and CameraFragment and CropperFragment are added
		// into this container.
		mRootFragmentId = mRootLayout.getId();
		mRootId = mRootLayout.getId();
		// mIsCamera comes from the is_camera extra read in initArgs; false sends the user straight
		// to the picker.
		if(mIsCamera){
			CameraFragment.add(mRootFragmentId,mIsPortrait);
		}else{
			openLibrary();
		}
	}

	
	public void openLibrary(){
		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
		getImage.addCategory(Intent.CATEGORY_OPENABLE);
		getImage.setType("image/jpeg");
		startActivityForResult(getImage, 101);
	}
	
	@Override
	public void initArgs() {
		mIsPortrait = getIntent().getBooleanExtra("is_portrait", false);
		mIsCamera = getIntent().getBooleanExtra("is_camera", false);
	}
	
	@Override
	public void clear() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// With two or more fragments only the top one is removed; with one or none the
			// activity closes.
			if (mFragmentStack.size() > 1) {
				Fragment fragment = mFragmentStack.get(mFragmentStack.size() - 1);
				this.remove(mRootFragmentId, fragment);
			} else {
				finish();
			}
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d("--CameraActivity requestCode==" + requestCode + "--resultCode==" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// A picked image (code 101 with data) goes on to cropping; anything else, such as a
		// cancelled picker with null data, closes the activity.
		ContentResolver resolver = BaseApplication.mContext.getContentResolver();
		// 从相册获取返回
		if (requestCode == 101 && data != null) {
			try {
				Uri originalUri = data.getData();
				
				int orientation = CommonUtil.getAlbumOrientation(originalUri);
				byte[] sAlbumBytes = CommonUtil.readStream(resolver.openInputStream(Uri.parse(originalUri.toString())));
				CommonUtil.recycleBm(BaseApplication.mCameraBM);
				int reqWidth = BaseApplication.mScreenWidth;
				// The image is sized for the screen minus the bottom bar: a 1080x1920 screen with
				// a 200-pixel bar asks for 1080x1720.
				int reqHeight = BaseApplication.mScreenHeight - bottomHeight;
				BaseApplication.mCameraBM = CommonUtil.resizeImage(sAlbumBytes, reqWidth, reqHeight);
				mHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						CropperFragment.add(mRootFragmentId,mIsPortrait, orientation);
					}
				}, 300);
			} catch (Exception e) {
				// Any failure reading or decoding the picked image closes the activity.
				finish();
			}
		} else if (requestCode == 32973 || requestCode >> 16 != 0) {
		} else {
			// Requests started by a support fragment carry a nonzero value in the upper 16 bits,
			// and super.onActivityResult has already passed them to that fragment, so they skip
			// this finish.
			finish();
		}
	}
	
}
