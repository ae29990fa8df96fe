package com.minobex.jiazhanghui.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.CONSTANT;
import com.minobex.jiazhanghui.manager.CityManager;
import com.minobex.jiazhanghui.mode.City;
import com.minobex.jiazhanghui.mode.Dictionary;
import com.minobex.jiazhanghui.mode.response.BaseResponse;
import com.minobex.jiazhanghui.share.WrapQQ;
import com.minobex.jiazhanghui.share.WrapSinaWeibo;
import com.minobex.jiazhanghui.share.WrapWechat;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommonUtil {

	/** Date as shown to the user, e.g. 2015年03月08日. */
	public static String mDatePatten = "yyyy年MM月dd日";
	/** Date as sent to the server and shown in order details, e.g. 2015-03-08. */
	public static String mDatePatten2 = "yyyy-MM-dd";
	/** Date time as the server writes it. */
	private static final String SERVER_TIME_PATTEN = "yyyy-MM-dd HH:mm:ss";

	/** How many years the year filters offer, counting back from the current one. */
	private static final int YEAR_COUNT = 10;

	private CommonUtil() {
	}

	/****************** layout and device ********************************/

	public static int dip2px(float dpValue) {
		float scale = BaseApplication.mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The phone's device id; where there is none (no phone, or no right to read it) the
	 * ANDROID_ID.
	 */
	public static String getIMEI() {
		Context context = BaseApplication.mContext;
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			LogUtil.d("no device id: " + e.getMessage());
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	public static String getUserAgent() {
		return "jiazhanghui/" + getVersion() + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	public static String getVersion() {
		Context context = BaseApplication.mContext;
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The UMENG_CHANNEL meta-data of the manifest.
	 */
	public static String getChannelValue() {
		Context context = BaseApplication.mContext;
		try {
			return context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * True when this app's process is the one the user sees.
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (context.getPackageName().equals(process.processName)) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * Opens the dialer with the number filled in.
	 */
	public static void dial(String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BaseApplication.mContext.startActivity(intent);
	}

	/****************** server answers ********************************/

	public static boolean responseSuccess(BaseResponse response) {
		return response != null && response.getErr() == 0;
	}

	/**
	 * True when the server no longer knows the session or user: the caller logs out or asks for
	 * a login.
	 */
	public static boolean checkUser(BaseResponse response) {
		return response != null && response.getErr() == CONSTANT.ERR_USER_INVALID;
	}

	/**
	 * True when the server says no student is bound: the caller opens the bind screen.
	 */
	public static boolean checkBindStuNo(BaseResponse response) {
		return response != null && response.getErr() == CONSTANT.ERR_NO_STUDENT;
	}

	/****************** login ********************************/

	/**
	 * MD5 of the UTF-8 text as 32 lowercase hex digits.
	 */
	public static String getMD5(String text) {
		try {
			return MD5.getMessageDigest(text.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean checkMobile(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/**
	 * True when the given time (milliseconds) has passed.
	 */
	public static boolean checkExpried(long expireTime) {
		return System.currentTimeMillis() > expireTime;
	}

	/****************** analytics ********************************/

	public static void umengEvent(String eventId) {
		MobclickAgent.onEvent(BaseApplication.mContext, eventId);
	}

	public static void umengEvent(String eventId, HashMap<String, String> map) {
		MobclickAgent.onEvent(BaseApplication.mContext, eventId, map);
	}

	/**
	 * An event with one attribute key = value.
	 */
	public static void umengEvent(String eventId, String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		MobclickAgent.onEvent(BaseApplication.mContext, eventId, map);
	}

	/****************** share ********************************/

	/**
	 * Wires the share_pop view held by the dialog to the share services and shows the dialog. A
	 * tap on a service shares the link and closes the dialog, as does a tap on the empty area.
	 * The type is 0 (a web link) at every caller; there is no other kind.
	 */
	public static void showShareDialog(int type, LinearLayout dialogView, final Dialog dialog, LayoutInflater inflater,
			final String img, final String title, final String content, final String url) {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Activity activity = BaseApplication.mCurrentActivity;
				switch (v.getId()) {
				case R.id.share_pop_qq:
					WrapQQ.getInstance().share(activity, false, title, content, url, img);
					break;
				case R.id.share_pop_qzone:
					WrapQQ.getInstance().share(activity, true, title, content, url, img);
					break;
				case R.id.share_pop_wechat:
					WrapWechat.getInstance().share(activity, false, title, content, url, img);
					break;
				case R.id.share_pop_wechat_timeline:
					WrapWechat.getInstance().share(activity, true, title, content, url, img);
					break;
				case R.id.share_pop_weibo:
					WrapSinaWeibo.getInstance().share(activity, title, content, url, img);
					break;
				default:
					break;
				}
			}
		};
		int[] ids = { R.id.share_pop_qq, R.id.share_pop_qzone, R.id.share_pop_wechat,
				R.id.share_pop_wechat_timeline, R.id.share_pop_weibo, R.id.share_pop_empty };
		for (int id : ids) {
			dialogView.findViewById(id).setOnClickListener(listener);
		}
		dialog.show();
	}

	/****************** dates ********************************/

	public static String getDateStr(Date date, String patten) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(patten, Locale.CHINA).format(date);
	}

	public static String getDateStr(Calendar calendar, String patten) {
		return getDateStr(calendar.getTime(), patten);
	}

	/**
	 * Null when the text does not fit the pattern.
	 */
	public static Date parseDate(String text, String patten) {
		try {
			return new SimpleDateFormat(patten, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			LogUtil.d("parseDate " + text + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Parses a server time "yyyy-MM-dd HH:mm:ss".
	 */
	public static Date parseDate(String text) {
		return parseDate(text, SERVER_TIME_PATTEN);
	}

	public static Date getDateAfter(Date date, int months) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.MONTH, months);
		return calendar.getTime();
	}

	public static Date getYearAfter(Date date, int years) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.YEAR, years);
		return calendar.getTime();
	}

	public static boolean isToday(Calendar calendar) {
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Days in the month; month is 1 to 12.
	 */
	public static int getDayCount(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The numbers from..to, both included.
	 */
	public static int[] buildData(int from, int to) {
		int[] data = new int[to - from + 1];
		for (int i = 0; i < data.length; i++) {
			data[i] = from + i;
		}
		return data;
	}

	/**
	 * The value rounded half up to the given number of decimals, e.g. 18 with 2 gives "18.00".
	 */
	public static String getDoubleStr(double value, int digits) {
		return new BigDecimal(value).setScale(digits, RoundingMode.HALF_UP).toPlainString();
	}

	/****************** filter data ********************************/

	/**
	 * The year filter: the current year first, then the years before it. Code is the year,
	 * type and queryName are "years".
	 */
	public static List<Dictionary> buildYears() {
		List<Dictionary> years = new ArrayList<Dictionary>();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 0; i < YEAR_COUNT; i++) {
			years.add(new Dictionary(year - i, String.valueOf(year - i), Dictionary.TYPE_YEAR, Dictionary.TYPE_YEAR));
		}
		return years;
	}

	/**
	 * The cities of one type ("province", "city", "county") from the city table, as Dictionary
	 * entries whose code is the city id and whose type and queryName are the city type. A parent
	 * (a province for cities, a city for counties) limits the list to its children.
	 */
	@SuppressWarnings("unchecked")
	public static List<Dictionary> buildCityList(String type, Dictionary parent) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("type", type);
		if (parent != null) {
			args.put(Dictionary.TYPE_COUNTY.equals(type) ? "parentCityId" : "parentProvinceId", parent.code);
		}
		List<City> cities = CityManager.getInstance().queryByFields(args);
		List<Dictionary> list = new ArrayList<Dictionary>();
		if (cities != null) {
			for (City city : cities) {
				list.add(new Dictionary(city.getCityId(), city.getCityName(), city.getType(), city.getType()));
			}
		}
		return list;
	}

	/**
	 * The lines of an asset text file (UTF-8); empty when it cannot be read.
	 */
	public static List<String> readFileToList(Context context, String assetName) {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException e) {
			LogUtil.e(e, "readFileToList %s", assetName);
		} finally {
			closeQuietly(reader);
		}
		return lines;
	}

	/****************** images ********************************/

	public static byte[] readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * The rotation in degrees that the media store holds for a picked picture, 0 when unknown.
	 */
	public static int getAlbumOrientation(Uri uri) {
		Cursor cursor = BaseApplication.mContext.getContentResolver().query(uri,
				new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
		int orientation = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				orientation = cursor.getInt(0);
			}
			cursor.close();
		}
		return orientation;
	}

	/**
	 * Decodes the picture scaled down by a power of two, as far as it still covers the requested
	 * size (long side against long side, so a landscape shot fits a portrait screen).
	 */
	public static Bitmap resizeImage(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int shortSide = Math.min(options.outWidth, options.outHeight);
		int reqLong = Math.max(reqWidth, reqHeight);
		int reqShort = Math.min(reqWidth, reqHeight);
		int sampleSize = 1;
		while (longSide / (sampleSize * 2) >= reqLong && shortSide / (sampleSize * 2) >= reqShort) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	public static void recycleBm(Bitmap bm) {
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
		}
	}

	/**
	 * Where taken photos are kept: a folder of the app under the public camera folder.
	 */
	public static String getTakePhotoSavePath() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "jiazhanghui").getAbsolutePath();
	}

	/**
	 * Writes the picture as JPEG into the folder; returns its path, or null when it could not be
	 * written.
	 */
	public static String saveImage(String dir, Bitmap bm) {
		File folder = new File(dir);
		folder.mkdirs();
		File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			LogUtil.e(e, "saveImage %s", file);
			return null;
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Lets the media store pick up a saved picture, so the gallery shows it.
	 */
	public static void inserMideaLibrary(Context context, String path) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				LogUtil.d("close: " + e.getMessage());
			}
		}
	}
}
