/*
 * Main screen activity with a bottom bar of four tabs. Tapping a tab adds that tab's fragment to
 * the root container when the tab is not already selected, then calls changeTabBg to move the
 * highlight. mCurrentIndex holds the selected tab and survives recreation through the saved state.
 * On creation the activity registers on EventBus and loads city and dictionary data in background
 * tasks. It also configures and starts the shared Baidu location client, may run the Umeng update
 * flow, and one second later calls checkUpdate, which can show a dialog and start DownloadService.
 * The static show and messageShow helpers build the launch intents; a push bundle from messageShow
 * is turned into a detail screen by gotoMessage.
 */
package com.minobex.jiazhanghui.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.loopj.android.http.ResponseHandlerInterface;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.camera.TakePhotoFragment;
import com.minobex.jiazhanghui.camera.TakePhotoListFragment;
import com.minobex.jiazhanghui.custom.CircleView;
import com.minobex.jiazhanghui.info.InfoFragment;
import com.minobex.jiazhanghui.info.NewsDetailFragment;
import com.minobex.jiazhanghui.login.LoginActivity;
import com.minobex.jiazhanghui.manager.CityManager;
import com.minobex.jiazhanghui.manager.DictionaryManager;
import com.minobex.jiazhanghui.mode.News;
import com.minobex.jiazhanghui.mode.response.CheckUpdateResponse;
import com.minobex.jiazhanghui.profile.BindStudentSuccessFragment;
import com.minobex.jiazhanghui.profile.MessageDetailFragment;
import com.minobex.jiazhanghui.profile.ProfileFragment;
import com.minobex.jiazhanghui.share.WrapWechat;
import com.minobex.jiazhanghui.subscribe.ExamListFragment;
import com.minobex.jiazhanghui.subscribe.ExamScoreFragment1;
import com.minobex.jiazhanghui.subscribe.KnowledgePointListFragment;
import com.minobex.jiazhanghui.subscribe.SubscribeFragment;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;
import com.minobex.jiazhanghui.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateConfig;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.apache.http.Header;

