/*
 * Collects and submits a new password as the last step of a reset. add passes the mobile number
 * and verification code as arguments, and initArgs reads them back. resetPassword checks that the
 * new password was typed the same way twice, then sends it with
 * BaseApplication.mResetPasswordSmsId. A successful reply finishes the host activity and clears
 * that smsId.
 */
package com.minobex.jiazhanghui.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.mode.response.UserResponse;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.reset_password)
public class ResetPasswordFragment extends BaseFragment{
    static final String TAG = "reset_password";
    @ViewById(R.id.reset_password_root)
    LinearLayout mRootLayout;
    @ViewById(R.id.reset_password_new)
    EditText mNewExt;
    @ViewById(R.id.reset_password_confirm)
    EditText mConfirmExt;
    @ViewById(R.id.reset_password_action)
    TextView mModifyAction;
    LayoutInflater mInflater;
    String mMobile;
    String mValidateNo;
    Handler mHandler;
    
    String mOldStr;
    String mNewStr;
    String mConfirmStr;

    boolean mIsFirstLoad = true;

    /**
     * Stores the container id, mobile and code under the keys initArgs reads, then adds the
     * generated subclass to the current activity, which must be a BaseActivity.
     */
    public static void add(String mobile, String validateNo, int containerViewId) {
        Bundle mArg = new Bundle();
        mArg.putInt("fragment_id", containerViewId);
        mArg.putString("mobile", mobile);
        mArg.putString("verify_code", validateNo);
        Fragment mFragment = ResetPasswordFragment_.instantiate(
                BaseApplication.mContext,
                ResetPasswordFragment_.class.getName(),
                mArg);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(
                containerViewId,
                mFragment,
                ResetPasswordFragment.TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // Null on first creation; a kept root is detached from its old parent before being
        // returned again, since a view can have only one parent.
        mIsFirstLoad = mRootLayout == null;
        if (null != mRootLayout) {
            ( (ViewGroup) mRootLayout.getParent() ).removeAllViews();
        }
        return mRootLayout;
    }

    @AfterViews
    public void initView() {
        // Makes the root clickable so taps do not fall through to fragments beneath.
        mRootLayout.setOnClickListener(null);
    }

    @Override
    public void initArgs(Bundle arg) {
        if (arg != null) {
            mFragmentId = arg.getInt("fragment_id");
            mMobile = arg.getString("mobile");
            mValidateNo = arg.getString("verify_code");
        }
    }

    @Click({R.id.reset_password_back, R.id.reset_password_action})
    public void actionClick(View view) {
        switch (view.getId()) {
            case R.id.reset_password_back:
                backAction(mFragmentId);
                break;
            case R.id.reset_password_action:
                resetPassword();
                break;
        }
        // Both fields lose the keyboard after either button is pressed.
        showSoftKeyBoard(mConfirmExt, false);
        showSoftKeyBoard(mNewExt, false);
    }

    public void resetPassword() {
        // Both fields must be non-empty and equal. The analytics event is logged before the
        // equality check, so a mismatch is still counted.
        if (TextUtils.isEmpty(mConfirmExt.getText()) || TextUtils.isEmpty(mNewExt.getText())) {
            BaseApplication.showToast(R.string.reset_password_not_null);
            return;
        } else {
            mNewStr = mNewExt.getText().toString();
            mConfirmStr = mConfirmExt.getText().toString();
            CommonUtil.umengEvent("regist");
            if (!mNewStr.equals(mConfirmStr)) {
                BaseApplication.showToast(R.string.regist_error_password_not_confirmed);
                return;
            }
            BaseJsonHandler<UserResponse> mBaseHandler = new BaseJsonHandler<UserResponse>() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserResponse response) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);
                    // On success the smsId is cleared after finishing, so a further reset needs a
                    // new code; any other reply shows the server message.
                    if (CommonUtil.responseSuccess(response)) {
                        BaseApplication.showToast("重置密码成功");
                        mBaseActivity.finish();
                        BaseApplication.mResetPasswordSmsId = null;
                    } else {
                        BaseApplication.showToast(response.getErrMsg());
                    }
                }

                @Override
                protected UserResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    return mGson.fromJson(rawJsonData, UserResponse.class);
                }
            };
            // mMobile and mValidateNo are whatever the arguments carried, and stay null if no
            // arguments were given.
            HttpManager.getInstance().resetPassword(mMobile, mValidateNo, mNewStr,BaseApplication.mResetPasswordSmsId, mBaseHandler);
        }
    }

    @Override
    public void clear() {
        showSoftKeyBoard(mConfirmExt, false);
        showSoftKeyBoard(mNewExt, false);
    }
}
