/*
 * Application class that holds session and device state in static fields for the whole app, and in
 * onCreate sets up crash reporting, the map SDK, screen metrics, location and HTTP. mContext,
 * assigned in onCreate, backs the static toast and resource helpers, so those work only after the
 * application is created. checkLogin lazily loads the logged-in user, bind info and a subscription
 * from the managers into static fields, and clear wipes most of them. Activities register in a
 * static list through addStack and removeStack, which keep mCurrentActivity pointing at the last
 * registered one. A location listener copies each fix into the shared mCurrentAddress.
 */
package com.minobex.jiazhanghui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.crashlytics.android.Crashlytics;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.manager.BindInfoManager;
import com.minobex.jiazhanghui.manager.SubscribeManager;
import com.minobex.jiazhanghui.manager.UserManager;
import com.minobex.jiazhanghui.mode.Address;
import com.minobex.jiazhanghui.mode.BindInfo;
import com.minobex.jiazhanghui.mode.City;
import com.minobex.jiazhanghui.mode.Subscribe;
import com.minobex.jiazhanghui.mode.User;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

@SuppressWarnings("unused")
public class BaseApplication extends FrontiaApplication {
	
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	public GeofenceClient mGeofenceClient;
	public static String mBindMobileSmsId;//绑定保存sms的ID
	public static String mRegistSmsId;//注册保存sms的ID
	public static String mResetPasswordSmsId;//重置密码保存sms的ID
	
	public static int restNum;//剩余次数
	public static int isFree;//剩余次数是否为免费次数
	
	/**
	 * Empty or null means logged out; checkLogin fills it from the stored user, and clear does not
	 * reset it.
	 */
	public static String mUserNo;
	public static String mFilterParam;
	public static String mSortParam;
	public static Context mContext;
	public static String mUAInfo;
	public static int mSourceTotal;
	public static JSONArray mSourceConditionArray;
	public static City mLocationCity;
	public static int mMessageCount;
	/**
	 * Filled by initScreenInfo in onCreate; mStatusBarHeight stays 0 if the reflective lookup
	 * fails, and mTitleBarHeight is not set here.
	 */
	public static int mScreenWidth, mScreenHeight, mStatusBarHeight,mTitleBarHeight, mDensityDPI;
	public static float mDensity;
	public static User mCurrentUser;
	public static BindInfo mCurrentBindInfo;
	public static Subscribe mCuSubscribe;
	public static Bitmap mCameraBM; // 拍照获取的图片
	public static Bitmap mHeaderBM; // 查看的图片
	/**
	 * Created up front so the location listener can write into it at once; its fields are
	 * overwritten in place on each fix.
	 */
	public static Address mCurrentAddress = new Address();
	public static String mPushChannelId;
	public static String mPushUserId;


	/**
	 * Kept in registration order; the last entry is treated as the top activity.
	 */
	private static List<Activity> activityStack = new ArrayList<Activity>();
	/**
	 * Set to the list's last entry by addStack and removeStack, or directly by setAppActivity;
	 * null when the list is empty.
	 */
	public static Activity mCurrentActivity;
	public static BaseApplication mInstance = null;

	public static LinkedList<String> mBookMarkIds;

	/**
	 * If no user number is held, loads the logged-in user from UserManager; when one exists,
	 * copies its userNo, loads its bind info, and if the subscription with the fixed id exists,
	 * copies its remaining count and free flag into restNum and isFree. Once mUserNo is set, later
	 * calls skip this lookup and just return true.
	 */
	public static boolean checkLogin() {
		if (TextUtils.isEmpty(mUserNo)) {
			mCurrentUser = UserManager.getInstance().getLoginUser();
			if (null != mCurrentUser) {
				mUserNo = mCurrentUser.userNo;
				mCurrentBindInfo = BindInfoManager.getInstance().getBindInfo(mUserNo);
				if(null!= SubscribeManager.getInstance().queryById("pjsc")){
					mCuSubscribe = (Subscribe) SubscribeManager.getInstance().queryById("pjsc");
					restNum = mCuSubscribe.remindTimes;
					isFree = mCuSubscribe.isFree;
				}
			}
		}
		return !TextUtils.isEmpty(mUserNo);
	}

