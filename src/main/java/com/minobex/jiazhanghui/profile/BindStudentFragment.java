/*
 * Collects a student number, school and student name, and binds the student to the current user.
 * The school field opens BindSchoollistFragment in pick mode, and the SchoolEvent it posts fills
 * mSchoolId and the school text through onEventMainThread. The EventBus subscription is registered
 * in onCreate and removed in onDestroy. bindAction checks the three fields in order and sends the
 * request. On success it leaves this form, stores the returned data in BindInfoManager, opens
 * BindStudentSuccessFragment and posts a BindEvent.
 */
package com.minobex.jiazhanghui.profile;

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
import com.minobex.jiazhanghui.event.BindEvent;
import com.minobex.jiazhanghui.manager.BindInfoManager;
import com.minobex.jiazhanghui.mode.SchoolEvent;
import com.minobex.jiazhanghui.mode.response.BindStudentResponse;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.apache.http.Header;

@EFragment(R.layout.bind_student)
public class BindStudentFragment extends BaseFragment {
    /**
     * Passed to BaseActivity.add as this fragment's tag.
     */
    static final String TAG = "bind_student";
    @ViewById(R.id.bind_student_root)
    LinearLayout mRootLayout;
    @ViewById(R.id.bind_student_input)
    EditText mNumberExt;
    @ViewById(R.id.bind_studentschool_input)
    TextView mSchoolExt;
    @ViewById(R.id.bind_studentname_input)
    EditText mNameExt;
    @ViewById(R.id.bind_see_school)
    TextView gotoSchool;
    @ViewById(R.id.bind_question)
    TextView gotoquestion;
    @ColorRes(R.color.blueColor)
    public int blueColor;


    @ColorRes(R.color.whiteColor)
    public int whiteColor;
    LayoutInflater mInflater;
    /**
     * Starts empty and changes only when a SchoolEvent arrives.
     */
    String mSchoolId="";
    String mNumber;
    String mNameString;
    boolean mIsFirstLoad = true;
    Handler mHandler;



    public static void add(int containerViewId) {
        Bundle args = new Bundle();
        CommonUtil.umengEvent("bind_stuno");
        args.putInt("fragment_id", containerViewId);
        Fragment newFragment = BindStudentFragment_.instantiate(BaseApplication.mContext, BindStudentFragment_.class.getName(), args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, newFragment, TAG);
    }

    public BindStudentFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        mHandler = new Handler();
        // The subscription is tied to the fragment, not its view, and lasts until onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // A non-null root is reused after detaching it from its old parent, as in the school list.
        mIsFirstLoad = mRootLayout == null;
        if (mRootLayout != null) {
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    @AfterViews
    public void initView() {
        if (mIsFirstLoad) {
            mRootLayout.setOnClickListener(null);
        }
    }

    @Override
    public void clear() {
        if (mNumberExt != null) {
            // Hides the keyboard tied to the number field when the fragment is cleared.
            showSoftKeyBoard(mNumberExt, false);
        }
    }

    int mVerifyState;
    int totalSecond = 60;
    int remainSecend = totalSecond;

    @Click({R.id.bind_student_back, R.id.bind_student_action, R.id.bind_studentschool_input,R.id.bind_see_school, R.id.bind_question})
    public void actionClick(View v) {
        switch (v.getId()) {
            case R.id.bind_student_back:
                backAction(mFragmentId);
                break;
            case R.id.bind_studentschool_input:
                // Pick mode, so the chosen school comes back through onEventMainThread.
                BindSchoollistFragment.add(mFragmentId, true, "frombindStudent");
                break;
            case R.id.bind_student_action:
                bindAction();
                break;

            case R.id.bind_see_school:
                // Browse mode: taps in that list post nothing, so this form is unchanged.
                BindSchoollistFragment.add(mFragmentId, false, "seeSchool");
                break;
            case R.id.bind_question:
                QuestionFragment.add(mFragmentId);
                break;

            default:
                break;
        }
        // Runs after every handled click, including back.
        showSoftKeyBoard(mNumberExt, false);
    }


    @Override
    public void initArgs(Bundle args) {
        if (args != null) {
            mFragmentId = args.getInt("fragment_id");
        }
    }


    public void bindAction() {

        // The checks run in a fixed order: number, then school text, then name. The first empty
        // field shows its toast, and no request is sent.
        if (TextUtils.isEmpty(mNumberExt.getText())) {
            BaseApplication.showToast(R.string.bind_error_not_null);
        } else {
            mNumber = mNumberExt.getText().toString();
            if (TextUtils.isEmpty(mSchoolExt.getText())) {
                BaseApplication.showToast(R.string.bind_school_not_null);
            } else if (TextUtils.isEmpty(mNameExt.getText())) {
                BaseApplication.showToast(R.string.bind_name_not_null);
            } else {
                mNameString = mNameExt.getText().toString();

                BaseJsonHandler<BindStudentResponse> response = new BaseJsonHandler<BindStudentResponse>() {

                    @Override
                    public void onStart() {
                        // The dialog is shown before the base onStart runs.
                        showProgressDialog("", "绑定中...", 0);
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BindStudentResponse response) {
                        super.onSuccess(statusCode, headers, rawJsonResponse, response);
                        if (CommonUtil.responseSuccess(response)) {

                            // This form is closed first, and then the success screen is added to
                            // the same container.
                            backAction(mFragmentId);
                            BaseApplication.showToast("绑定成功");
                            // With null data the user only sees the toast and the form closes;
                            // BindInfoManager, the success screen and BindEvent are all skipped.
                            if (response.data != null) {
                                BindInfoManager.getInstance().bindAction(response.data);

                                BindStudentSuccessFragment.add(mFragmentId,mNumber,response.data.userName,response.data.schName,response.data.classes);

                                final BindEvent event = new BindEvent();
                                event.isBind = true;
                                // isBind true tells subscribers that a binding was added.
                                EventBus.getDefault().post(event);
                            }

                        } else {

                            // The form stays open with its input intact, so the user can correct
                            // it and retry.
                            BaseApplication.showToast(response.getErrMsg());

                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BindStudentResponse errorResponse) {
                        // Network failures get only the base handler's behaviour; nothing here
                        // changes the form.
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                    }

                    @Override
                    protected BindStudentResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        return mGson.fromJson(rawJsonData, BindStudentResponse.class);

                    }
                };
                // mSchoolId is set only by a SchoolEvent, together with the school text checked
                // above.
                HttpManager.getInstance().bindStudent(BaseApplication.mUserNo, mSchoolId, mNameString, mNumber, response);
            }
        }

    }

    public void onEventMainThread(SchoolEvent event) {
        // getMsg carries the school id and getName the display name, matching the order in which
        // the list builds the event.
        mSchoolId = event.getMsg();
        mSchoolExt.setText(event.getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register call in onCreate, so no event reaches a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }




}
