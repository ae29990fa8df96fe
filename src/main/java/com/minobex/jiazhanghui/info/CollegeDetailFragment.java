/*
 * Shows one college's detail page. add() stores the container id and college id as arguments and
 * adds the AndroidAnnotations subclass CollegeDetailFragment_ to the current BaseActivity, and
 * initArgs reads the ids back. On the first view creation, initView sends collegeDetail's request.
 * On success, setView copies the returned College into the header, contact rows and specials tags,
 * using the same wrap-by-width rule as CollegeAdapter. Back, phone and website clicks go through
 * actionClick, while the share icon opens a dialog built once and reused.
 */
package com.minobex.jiazhanghui.info;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.base.WebViewFragment;
import com.minobex.jiazhanghui.custom.CustomTextView;
import com.minobex.jiazhanghui.mode.College;
import com.minobex.jiazhanghui.mode.response.CollegeDetailResponse;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.college_detail)
public class CollegeDetailFragment extends BaseFragment
{
	/**
	 * These are pixel sizes converted once from dp, matching CollegeAdapter, and used when
	 * building the specials tags.
	 */
	int mAttrItemMargin = CommonUtil.dip2px(10);
	int mMarginRight = CommonUtil.dip2px(60);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	int mAttrPaddingTop = CommonUtil.dip2px(2);
	int mAttrPaddingLeft = CommonUtil.dip2px(5);
	int mAttrMinWidth = CommonUtil.dip2px(50);
	int mSelectColorIndex = 0;
	Dialog mShareDialog ;
	LinearLayout mDialogView;
	String mTitleStr ;
	String mShareUrl ;
	Handler mHandler;
	public static interface AdapterCallBack
	{
		void onItemClick(College college, int position);
	}
	
	/**
	 * 当前College
	 */
	College mCollege;

	/** unique string for this fragment */
	static final String TAG = "college_detail";
	/**
	 * This is the container id from the arguments, reused both for going back and for opening the
	 * website in the same container.
	 */
	private int mFragmentId;
	/**
	 * This is the college id sent with the detail request; it stays 0 if the arguments were
	 * missing or lacked it.
	 */
	private int mUnId;
	/**
	 * 根试图
	 */
	@ViewById(R.id.college_detail_root)
	RelativeLayout mRootLayout;
	
	@ViewById(R.id.college_detail_header_name)
	TextView mSchoolName;
	
	@ViewById(R.id.college_detail_header_district)
	TextView mProvinceName;
	
	@ViewById(R.id.college_detail_header_rank)
	TextView mRank;
	
	@ViewById(R.id.college_detail_school_type_value)
	TextView mSchoolType;
	
	@ViewById(R.id.college_detail_phone_value)
	TextView mPhone;
	
	@ViewById(R.id.college_detail_email_value)
	TextView mEmail;
	
	@ViewById(R.id.college_detail_address_value)
	TextView mAddress;
	
	@ViewById(R.id.college_detail_website_value)
	TextView mWebsite;
	
	@ViewById(R.id.college_detail_property_value)
	TextView mProperty;
	
	@ViewById(R.id.college_detail_specials_value)
	RelativeLayout mSpecials;
	
	@ViewById(R.id.college_detail_header_layout)
	RelativeLayout mConditionsLayout;
	
	@ViewById(R.id.college_detail_title_share)
	ImageView mShareIcon;

	/**
	 * These argument keys are written by add and read by initArgs, so the two must match.
	 */
	private static final String FRAGMENT_ID = "fragment_id";
	private static final String UNID = "un_id";
	