	/**
	 * Resets the message count, the QQ token fields and the current user, bind info and
	 * subscription; mUserNo, restNum and isFree keep their values.
	 */
	public static void clear() {
		mMessageCount = 0;
		QzoneOAuthInfo.accessToken = null;
		QzoneOAuthInfo.openId = null;
		QzoneOAuthInfo.expiresIn = null;
		
		mCurrentUser = null;
		mCurrentBindInfo = null;
		mCuSubscribe= null;
	}
	
	/**
	 * setBounds is needed because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
	 * draws with the drawable's existing bounds.
	 */
	public static void onselect(TextView v){
		Drawable mDrawable = mContext.getResources().getDrawable(R.drawable.icon_xiala_01);
		mDrawable.setBounds(0, 0,mDrawable.getMinimumWidth(),mDrawable.getMinimumHeight());
		v.setCompoundDrawables(null, null,mDrawable,null);
	}
	
	/**
	 * One Drawable instance is shared as the right-hand icon of all the given views.
	 */
	public static void oncleanAll(TextView[] v){
		Drawable mDrawable = mContext.getResources().getDrawable(R.drawable.icon_xiala_02);
		mDrawable.setBounds(0, 0,mDrawable.getMinimumWidth(),mDrawable.getMinimumHeight());
		
		for(int i=0;i<v.length;i++){
			v[i].setCompoundDrawables(null, null,mDrawable,null);
		}
	}


	@Override
	public void onCreate() {
		super.onCreate();

        // Crashlytics is set up before the remaining steps, so it is active while they run.
        Fabric.with(this, new Crashlytics());

		// Must be set before initScreenInfo, whose status bar lookup reads resources through
		// mContext, and before any static toast or resource helper is used.
		mContext = getApplicationContext();
		mInstance = this;
		SDKInitializer.initialize(this);
		initScreenInfo();
		initEngineManager();
		mUAInfo = CommonUtil.getUserAgent();
		HttpManager.getInstance().initHttpInfo();

	}

	public static void setAppActivity(Activity ac) {
		mCurrentActivity = ac;
	}

