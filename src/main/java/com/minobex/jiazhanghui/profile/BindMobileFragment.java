/*
 * Lets the user bind a mobile number and set a password: a code is first requested for the typed
 * number, then number, code and password pair are submitted. getVerifyCode stores the returned sms
 * id in BaseApplication.mBindMobileSmsId and starts updateTimeTask, which ticks once a second on
 * mHandler and moves mVerifyState from 1 to 2; actionClick reads that state to decide whether a
 * new request is allowed. bindAction sends the stored sms id with the form and on success clears
 * it, updates the current user's mobile and posts UpdateInfoEvent. clear stops the countdown and
 * resets the state to 0.
 */
package com.minobex.jiazhanghui.profile;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.event.UpdateInfoEvent;
import com.minobex.jiazhanghui.mode.response.BindMobileResponse;
import com.minobex.jiazhanghui.mode.response.GetValidateNoResponse;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;

@EFragment(R.layout.bind_mobile)
public class BindMobileFragment extends BaseFragment {
    /**
     * Tag under which add() puts this fragment into the current activity.
     */
    static final String TAG = "bind_mobile";

    @ViewById(R.id.bind_mobile_root)
    LinearLayout mRootLayout;

    @ViewById(R.id.bind_password_validate_mobile)
    EditText mMobileExt;

    @ViewById(R.id.bind_password_validate_ext)
    EditText mValidateExt;

    @ViewById(R.id.bind_password_validate_get)
    Button mVerifyCodeGet;
    @ViewById(R.id.bind_mobile_validate_commit)
    TextView mCommitTew;

    @ViewById(R.id.set_password_mobile)
    EditText mSetPwdExt;

    @ViewById(R.id.set_password_confirm_mobile)
    EditText mConfirmPwdExt;

    @ColorRes(R.color.whiteColor)
    public int whiteColor;

    @ColorRes(R.color.blueColor)
    public int blueColor;

    /**
     * Format string for the countdown label; updateTimeTask fills it with the seconds left.
     */
    @StringRes(R.string.regist_validateno_sending)
    String verifySendingStr;

    // 倒计时总时长
    int totalSecond = 60;
    /**
     * Seconds left in the current countdown; starts equal to totalSecond because field
     * initializers run in order, and updateTimeTask resets it to totalSecond when it reaches 0.
     */
    int remainSecend = totalSecond;
    /**
     * Copies of the form text taken at the moment of the last request, so later edits to the
     * fields do not change what was sent.
     */
    String mVerifyCode;
    String mMobile;
    boolean mIsFirstLoad = true;
    String mPassword;
    String mConfirmPwd;
    LayoutInflater mInflater;

    /**
     * Created in onCreate on the main thread, so every countdown tick runs on the UI thread and
     * may touch mVerifyCodeGet.
     */
    Handler mHandler;
    String mSource;

    int mVerifyState;// 0:未获取验证码 1:已发送，倒计时中 2:倒计时结束，可重新获取

