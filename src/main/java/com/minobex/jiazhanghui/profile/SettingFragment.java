/*
 * Shows the signed-in user's settings screen: a push-notification switch saved to preferences,
 * cache clearing, sign-out, and an app version check. Clicks on the layout's views go to
 * actionClick, which opens a confirm dialog or starts a request through HttpManager. Sign-out and
 * version-check replies come back through BaseJsonHandler callbacks, which may then show a dialog,
 * a toast, or sign the user out through mBaseActivity. When the user accepts an update,
 * DownloadService is started and bound with the link, and the binder starts the download once
 * connected. The fragment keeps its root view across view re-creation, so initView behaves
 * differently on the first load.
 */
package com.minobex.jiazhanghui.profile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.DownloadService;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.login.NeedLoginFragment;
import com.minobex.jiazhanghui.mode.response.BaseResponse;
import com.minobex.jiazhanghui.mode.response.CheckUpdateResponse;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;
import com.minobex.jiazhanghui.utils.SharedPreferencesUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.setting)
public class SettingFragment extends NeedLoginFragment {
	/**
	 * Used as the fragment tag when add places this screen in the activity.
	 */
	static final String TAG = "setting";
	@ViewById(R.id.setting_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.setting_push_switch)
	ImageView mPushSwitch;
	@ViewById(R.id.setting_check_version_value)
	TextView mVersionValue;
	/**
	 * Set in onCreateView: true only when no root view is cached yet, so that one-time setup in
	 * initView runs once.
	 */
	boolean mIsFirstLoad = true;
	Dialog mUpdateDialog;
	Dialog mLogoutDialog;
	Dialog mClearCacheDialog;
	String mContent;
	String mEmail;
	/**
	 * Set only once the download service connects; null before that.
	 */
	DownloadService.DownloadBinder iBinder;
	LayoutInflater mInflater;
	Handler mHandler;

