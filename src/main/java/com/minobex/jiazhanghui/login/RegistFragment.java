/*
 * Drives the registration screen. A user either registers with a mobile number, password and SMS
 * verification code, or signs in through the WrapWechat, WrapSinaWeibo or WrapQQ wrappers.
 * getVerifyCode keeps the returned smsId in BaseApplication.mRegistSmsId, and regist later sends
 * it. updateTimeTask locks the code button for a countdown tracked by mVerifyState. Both paths end
 * in afterRegist or afterLogin, which store the user through UserManager, save freeTime through
 * SubscribeManager, fetch bound-student info, post UpdateLoginStatusEvent and finish the host
 * activity, while clear resets the code field, countdown and button.
 */
package com.minobex.jiazhanghui.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tencent.tauth.IUiListener;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.CONSTANT;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.base.WebViewFragment;
import com.minobex.jiazhanghui.event.BindEvent;
import com.minobex.jiazhanghui.event.UpdateLoginStatusEvent;
import com.minobex.jiazhanghui.manager.BindInfoManager;
import com.minobex.jiazhanghui.manager.SubscribeManager;
import com.minobex.jiazhanghui.manager.UserManager;
import com.minobex.jiazhanghui.mode.User;
import com.minobex.jiazhanghui.mode.response.BaseResponse;
import com.minobex.jiazhanghui.mode.response.BindInfoResponse;
import com.minobex.jiazhanghui.mode.response.GetValidateNoResponse;
import com.minobex.jiazhanghui.mode.response.UserResponse;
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
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONObject;

@EFragment(R.layout.regist)
public class RegistFragment extends BaseFragment {
    static final String TAG = "regist";
    @ViewById(R.id.regist_root)
    RelativeLayout mRootLayout;
    /**
     * Format string with one placeholder, which updateTimeTask fills with the seconds left.
     */
    @StringRes(R.string.regist_validateno_sending)
    String verifySendingStr;
    @ViewById(R.id.regist_mobile)
    EditText mMobileExt;

    @ViewById(R.id.regist_validateno_get)
    Button mVerifyCodeGet;
    @ViewById(R.id.regist_password)
    EditText mPasswordExt;
    @ViewById(R.id.regist_validateno)
    EditText mValidatenoExt;
    @ColorRes(R.color.whiteColor)
    public int whiteColor;
    /**
     * Countdown length in seconds; remainSecend restarts from it after each finished countdown and
     * in clear.
     */
    int totalSecond = 60;
    int remainSecend = totalSecond;
    Handler mHandler;
    LayoutInflater mInflater;

    String mMobile;
    String mPassword;
    String mVerifyCode;
    /**
     * 0 before any code was sent, 1 while the countdown runs, 2 once it has run out; actionClick
     * requests a new code only in states 0 and 2.
     */
    int mVerifyState;
    String mSource;

    /**
     * True when onCreateView found no root built yet, false when a kept root is reused.
     */
    boolean mIsFirstLoad = true;


    /**
     * Shared by the WrapWechat and WrapSinaWeibo logins; only success is acted on, by passing the
     * profile on to thirdLogin.
     */
    ThirdLoginCallBack mThirdLoginCallBack = new ThirdLoginCallBack() {

        @Override
        public void onSuccess(int source, String sourceId, String nick, int gender, String headImageUrl) {
            thirdLogin(source, sourceId, nick, gender, headImageUrl);
        }

        @Override
        public void onFailed(String msg) {

        }

        @Override
        public void onAuthComplete(boolean isSuccess) {

        }

    };

