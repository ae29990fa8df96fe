/*
 * Shows the logged-in user's profile (nickname, real name, mobile, email, avatar), loads it from
 * the server and starts the screens that edit each field. On the first view creation a delayed
 * getUserInfo replaces BaseApplication.mCurrentUser and stores it through UserManager. It then
 * fills the views with setView and posts UpdateAvatarEvent. A new avatar flows from the picker
 * dialog to CameraActivity, back as an UploadAvatarEvent, then through fileUpload and
 * updateUserInfo to a fresh getUserInfo. The fragment listens on EventBus from onCreate to
 * onDestroy, and an UpdateInfoEvent only redraws the views from the shared user object.
 */
package com.minobex.jiazhanghui.profile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.ResponseHandlerInterface;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.BaseOnScrollListener;
import com.minobex.jiazhanghui.base.CONSTANT;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.camera.CameraActivity;
import com.minobex.jiazhanghui.event.UpdateAvatarEvent;
import com.minobex.jiazhanghui.event.UpdateInfoEvent;
import com.minobex.jiazhanghui.event.UploadAvatarEvent;
import com.minobex.jiazhanghui.login.NeedLoginFragment;
import com.minobex.jiazhanghui.manager.UserManager;
import com.minobex.jiazhanghui.mode.response.BaseResponse;
import com.minobex.jiazhanghui.mode.response.FileUploadResponse;
import com.minobex.jiazhanghui.mode.response.UserResponse;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.user_info)
public class UserInfoFragment extends NeedLoginFragment {

	/**
	 * Used as the fragment tag when add places this fragment in the activity.
	 */
	static final String TAG = "user_info";

	@ViewById(R.id.user_info_avatar)
	ImageView mAvatarImg;

	@ViewById(R.id.user_info_nick_value)
	TextView mNickValue;

	@ViewById(R.id.user_info_name_value)
	TextView mNameValue;

	@ViewById(R.id.user_info_mobile_value)
	TextView mMobileValue;

	@ViewById(R.id.user_info_email_value)
	TextView mEmailValue;

	@ViewById(R.id.user_info_root)
	RelativeLayout mRootLayout;

	@ViewById(R.id.infor_list_progress)
	RelativeLayout mProgressLayout;

	// 底部条目选择对话框
	Dialog mSelectAvatarDialog;

	/**
	 * Set in onCreateView and used by showSelectAvatarDialog, so the dialog can only be built
	 * after the view has been created.
	 */
	LayoutInflater mInflater;

	/**
	 * Created in onCreate on the main thread, so the delayed first fetch posted in initView runs
	 * on the UI thread.
	 */
	Handler mHandler;

	CONSTANT.LoadType mLoadType;

	BaseOnScrollListener mBaseOnScrollListener;

	/**
	 * Stays true until onCreateView finds a root layout kept from an earlier view, which stops
	 * initView from fetching again.
	 */
	boolean mIsFirstLoad = true;