    /**
     * Builds the argument bundle with the container id under "fragment_id", which initArgs later
     * reads back into mFragmentId, and adds the fragment to the current activity under TAG; the
     * current activity must be a BaseActivity or the cast fails.
     */
    public static void add(int containerViewId) {
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_id", containerViewId);

        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, BindMobileFragment_.class.getName(), bundle);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The handler exists before any click can post updateTimeTask.
        mHandler = new Handler();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // On a first creation mRootLayout is still null and null is returned; when the fragment's
        // view was kept from before, it is detached from its old parent by clearing that parent's
        // children, since a view can have only one parent.
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        mIsFirstLoad = (mRootLayout == null);
        if (mRootLayout != null) {
            // 复用已有布局前，先将其从原父布局中移除
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    @AfterViews
    public void initView() {
        // Setting even a null listener makes the root clickable, so taps on empty areas are
        // consumed here instead of reaching views beneath this fragment.
        mRootLayout.setOnClickListener(null);
    }

    @Click({R.id.bind_mobile_back, R.id.bind_password_validate_get, R.id.bind_mobile_validate_commit})
    public void actionClick(View view) {
        switch (view.getId()) {
            case R.id.bind_mobile_back:
                backAction(mFragmentId);
                break;
            case R.id.bind_password_validate_get:
                // Only states 0 and 2 send a request; in state 1 a countdown is running and the
                // click only hides the keyboard. Each branch returns, so control never falls into
                // the commit case.
                switch (mVerifyState) {
                    case 0:// 未获取
                        getVerifyCode();
                        showSoftKeyBoard(mMobileExt, false);
                        return;
                    case 2:// 重新获取验证码
                        getVerifyCode();
                        showSoftKeyBoard(mMobileExt, false);
                        return;
                    default:
                        showSoftKeyBoard(mMobileExt, false);
                        return;
                }
            case R.id.bind_mobile_validate_commit:
                bindAction();
                break;
        }
        // Reached only by the back and commit cases, which break out of the switch.
        showSoftKeyBoard(mMobileExt, false);
    }

    public void getVerifyCode() {

        // Rejects an empty or malformed number before any request, so mMobile keeps its earlier
        // value on failure.
        if (TextUtils.isEmpty(mMobileExt.getText())
                || !CommonUtil.checkMobile(mMobileExt.getText().toString())) {
            BaseApplication.showToast(R.string.regist_error_mobile_illegal);
            return;
        }
        mMobile = mMobileExt.getText().toString();
        BaseJsonHandler<GetValidateNoResponse> response = new BaseFragment
                .BaseJsonHandler<GetValidateNoResponse>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  GetValidateNoResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                if (response != null && response.getErr() == 0) {
                    if (response.data != null) {
                        // The sms id is kept in a static on BaseApplication and read by
                        // bindAction, so the code request and the bind request are paired through
                        // it.
                        BaseApplication.mBindMobileSmsId = response.data.smsId;
                        hideLoadingProgressDialog();
                        BaseApplication.showToast("发送成功");
                    }

                    // A zero delay runs the first tick at once, so the button shows 59 and is
                    // disabled right after the response; the state is set to 1 in the same handler
                    // call, before that tick runs.
                    mHandler.postDelayed(updateTimeTask, 0);
                    // 验证码获取成功开始计时
                    mVerifyState = 1;
                } else if (response != null) {
                    BaseApplication.showToast(response.getErrMsg());

                }
            }

            @Override
            protected GetValidateNoResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return mGson.fromJson(rawJsonData, GetValidateNoResponse.class);
            }
        };
        // The dialog is shown before the request is sent and is hidden in the success branch above
        // when data is present.
        showProgressDialog("", "发送验证码", 0);
        HttpManager.getInstance().getValidateNo(mMobile, 0, response);

    }

    // 验证码获取成功开始计时
    Runnable updateTimeTask = new Runnable() {

        @Override
        public void run() {
            // Decrementing before the check means, from 60, the labels read 59 down to 1 over
            // about 58 seconds, and the run one second later reaches 0, re-enables the button,
            // sets state 2 and restores 60.
            remainSecend--;
            if (remainSecend == 0) {
                mVerifyCodeGet.setEnabled(true);
                mVerifyCodeGet.setText(R.string.regist_validateno_resend);
                mVerifyState = 2;
                remainSecend = totalSecond; // 倒计时结束时复位，以便重新获取时再次计时
            } else {
                mVerifyCodeGet.setText(String.format(verifySendingStr, remainSecend));
                mVerifyCodeGet.setEnabled(false);
                // The task reposts itself every second until it reaches 0; clear removes any
                // pending post.
                mHandler.postDelayed(updateTimeTask, 1000);
            }
        }
    };

    /**
     * Checks in order: all four fields non-empty, then password equal to confirmation by exact
     * string comparison; only then is the bind request sent, with the sms id saved by the last
     * successful code request.
     */
    public void bindAction() {
        // 1.判断各字段是否为空
        if (TextUtils.isEmpty(mMobileExt.getText())
                || TextUtils.isEmpty(mValidateExt.getText())
                || TextUtils.isEmpty(mSetPwdExt.getText())
                || TextUtils.isEmpty(mConfirmPwdExt.getText())) {
            BaseApplication.showToast(R.string.bind_error_not_null);
        } else {
            mMobile = mMobileExt.getText().toString();
            mVerifyCode = mValidateExt.getText().toString();
            mPassword = mSetPwdExt.getText().toString();
            mConfirmPwd = mConfirmPwdExt.getText().toString();

            // 2.判断密码与确认密码是否相同
            if (!mPassword.equals(mConfirmPwd)) {
                BaseApplication.showToast(R.string.regist_error_password_not_confirmed);
            } else {
                BaseJsonHandler<BindMobileResponse> response = new BaseFragment.BaseJsonHandler<BindMobileResponse>() {
                    @Override
                    public void onStart() {
                        // The progress dialog is shown from onStart, so it appears only once the
                        // request actually starts.
                        showProgressDialog("", "绑定中...", 0);
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String rawJsonResponse, BindMobileResponse response) {
                        super.onSuccess(statusCode, headers, rawJsonResponse, response);
                        if (CommonUtil.responseSuccess(response)) {
                            // On success the fragment is closed first, then the sms id is cleared
                            // so it cannot be reused, the cached user's mobile is updated locally,
                            // and UpdateInfoEvent tells subscribers to refresh.
                            backAction(mFragmentId);
                            BaseApplication.showToast("绑定成功");
                            BaseApplication.mBindMobileSmsId = null;
                            BaseApplication.mCurrentUser.mobile = mMobile;
                            EventBus.getDefault().post(new UpdateInfoEvent());
                        } else {
                            BaseApplication.showToast(response.getErrMsg());
                        }
                    }

                    @Override
                    protected BindMobileResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        return mGson.fromJson(rawJsonData, BindMobileResponse.class);
                    }
                };
                HttpManager.getInstance().bindMobile(mMobile, mVerifyCode, 1,
                        BaseApplication.mBindMobileSmsId, mPassword, response);
            }
        }
    }

    @Override
    public void clear() {
        // Views may be null when clear runs before they were injected, hence the null check.
        if (mMobileExt != null) {
            showSoftKeyBoard(mMobileExt, false);
        }
        if (mHandler != null && updateTimeTask != null) {
            // Stops any pending countdown tick and returns the button logic to state 0;
            // remainSecend is left as it is, so a later countdown continues from the value it
            // held.
            mHandler.removeCallbacks(updateTimeTask);
        }
        mVerifyState = 0;

    }

    @Override
    public void initArgs(Bundle bundle) {
        if (bundle != null) {
            // Restores the container id that add put into the bundle under "fragment_id".
            mFragmentId = bundle.getInt("fragment_id");
        }
    }
}
