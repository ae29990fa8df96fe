/*
 * Shows the details of a student already bound to the account and lets the user undo that binding.
 * The static add method packs the student number, name, school and class text into arguments,
 * which initArgs reads back and initView writes into the three text views. The unbind button opens
 * a confirm dialog, and confirming sends the unbind request through HttpManager. A successful
 * reply shows a toast, posts the unbind event and then calls backAction with the container id. The
 * dialog is inflated with the inflater saved in onCreateView, so it can only be shown once the
 * view exists.
 */
package com.minobex.jiazhanghui.profile;

import android.app.Dialog;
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
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.mode.DicMap;
import com.minobex.jiazhanghui.mode.response.BindStudentResponse;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.apache.http.Header;

@EFragment(R.layout.bind_student_successdetail)
public class BindStudentSuccessDetailFragment extends BaseFragment {
    /**
     * The argument keys here must match the ones initArgs reads. classes must not be null, because
     * its text is read right away. The generated subclass is instantiated by name and added to
     * whatever BaseApplication.mCurrentActivity holds at that moment, which must be a BaseActivity
     * or the cast throws.
     */
    public static void add(int containerViewId, String stuNo, String userName, String schName, DicMap classes) {
        Bundle args = new Bundle();
        args.putString("stu_no", stuNo);
        args.putString("user_name", userName);
        args.putString("classes", classes.getText());
        args.putString("schoolname", schName);
        args.putInt("fragment_id", containerViewId);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, BindStudentSuccessDetailFragment_.class.getName(), args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
    }

    @ViewById(R.id.bind_student_success_number_value)
    TextView mNumberValue;
    @ViewById(R.id.bind_student_success_name_value)
    TextView mNameValue;
    @ViewById(R.id.bind_student_success_school_value)
    TextView mSchoolValue;
    /**
     * 跟布局
     */
    @ViewById(R.id.bind_student_success_root)
    RelativeLayout mRootLayout;
    @ColorRes(R.color.whiteColor)
    public int whiteColor;
    @ColorRes(R.color.blueColor)
    public int blueColor;

    int totalSecond = 60;

    int remainSecend = totalSecond;

    boolean mIsFirstLoad = true;

    static final String TAG = "bind_student_successdetail";
    String mStuNo;
    String mUserName;
    String mClasses;
    String mSchName;
    String mMobile;
    String mTip;
    int mVerifyState;
    Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mHandler = new Handler();
        super.onCreate(savedInstanceState);
    }

    /**
     * Set in onCreateView and used later to inflate the unbind dialog's view.
     */
    LayoutInflater mInflater;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        mIsFirstLoad = mRootLayout == null;
        if (mRootLayout != null) {
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    @Override
    public void clear() {
    }

    @Override
    public void initArgs(Bundle args) {
        // A null bundle leaves every field at its default, so initView then sets the text views to
        // null text.
        if (args != null) {
            mFragmentId = args.getInt("fragment_id");
            mUserName = args.getString("user_name");
            mStuNo = args.getString("stu_no");
            mClasses = args.getString("classes");
            mSchName = args.getString("schoolname");
        }
    }

    @AfterViews
    public void initView() {
        // Passing null still marks the root clickable, so taps on its empty areas are consumed
        // here and do not reach a fragment underneath in the same container.
        mRootLayout.setOnClickListener(null);
        mNumberValue.setText(mStuNo);
        mNameValue.setText(mUserName);
        mSchoolValue.setText(mSchName);
    }


    @Click({R.id.bind_student_success_back, R.id.bind_student_unbindno})
    public void actionClick(View v) {

        switch (v.getId()) {
            case R.id.bind_student_success_back:
                backAction(mFragmentId);
                break;
            case R.id.bind_student_unbindno:
                String title = BaseApplication.getResString(R.string.bind_student_unbind);
                String content = BaseApplication.getResString(R.string.bind_student_unbind_content);
                showUnbindDialog(title, content);

                break;
        }
    }

    Dialog mUnbindDialog;

    public void showUnbindDialog(String title, String content) {

        // A new dialog view is inflated on every call, but it is used only when no unbind dialog
        // is currently showing. The guard keeps repeated taps from stacking a second dialog over
        // the first.
        RelativeLayout dialogView = (RelativeLayout) mInflater.inflate(R.layout.common_alert_dialog, null);
        if (mUnbindDialog == null || !mUnbindDialog.isShowing()) {
            mUnbindDialog = buildAlertDialog(dialogView, CommonUtil.dip2px(80));

            TextView mTitle = (TextView) dialogView.findViewById(R.id.common_alert_dialog_title);
            TextView mContent = (TextView) dialogView.findViewById(R.id.common_alert_dialog_content);
            TextView mCancel = (TextView) dialogView.findViewById(R.id.common_alert_dialog_cancel);
            TextView mConfirm = (TextView) dialogView.findViewById(R.id.common_alert_dialog_confirm);
            mConfirm.setText(R.string.common_confirm);
            mTitle.setText(title);
            mContent.setText(content);
            mConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mUnbindDialog.dismiss();
                    unBindAction();
                }
            });
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mUnbindDialog.dismiss();

                }
            });
            mUnbindDialog.show();
        }

    }

    public void unBindAction() {
        // The reply is parsed with Gson into a BindStudentResponse, and a progress dialog is shown
        // as soon as the request starts. On success the event is posted before backAction runs.
        BaseFragment.BaseJsonHandler<BindStudentResponse> response = new BaseJsonHandler<BindStudentResponse>() {
            @Override
            public void onStart() {
                showProgressDialog("", "解除绑定中...", 0);
                super.onStart();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BindStudentResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                if (CommonUtil.responseSuccess(response)) {

                    BaseApplication.showToast("解绑成功");
                    postUnbindEvent();

                    backAction(mFragmentId);
                } else {
                    // A reply that arrives but does not count as a success shows the server's
                    // message and leaves this screen open.
                    BaseApplication.showToast(response.getErrMsg());
                }
            }

            @Override
            protected BindStudentResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return mGson.fromJson(rawJsonData, BindStudentResponse.class);
            }
        };
        // BaseApplication.mCurrentBindInfo must already be set, because its school id is read
        // here. The student number is the one passed in through the arguments.
        HttpManager.getInstance().unbindStudent(BaseApplication.mUserNo, BaseApplication.mCurrentBindInfo.schId, mStuNo, response);
    }

}