    IUiListener userInfoListener = new IUiListener() {

        @Override
        public void onError(com.tencent.tauth.UiError uiError) {

        }

        @Override
        public void onComplete(Object object) {
            // Profile callback requested after WrapQQ authorization completes; the object is cast
            // to JSONObject, so any other payload type throws.
            JSONObject jsonObj = (JSONObject) object;
            LogUtil.d(jsonObj.toString());
            // Source 3 marks this path, and the id is the openId of the current token. A gender
            // equal to the fixed literal maps to SEX_MALE, while any other or missing value maps
            // to SEX_FEMALE. optString gives an empty string for an absent nickname or avatar
            // field.
            thirdLogin(3, WrapQQ.getInstance().mTencent.getQQToken().getOpenId(), jsonObj.optString("nickname"),
                    "男".equals(jsonObj.optString("gender")) ? CONSTANT.SEX_MALE : CONSTANT.SEX_FEMALE, jsonObj.optString("figureurl_qq_2"));
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Builds the generated subclass RegistFragment_ with the container id as its fragment_id
     * argument and adds it to the current activity, which is cast to BaseActivity and so must be
     * one.
     */
    public static void add(int mFragmentId) {
        Bundle mArg = new Bundle();
        mArg.putInt("fragment_id", mFragmentId);
        Fragment mFragment = RegistFragment_.instantiate(BaseApplication.mContext, RegistFragment_.class.getName(), mArg);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(mFragmentId, mFragment, RegistFragment.TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Handler is bound to the looper of the calling thread, so updateTimeTask runs there
        // and can update views.
        mHandler = new Handler();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);

        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // On first creation there is no root yet and null is returned. On later calls the kept
        // root is detached from its former parent, because a view can have only one parent, and
        // then returned for reuse.
        mIsFirstLoad = mRootLayout == null;
        if (null != mRootLayout) {
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    @AfterViews
    public void initView() {
        // Setting a listener, even a null one, makes the root clickable, so taps on empty areas
        // are consumed here instead of reaching views of fragments beneath.
        mRootLayout.setOnClickListener(null);
    }

    @Override
    public void initArgs(Bundle arg) {
        // Reads back the container id stored by add; without arguments mFragmentId keeps its
        // previous value.
        if (arg != null) {
            mFragmentId = arg.getInt("fragment_id");
        }
    }


    /**
     * Sends a third-party profile to the server; source is 1, 2 or 3 for the three login paths,
     * and the handler callbacks bring the result back.
     */
    public void thirdLogin(final int source, final String sourceId, String nick, int gender, String headImageUrl) {
        BaseJsonHandler<UserResponse> mBaseHandler = new BaseJsonHandler<UserResponse>() {

            @Override
            public void onStart() {
                showProgressDialog("", "登录中...",0);
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);

                // Single-entry tag for the analytics event, chosen by source; any other source
                // gives an empty map.
                HashMap<String, String> meMap = new HashMap<>();
                switch (source) {
                    case 1:
                        meMap.put("wechat", "wechat");
                        break;
                    case 2:
                        meMap.put("sina", "sina");
                        break;
                    case 3:
                        meMap.put("qq", "qq");
                        break;
                }
                if (CommonUtil.responseSuccess(response)) {
                    // A successful response without data does nothing further.
                    if (response.getData() != null) {
                        // isNewUser 0 logs a regist event and any other value a login event;
                        // afterLogin follows in both cases.
                        if(response.getData().isNewUser==0){
                            CommonUtil.umengEvent("regist", meMap);
                        }else {
                            CommonUtil.umengEvent("login", meMap);
                        }

                        afterLogin(response.getData(), source, sourceId);
                    }
                } else if (!TextUtils.isEmpty(response.getErrMsg())) {
                    BaseApplication.showToast(response.getErrMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] rawJsonData, Throwable throwable) {
                super.onFailure(statusCode, headers, rawJsonData, throwable);
                // Shows the exception message of a transport or parse failure.
                BaseApplication.showToast(throwable.getMessage());
            }

            @Override
            protected UserResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return mGson.fromJson(rawJsonData, UserResponse.class);
            }
        };

        HttpManager.getInstance().thirdLogin(source, sourceId, nick, gender, headImageUrl, mBaseHandler);
    }

    /**
     * Finishes the host activity first, then stores the session; source and sourceId identify the
     * third-party account.
     */
    public void afterLogin(final User mUser, int source, String sourceId) {
        mBaseActivity.finish();
        // Must be set before getBindInfo, which sends BaseApplication.mUserNo.
        BaseApplication.mUserNo = mUser.userNo;
        SubscribeManager.getInstance().insertOrUpdate(mUser.freeTime);

        // Only entries coded pjsc change the globals; if several match, the last one wins, and if
        // none match, the globals keep their earlier values.
        for (int i = 0; i < mUser.freeTime.size(); i++) {
            if (mUser.freeTime.get(i).code.equals("pjsc")) {
                BaseApplication.restNum = mUser.freeTime.get(i).remindTimes;
                BaseApplication.isFree = mUser.freeTime.get(i).isFree;
            }
        }
        mUser.password = mPassword;
        mUser.source = source;
        mUser.sourceId = sourceId;
        // Same mediaSource value that afterRegist sets.
        mUser.mediaSource = 2;
        UserManager.getInstance().loginAction(mUser);

        getBindInfo();


        EventBus.getDefault().post(new UpdateLoginStatusEvent());
        // Push binding runs only when a client id was stored; that id is copied into mPushUserId
        // before bindBaiduPush.
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getClientId(BaseApplication.mContext))) {
            BaseApplication.mPushUserId = SharedPreferencesUtil.getClientId(BaseApplication.mContext);
            bindBaiduPush();
        }
    }

    @Click({R.id.regist_items_agreement, R.id.regist_action, R.id.regist_validateno_get, R.id.regist_back, R.id.regist_by_kdb, R.id.regist_login_by_wechat, R.id.regist_login_by_weibo, R.id.regist_login_by_qq})
    public void actionClick(View view) {
        switch (view.getId()) {
            case R.id.regist_action:
                regist();
                break;
            case R.id.regist_back:
                backAction(mFragmentId);
                break;
            case R.id.regist_validateno_get:
                // During a countdown (state 1) only the keyboard is hidden, so repeated taps
                // cannot request another code. The returns skip the shared keyboard call below
                // because each case already hides it.
                switch (mVerifyState) {
                    case 0:
                        getVerifyCode();
                        showSoftKeyBoard(mMobileExt, false);
                        return;
                    case 2:
                        getVerifyCode();
                        showSoftKeyBoard(mMobileExt, false);
                        return;
                    default:
                        showSoftKeyBoard(mMobileExt, false);
                        return;
                }
            case R.id.regist_login_by_wechat:
                WrapWechat.getInstance().login(mThirdLoginCallBack);
                break;
            case R.id.regist_login_by_weibo:
                WrapSinaWeibo.getInstance().weiboLogin(mThirdLoginCallBack);
                break;
            case R.id.regist_login_by_qq:
                // Authorization comes first; on completion the profile is fetched and handled by
                // userInfoListener. Errors and cancel are ignored.
                WrapQQ.getInstance().login(this, new IUiListener() {
                    @Override
                    public void onComplete(Object objects) {
                        WrapQQ.getInstance().getUserInfo(userInfoListener);
                    }

                    @Override
                    public void onError(com.tencent.tauth.UiError error) {
                    }

                    @Override
                    public void onCancel() {
                    }

                });
                break;
            case R.id.regist_items_agreement:
                // Opens the user agreement page as a WebViewFragment in the same container.
                WebViewFragment.add(mFragmentId, "http://app.example/mb/apage/agreement.html", BaseApplication.getResString(R.string.regist_user_agreement));
                break;
        }

        // Reached by every branch except the code button, which hides the keyboard itself.
        showSoftKeyBoard(mMobileExt, false);
    }

    public void regist() {

        // Checks run in this order: mobile and password present, code present, then mobile format.
        // The first failure shows its toast and stops.
        if (TextUtils.isEmpty(mMobileExt.getText()) || TextUtils.isEmpty(mPasswordExt
                .getText())) {

            BaseApplication.showToast(R.string.login_error_username_not_null);
            return;
        } else {
            if (TextUtils.isEmpty(mValidatenoExt.getText())) {
                BaseApplication.showToast(R.string.regist_error_verifycode_not_null);
                return;
            } else {
                mMobile = mMobileExt.getText().toString();
                // Only the MD5 hash of the password is kept and sent; afterRegist stores this hash
                // in the user.
                mPassword = CommonUtil.getMD5(mPasswordExt.getText().toString());
                mVerifyCode = mValidatenoExt.getText().toString();
            }

            if (!CommonUtil.checkMobile(mMobile)) {
                BaseApplication.showToast(R.string.regist_error_mobile_illegal);
                return;
            }
            // The regist analytics event is logged once input passes validation, before the server
            // answers.
            HashMap<String, String> registMap = new HashMap<>();
            registMap.put("jiazhanghui", "jiazhanghui");
            CommonUtil.umengEvent("regist", registMap);

            BaseJsonHandler<UserResponse> mBaseHandler = new BaseJsonHandler<UserResponse>() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserResponse response) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);
                    // Success is judged by returned data with a non-empty userNo rather than by an
                    // error code; otherwise the server message is shown.
                    if (response.getData() != null && !TextUtils.isEmpty(response.getData().userNo)) {
                        BaseApplication.showToast("注册成功");
                        User mUser = response.getData();
                        // Clearing the smsId means the next registration needs a newly requested
                        // code.
                        BaseApplication.mRegistSmsId = null;
                        afterRegist(mUser);
                    } else {
                        BaseApplication.showToast(response.getErrMsg());
                    }
                }