	/**
	 * Puts the id into the arguments under "fragment_id", where initArgs reads it back. The cast
	 * needs the current activity to be a BaseActivity.
	 */
	public static void add(int fragmentId) {
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_id", fragmentId);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext,
				UserInfoFragment_.class.getName(), bundle);
		((BaseActivity) BaseApplication.mCurrentActivity).add(fragmentId, fragment, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		// Registered here and unregistered in onDestroy, so events still reach this fragment while
		// its view is torn down and rebuilt.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Opens the analytics page span that onPause closes with the same page name.
		MobclickAgent.onPageStart("个人资料");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("个人资料");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// After super.onCreateView, a non-null mRootLayout means the layout survived from an
		// earlier view, so this pass is not a first load.
		mIsFirstLoad = (mRootLayout == null);
		// A kept layout is still attached to its old parent and must be detached before it can be
		// returned again. removeAllViews clears every child of that parent, not only this layout.
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			// Only on first load, 300 ms after the views are bound, the profile request runs.
			// Later view rebuilds reuse the filled layout.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getUserInfo();
				}
			}, 300);
		}
	}

	/**
	 * 接收消息bus事件
	 */
	public void onEventMainThread(Object obj) {
		// UploadAvatarEvent carries a local file path to upload. UpdateInfoEvent only redraws from
		// BaseApplication.mCurrentUser and sends no request.
		if (obj instanceof UploadAvatarEvent) {
			UploadAvatarEvent event = (UploadAvatarEvent) obj;
                /*上传头像*/
                fileUpload(event.filePath);
		} else if (obj instanceof UpdateInfoEvent) {
			setView();
		}
	}

	/**
	 * Uploads the picked picture. A successful reply chains into updateUserInfo and then
	 * getUserInfo, so the avatar shows only after the profile is fetched again.
	 */
	public void fileUpload(String filePath) {
        /*文件上传*/
		ResponseHandlerInterface mResponseHandler = new BaseFragment.BaseJsonHandler<FileUploadResponse>() {
			@Override
			protected FileUploadResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, FileUploadResponse.class);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					FileUploadResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// The picture id returned by the upload is saved as the user's avatar field with
				// the int update type. Any other reply shows the server's message, a null one
				// nothing.
				if (CommonUtil.responseSuccess(response)) {
					updateUserInfo("qnTxImgId",
							response.data.qnPicId, CONSTANT.UPDATE_TYPE_INT);
				} else if (response != null) {
					BaseApplication.showToast(response.getErrMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable err) {
				// Only the base handler's failure handling runs. No avatar field is changed.
				super.onFailure(statusCode, headers, responseBytes, err);
			}

		};
		HttpManager.getInstance().fileUpload(filePath, mResponseHandler);
	}

	/**
	 * Sends one field for the current mUserNo. infoType is the server key, and type tells the
	 * server how to read the value. err == 0 triggers a full refetch instead of patching the local
	 * user. Another err shows its message, and a null reply does nothing.
	 */
	public void updateUserInfo(String infoType, String infoValue, int type) {
		ResponseHandlerInterface mResponseHandler = new BaseFragment.BaseJsonHandler<BaseResponse>() {
			@Override
			protected BaseResponse parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				return mGson.fromJson(rawJsonData, BaseResponse.class);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					BaseResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if ((response != null) && (response.getErr() == 0)) {
					getUserInfo();
				} else if (response != null) {
					BaseApplication.showToast(response.getErrMsg());
				}
			}

		};
		HttpManager.getInstance().updateUserInfo(BaseApplication.mUserNo, infoType, infoValue, type,
				mResponseHandler);
	}

	@Click({R.id.user_info_back, R.id.user_info_avatar_layout,
			R.id.user_info_nick_layout, R.id.user_info_name_layout,
			R.id.user_info_mobile_layout, R.id.user_info_password_layout,
			R.id.user_info_email_layout, R.id.user_info_quit_login})
	public void actionClick(View view) {
		// The nickname, name and email rows open UpdateUserFragment with a field key, the current
		// text and a title. The mobile row opens a dialog, and the avatar row opens the picker.
		switch (view.getId()) {
		case R.id.user_info_back:
			backAction(mFragmentId);
			break;
		case R.id.user_info_avatar_layout: {
			showSelectAvatarDialog();
		}
			break;
		case R.id.user_info_nick_layout: {
			// 用户昵称
			String title = BaseApplication.getResString(R.string.user_info_nick);
			// An empty view text becomes "" so the editor always gets a non-null starting value.
			String content = TextUtils.isEmpty(mNickValue.getText()) ? "" : mNickValue
					.getText().toString();
			UpdateUserFragment.add("nick", content, title, mFragmentId);
		}
			break;
		case R.id.user_info_name_layout: {
			// 真实用户名
			String title = BaseApplication.getResString(R.string.user_info_name);
			String content = TextUtils.isEmpty(mNameValue.getText()) ? "" : mNameValue
					.getText().toString();
			UpdateUserFragment.add("userName", content, title, mFragmentId);
		}
			break;
		case R.id.user_info_mobile_layout: {
			// 判断是否绑定手机号
			if (TextUtils.isEmpty(BaseApplication.mCurrentUser.mobile)) {
				showNotifyDialog(2,
						BaseApplication.getResString(R.string.user_info_notify_mobile_has),
						BaseApplication.getResString(R.string.common_confirm),
						BaseApplication.getResString(R.string.common_cancel), new UserInfoCallBack() {

							@Override
							public void userOP() {
								BindMobileFragment.add(mFragmentId);
							}
						});
			} else {
				showNotifyDialog(1,
						BaseApplication.getResString(R.string.user_info_notify_mobile_no),
						BaseApplication.getResString(R.string.common_confirm),
						BaseApplication.getResString(R.string.common_cancel), null);
			}

		}
			break;
		case R.id.user_info_email_layout: {
			// 邮箱信息
			String title = BaseApplication.getResString(R.string.user_info_email);
			String content = TextUtils.isEmpty(mEmailValue.getText()) ? "" : mEmailValue
					.getText().toString();
			UpdateUserFragment.add("email", content, title, mFragmentId);
		}
			break;
		default:
			break;
		}
	}

	@SuppressLint("InflateParams")
	public void showSelectAvatarDialog() {
		// A new dialog view is inflated on every call. It is used only when no picker dialog
		// exists or the last one is no longer showing, so repeated taps never stack dialogs.
		LinearLayout mDialogView = (LinearLayout) mInflater.inflate(
				R.layout.camera_select_dialog, null);
		if (mSelectAvatarDialog == null || !mSelectAvatarDialog.isShowing()) {
			mSelectAvatarDialog = buildAlertDialog(mDialogView, CommonUtil.dip2px(40.0F));

			TextView mDialogCamera = (TextView) mDialogView
					.findViewById(R.id.camera_select_dialog_camera);
			TextView mDialogAlbum = (TextView) mDialogView
					.findViewById(R.id.camera_select_dialog_album);
			TextView mDialogCancel = (TextView) mDialogView
					.findViewById(R.id.camera_select_dialog_cancel);
			View.OnClickListener mListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					// Both choices call CameraActivity.show with true first. The second argument
					// is true for the camera and false for the album.
					case R.id.camera_select_dialog_camera: {
						mSelectAvatarDialog.dismiss();
						CameraActivity.show(true, true);
					}
						break;
					case R.id.camera_select_dialog_album: {
						CameraActivity.show(true, false);
						mSelectAvatarDialog.dismiss();
					}
						break;
					case R.id.camera_select_dialog_cancel:
						mSelectAvatarDialog.dismiss();
						break;

					default:
						break;
					}
				}
			};

			mDialogCamera.setOnClickListener(mListener);
			mDialogAlbum.setOnClickListener(mListener);
			mDialogCancel.setOnClickListener(mListener);
			mSelectAvatarDialog.show();
		}
	}

	/**
	 * Reads BaseApplication.mCurrentUser, which must be non-null. An empty nickname, name or email
	 * leaves the view's previous text in place. An empty mobile shows the bind prompt string
	 * instead.
	 */
	public void setView() {
		if (!TextUtils.isEmpty(BaseApplication.mCurrentUser.nick)) {
			mNickValue.setText(BaseApplication.mCurrentUser.nick);
		}
		if (TextUtils.isEmpty(BaseApplication.mCurrentUser.mobile)) {
			mMobileValue.setText(R.string.user_info_account_bind);
		} else {
			mMobileValue.setText(BaseApplication.mCurrentUser.mobile);
		}
		if (!TextUtils.isEmpty(BaseApplication.mCurrentUser.userName)) {
			mNameValue.setText(BaseApplication.mCurrentUser.userName);
		}
		if (!TextUtils.isEmpty(BaseApplication.mCurrentUser.email)) {
			mEmailValue.setText(BaseApplication.mCurrentUser.email);
		}
		// The avatar is loaded by image name through HttpManager, not taken from the uploaded
		// file.
		HttpManager.getInstance().loadCommonImage(mAvatarImg,
				BaseApplication.mCurrentUser.imgIdxName);
	}

	public void getUserInfo() {
		ResponseHandlerInterface mResponseHandler = new BaseFragment.BaseJsonHandler<UserResponse>() {
			@Override
			protected UserResponse parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {

				return mGson.fromJson(rawJsonData, UserResponse.class);
			}

			@Override
			public void onStart() {
				// The progress overlay is shown here, and only the outcomes below hide it.
				showProgressBar(mProgressLayout);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					UserResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if ((response != null) && (response.getErr() == 0)) {
					// The reply's data object replaces the shared user, so every reader of
					// BaseApplication.mCurrentUser sees the new profile.
					BaseApplication.mCurrentUser = response.getData();
					// userNo is set from mUserNo before persisting, so the stored record always
					// carries the logged-in user number.
					BaseApplication.mCurrentUser.userNo = BaseApplication.mUserNo;
					UserManager.getInstance().updateAction(BaseApplication.mCurrentUser);
					setView();
					// Other EventBus subscribers are told the avatar may have changed, after the
					// views here are filled.
					EventBus.getDefault().post(new UpdateAvatarEvent());
					// mIsLoading is cleared only on this success path. An error reply leaves it as
					// it was.
					mIsLoading = false;
					hideProgressBar(mProgressLayout);
				} else if (response != null) {
					hideProgressBar(mProgressLayout);
					BaseApplication.showToast(response.getErrMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String rawJsonData, UserResponse errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				// A transport or parse failure hides the overlay. Any message shown is left to the
				// base handler.
				hideProgressBar(mProgressLayout);
			}

		};
		HttpManager.getInstance().getUserInfo(BaseApplication.mUserNo, mResponseHandler);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void clear() {

	}

	@Override
	public void initArgs(Bundle args) {
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
		}
	}

	/**
	 * Callback passed to showNotifyDialog. The mobile row uses userOP to open BindMobileFragment.
	 */
	public interface UserInfoCallBack {
		public void userOP();
	}
}
