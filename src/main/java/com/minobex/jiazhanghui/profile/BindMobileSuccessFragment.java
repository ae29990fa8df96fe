/*
 * Confirmation screen shown after a mobile is bound: add passes a tip text under "apply_result"
 * with the container id, initArgs reads both back, and initView shows the tip. The buttons either
 * go back, open ResetPasswordValidateFragment in the same container, or call backAction three
 * times in a row; clear does nothing.
 */
package com.minobex.jiazhanghui.profile;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.login.ResetPasswordValidateFragment;
import com.minobex.jiazhanghui.utils.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

@EFragment(R.layout.bind_mobile_success)
public class BindMobileSuccessFragment extends BaseFragment {
    static final String TAG = "bind_mobile_success";

    @ViewById(R.id.bind_mobile_success_root)
    RelativeLayout mRootLayout;

    @ViewById(R.id.bind_mobile_success_tip)
    TextView mSuccessTip;

    @ColorRes(R.color.whiteColor)
    public int whiteColor;

    @ColorRes(R.color.blueColor)
    public int blueColor;


    // 倒计时总时长
    int totalSecond = 60;
    int remainSecend = totalSecond;
    String mMobile;
    boolean mIsFirstLoad = true;
    String mTip;
    LayoutInflater mInflater;

    Handler mHandler;

    int mVerifyState;

    /**
     * The tip string travels through the bundle because the fragment is built by
     * Fragment.instantiate and cannot take constructor arguments.
     */
    public static void add(int containerViewId, String tip) {
        Bundle bundle = new Bundle();
        bundle.putString("apply_result", tip);
        bundle.putInt("fragment_id", containerViewId);

        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, BindMobileSuccessFragment_.class.getName(),
                bundle);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mHandler = new Handler();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // Returns null on a first creation; a kept view is detached from its old parent by
        // clearing that parent's children before being returned again.
        mIsFirstLoad = (mRootLayout == null);
        if (mRootLayout != null) {
            // 复用已有布局前，先将其从原父布局中移除
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    @AfterViews
    public void initView() {
        // A null listener still makes the root clickable, so taps on empty areas do not reach
        // views beneath this fragment.
        mRootLayout.setOnClickListener(null);
        // mTip was set by initArgs from the "apply_result" argument; if it was absent the label
        // gets null.
        mSuccessTip.setText(mTip);
    }

    @Click({R.id.bind_mobile_success_back, R.id.bind_mobile_success_reset_password, R.id.bind_mobile_success_return})
    public void actionClick(View view) {
        switch (view.getId()) {
            case R.id.bind_mobile_success_back:
                backAction(mFragmentId);
                break;
            case R.id.bind_mobile_success_reset_password:
                // Opens the reset-password flow in the same container id this fragment uses,
                // leaving this fragment beneath it.
                ResetPasswordValidateFragment.add(mFragmentId);
                break;
            case R.id.bind_mobile_success_return:
                // backAction is called three times with the same container id, unlike the back
                // button, which calls it once.
                backAction(mFragmentId);
                backAction(mFragmentId);
                backAction(mFragmentId);
                break;

        }
    }

    @Override
    public void clear() {

    }

    @Override
    public void initArgs(Bundle bundle) {
        if (bundle != null) {
            mFragmentId = bundle.getInt("fragment_id");
            // Both values come from the bundle built in add, under the same keys.
            mTip = bundle.getString("apply_result");
        }
    }
}
