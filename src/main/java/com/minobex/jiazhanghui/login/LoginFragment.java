/*
 * Signs the user in either with a username and an MD5-hashed password or through the WeChat, Sina
 * Weibo or QQ wrappers, and sends both kinds of request through HttpManager with handlers that
 * parse a UserResponse using Gson. A successful response that carries data goes to afterLogin,
 * which closes the fragment, stores the user number, free-use counts and login state, then
 * requests the bound student list and binds push when a client id is saved. Every parsed login
 * response, successful or not, posts an UpdateLoginStatusEvent, and a bound student is announced
 * with a BindEvent. QQ sign-in takes two steps: its login listener requests user info with a
 * BaseUIListener that is given mHandler, and mHandler's message 0 turns that info into a
 * thirdLogin call.
 */
package com.minobex.jiazhanghui.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.CONSTANT;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.event.BindEvent;
import com.minobex.jiazhanghui.event.UpdateLoginStatusEvent;
import com.minobex.jiazhanghui.manager.BindInfoManager;
import com.minobex.jiazhanghui.manager.SubscribeManager;
import com.minobex.jiazhanghui.manager.UserManager;
import com.minobex.jiazhanghui.mode.User;
import com.minobex.jiazhanghui.mode.response.BaseResponse;
import com.minobex.jiazhanghui.mode.response.BindInfoResponse;
import com.minobex.jiazhanghui.mode.response.UserResponse;
import com.minobex.jiazhanghui.share.BaseUIListener;
import com.minobex.jiazhanghui.share.WrapQQ;
import com.minobex.jiazhanghui.share.WrapSinaWeibo;
import com.minobex.jiazhanghui.share.WrapWechat;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;
import com.minobex.jiazhanghui.utils.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONObject;

@EFragment(R.layout.login)
@SuppressLint("HandlerLeak")
public class LoginFragment extends BaseFragment
{
    /**
     * Tag under which add places this fragment in its container.
     */
    static final String TAG = "login";
    @ViewById(R.id.login_root)
    RelativeLayout mRootLayout;
    @ViewById(R.id.login_username)
    EditText mUserNameExt;
    @ViewById(R.id.login_password)
    EditText mPasswordExt;
    /**
     * Set only by login(); afterLogin copies them onto the saved user for every sign-in path.
     */
    String mLoginName, mPassword;
    int mSource;
    LayoutInflater mInflater;
    /**
     * True until onCreateView finds a root view already built.
     */
    boolean mIsFirstLoad = true;
    /**
     * Shared by the WeChat and Weibo paths. On success it records a login analytics event and
     * forwards the profile to thirdLogin with the source code the wrapper supplies; failure and
     * auth-complete notices are ignored.
     */
    ThirdLoginCallBack mThirdLoginCallBack = new ThirdLoginCallBack() {
        @Override
        public void onSuccess(int source, String sourceId, String nick,
                int sex, String url) {
        	HashMap<String, String> map = new HashMap<String, String>();
    	 			map.put("jiazhanghui", "jiazhanghui");
    	 		CommonUtil.umengEvent("login", map);
    	 		thirdLogin(source, sourceId, nick, sex, url);
        }

        @Override
        public void onFailed(String errorMsg) {

        }

        @Override
        public void onAuthComplete(boolean isSuccess) {

        }
    };

