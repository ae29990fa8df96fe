/*
 * Shows the camera landing screen, a tab fragment with three buttons: one opens the photo-taking
 * activity, one pushes the history list into the same container, and one shows a hint dialog. add
 * reuses the instance the current activity already holds under TAG, or else builds a new one whose
 * arguments carry the container id. initArgs reads that id back so the history button can place
 * the list fragment in the same container. The fragment registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.minobex.jiazhanghui.camera;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.photo.util.Bimp;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.CONSTANT;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.index_camera)
public class TakePhotoFragment extends BaseFragment{
	boolean mIsFirstLoad=true;
	CONSTANT.LoadType mLoadType;
	LayoutInflater mInflater;
	static final String TAG="takephoto";
	Handler mHandler;
	@ViewById(R.id.camera_index_root)
	RelativeLayout mRootLayout;
	
	@ViewById(R.id.index_camera_take)
	ImageView cameraTake;
	@ViewById(R.id.index_camera_help)
	ImageView cameraHelp;
	@ViewById(R.id.index_camera_history)
	TextView cameraHistory;
	
	/**
	 * 
	 * @param containerViewId
	 */
	public static void add(int containerViewId) {
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_id",containerViewId);
		// A fragment already held under TAG is reused as it is, so the new bundle reaches only a
		// freshly built instance.
		Fragment fragment=((BaseActivity)BaseApplication.mCurrentActivity).getFragmentByTag(TAG);
		if(fragment==null){
			fragment = Fragment.instantiate(BaseApplication.mContext,
						TakePhotoFragment_.class.getName(),bundle);
		}
		((BaseActivity)BaseApplication.mCurrentActivity).addInTab(containerViewId,fragment,TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler=new Handler();
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mInflater=inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout=="+mRootLayout);
		// The root is null until views are bound, so a null root marks a first build. On a later
		// build the kept root is detached from its old parent before it is returned, since a view
		// can have only one parent.
		mIsFirstLoad=(mRootLayout==null);
		if(mRootLayout!=null){
			((ViewGroup)mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}
	
	@Click({R.id.index_camera_take,R.id.index_camera_history,R.id.index_camera_help})
	public void actionClick(View view){
		switch(view.getId()){
		case R.id.index_camera_take:
			TakePicActivity.show();
			break;
		case R.id.index_camera_history:
			// mFragmentId comes from initArgs, so the history list opens in the container this tab
			// was added to; false means its back button stays inside the container.
			TakePhotoListFragment.add(mFragmentId, false);
			break;
		case R.id.index_camera_help:
			// The hint the camera screen gives: what to photograph.
			View popLayout = mInflater.inflate(R.layout.camera_dialog, null);
			((TextView) popLayout.findViewById(R.id.txt1)).setText("请上传已答题且评分的试卷，我们将根据试卷所得分数进行分析并生成报告。");
			final Dialog dialog = buildAlertDialog(popLayout, CommonUtil.dip2px(40));
			popLayout.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		}
	}
	
	@AfterViews
	public void initView(){
		// Setting any listener, even null, makes the root clickable, so touches on empty parts of
		// this screen stop here instead of reaching views underneath.
		mRootLayout.setOnClickListener(null);
		// Picks selected earlier are dropped each time the views are bound.
		if(Bimp.tempSelectBitmap!=null){
			Bimp.tempSelectBitmap.clear();
		}
	}
	
	@Override
	public void clear() {
			
	}
	
	@Override
	public void initArgs(Bundle bundle) {
		mFragmentId=bundle.getInt("fragment_id");
	}
	
    @Override
    public void onStart() {
        super.onStart();
    }
    
    /**
     * An empty handler that gives the EventBus registration in onCreate a subscriber method to
     * find.
     */
    public void onEventMainThread(Object object) {
    }
    

    @Override
    public void onDestroy() {
    	EventBus.getDefault().unregister(this);
    	super.onDestroy();
    }
    
}
