/*
 * Shows a student's number, name and school right after binding. These values come from arguments
 * packed by the static add method and read back in initArgs. From here the user can go back, or
 * tap the second button, which posts a FirstEvent on the default EventBus and then calls gotoIndex
 * with the container id. The view root is kept across view recreations, so the text set in
 * initView persists.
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
import com.minobex.jiazhanghui.mode.DicMap;
import com.minobex.jiazhanghui.utils.LogUtil;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

@EFragment(R.layout.bind_student_success)
public class BindStudentSuccessFragment extends BaseFragment {
    /**
     * Uses the same argument keys that initArgs reads, and classes must be non-null. The tag
     * differs from the detail screen's, so the two fragments are added under separate names.
     */
    public static void add(int containerViewId, String stuNo, String userName, String schName, DicMap classes) {
        Bundle args = new Bundle();
        args.putString("stu_no", stuNo);
        args.putString("user_name", userName);
        args.putString("classes", classes.getText());
        args.putString("schoolname", schName);
        args.putInt("fragment_id", containerViewId);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, BindStudentSuccessFragment_.class.getName(), args);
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

    static final String TAG = "bind_student_success";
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

    LayoutInflater mInflater;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootLayout is null only on the first creation, when the generated subclass does the
        // inflating. On later creations the old root is detached from its parent and returned, so
        // the bound texts survive.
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
        // Setting a null listener still makes the root clickable, so it takes taps that would
        // otherwise reach views beneath it.
        mRootLayout.setOnClickListener(null);
        mNumberValue.setText(mStuNo);
        mNameValue.setText(mUserName);
        mSchoolValue.setText(mSchName);
    }


    @Click({R.id.bind_student_success_back, R.id.bind_student_unbind})
    public void actionClick(View v) {

        switch (v.getId()) {
            case R.id.bind_student_success_back:
                backAction(mFragmentId);
                break;
            case R.id.bind_student_unbind:
                // The event goes out before gotoIndex runs.
                EventBus.getDefault().post(new FirstEvent("FirstEvent btn clicked"));
                gotoIndex(mFragmentId);
                break;
        }
    }

    /**
     * As a non-static inner class, each event holds a reference to the fragment that posted it.
     * getMsg returns 1 for every instance, and the string given to the constructor is not kept.
     */
    public class FirstEvent {
        private int mMsg = 1;

        public FirstEvent(String msg) {
        }

        public int getMsg() {
            return mMsg;
        }
    }

}