    /**
     * Builds the generated LoginFragment_ with the container id stored under "fragment_id", which
     * initArgs reads back into mFragmentId. It adds the fragment through the current activity,
     * which must be a BaseActivity.
     */
    public static void add(int containerViewId) {
        Bundle paramsBundle = new Bundle();
        paramsBundle.putInt("fragment_id", containerViewId);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext,
        		LoginFragment_.class.getName(), paramsBundle);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId,
                fragment, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // On the first creation no root exists yet. When the view is created again, the earlier
        // root is kept and detached by clearing its old parent, since a view can have only one
        // parent.
        mIsFirstLoad = mRootLayout == null;
        if (mRootLayout != null) {
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    @AfterViews
    public void initView() {
        // Passing null still makes the root clickable, so taps on empty areas are consumed here
        // and do not reach fragments stacked beneath.
        mRootLayout.setOnClickListener(null);

    }

    /**
     * Sends a third-party identity to the server. The switch below maps source 1, 2 and 3 to the
     * wechat, sina and qq analytics keys, and the QQ handler passes 3.
     */
    public void thirdLogin(final int source, final String sourceId, String nick,
    		int sex, String url) {
        BaseJsonHandler<UserResponse> response = new BaseJsonHandler<UserResponse>() {

            @Override
            public void onStart() {
                showProgressDialog("", "登录中..." , 0);
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String rawJsonResponse, UserResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                HashMap<String, String> map = new HashMap<String, String>();
    			// Any other source leaves the map empty, so the event below is sent without a
    			// channel key.
    			switch (source) {
	    			case 1:
	    				map.put("wechat", "wechat");
	    				break;
	    			case 3:
	    				map.put("qq", "qq");
	    				break;
	    			case 2:
	    				map.put("sina", "sina");
	    				break;
	    		}
                if (CommonUtil.responseSuccess(response)) {
                    if (response.getData() != null) {
                    	// An isNewUser of 0 counts as a registration and any other value as a
                    	// login; for example, source 3 with isNewUser 0 records "regist" with key
                    	// "qq".
                    	if (response.getData().isNewUser == 0) {
                    		CommonUtil.umengEvent("regist", map);
                    	} else {
                    		CommonUtil.umengEvent("login", map);
                    	}
                        afterLogin(response.getData(), source, sourceId);
                    }
                } else {
                    // login error
                    if (!TextUtils.isEmpty(response.getErrMsg()))
                        BaseApplication.showToast(response.getErrMsg());
                }
                // Posted after both outcomes, so subscribers hear about a rejected login as well
                // as a successful one.
                EventBus.getDefault().post(new UpdateLoginStatusEvent());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBytes, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBytes, throwable);
                BaseApplication.showToast(throwable.getMessage());
            }

            @Override
            protected UserResponse parseResponse(String rawJsonData,
                    boolean isFailure) throws Throwable {
                // Success and failure bodies are both parsed as UserResponse, because isFailure is
                // not consulted.
                return mGson.fromJson(rawJsonData, UserResponse.class);
            }

        };
        HttpManager.getInstance()
                .thirdLogin(source, sourceId, nick, sex, url, response);
    }

