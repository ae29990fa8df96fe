/*
 * Edits one field of either the user's own profile or a contact and saves it to the server. The
 * caller passes the field key, current value, label and container through add. A null or empty
 * fm_id chooses the user-profile path, and any other value chooses the contact path. After a
 * user-profile update is saved, the fresh profile is fetched, stored and announced with an
 * UpdateInfoEvent before leaving the screen. A contact update instead posts an UpdateContactEvent
 * with the key and value and leaves. The root view is cached across view re-creation until clear
 * drops it.
 */
package com.minobex.jiazhanghui.profile;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.CONSTANT;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.event.UpdateContactEvent;
import com.minobex.jiazhanghui.event.UpdateInfoEvent;
import com.minobex.jiazhanghui.login.NeedLoginFragment;
import com.minobex.jiazhanghui.manager.UserManager;
import com.minobex.jiazhanghui.mode.response.BaseResponse;
import com.minobex.jiazhanghui.mode.response.UserResponse;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.update_user)
public class UpdateUserFragment extends NeedLoginFragment implements
		View.OnKeyListener {

	private static final String TAG = "update_user";

	@ViewById(R.id.update_user_root)
	View mRootLayout;

	@ViewById(R.id.update_user_title)
	TextView mTitleTxt;

	@ViewById(R.id.update_user_desc)
	TextView mUpdateUserDesc;

	@ViewById(R.id.update_user_new)
	EditText mInputExt;

	@ViewById(R.id.update_user_confirm)
	TextView mConfirmTxt;

	/**
	 * Set true in onCreateView when no cached root exists, so the title, hint and value are filled
	 * only once.
	 */
	boolean mIsFirstLoad = true;

	Handler mHandler;

	@StringRes(R.string.common_modify)
	String mTitlePreStr;

	String mKey;

	String mValue;

	String mTitle;

	/**
	 * Empty or null means the user's own profile is edited, otherwise a contact's.
	 */
	String mFmId;

	public static void add(String name, String value, String title,
			int containerViewId) {
		// Passing a null fm_id makes this overload edit the user's own profile.
		add(null, name, value, title, containerViewId);
	}

	public static void add(String fmId, String name, String value,
			String title, int containerViewId) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);
		args.putString("name", name);
		args.putString("value", value);
		args.putString("title", title);
		// Each value goes into the args under the key that initArgs reads back.
		args.putString("fm_id", fmId);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext,
				UpdateUserFragment_.class.getName(), args);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId,
				fragment, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are paired in onResume and onPause, so analytics track the time this
		// screen is visible.
		MobclickAgent.onPageStart("修改用户资料");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("修改用户资料");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no cached root, null is returned and the generated subclass inflates the layout.
		// Otherwise the cached root is detached from its old parent and reused.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null)
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			mRootLayout.setOnClickListener(null);
			// The title is the "modify" prefix followed by the field label. For example, prefix
			// "修改" and label "邮箱" give "修改邮箱".
			mTitleTxt.setText(mTitlePreStr + mTitle);
			// Keys "userName", "email", "mobile" and "nick" choose a matching hint, and any other
			// key keeps the layout's own hint.
			if ("userName".equals(mKey)) {
				mInputExt.setHint(R.string.user_name_hint);
			} else if ("email".equals(mKey)) {
				mInputExt.setHint(R.string.user_email_hint);
			} else if ("mobile".equals(mKey)) {
				mInputExt.setHint(R.string.user_mobile_hint);
			} else if ("nick".equals(mKey)) {
				mInputExt.setHint(R.string.user_nickname_hint);
			}
			// Prefills the current value so the user edits it instead of typing it again.
			mInputExt.setText(mValue);
		}
	}

	@Click(value = { R.id.update_user_back, R.id.update_user_confirm })
	public void clickAction(View v) {
		switch (v.getId()) {
		case R.id.update_user_back:
			backAction(mFragmentId);
			break;
		case R.id.update_user_confirm:
			// Empty input shows "<label>不能为空" and returns early, so the keyboard stays open for
			// the user to type.
			if (TextUtils.isEmpty(mInputExt.getText())) {
				BaseApplication.showToast(mTitle + "不能为空");
				return;
			}
			// Chooses the save path by fm_id: the user profile when it is empty, a contact
			// otherwise.
			if (TextUtils.isEmpty(mFmId)) {
				updateUserInfo(mKey, mInputExt.getText().toString(),
						CONSTANT.UPDATE_TYPE_STRING);
			} else {
				updateContactInfo(mKey, mInputExt.getText().toString(),
						CONSTANT.UPDATE_TYPE_STRING);
			}
			break;
		default:
			break;
		}
		// Hides the keyboard after a back tap or a submitted save.
		showSoftKeyBoard(mInputExt, false);
	}

	public void updateUserInfo(final String key, final String value, int type) {
		BaseJsonHandler<BaseResponse> handler = new BaseJsonHandler<BaseResponse>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// On success the screen does not close yet; getUserInfo first reloads the profile
				// and closes it when done.
				if (response != null && response.getErr() == 0) {
					getUserInfo();
				} else if (response != null) {
					BaseApplication.showToast(response.getErrMsg());
				}
			}

			@Override
			protected BaseResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, BaseResponse.class);
			}
		};
		JSONObject entity = new JSONObject();
		try {
			entity.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpManager.getInstance().updateUserInfo(BaseApplication.mUserNo, key,
				value, type, handler);
	}

	public void updateContactInfo(final String key, final String value,
			int type) {
		BaseJsonHandler<BaseResponse> handler = new BaseJsonHandler<BaseResponse>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// A null response reaches the else branch and its getErrMsg call.
				if (response != null && response.getErr() == 0) {
					UpdateContactEvent event = new UpdateContactEvent();
					event.name = key;
					event.value = value;
					EventBus.getDefault().post(event);
					// The event is posted before returning, so listeners get the new key and value
					// right away.
					backAction(mFragmentId);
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
		JSONObject entity = new JSONObject();
		try {
			entity.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户信息
	 */
	public void getUserInfo() {
		BaseJsonHandler<UserResponse> handler = new BaseJsonHandler<UserResponse>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, UserResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (response != null && response.getErr() == 0) {
					// The fetched user replaces the app-wide current user, and the next line sets
					// its userNo from BaseApplication.mUserNo.
					BaseApplication.mCurrentUser = response.getData();
					BaseApplication.mCurrentUser.userNo = BaseApplication.mUserNo;
					// Saves the refreshed user through UserManager before other screens are told
					// to reload it.
					UserManager.getInstance().updateAction(
							BaseApplication.mCurrentUser);
					EventBus.getDefault().post(new UpdateInfoEvent());
					// Returns to the previous screen only after the profile is stored and the
					// event posted.
					backAction(mFragmentId);
				} else if (response != null) {
					BaseApplication.showToast(response.getErrMsg());
				}
			}

			@Override
			protected UserResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, UserResponse.class);
			}
		};
		HttpManager.getInstance().getUserInfo(BaseApplication.mUserNo, handler);
	}

	@Override
	public void clear() {
		showSoftKeyBoard(mInputExt, false);
		// Dropping the cached root makes the next onCreateView treat the view as a first load and
		// fill it again.
		mRootLayout = null;
	}

	@Override
	public void initArgs(Bundle args) {
		if (args != null) {
			// With null args all fields keep their current values.
			mFragmentId = args.getInt("fragment_id");
			mKey = args.getString("name");
			mValue = args.getString("value");
			mTitle = args.getString("title");
			mFmId = args.getString("fm_id");
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false consumes no key events, so they keep their normal handling.
		return false;
	}
}