	/**
	 * The container id is saved under "fragment_id", and initArgs later reads it into mFragmentId
	 * for back navigation. BaseApplication.mCurrentActivity must be a BaseActivity or the cast
	 * throws. The generated SettingFragment_ is created because the annotated views and clicks are
	 * wired in that subclass.
	 */
	public static void add(int containerViewId) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext,
				SettingFragment_.class.getName(), args);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId,
				fragment, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so the dialog builders can inflate their layouts later.
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// On first creation mRootLayout is still null, so null is returned and the layout from
		// @EFragment is inflated by the generated subclass. Later calls reuse the cached view
		// instead.
		mIsFirstLoad = mRootLayout == null;
		// A view can have only one parent, so the cached root is detached by clearing its old
		// parent before it is returned again.
		if (mRootLayout != null)
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			mVersionValue.setText(CommonUtil.getVersion());
		}
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"userInfo", Context.MODE_PRIVATE);
		// The switch defaults to on when "switchstate" has never been written.
		boolean state = preferences.getBoolean("switchstate", true);
		// Setting even a null click listener makes the root clickable, so taps on empty space are
		// consumed and do not reach views underneath.
		mRootLayout.setOnClickListener(null);
		mPushSwitch.setSelected(state);
	}

	@Click(value = { R.id.setting_back, R.id.setting_cache, R.id.setting_check_version_layout, R.id.setting_change_password,
			R.id.setting_logout, R.id.setting_push_switch })
	public void actionClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back:
			backAction(mFragmentId);
			break;
		case R.id.setting_push_switch:
			SharedPreferences setting = getActivity().getSharedPreferences(
					"userInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = setting.edit();
			// The stored value is the negation of the current selection, and the next line flips
			// the selection the same way, so both stay equal. For example, selected true stores
			// false and then deselects. commit writes synchronously.
			editor.putBoolean("switchstate", !v.isSelected());
			editor.commit();
			v.setSelected(!v.isSelected());
			break;
		case R.id.setting_cache:
			String clearCacheTitle = BaseApplication
					.getResString(R.string.setting_cache);
			String clearCacheContent = BaseApplication
					.getResString(R.string.setting_clear_cache_tip);
			showClearCacheDialog(clearCacheTitle, clearCacheContent);
			break;
		case R.id.setting_logout:
			String logoutTitle = BaseApplication
					.getResString(R.string.logout_dialog_title);
			String logoutContent = BaseApplication
					.getResString(R.string.logout_dialog_content);
			showLogoutDialog(logoutTitle, logoutContent);
			break;
		case R.id.setting_check_version_layout:
			checkUpdate();
			break;
		default:
			break;
		}

	}

	/**
	 * 新版本更新
	 */
	private void update() {
		// The listener reacts to the status code the update agent reports: 0 opens its update
		// dialog, 1 shows an up-to-date toast, 2 a no-wifi toast, and 3 a timeout toast.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(getActivity(),
							updateInfo);
					break;
				case 1: // has no update
					BaseActivity activity = (BaseActivity) getActivity();
					// The up-to-date toast appears only while an activity is attached and its
					// fragment stack is not empty.
					if (activity != null && activity.mFragmentStack.size() > 0) {
						BaseApplication
								.showToast(R.string.setting_latest_version);
					}
					break;
				case 2: // none wifi
					Toast.makeText(BaseApplication.mContext,
							"没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(BaseApplication.mContext, "超时",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		});
		// Runs only after the listener is set, so the result of this check reaches it.
		UmengUpdateAgent.update(getActivity());
	}

	@SuppressLint("InflateParams")
	public void showClearCacheDialog(String title, String content) {
		// A new view is inflated on every call, even when the existing dialog is already showing
		// and the view goes unused.
		RelativeLayout dialogView = (RelativeLayout) mInflater
				.inflate(R.layout.common_alert_dialog, null);
		// A dialog already on screen is left as is, so repeated taps do not stack dialogs.
		// Otherwise a new dialog is built each time.
		if (mClearCacheDialog == null || !mClearCacheDialog.isShowing()) {
			mClearCacheDialog = buildAlertDialog(dialogView,
					CommonUtil.dip2px(80));
			TextView titleTxt = (TextView) dialogView
					.findViewById(R.id.common_alert_dialog_title);
			TextView contentTxt = (TextView) dialogView
					.findViewById(R.id.common_alert_dialog_content);
			TextView cancelTxt = (TextView) dialogView
					.findViewById(R.id.common_alert_dialog_cancel);
			TextView confirmTxt = (TextView) dialogView
					.findViewById(R.id.common_alert_dialog_confirm);
			confirmTxt.setText(R.string.common_confirm);
			titleTxt.setText(title);
			contentTxt.setText(content);
			confirmTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mClearCacheDialog.dismiss();
					// The dialog is dismissed first, and then HttpManager clears its image cache.
					HttpManager.getInstance().clearImageCache();
				}
			});
			cancelTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mClearCacheDialog.dismiss();
				}
			});
			mClearCacheDialog.show();
		}
	}

	@SuppressLint("InflateParams")
	public void showLogoutDialog(String title, String content) {
		RelativeLayout dialogView = (RelativeLayout) mInflater
				.inflate(R.layout.common_alert_dialog, null);
		if (mLogoutDialog == null || !mLogoutDialog.isShowing()) {
			mLogoutDialog = buildAlertDialog(dialogView, CommonUtil.dip2px(80));
			TextView titleTxt = (TextView) dialogView
					.findViewById(R.id.common_alert_dialog_title);
			TextView contentTxt = (TextView) dialogView
					.findViewById(R.id.common_alert_dialog_content);
			TextView cancelTxt = (TextView) dialogView
					.findViewById(R.id.common_alert_dialog_cancel);
			TextView confirmTxt = (TextView) dialogView
					.findViewById(R.id.common_alert_dialog_confirm);
			confirmTxt.setText(R.string.common_confirm);
			titleTxt.setText(title);
			contentTxt.setText(content);
			confirmTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLogoutDialog.dismiss();
					logout();
				}
			});
			cancelTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLogoutDialog.dismiss();
				}
			});
			mLogoutDialog.show();
		}
	}

	@Override
	public void logout() {
		BaseJsonHandler<BaseResponse> handler = new BaseJsonHandler<BaseResponse>() {
			@Override
			public void onStart() {
				// The progress dialog is shown before the superclass's start handling runs.
				showProgressDialog("", "注销...", 0);
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseResponse response) {
				// An invalid user is signed out here, so the superclass opens the login screen
				// instead of sending this request again.
				if (CommonUtil.checkUser(response)) {
					mBaseActivity.logout();
				}
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// Local sign-out through BaseActivity.logout happens after the server reports
				// success. Otherwise the server message is shown and the session stays.
				if (CommonUtil.responseSuccess(response)) {
					mBaseActivity.logout();
				} else {
					BaseApplication.showToast(response.getErrMsg());
				}
			}

			@Override
			protected BaseResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, BaseResponse.class);
			}
		};
		// Sends the sign-out request for the current BaseApplication.mUserNo, and the reply comes
		// back to the handler above.
		HttpManager.getInstance().logout(BaseApplication.mUserNo, handler);
	}

	@Override
	public void clear() {
	}

	@Override
	public void initArgs(Bundle args) {
		// With null args, mFragmentId keeps its current value.
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
		}
	}

	/**
	 * 弹出是否升级dialog
	 * 
	 */
	public void showUpdateMessage(final boolean forceUpdate, String title,
			final String version, String size, String content,
			final String link) {
		View view = LayoutInflater.from(mBaseActivity).inflate(
				R.layout.check_update_dialog, null);
		// As with the other dialogs, a second update dialog is not opened while one is showing.
		if (null == mUpdateDialog || !mUpdateDialog.isShowing()) {
			mUpdateDialog = new Dialog(BaseApplication.mCurrentActivity,
					R.style.fullscreendialog);
			// A forced update cannot be closed by tapping outside it.
			mUpdateDialog.setCanceledOnTouchOutside(!forceUpdate);
			mUpdateDialog.setContentView(view);
			mUpdateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Only the first press of the back key counts, since repeats have a non-zero
					// count. It closes the dialog only for an optional update.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						if (!forceUpdate) {
							dialog.dismiss();
						}
					}
					// Returning true consumes every key event, so back never reaches the activity
					// while this dialog is open, even for a forced update.
					return true;
				}
			});
			Window win = mUpdateDialog.getWindow();
			// The dialog is the screen width minus 100dp wide and as tall as its content.
			win.setLayout(
					BaseApplication.mScreenWidth - CommonUtil.dip2px(100),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Colour 0 is fully transparent, so only the dialog's own layout shows.
			win.setBackgroundDrawable(new ColorDrawable(0));
			final Button cancel = (Button) view.findViewById(R.id.check_update_no);
			TextView update = (TextView) view.findViewById(R.id.check_update_yes);
			TextView titleTxt = (TextView) view
					.findViewById(R.id.check_update_title);
			TextView contentTxt = (TextView) view
					.findViewById(R.id.check_update_content);
			TextView versionTxt = (TextView) view
					.findViewById(R.id.check_update_version);
			TextView sizeTxt = (TextView) view
					.findViewById(R.id.check_update_size);
			final CheckBox ignoreCheck = (CheckBox) view
					.findViewById(R.id.check_update_id_check);
			titleTxt.setText(title);
			contentTxt.setText(content);
			String versionStr = BaseApplication
					.getResString(R.string.check_update_version);
			versionTxt.setText(String.format(versionStr, version));
			String sizeStr = BaseApplication
					.getResString(R.string.check_update_size);
			sizeTxt.setText(String.format(sizeStr, size));
			// For a forced update the cancel button and the "ignore this version" box are disabled
			// and get no listener, so the update button is the only way forward.
			if (forceUpdate) {
				cancel.setEnabled(false);
				ignoreCheck.setEnabled(false);
			} else {
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mUpdateDialog.dismiss();
						// The version is saved only when the box is ticked on cancel, so it can be
						// skipped later.
						if (ignoreCheck.isChecked()) {
							// 保存到SharedPreferences
							SharedPreferencesUtil
									.saveIngoreUpdateVersion(version);
						}
					}
				});
			}
			LogUtil.d("link::" + link);
			update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.d("onclick execute::" + link);
					// An empty link starts no download.
					if (!TextUtils.isEmpty(link)) {
						LogUtil.d("onclick:" + link);
						bindService(link);
					}
					// A forced update keeps the dialog open after the update button is tapped.
					if (!forceUpdate) {
						mUpdateDialog.dismiss();
					}
				}
			});
			mUpdateDialog.show();
		}
	}

	/**
	 * Connection callback for DownloadService: when bound, it stores the binder and starts the
	 * download.
	 */
	ServiceConnection connection = new ServiceConnection() {
		// 客户端与服务器端连接终止时调用
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		// 客户端与服务器端连接建立时调用
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iBinder = (DownloadService.DownloadBinder) service;
			LogUtil.d("onServiceConnected::");
			// The download starts only here, after binding completes, not in bindService.
			iBinder.start();
		}
	};

	public void bindService(String url) {
		Intent it = new Intent(mBaseActivity, DownloadService.class);
		it.putExtra("url", url);
		// Starting the service as well as binding it keeps it alive after the fragment unbinds.
		// BIND_AUTO_CREATE creates the service if it is not running yet.
		mBaseActivity.startService(it);
		mBaseActivity.bindService(it, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 检查app新版本
	 */
	public void checkUpdate() {
		BaseJsonHandler<CheckUpdateResponse> handler = new BaseJsonHandler<CheckUpdateResponse>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, CheckUpdateResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// The dialog appears only when err is 0 and data is present. A success with no
				// data shows nothing.
				if (response != null && response.getErr() == 0) {
					if (response.data != null) {
						String downLoadLink = response.data.downloadUrl;
						String content = response.data.upContent;
						String version = response.data.curVersion;
						String size = response.data.size;
						boolean isForce = response.data.ifManUp;
						String title = BaseApplication
								.getResString(R.string.check_update_title);
						showUpdateMessage(isForce, title, version, size,
								content, downLoadLink);
					}
				} else if (response != null) {
					BaseApplication.showToast(response.getErrMsg());
				}
			}

			@Override
			protected CheckUpdateResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, CheckUpdateResponse.class);
			}

			// Request failures are ignored here, and the superclass's onFailure is not called.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					CheckUpdateResponse errorResponse) {
			}
		};
		HttpManager.getInstance().checkUpdate(handler);
	}
}