    @Click({
            R.id.login_back,
            R.id.login_by_wechat,
            R.id.login_by_jiazhanghui_action,
            R.id.login_by_weibo,
            R.id.login_by_qq,
            R.id.login_reset_password_action,
            R.id.login_regist_action})
    public void actionClick(View view) {
        // Every branch ends at the keyboard-hiding calls below, so the keyboard closes whichever
        // button was tapped.
        switch (view.getId()) {
            case R.id.login_back:
                backAction(mFragmentId);
                break;
            case R.id.login_by_wechat:
                WrapWechat.getInstance().login(mThirdLoginCallBack);
                break;
            case R.id.login_by_weibo:
            	WrapSinaWeibo.getInstance().weiboLogin(mThirdLoginCallBack);
                break;
            case R.id.login_by_qq:
                // Once QQ authorization completes, user info is requested and later handled by
                // mHandler; errors and cancellation do nothing.
                WrapQQ.getInstance().login(this, new IUiListener() {
                    @Override
                    public void onError(UiError uiError) {

                    }

                    @Override
                    public void onComplete(Object object) {
                        WrapQQ.getInstance().getUserInfo(new BaseUIListener(BaseApplication.mContext, mHandler,
                                "get_simple_userinfo"));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.login_by_jiazhanghui_action:
                login();
                break;
            case R.id.login_reset_password_action:
            	ResetPasswordValidateFragment.add(mFragmentId);
                break;
            case R.id.login_regist_action:
            	RegistFragment.add(mFragmentId);
                break;

        }
        showSoftKeyBoard(mUserNameExt, false);
        showSoftKeyBoard(mPasswordExt, false);
    }

    public void login()
    {
        // Both fields must be non-empty; otherwise a toast is shown and no request is sent.
        if (TextUtils.isEmpty(mUserNameExt.getText())
                || TextUtils.isEmpty(mPasswordExt.getText()))
        {
            BaseApplication
                    .showToast(R.string.login_error_username_not_null);
        }
        else {
	        mLoginName = mUserNameExt.getText().toString();
	        // Only the MD5 digest of the password is kept and sent, and afterLogin later stores
	        // that same digest on the user.
	        mPassword = CommonUtil.getMD5(mPasswordExt.getText().toString());
	        // Source 0 marks account login, matching the 0 and empty sourceId passed to afterLogin
	        // below.
	        mSource = 0;
	        
	        HashMap<String, String> map = new HashMap<String, String>();
		 			map.put("jiazhanghui", "jiazhanghui");
		 		// Recorded before the request is sent, so the event counts attempts regardless of
		 		// outcome.
		 		CommonUtil.umengEvent("login", map);

	        BaseJsonHandler<UserResponse> response = new BaseJsonHandler<UserResponse>()
	        {

	            @Override
	            public void onStart()
	            {
	                showProgressDialog("", "登录中...", 0);
	                super.onStart();
	            }

	            @Override
	            public void onSuccess(int statusCode, Header[] headers,
	                    String rawJsonResponse, UserResponse response)
	            {
	                super.onSuccess(statusCode, headers, rawJsonResponse,
	                        response);
	                if (CommonUtil
	                        .responseSuccess(response))
	                {
	                    if (response.getData() != null)
	                    {
	                        afterLogin(response.getData(), 0, "");
	                    }
	                }
	                else
	                {
	                    // login error
	                    BaseApplication.showToast(response.getErrMsg());
	                }
	                EventBus.getDefault().post(
	                		new UpdateLoginStatusEvent());
	            }

	            @Override
	            public void onFailure(int statusCode, Header[] headers,
	                    byte[] responseBytes, Throwable throwable)
	            {
	                BaseApplication.showToast(throwable
	                        .getMessage());
	                super.onFailure(statusCode, headers, responseBytes,
	                        throwable);
	            }

	            @Override
	            protected UserResponse parseResponse(String rawJsonData,
	                    boolean isFailure) throws Throwable
	            {
	                return mGson.fromJson(rawJsonData,
	                        UserResponse.class);
	            }

	        };
	        HttpManager.getInstance()
	                .login(mLoginName, mPassword, response);
        }
    }

    /**
     * Closes this fragment first, then fills global state. SubscribeManager receives the whole
     * freeTime list, and the loop below copies the counters of the "pjsc" entry into
     * BaseApplication.
     */
    public void afterLogin(final User user, int source, String sourceId) {
            backAction(mFragmentId);
            BaseApplication.mUserNo = user.userNo;
            SubscribeManager.getInstance().insertOrUpdate(user.freeTime);

//         免费剩余次数
        for (int i = 0; i < user.freeTime.size(); i++) {
            // Each match overwrites restNum and isFree, so with several matches the last one wins
            // and with none the earlier values stay.
            if (user.freeTime.get(i).code.equals("pjsc")) {
                BaseApplication.restNum = user.freeTime.get(i).remindTimes;
                BaseApplication.isFree = user.freeTime.get(i).isFree;
            }
        }
        LogUtil.d("bindb" + BaseApplication.restNum);

        // The third-party path supplies its own source and sourceId here, and mediaSource is fixed
        // at 2 for every sign-in.
        user.mobile = mLoginName;
        user.password = mPassword;
        user.source = source;
        user.sourceId = sourceId;
        user.mediaSource = 2;
        UserManager.getInstance().loginAction(user);
        // getBindInfo sends BaseApplication.mUserNo, so the assignment at the top of this method
        // must stay before this call.
        getBindInfo();
        // Push binding runs only when a client id is already saved; that id is copied into
        // mPushUserId first.
        if (!TextUtils.isEmpty(SharedPreferencesUtil
                .getClientId(BaseApplication.mContext))) {
            BaseApplication.mPushUserId = SharedPreferencesUtil
                    .getClientId(BaseApplication.mContext);
            bindBaiduPush();
        }
    }
    
    /**
     * Registers push with bindPush(true). Only a rejected result is shown, as a toast; transport
     * failures are left to the base handler.
     */
    public void bindBaiduPush() {
        BaseJsonHandler<BaseResponse> response = new BaseJsonHandler<BaseResponse>() {

            @Override
            public void onStart() {

                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String rawJsonResponse, BaseResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                if (!CommonUtil.responseSuccess(response)) {
                    BaseApplication.showToast(response
                            .getErrMsg());
                }
            }

            @Override
            protected BaseResponse parseResponse(String rawJsonData,
                    boolean isFailure) throws Throwable {

                return mGson.fromJson(rawJsonData, BaseResponse.class);
            }

        };
        HttpManager.getInstance()
                .bindPush(true, response);
    }

    public void getBindInfo()
    {

        BaseJsonHandler<BindInfoResponse> response = new BaseJsonHandler<BindInfoResponse>()
        {
            @Override
            public void onStart()
            {

                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String rawJsonResponse, BindInfoResponse response)
            {
                super.onSuccess(statusCode, headers, rawJsonResponse,
                        response);
                if (CommonUtil
                        .responseSuccess(response)) {
                    // Only the first student is bound and announced with a BindEvent; a missing or
                    // empty list changes nothing and posts no event.
                    if (response.data != null
                            && response.data.students != null
                            && response.data.students.size() > 0) {
                        BindInfoManager.getInstance().bindAction(
                                response.data.students.get(0));
                        BindEvent bindEvent = new BindEvent();
                        bindEvent.isBind = true;
                        EventBus.getDefault().post(
                                bindEvent);
                    }
                } else {
                    BaseApplication.showToast(response.getErrMsg());
                }
            }

            @Override
            protected BindInfoResponse parseResponse(String rawJsonData,
                    boolean isFailure) throws Throwable
            {
                return mGson.fromJson(rawJsonData, BindInfoResponse.class);
            }

        };
        HttpManager.getInstance().getBindInfo(BaseApplication.mUserNo,
                response);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }

    @Override
    public void clear()
    {
        // Hides the keyboard for both inputs when the fragment is cleared.
        showSoftKeyBoard(mUserNameExt, false);
        showSoftKeyBoard(mPasswordExt, false);
    }

    IUiListener userInfoListener = new IUiListener() {

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onComplete(Object object) {
            JSONObject response = (JSONObject) object;
            LogUtil.d(response.toString());
        }

        @Override
        public void onCancel() {

        }

    };

    /**
     * Handles message 0 by reading nickname, gender and figureurl_qq_2 from the JSONObject in obj,
     * taking the open id from the current QQ token, and calling thirdLogin with source 3. Other
     * message codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    JSONObject data = (JSONObject) msg.obj;
                    WrapQQ qq = WrapQQ.getInstance();
                    String sourceId = qq.mTencent.getQQToken().getOpenId();
                    String nick = data.optString("nickname");
                    String genderStr = data.optString("gender");
                    // optString gives an empty string for a missing field, so only an exact match
                    // of the fixed literal yields SEX_MALE; anything else, a missing gender
                    // included, yields SEX_FEMALE.
                    int sex = "男".equals(genderStr) ? CONSTANT.SEX_MALE
                            : CONSTANT.SEX_FEMALE;
                    String userUrl = data.optString("figureurl_qq_2");
                    thirdLogin(3, sourceId, nick, sex,
                            userUrl);
                    break;
                }
            }
        }
    };

    @Override
    public void initArgs(Bundle bundle)
    {
        // Reads the container id written by add; with no arguments, mFragmentId keeps its earlier
        // value.
        if (bundle != null)
        {
            mFragmentId = bundle.getInt("fragment_id");
        }
    }

}
