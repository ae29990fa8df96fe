/*
 * Lets a logged-in user send a question with a contact email, then returns to the previous page.
 * add always creates a new instance and stacks it on the given tab id; initArgs stores that id in
 * mFragmentId, which both going back and the success path use. The submit handler copies the
 * trimmed text into question and email before commit reads them. commit's response handler shows a
 * progress dialog, then either toasts success and goes back, or toasts the server's error message.
 */
package com.minobex.jiazhanghui.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.login.NeedLoginFragment;
import com.minobex.jiazhanghui.mode.response.BaseResponse;
import com.minobex.jiazhanghui.share.EditChangedListener;
import com.minobex.jiazhanghui.share.EmailAutoCompleteTextView;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.profile_question)
public class QuestionFragment extends NeedLoginFragment {
    static final String TAG = "question";
    @ViewById(R.id.question_root)
    LinearLayout mRootLayout;
    
    @ViewById(R.id.profile_txt)
    TextView mTextView;
    @ViewById(R.id.profile_question_edit)
    EditText mEditQuestion;
    
    @ViewById(R.id.profile_question_email)
    EmailAutoCompleteTextView mEditTextEmail;
    @ViewById(R.id.profile_question_commit)
    TextView mCommit;
    
    Handler mHandler;
    LayoutInflater mInflater;
    boolean mIsFirstLoad = true;
    
    /**
     * Filled from the inputs on each submit; commit reads these fields rather than the views.
     */
    String question,email;
    
    EditChangedListener editChangedListener;
    
    /**
     * Unlike the profile tab, no existing instance is looked up, so each call opens a fresh, empty
     * form.
     */
    public static void add(int fragmentId){
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_id", fragmentId);
        Fragment firstFragment = Fragment.instantiate(BaseApplication.mContext, QuestionFragment_.class.getName(), bundle);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(fragmentId, firstFragment, TAG);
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
        // Same reuse pattern as the profile page. A null root on the first call lets the generated
        // subclass inflate the layout; later calls detach the kept root and return it.
        mIsFirstLoad = (mRootLayout == null);
        if(mRootLayout!=null){
            ((ViewGroup)mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }
    
    @AfterViews
    public void initView() {
        // A new watcher is built each time the views are bound, from the activity, 255, the label
        // mTextView and the question box.
        editChangedListener = new EditChangedListener(getActivity(),255,mTextView,mEditQuestion);
        if (mIsFirstLoad) {
            // setOnClickListener marks the root clickable even with a null listener, so taps on
            // empty parts of the form are consumed here instead of reaching views underneath.
            mRootLayout.setOnClickListener(null);
        }
        mEditQuestion.addTextChangedListener(editChangedListener);
    }
    
    @Click({R.id.setting_back,R.id.profile_question_commit})
    public void actionClick(View view){
        switch (view.getId()) {
        case R.id.profile_question_commit:{
            // Empty inputs become empty strings and are sent as they are.
            question = mEditQuestion.getText().toString().trim();
            email = mEditTextEmail.getText().toString().trim();
            commit();
            // The keyboard is hidden as soon as the request has started, without waiting for its
            // result.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }break;

        // The keyboard is hidden before leaving, so it is not left open after the page closes.
        case R.id.setting_back:
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            backAction(mFragmentId);
            break;
        }
    }
    
    public void commit(){
        BaseFragment.BaseJsonHandler<BaseResponse> response = new BaseFragment.BaseJsonHandler<BaseResponse>() {
            @Override
            public void onStart() {
                showProgressDialog("","正在提交请稍后...", 0);
                super.onStart();
            };
            @Override
            public void onSuccess(int statusCode, Header[] headers,String rawJsonResponse, BaseResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                // Success is judged from the response content, not the HTTP status. A passing
                // result toasts and goes back; anything else stays on the form and toasts
                // getErrMsg.
                if(CommonUtil.responseSuccess(response)){
                    BaseApplication.showToast("提交成功！");
                    backAction(mFragmentId);
                }else{
                    BaseApplication.showToast(response.getErrMsg());
                }
            };
 
            @Override
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // The raw body is always parsed as a BaseResponse through mGson, whether or not
                // the request failed.
                return mGson.fromJson(rawJsonData, BaseResponse.class);
            }
        };
        HttpManager.getInstance().CommitQuestion(BaseApplication.mUserNo, question, email, 1, response);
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
