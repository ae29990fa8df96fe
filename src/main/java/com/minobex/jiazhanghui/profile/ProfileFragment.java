/*
 * Shows the profile tab: the user's avatar, nickname and bound student number, plus entries that
 * open further pages in the same tab. add either reuses the fragment already stored under TAG or
 * creates the generated subclass, passing the tab id that initArgs reads into mFragmentId.
 * onCreateView keeps one root view across re-creations, so setView fills it only the first time.
 * After that, events posted on the default EventBus redraw it when login, avatar, user info or
 * binding change; the fragment is registered from onCreate to onDestroy.
 */
package com.minobex.jiazhanghui.profile;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.event.BindEvent;
import com.minobex.jiazhanghui.event.UpdateAvatarEvent;
import com.minobex.jiazhanghui.event.UpdateInfoEvent;
import com.minobex.jiazhanghui.event.UpdateLoginStatusEvent;
import com.minobex.jiazhanghui.login.LoginActivity;
import com.minobex.jiazhanghui.login.NeedLoginFragment;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.profile)
public class ProfileFragment extends NeedLoginFragment{
    /**
     * Tag under which the activity stores this fragment, so add can find and reuse the same
     * instance.
     */
    static final String TAG = "profile";
    
    @ViewById(R.id.profile_avatar)
    ImageView mAvatar;
    @ViewById(R.id.profile_root)
    LinearLayout mRootLayout;
    
    @ViewById(R.id.profile_login_status)
    TextView mLoginStatus;
    @ViewById(R.id.profile_nick)
    TextView mNickTxt;
    
    @ViewById(R.id.profile_bind_layout)
    RelativeLayout mBindLayout;
    @ViewById(R.id.profile_bind_layout)
    RelativeLayout mBindStuNoLayout;    
    @ViewById(R.id.profile_bind)
    TextView mBindTxt;
    @ViewById(R.id.profile_bind_stu_no)
    TextView mBindStuNoTxt;
    
    Handler mHandler;
    LayoutInflater mInflater;
    /**
     * Reset in every onCreateView; initView reads it to decide whether the views still need
     * filling.
     */
    boolean mIsFirstLoad =true;
    
    /**
     * An existing instance is reused, so the tab keeps its state. The bundle only reaches a newly
     * created fragment, so an existing one keeps the tab id it was made with.
     */
    public static void add(int mFragmentId){
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_id", mFragmentId);
        Fragment firstFragment = ((BaseActivity)BaseApplication.mCurrentActivity).getFragmentByTag(TAG);
        if(firstFragment==null){
            firstFragment =  Fragment.instantiate(BaseApplication.mContext, ProfileFragment_.class.getName(), bundle);
        }
        ((BaseActivity)BaseApplication.mCurrentActivity).addInTab(mFragmentId, firstFragment, TAG);
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mHandler = new Handler();
        // Registration spans any number of view re-creations, so the kept views stay current
        // between them.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout=="+mRootLayout);
        // mRootLayout is still null on the first call, before view injection, and returning null
        // then lets the generated subclass inflate R.layout.profile. On later calls it holds the
        // view built earlier.
        mIsFirstLoad = (mRootLayout ==null);
        // A view that still has a parent cannot be added to a new one, so the old parent is
        // emptied before the same root is returned.
        if(mRootLayout!=null){
            ((ViewGroup)mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
    }
    
    @AfterViews
    public void initView(){
        // Only a fresh layout needs filling; a reused root still shows the last values set by
        // setView or the event handler.
        if(mIsFirstLoad){
            setView();
        }
    }
    
    public void setView(){
        // Logged in: show the bound student, hide the login prompt, and load the nickname and
        // avatar. Logged out: reset the nickname and avatar, and make the prompt open the login
        // screen.
        if(BaseApplication.checkLogin()){
            setBindInfo();
            mLoginStatus.setVisibility(View.GONE);
            mNickTxt.setText(BaseApplication.mCurrentUser.nick);
            HttpManager.getInstance().loadEditAvatar(mAvatar, BaseApplication.mCurrentUser.imgIdxName, 0);
        }else{
            mLoginStatus.setVisibility(View.VISIBLE);
            mNickTxt.setText("");
            mAvatar.setImageResource(R.drawable.default_himg);
            mLoginStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.show();
                }
            });
        }
    }
    
    public void setBindInfo(){
        if(BaseApplication.mCurrentBindInfo!=null){
            // The title is the same either way. Only the student number changes: it is shown from
            // the current bind info, or cleared when there is none.
            mBindTxt.setText(R.string.bind_student_title);
            mBindStuNoTxt.setText(BaseApplication.mCurrentBindInfo.stuNo);
        }else{
            mBindTxt.setText(R.string.bind_student_title);
            mBindStuNoTxt.setText("");
        }
    }
    
    @Click({R.id.profile_account_layout,
        R.id.profile_avatar,
        R.id.profile_bind_layout,
        R.id.profile_order,
        R.id.profile_notification,
        R.id.profile_setting,
        R.id.profile_question})
    public void actionClick(View v){
        // Each destination gets mFragmentId, so it opens inside this fragment's tab.
        switch (v.getId()) {
        case R.id.profile_account_layout:{
            UserInfoFragment.add(mFragmentId);
        }break;
        // The avatar only reacts when the user is logged out, by opening the login screen.
        case R.id.profile_avatar:{
            if(!BaseApplication.checkLogin()){
                LoginActivity.show();
            }
        }break;
        case R.id.profile_bind_layout:{
            // An existing binding opens its detail page with the stored student number, name,
            // school and class; without one, the binding flow starts.
            if(BaseApplication.mCurrentBindInfo!=null){
                BindStudentSuccessDetailFragment.add(mFragmentId, BaseApplication.mCurrentBindInfo.stuNo, BaseApplication.mCurrentBindInfo.userName, BaseApplication.mCurrentBindInfo.schName, BaseApplication.mCurrentBindInfo.classes);
            }else{
                BindStudentFragment.add(mFragmentId);
            }
        }break;
        case R.id.profile_notification:{
            CommonUtil.umengEvent("sys_message");
            MessageListFragment.add(mFragmentId);
        }break;
        case R.id.profile_order:{
            CommonUtil.umengEvent("my_order");
            OrderListFragment.add(mFragmentId);
        }break;  
        case R.id.profile_setting:{
            SettingFragment.add(mFragmentId);
        }break;    
        case R.id.profile_question:{
            CommonUtil.umengEvent("sys_message");
            QuestionFragment.add(mFragmentId);
        }break;   
        default:
            break;
        }
    }
    
    
    /**
     * Taking Object receives every posted event on the main thread, so the type is checked here.
     * Avatar, user info and login changes redraw the whole profile. A bind change only redraws the
     * bind row.
     */
    public void onEventMainThread(Object info){
        if(info instanceof UpdateAvatarEvent || info instanceof UpdateInfoEvent){
            setView();
        }else if(info instanceof UpdateLoginStatusEvent){
            setView();
        }else if(info instanceof BindEvent){
            setBindInfo();
        }
    }
    
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    @Override
    public void clear() {
    }
    
    @Override
    public void initArgs(Bundle bundle) {
        if(bundle!=null){
            mFragmentId = bundle.getInt("fragment_id");
        }
    }
    
}