/**
 * 主Activity,有不同的Fragment
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
@EActivity(R.layout.index)
public class IndexActivity extends BaseActivity implements IWXAPIEventHandler {

	// Tab indexes. changeTabBg uses one integer both as the child position in mIndexTabLayout and
	// to compare against INDEX_TAB_PROFILE.
	public static final int INDEX_TAB_CAMERA = 0; // 拍照
	public static final int INDEX_TAB_COMMUNITY = 1; // 发现
	public static final int INDEX_TAB_FOUND = 2;// 订阅
	public static final int INDEX_TAB_PROFILE = 3;// 我

	@ViewById(R.id.index_root)
	public RelativeLayout mRootLayout; // 主布局
	@ViewById(R.id.index_tab_layout)
	public LinearLayout mIndexTabLayout; // tab的容器

	@ViewById(R.id.index_fragment_root)
	public RelativeLayout mFragmentLayout; // fragment的容器

	@ViewById(R.id.index_tab_camera_layout)
	public RelativeLayout mTabCameraLayout; // tab 拍照

	@ViewById(R.id.index_tab_info_layout)
	public RelativeLayout mTabCommunityLayout; // tab 发现

	@ViewById(R.id.index_tab_subscribe_layout)
	public RelativeLayout mTabFoundLayout; // tab 订阅
	@ViewById(R.id.index_tab_profile_layout)
	public RelativeLayout mTabProfileLayout; // tab 个人中心
	@ViewById(R.id.index_tab_profile_message_icon)
	public CircleView mNewMessageIcon; // 新消息提醒
	@ColorRes(R.color.blueColor)
	int selectTabTextColor;
	@ColorRes(R.color.text_color_gray)
	int unSelectTabTextColor;

	// -1 means no tab has been highlighted yet, so changeTabBg skips clearing a previous tab.
	// After a switch it holds the highlighted tab's index.
	public int mCurrentIndex = -1;
	public int mLastIndex = -1;

	// Static, so every instance of this activity shares one back-press exit window.
	// exitByDoubleClick sets it, and its timer resets it after 2 seconds.
	private static Boolean isExit = false;

	BindStudentSuccessFragment.FirstEvent event;
	boolean flag = false;

	// Set in onCreate from whether a saved state exists. initView opens the camera tab only when
	// this is true, so a recreated activity keeps its restored tab.
	boolean mIsFirstCreate;// 第一次创建此activity
	boolean mIsLaunch;// 是否启动界面来启动
	boolean mIsNewUser;// 是否是来自于注册，还是登录

	long mPressTwiceTime;

	boolean mShowMessage;// 是否显示信息,主要来自于信息推送
	int mTabIndex; // 要显示的tab
	LayoutInflater mInflater;

	// Filled in by onServiceConnected and used there to start the download.
	DownloadService.DownloadBinder iBinder;
	private LocationClient mLocationClient;
	PoiSearch mPoiSearch;

	Handler mHandler;
	Dialog mUpdateDialog;

	
	// Launches with the launch flag true and tab index 0.
	public static void show(boolean isNewUser){
		show(isNewUser,true,0);
	}

	// Starts the activity from a push message; gotoMessage reads the bundle later.
	// FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity. With a null context
	// nothing happens.
	public static void messageShow(Context context, Bundle bundle) {
		Intent intent = new Intent(BaseApplication.mContext,
				IndexActivity_.class);
		intent.putExtra("bundle", bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (context != null) {
			context.startActivity(intent);
		}
	}

	// Builds the intent from the application context but starts it from the current foreground
	// activity. If BaseApplication.mCurrentActivity is null, the call does nothing. initArgs reads
	// these extras back.
	public static void show(boolean isNewUser, boolean isLaunch, int tabIndex) {
		Intent intent = new Intent(BaseApplication.mContext,
				IndexActivity_.class);
		intent.putExtra("is_new_user", isNewUser);
		intent.putExtra("is_launch", isLaunch);
		intent.putExtra("tab_index", tabIndex);
		if (BaseApplication.mCurrentActivity != null) {
			BaseApplication.mCurrentActivity.startActivity(intent);
		}
	}
	
	// Same as the three-argument form, with tab index 1.
	public static void show(boolean isNewUser, boolean isLaunch) {
		show(isNewUser,isLaunch,1);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Events arrive at onEventMainThread; onDestroy undoes this registration.
		EventBus.getDefault().register(this);
		mInflater = LayoutInflater.from(this);

		// 如果是第一次创建此activity
		if (savedInstanceState == null) {
			mIsFirstCreate = true;
		} else {
			mIsFirstCreate = false;
		}
		LogUtil.d("channel value==" + CommonUtil.getChannelValue());

		// Both tasks load data off the main thread, and nothing here waits for their results.
		new InitCityTask().execute();
		new InitDictionaryTask().execute();
		// 初始化定位
		mLocationClient = ((BaseApplication) getApplication()).mLocationClient;
		initLocation();
		mLocationClient.start();

		
		
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		MobclickAgent.updateOnlineConfig(this);// 从umeng获取更新的配置
		// Reads a string from the Umeng online config; it is treated as a list of entries
		// separated by semicolons.
		String update_mode = MobclickAgent.getConfigParams(this, "upgrade_mode");
		// Without an "upgrade_mode" online config value the Umeng update calls are skipped; the
		// WeChat app id registration and the delayed checkUpdate below still run.
		if(!TextUtils.isEmpty(update_mode)) {
			String[] mUpdateModeArray  = update_mode.split(";");

			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);

			String versionName = null;
			try {
				versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			// Each entry is compared with the current version plus the letter f. For example, if
			// CommonUtil.getVersion() returns 2.1, the entry 2.1f matches. On the first match,
			// listeners are installed and the loop stops. From then on, any dialog button status
			// other than 5 shows a toast and finishes the activity.
			for (String mode : mUpdateModeArray) {
				versionName = CommonUtil.getVersion();
				versionName = versionName + "f";
				if (mode.equals(versionName)) {
					LayoutInflater inflater = getLayoutInflater();
					View checkboxView = inflater.inflate(
							R.layout.umeng_update_dialog, null);
					CheckBox checkBox = (CheckBox) checkboxView
							.findViewById(R.id.umeng_update_id_check);
					checkBox.setVisibility(View.GONE);

					UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

						@Override
						public void onUpdateReturned(int updateStatus,
								UpdateResponse updateInfo) {

						}
					});

					UmengUpdateAgent
							.setDialogListener(new UmengDialogButtonListener() {

								@Override
								public void onClick(int status) {
									switch (status) {
									case 5:

										break;
									default:
										BaseApplication.showToast("很抱歉您必须更新应用才能继续使用！");
										finish();
									}
								}
							});
					break;
				}
			}
			// Asks for the update again, now with any listeners the loop installed.
			UmengUpdateAgent.update(this);
			UpdateConfig.setDebug(true);
		}

		// 初始化微信
		WrapWechat.getInstance().registAppId(this);
		mHandler = new Handler();
		// The server-side update check runs one second after creation, on this activity's
		// main-thread handler.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				checkUpdate();

			}
		}, 1000);

	}



	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the selected tab so onRestoreInstanceState can highlight it again after
		// recreation.
		outState.putInt("current_index", mCurrentIndex);
		LogUtil.d("--execute onSaveInstanceState:" + mCurrentIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The index is restored before changeTabBg runs. changeTabBg therefore clears and then
			// re-selects that same tab. No fragment is added here.
			mCurrentIndex = savedInstanceState.getInt("current_index");
			changeTabBg(mCurrentIndex);
		}
		LogUtil.d("--execute onRestoreInstanceState:" + savedInstanceState
				+ "," + mCurrentIndex);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@AfterViews
	public void initView() {
		LogUtil.d("--initView execute:" + mCurrentIndex);
		// mRootId and mRootFragmentId belong to BaseActivity and are the container ids used by
		// fragment add and remove calls. They must be set before any tab opens below.
		mRootId = mRootLayout.getId();
		mRootFragmentId = mFragmentLayout.getId();
		
		if(mIsFirstCreate == true){
			gotoCamera();
		
		}
		// Runs on every view setup, so a push bundle in the launch intent opens its screen on top
		// of the tab.
		gotoMessage();
	}

	// Reads the bundle placed by messageShow and picks a screen from the integer under biss_type.
	// 0 opens the exam list, 1 a news detail built from the bundle fields, 2 a message detail and
	// 3 an exam score. 5 opens knowledge points, 6 and 7 the photo list, and 10 a web page; 5, 6,
	// 7 and 10 need checkLogin to pass. A missing type gives -1 and opens nothing. Fragments go
	// into the root of whichever activity is on top.
	public void gotoMessage() {
		if (getIntent() != null)
		{
			Bundle bundle = getIntent().getBundleExtra("bundle");
			if (bundle != null) {
				
				
				int bussType = bundle.getInt("biss_type", -1);
				int assoId = bundle.getInt("asso_id", -1);
				
				String title = bundle.getString("title");
				String url = bundle.getString("url");
				int position = bundle.getInt("position");
				String imgUrl = bundle.getString("img_url");
				String summary = bundle.getString("summary");
				String seName = bundle
						.getString("se_name");

				switch (bussType) {
				case 0:

					ExamListFragment.add(((BaseActivity)BaseApplication.getTopActivity()).mRootId,
							seName,assoId);
					break;
				case 1:
				{
					News news = new News();
					// assoId becomes the string news id; for example, 42 gives "42".
					news.newsId = String.valueOf(assoId);
					news.title = title;
					news.summary = summary;
					news.imgIdxName = imgUrl;
					news.shareUrl = url;
					NewsDetailFragment.add(((BaseActivity)BaseApplication.getTopActivity()).mRootId,
							news,position);
				}
					
					break;
				case 2:// 增加资讯位置偏移
					MessageDetailFragment.add(((BaseActivity)BaseApplication.getTopActivity()).mRootId,
							 assoId, position ,url,null);
					break;
				case 3:
			
					ExamScoreFragment1.add(((BaseActivity)BaseApplication.getTopActivity()).mRootId,seName,assoId);
					break;
				
				case 5:
					if(BaseApplication.checkLogin()){
						KnowledgePointListFragment.add(((BaseActivity)BaseApplication.getTopActivity()).mRootId,assoId);
					}
					break;

				case 6:
					if(BaseApplication.checkLogin()){
	                  TakePhotoListFragment.add(((BaseActivity)BaseApplication.getTopActivity()).mRootId,false);
					}
					break;

				case 7:
					if(BaseApplication.checkLogin()){
					TakePhotoListFragment.add(((BaseActivity)BaseApplication.getTopActivity()).mRootId,false);
					}
					break;
					
				case 10:
					if(BaseApplication.checkLogin()){

					WebViewFragment.add(((BaseActivity)BaseApplication.getTopActivity()).mRootId,
					url,title);
					}
				default:
					break;
				}
			}
		}

	}

	/**
	 * 增加提醒显示数据
	 * 
	 * @param count
	 */
	public void showMessageIcon(int count) {
		// Toggles the badge only between VISIBLE and INVISIBLE. A negative count leaves visibility
		// alone but still sets the text. For example, a count of 3 on a hidden badge shows it with
		// 3.
		if (count > 0 && mNewMessageIcon.getVisibility() == View.INVISIBLE) {
			mNewMessageIcon.setVisibility(View.VISIBLE);
		}
		if (count == 0 && mNewMessageIcon.getVisibility() == View.VISIBLE) {
			mNewMessageIcon.setVisibility(View.INVISIBLE);
		}
		mNewMessageIcon.setNotifiText(count);
		mNewMessageIcon.setBackgroundColor(BaseApplication
				.getResColor(R.color.blueColor));
	}

	@Click(R.id.index_tab_subscribe_layout)
	public void gotoSubscribe() {
		// The tab tag is parsed as an integer, so each tab layout needs a numeric tag. The
		// fragment is added only when this tab is not already selected, so repeated taps add no
		// duplicates. The highlight is refreshed either way.
		int tag = Integer.valueOf(mTabFoundLayout.getTag().toString());
		if (mCurrentIndex != tag) {
			SubscribeFragment.add(mRootId);
		}
		changeTabBg(tag);
	}

	@Click(R.id.index_tab_info_layout)
	public void gotoInfo() {
		int tag = Integer.valueOf(mTabCommunityLayout.getTag().toString());
		if (tag != mCurrentIndex) {
			InfoFragment.add(mRootId);
		}
		changeTabBg(tag);
	}

	@Click(R.id.index_tab_camera_layout)
	public void gotoCamera() {
		int tag = Integer.valueOf(mTabCameraLayout.getTag().toString());
		if (tag != mCurrentIndex) {
			TakePhotoFragment.add(mRootId);
		}
	
		changeTabBg(tag);
	}

	@Click(R.id.index_tab_profile_layout)
	public void gotoProfile() {
		int tag = Integer.valueOf(mTabProfileLayout.getTag().toString());
		// Without login the login screen opens instead, and mCurrentIndex stays on the previous
		// tab.
		if (BaseApplication.checkLogin()) {
			if (tag != mCurrentIndex) {
				ProfileFragment.add(mRootId);
			}
			changeTabBg(tag);
		} else {
			LoginActivity.show();
		}
	}

	// Each tab is a RelativeLayout child of mIndexTabLayout. Its first child is the icon toggled
	// by setSelected, and its second is a TextView that gets recoloured. tag must be a valid child
	// position, for example 0 to 3 for the four tabs.
	public void changeTabBg(int tag) {
		LogUtil.d("--changeTabBg==" + tag);
		if (mCurrentIndex != -1) {
			/**
			 * 将上一个tab置为不选择
			 */
			RelativeLayout lastTab = (RelativeLayout) mIndexTabLayout
					.getChildAt(mCurrentIndex);
			lastTab.getChildAt(0).setSelected(false);
			if (mCurrentIndex == INDEX_TAB_PROFILE) {
				((TextView) lastTab.getChildAt(1))
						.setTextColor(unSelectTabTextColor);
			} else {
				((TextView) lastTab.getChildAt(1))
						.setTextColor(unSelectTabTextColor);
			}
		}
		/**
		 * 将当前tab置为选择
		 */
		RelativeLayout currentTab = (RelativeLayout) mIndexTabLayout
				.getChildAt(tag);
		currentTab.getChildAt(0).setSelected(true);
		if (tag == INDEX_TAB_PROFILE) {
			((TextView) currentTab.getChildAt(1))
					.setTextColor(selectTabTextColor);
		} else {
			((TextView) currentTab.getChildAt(1))
					.setTextColor(selectTabTextColor);
		}
		// Recorded last, so the next call knows which tab to clear.
		mCurrentIndex = tag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first removes the top fragment of BaseActivity's stack. Only when the stack is
		// empty does it go on to the double-press exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mFragmentStack.size() > 0) {
				remove(mRootId, mFragmentStack.get(mFragmentStack.size() - 1));
			} else {
				exitByDoubleClick();
			}
		}

		return false;
	}

	@Override
	public void initArgs() {
		// Reads the extras written by the show helpers. When they are absent, as in messageShow
		// intents, tab_index defaults to INDEX_TAB_CAMERA and the flags default to false.
		mIsNewUser = getIntent().getBooleanExtra("is_new_user", false);
		mTabIndex = getIntent().getIntExtra("tab_index", INDEX_TAB_CAMERA);
		mIsLaunch = getIntent().getBooleanExtra("is_launch", false);
		mShowMessage = getIntent().getBooleanExtra("show_message", false);
	}

	@Override
	public void clear() {
		// Drops the fragment bookkeeping and empties the HTTP cookie store, so requests made
		// afterwards start without the stored cookies.
		mTabCurrentFragment = null;
		mFragmentStack.clear();
		HttpManager.mCookiStore.clear();
	}

	@Override
	protected void onDestroy() {
		// Stops the location client that onCreate started and undoes the EventBus registration
		// from onCreate.
		mLocationClient.stop();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onReq(BaseReq req) {
		// Only logs the request type; no request type gets special handling.
		LogUtil.d("wechat onreq::" + req.getType());
		switch (req.getType()) {
		default:
			break;
		}

	}

	@Override
	public void onResp(BaseResp resp) {
	}

	/**
	 * 双击退出函数
	 */
	private void exitByDoubleClick() {
		// The first press sets isExit and schedules a Timer to clear it after 2000 ms. A second
		// press inside that window finishes the activity. For example, presses 1.5 s apart exit,
		// while presses 2.5 s apart just show the toast again.
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			BaseApplication.showToast(R.string.show_exit_desc);
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			finish();
		}
	}

	// Location settings read by initLocation.
	private LocationClientOption.LocationMode mLocationMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String mCoorType = "gcj02";

	// 百度定位初始化设置
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(mLocationMode);// 设置定位模式
		// Replaces the gcj02 default before the option is built, so results use bd09ll.
		mCoorType = "bd09ll";
		option.setCoorType(mCoorType);// 返回的定位结果是百度经纬度，默认值gcj02
		option.setScanSpan(50000);// 设置发起定位请求的间隔时间为50000ms
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * 绑定学生成功后切换到订阅tab
	 * 
	 * @param object
	 */

	public void onEventMainThread(Object object) {
		// EventBus delivers every posted event type here on the main thread. Only FirstEvent is
		// acted on: it switches to the subscribe tab the same way gotoSubscribe does.
		if (object instanceof BindStudentSuccessFragment.FirstEvent) {
			int tag = Integer.valueOf(mTabFoundLayout.getTag().toString());
			if (mCurrentIndex != tag) {
				SubscribeFragment.add(mRootId);
			}
			changeTabBg(tag);
		}
	}

	// Loads the city list on a background thread; the pre and post hooks only call super.
	private class InitCityTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// 初始化获取所有的城市列表
			CityManager.getInstance().initCityData();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
		}
	}

	private class InitDictionaryTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// 初始化获取所有的字典列表
			BaseApplication.checkLogin();
			DictionaryManager.getInstance().initDictionaryData();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
		}
	}

	long mExitTime;

	// Shows at most one update dialog at a time; while one is showing, the call does nothing. With
	// forceUpdate, touching outside, back and cancel cannot close the dialog, and confirm leaves
	// it open. Otherwise, cancel saves the version as ignored when the checkbox is ticked, so
	// checkUpdate skips that version later.
	public void showUpdateMessage(final boolean forceUpdate, String title,
			final String version, final String size, String content,
			final String link) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.check_update_dialog, null);
		if (mUpdateDialog == null || !mUpdateDialog.isShowing()) {
			// The current foreground activity is used as the dialog context.
			mUpdateDialog = new Dialog(BaseApplication.mCurrentActivity,
					R.style.fullscreendialog);
			mUpdateDialog.setCanceledOnTouchOutside(!forceUpdate);
			mUpdateDialog.setContentView(view);
			mUpdateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Returns true, so every key is consumed. Back with a repeat count of 0
					// dismisses only a dialog that is not forced.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0 && !forceUpdate) {
						dialog.dismiss();
					}
					return true;
				}
			});
			Window window = mUpdateDialog.getWindow();
			// Width is the screen width minus 100 dp in pixels. For example, 1080 px minus 300 px
			// at density 3 gives 780 px.
			window.setLayout(BaseApplication.mScreenWidth
					- CommonUtil.dip2px(100), ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			Button mCancel = (Button) view.findViewById(R.id.check_update_no);
			TextView mConfirm = (TextView) view
					.findViewById(R.id.check_update_yes);
			TextView mTitle = (TextView) view
					.findViewById(R.id.check_update_title);
			TextView mContent = (TextView) view
					.findViewById(R.id.check_update_content);
			TextView mVersion = (TextView) view
					.findViewById(R.id.check_update_version);
			TextView mSize = (TextView) view.findViewById(R.id.check_update_size);
			final CheckBox ignoreCheck = (CheckBox) view
					.findViewById(R.id.check_update_id_check);
			mTitle.setText(title);
			mContent.setText(content);
			String versionFormat = BaseApplication
					.getResString(R.string.check_update_version);
			mVersion.setText(String.format(versionFormat, version));
			String sizeFormat = BaseApplication
					.getResString(R.string.check_update_size);
			mSize.setText(String.format(sizeFormat, size));
			if (forceUpdate) {
				mCancel.setEnabled(false);
				ignoreCheck.setEnabled(false);
			} else {
				mCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mUpdateDialog.dismiss();
						if (ignoreCheck.isChecked()) {
							SharedPreferencesUtil
									.saveIngoreUpdateVersion(version);
						}
					}
				});
			}

			LogUtil.d("link::" + link);
			mConfirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LogUtil.d("onclick execute::" + link);
					if (!TextUtils.isEmpty(link)) {
						LogUtil.d("onclick:" + link);
						// Starts the download only for a non-empty link.
						bindService(link);
					}
					if (!forceUpdate) {
						mUpdateDialog.dismiss();
					}

				}
			});

			mUpdateDialog.show();
		}
	}

	// On bind it keeps the binder and calls start() on it. Disconnection is ignored, so iBinder
	// keeps the old reference.
	ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iBinder = (DownloadService.DownloadBinder) service;
			LogUtil.d("onServiceConnected::");
			iBinder.start();
		}
	};

	/**
	 * 启动并绑定下载服务
	 * 
	 * @param url 下载地址
	 */
	public void bindService(String url) {
		// Both starts and binds the service. Starting lets the service run beyond this binding.
		// Binding hands onServiceConnected the binder that begins the download. The URL travels as
		// the url extra.
		Intent it = new Intent(this, DownloadService.class);
		it.putExtra("url", url);
		startService(it);
		bindService(it, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 检查更新的函数
	 */
	public void checkUpdate() {
		// Fetches update info through HttpManager and parses the JSON into CheckUpdateResponse
		// with the handler's mGson. A dialog appears only when err is 0, data exists and the
		// server version differs from the ignored one. Failures are ignored.
		ResponseHandlerInterface response = new BaseJsonHandler<CheckUpdateResponse>() {

			@Override
			protected CheckUpdateResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, CheckUpdateResponse.class);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, CheckUpdateResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (response != null && response.getErr() == 0
						&& response.data != null) {
					String url = response.data.downloadUrl;
					String upContent = response.data.upContent;
					String version = response.data.curVersion;
					String ignoreVersion = SharedPreferencesUtil
							.getIgnoreUpdateVersion();
					if (TextUtils.isEmpty(ignoreVersion)
							|| !ignoreVersion.equals(version)) {
						String size = response.data.size;
						// ifManUp becomes the forced-update flag passed to showUpdateMessage.
						boolean forceUpdate = response.data.ifManUp;
						String title = BaseApplication
								.getResString(R.string.check_update_title);
						showUpdateMessage(forceUpdate, title, version, size,
								upContent, url);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					CheckUpdateResponse errorResponse) {

			}

		};
		HttpManager.getInstance().checkUpdate(response);
	}
}