	/**
	 * 添加该Fragment到指定fragmentId的容器中
	 * 
	 * @param fragmentId
	 */
	public static void add(int fragmentId,int unId)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(FRAGMENT_ID, fragmentId);
		bundle.putInt(UNID, unId);
		// The framework keeps arguments passed through Fragment.instantiate across re-creation.
		// The next line requires mCurrentActivity to be a BaseActivity, otherwise the cast throws.
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext, CollegeDetailFragment_.class.getName(), bundle);
		((BaseActivity)BaseApplication.mCurrentActivity).add(fragmentId, fragment, TAG);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		mHandler =new Handler();
		// Registration here is paired with unregister in onDestroy; onEventMainThread(Object)
		// below is the handler method the bus finds on this class.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	LayoutInflater mInflater ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout=="+mRootLayout);
		// On the first call the injected root is still null, so null is returned and mIsFirstLoad
		// is true. On a later call the kept root is detached from its old parent and returned
		// again. mIsFirstLoad then becomes false, so initView does not repeat the request.
		mIsFirstLoad = mRootLayout == null ;
		// A view may have only one parent, so the reused root must be detached before the
		// framework attaches it again.
		if(mRootLayout != null)((ViewGroup)mRootLayout.getParent()).removeAllViews();
		return mRootLayout;
	}

	boolean mIsFirstLoad = true;
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void initArgs(Bundle bundle)
	{
	    if(bundle != null)
	    {
	        mFragmentId = bundle.getInt(FRAGMENT_ID);  //fragmentID
	        mUnId = bundle.getInt(UNID);
	    }
	}
	
	@Click({R.id.college_detail_title_back,R.id.college_detail_phone_value,R.id.college_detail_website_value})
    public void actionClick(View v)
    {
        // Back leaves through mFragmentId. The phone row dials its trimmed text only when that
        // text is non-empty. The website row opens mCollege.url only once the detail has loaded.
        switch(v.getId())
        {
            case R.id.college_detail_title_back:
                backAction(mFragmentId);
                break;
            case R.id.college_detail_phone_value:
            	String dial = mPhone.getText().toString().trim();
            	if(!TextUtils.isEmpty(dial)){
            		CommonUtil.dial(dial);
            	}
            	break;
            case R.id.college_detail_website_value:
            	if(mCollege!=null)WebViewFragment.add(mFragmentId, mCollege.url,mCollege.schName);
            	break;
        }
    }
	
	@AfterViews
    public void initView()
    {
        if(mIsFirstLoad)
        {
        	// Passing null still marks the root clickable, so taps on empty areas are consumed
        	// here instead of reaching views beneath this fragment.
        	mRootLayout.setOnClickListener(null);
            collegeDetail();
            mShareIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only setView sets mShareUrl, so before the detail loads, or when the server
					// sent no URL, a toast is shown instead.
					if(!TextUtils.isEmpty(mShareUrl)){
						share();
					}else{
						BaseApplication.showToast("分享url不能为空");
					}
				}
			});
        }
    }
	
	/**
	 * 显示分享弹窗
	 */
	public void share(){
		String shareImg = null;
		// mCollege is non-null when reached from the share icon, because mShareUrl is set only
		// after mCollege is assigned.
		mTitleStr = mCollege.schName;
		// The dialog view is inflated and the dialog built on the first share only; later shares
		// reuse both.
		if(mShareDialog==null){
			mDialogView = (LinearLayout) mInflater.inflate(R.layout.share_pop, null);
			mShareDialog = buildAlertDialog(mDialogView, CommonUtil.dip2px(20));
		}
		// This check skips showing when the dialog is already open, so it is not shown twice.
		if(!mShareDialog.isShowing()){
			CommonUtil.showShareDialog(0, mDialogView, mShareDialog, mInflater, shareImg, mTitleStr,
					mCollege.summary, mShareUrl);
		}
	}
	
	public void setView() {
		if (mCollege!=null) {
			mShareUrl = mCollege.shareUrl;
			mSchoolName.setText(mCollege.schName);
			if (mCollege.province!=null) {
				String provinceStr = BaseApplication.getResString(R.string.college_detail_province);
				mProvinceName.setText(provinceStr+mCollege.province.text);
			}
			String rankStr = BaseApplication.getResString(R.string.college_detail_rank);
			String allCountryStr = BaseApplication.getResString(R.string.college_item_all_country);
			StringBuffer sbBuffer = new StringBuffer();
			// The empty default means a missing type leaves a blank in the rank line, where
			// StringBuffer would otherwise append the text null.
			String schoolType = "";
			if (mCollege.type!=null) {
				schoolType = mCollege.type.text;
				mSchoolType.setText(schoolType);
			}
			// For example, rankCountry 5, type text T and rankCollegetype 2 give rankStr +
			// allCountryStr + " 5    T 2".
			sbBuffer.append(rankStr).append(allCountryStr).append(" ").append(mCollege.rankCountry
					).append("    ").append(schoolType).append(" ")
					.append(mCollege.rankCollegetype);
			mRank.setText(sbBuffer.toString());
			mPhone.setText(mCollege.linkPhone);
			mEmail.setText(mCollege.email);
			mAddress.setText(mCollege.address);
			mWebsite.setText(mCollege.url);
			if (mCollege.property!=null) {
				mProperty.setText(mCollege.property.text);
			}
			if(!TextUtils.isEmpty(mCollege.specials))
			{
				// The string is split on commas and laid out as tags, the same way as in the list
				// rows.
				fillSpecials(mSpecials,mCollege.specials.split(","));
			}
		}
	}
	
	
	/***
	 * 添加特色专业标签，一行放不下时换到下一行
	 * @param layout 
	 * @param names
	 */
	public void fillSpecials(RelativeLayout layout , String[] names)
	{
		// Tags go left to right and wrap when the next one would cross mScreenWidth -
		// mMarginRight. With a 10px margin, a 300px limit and 120px tags, the first tag makes 140
		// and the second fits at 270. The third would reach 400 > 300, so it wraps below the first
		// tag and the count restarts at 130.
		layout.removeAllViews();
		int len = names.length;
		int preId = 0;
		int haveAddWidth = mAttrItemMargin;//已经添加的宽度
		int lastRowId = 0;
		for(int i=0;i<len;i++)
		{
			CustomTextView view = buildAttrTextView(names[i],i);
			view.setBackgroundResource(R.drawable.green_border_corner);
			view.setTextColor(grayTextColor);
			int viewWidth = view.getViewWidth();
			RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			if( i == 0 )
			{
				haveAddWidth =  mAttrItemMargin + viewWidth + haveAddWidth;
				lastRowId = view.getId();
				lps.setMargins(mAttrItemMargin, mAttrItemMargin, mAttrItemMargin, 0);
			}else 
			{//在同一行中，屏幕不够的情况
				if( haveAddWidth+viewWidth+mAttrItemMargin> BaseApplication.mScreenWidth - mMarginRight)
				{
					lps.addRule(RelativeLayout.BELOW, lastRowId);
					lps.setMargins(mAttrItemMargin, mAttrItemMargin, mAttrItemMargin, 0);
					lastRowId = view.getId();
					haveAddWidth = viewWidth+mAttrItemMargin;
				}else
				{//在同一行中，屏幕够的情况
					haveAddWidth =  mAttrItemMargin +viewWidth+ haveAddWidth;
					lps.addRule(RelativeLayout.RIGHT_OF, (preId));
					// i*10 equals preId, the previous tag's id, so this tag's bottom edge lines up
					// with its left neighbour.
					lps.addRule(RelativeLayout.ALIGN_BOTTOM, (i*10));
					lps.setMargins(0, 0, mAttrItemMargin, 0);
				}
			}
			layout.addView(view,lps);
			preId = view.getId();
		}
	}
	
	public CustomTextView buildAttrTextView(String str,int i)
	{
		CustomTextView view = new CustomTextView(BaseApplication.mContext);
		view.setCustomText(str, mAttrPaddingLeft * 2);//加上左右内边距
		view.setTextSize(14);
		view.setPadding(mAttrPaddingLeft, mAttrPaddingTop, mAttrPaddingLeft, mAttrPaddingTop);
		// Ids run 10, 20, 30 and so on by index, which lets fillSpecials find the previous tag as
		// i*10.
		view.setId((i+1)*10);
		view.setGravity(Gravity.CENTER);
		int viewWidth = view.getViewWidth();
		viewWidth = Math.max(mAttrMinWidth, viewWidth);//设置最小长度
		view.setWidth(viewWidth);
		return view;
	}
	
	public void setAdatperCallBack(AdapterCallBack actionCallBack)
	{
		this.mActionCallBack = actionCallBack;
	}

	AdapterCallBack mActionCallBack;

	
	@Override
	public void clear()
	{
		
	}

	/**
	 * The handler parses the raw JSON with mGson into a CollegeDetailResponse. On success with a
	 * body that CommonUtil.responseSuccess accepts, it stores the college and fills the view.
	 * Failures run only the base handler, which leaves the page unfilled.
	 */
	private void collegeDetail() {
		BaseListJsonHandler<CollegeDetailResponse> response = new BaseListJsonHandler<CollegeDetailResponse>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, CollegeDetailResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					mCollege = response.getData();
					setView();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					CollegeDetailResponse errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}

			@Override
			protected CollegeDetailResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, CollegeDetailResponse.class);
			}

		};
		// initArgs must already have read mUnId; the current user number is sent along with it.
		HttpManager.getInstance().getCollegeDetail(BaseApplication.mUserNo,mUnId,
				response);
	}

	// EventBus 事件

	public void onEventMainThread(Object event)
	{
	}

	@Override
	public void onDestroy()
	{
		// Unregistering before the base teardown stops further events from reaching this fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