	private void initScreenInfo() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		mDensity = dm.density;
		mDensityDPI = dm.densityDpi;
		LogUtil.d("--w==" + mScreenWidth + ",h==" + mScreenHeight + ",d==" + mDensity + ",dpi==" + mDensityDPI);
		initStatusBar();
	}

	/** 通过反射读取系统状态栏高度 */
	public void initStatusBar() {
		// Reads the id of the platform's internal status_bar_height dimension by reflection, then
		// converts it to pixels; any failure, such as the class or field not existing, is printed
		// and leaves mStatusBarHeight at 0.
		try {
			Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			Object dimen;
			dimen = dimenClass.newInstance();
			Field field = dimenClass.getField("status_bar_height");
			int statusBarHeightId = Integer.parseInt(field.get(dimen).toString());
			mStatusBarHeight = mContext.getResources().getDimensionPixelSize(statusBarHeightId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}


	/**
	 * Creates the location client and registers the listener, but does not start the client here.
	 */
	public void initEngineManager() {

		/***
		 * 定位服务
		 */
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册定位监听接口

		/****
		 * 地理围栏
		 */
		mGeofenceClient = new GeofenceClient(getApplicationContext());
	}

	/**
	 * Builds a log text from each fix, then copies province, city, district, address text and
	 * coordinates into the shared mCurrentAddress.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime()); // 时间
			sb.append("\nerror code : ");
			sb.append(location.getLocType()); // 错误码
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude()); // 纬度
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude()); // 经度
			sb.append("\nradius : ");

			sb.append("\ncityCode : ");
			sb.append(location.getCityCode()); // 城市编码
			sb.append("\nCountryCode:");
			sb.append(location.getCountryCode());
			sb.append("\nCountry:");
			sb.append(location.getCountry());
			sb.append("\nDistrict:");
			sb.append(location.getDistrict());
			sb.append("\nStreet:");
			sb.append(location.getStreet());
			// Extra details are logged only for GPS and network fixes.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
				sb.append("\nspeed : ");
				sb.append(location.getSpeed()); // 速度
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber()); // 卫星数目
				sb.append("\ndirection : ");

				sb.append("\naddr : ");
				sb.append(location.getAddrStr()); // 地址信息
				
				sb.append(location.getDirection()); // 方向

			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
				sb.append("\naddr : ");
				sb.append(location.getAddrStr()); // 地址信息
			 	sb.append("\noperationers : ");
				sb.append(location.getOperators()); // 运营商信息
			} 
			LogUtil.d("baidu location str===" + sb.toString());
			// Written for every fix type, not only the GPS and network cases above.
			mCurrentAddress.provinceName = location.getProvince();
			mCurrentAddress.cityName = location.getCity();
			mCurrentAddress.countyName = location.getDistrict();
			mCurrentAddress.name=location.getAddrStr();
			mCurrentAddress.latitude = location.getLatitude();
			mCurrentAddress.longitude = location.getLongitude();
		}
	}

	public static void showToast(String str) {
		Toast.makeText(mContext, str, 5000).show();
	}

	public static void showToast(String str, int duration) {
		Toast.makeText(mContext, str, duration).show();
	}

	public static void showToast(int strId) {
		showToast(strId, "");
	}

	/**
	 * Appends record after a space to the resource string; the one-argument version passes an
	 * empty record, leaving a trailing space.
	 */
	public static void showToast(int strId,String record) {
		Toast.makeText(mContext, mContext.getResources().getString(strId) +" "+record ,5000).show();
	}

	public static String getResString(int strId) {
		return mContext.getResources().getString(strId);
	}

	public static int getResDimen(int dimeId) {
		// getDimension returns pixels for the current density and the cast truncates, e.g. 10.5
		// becomes 10.
		return (int) mContext.getResources().getDimension(dimeId);
	}

	public static int getResColor(int corlorId) {
		return mContext.getResources().getColor(corlorId);
	}

	/**
	 * finish does not destroy an activity right away, so removeStack is not called during the loop
	 * and len stays valid.
	 */
	public static void clearStack() {
		int len = activityStack.size();
		for (int i = 0; i < len; i++) {
			activityStack.get(i).finish();
		}
		activityStack.clear();
	}

	/**
	 * Finishes and removes the entries from poisition to the end, keeping those below. Example:
	 * with five registered and poisition 2, entries 2, 3 and 4 are finished; a poisition equal to
	 * the size does nothing and a negative one throws.
	 */
	public static void clearStack(int poisition) {
		List<Activity> removeStacks = new ArrayList<Activity>();
		int len = activityStack.size();
		for (int i = poisition; i < len; i++) {
			removeStacks.add(activityStack.get(i));
			activityStack.get(i).finish();
		}
		activityStack.removeAll(removeStacks);
	}

	public static void addStack(Activity activity) {
		activityStack.add(activity);
		mCurrentActivity = getTopActivity();
	}

	public static void removeStack(Activity activity) {
		activityStack.remove(activity);
		mCurrentActivity = getTopActivity();
	}

	/**
	 * Finishes and removes one entry; out-of-range positions are ignored.
	 */
	public static void finishActivityInStack(int poisition) {
		if (poisition >= 0 && poisition < activityStack.size()) {
			activityStack.get(poisition).finish();
			activityStack.remove(poisition);
		}
	}

	public static int getActivitySize() {
		return activityStack.size();
	}

	public static Activity getActivityInStack(int poisition) {
		if (poisition >= 0 && poisition < activityStack.size()) {
			return activityStack.get(poisition);
		}
		return null;
	}

	/**
	 * Returns null when no activity is registered, since index -1 fails the range check.
	 */
	public static Activity getTopActivity() {
		return getActivityInStack(activityStack.size() - 1);
	}

	/**
	 * Compares the full class name at poisition without a range check, so an invalid position
	 * throws.
	 */
	public static boolean isActivityInLauncher(String className, int poisition) {
		String topActivityName = activityStack.get(poisition).getClass().getName();
		return topActivityName.equals(className);
	}
	
	/**
	 * Static holder for QQ login results; BaseApplication.clear nulls all three fields.
	 */
	public static class QzoneOAuthInfo {
		public static String accessToken;
		public static String openId;
		public static String expiresIn;
	}

}