                @Override
                protected UserResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    return mGson.fromJson(rawJsonData, UserResponse.class);
                }
            };
            // mRegistSmsId comes from the last successful getVerifyCode and is null if none
            // succeeded since the last clear of it.
            HttpManager.getInstance().regist(mMobile, mPassword, mVerifyCode, BaseApplication.mRegistSmsId, mBaseHandler);
        }

    }

    /**
     * Stores the new user as logged in with source 0 for mobile registration, refreshes bind info
     * and push binding, notifies listeners, and finishes the host activity only at the end.
     */
    public void afterRegist(User mUser) {
        SubscribeManager.getInstance().insertOrUpdate(mUser.freeTime);
        for (int i = 0; i < mUser.freeTime.size(); i++) {
            if (mUser.freeTime.get(i).code.equals("pjsc")) {
                BaseApplication.restNum = mUser.freeTime.get(i).remindTimes;
                BaseApplication.isFree = mUser.freeTime.get(i).isFree;
            }
        }
        // Mobile and hashed password come from the values regist read from the fields.
        mUser.mobile = mMobile;
        mUser.password = mPassword;
        mUser.source = 0;
        mUser.mediaSource = 2;
        mUser.isLogin = 1;
        UserManager.getInstance().loginAction(mUser);
        getBindInfo();

        if (!TextUtils.isEmpty(SharedPreferencesUtil.getClientId(BaseApplication.mContext))) {
            bindBaiduPush();
        }
        EventBus.getDefault().post(new UpdateLoginStatusEvent());
        mBaseActivity.finish();
    }

    /**
     * Registers this device for push on the server; only a failed response is reported, as a
     * toast.
     */
    public void bindBaiduPush() {
        BaseJsonHandler<BaseResponse> mBaseHander = new BaseJsonHandler<BaseResponse>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                if (!CommonUtil.responseSuccess(response)) {
                    BaseApplication.showToast(response.getErrMsg());
                }
            }

            @Override
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return mGson.fromJson(rawJsonData, BaseResponse.class);
            }

        };
        HttpManager.getInstance().bindPush(true, mBaseHander);
    }


    public void getVerifyCode() {
        // An empty or malformed mobile stops here with a toast, so no request is sent.
        if (TextUtils.isEmpty(mMobileExt.getText()) || !CommonUtil.checkMobile(mMobileExt.getText().toString())) {
            BaseApplication.showToast(R.string.regist_error_mobile_illegal);
            return;
        }
        mMobile = mMobileExt.getText().toString();
        BaseJsonHandler<GetValidateNoResponse> mBaseHandler = new BaseJsonHandler<GetValidateNoResponse>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, GetValidateNoResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                // Err 0 means the code was sent: the smsId is kept for regist, state becomes 1 and
                // the countdown starts at once. A null response does nothing.
                if (response != null && response.getErr() == 0) {
                    if (response.data != null) {
                        BaseApplication.mRegistSmsId = response.data.smsId;
                    }
                    mVerifyState = 1;
                    mHandler.postDelayed(updateTimeTask, 0);
                } else if (response != null) {
                    BaseApplication.showToast(response.getErrMsg());
                }
            }

            @Override
            protected GetValidateNoResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return mGson.fromJson(rawJsonData, GetValidateNoResponse.class);
            }
        };
        HttpManager.getInstance().getValidateNo(mMobile, 0, mBaseHandler);
    }


    // Counts down once per second until the verification code may be requested again
    Runnable updateTimeTask = new Runnable() {

        @Override
        public void run() {
            // Example: the first run, posted with no delay, drops 60 to 59 and shows 59. Each
            // later run comes a second apart, so after 59 more runs the value reaches 0. At that
            // point the button is enabled and reads resend, state becomes 2, and the counter is
            // reset to 60.
            remainSecend--;
            if (remainSecend == 0) {
                mVerifyCodeGet.setEnabled(true);
                mVerifyCodeGet.setText(R.string.regist_validateno_resend);
                mVerifyState = 2;
                remainSecend = totalSecond;
            } else {
                mVerifyCodeGet.setText(String.format(verifySendingStr, remainSecend));
                mVerifyCodeGet.setEnabled(false);
                mHandler.postDelayed(updateTimeTask, 1000);
            }
        }
    };


    /**
     * Looks up the students bound to BaseApplication.mUserNo, which must be set before the call.
     */
    public void getBindInfo() {
        BaseJsonHandler<BindInfoResponse> mBaseHander = new BaseJsonHandler<BindInfoResponse>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BindInfoResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                if (CommonUtil.responseSuccess(response)) {
                    // Only the first student is bound locally, and a BindEvent with isBind true
                    // tells listeners; an empty or missing list changes nothing.
                    if (response.data != null && response.data.students != null && response.data.students.size() > 0) {
                        BindInfoManager.getInstance().bindAction(response.data.students.get(0));
                        BindEvent mBindEvent = new BindEvent();
                        mBindEvent.isBind = true;
                        EventBus.getDefault().post(mBindEvent);
                    }
                } else {
                    BaseApplication.showToast(response.getErrMsg());
                }
            }

            @Override
            protected BindInfoResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return mGson.fromJson(rawJsonData, BindInfoResponse.class);
            }

        };
        HttpManager.getInstance().getBindInfo(BaseApplication.mUserNo, mBaseHander);
    }

    @Override
    public void clear() {
        // View fields are checked for null because clear may run before views are injected.
        if (mValidatenoExt != null) {
            showSoftKeyBoard(mValidatenoExt, false);
            mValidatenoExt.setText("");
        }

        // Removing pending runs stops the countdown; the button, state and remainSecend are reset
        // so the next request starts a full countdown again.
        if (mHandler != null && updateTimeTask != null) {
            mHandler.removeCallbacks(updateTimeTask);
        }
        if (mVerifyCodeGet != null) {
            mVerifyCodeGet.setText(R.string.regist_validateno_action);
            mVerifyCodeGet.setEnabled(true);
        }

        mVerifyState = 0;
        remainSecend = totalSecond;
        showSoftKeyBoard(mMobileExt, false);
    }
}
