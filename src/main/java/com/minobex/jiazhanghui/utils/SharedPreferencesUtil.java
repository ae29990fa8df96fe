/*
 * Reads and writes app settings and login data in Android SharedPreferences files:
 * qzone_oauth_info and wechat_oauth_info hold OAuth tokens under fixed keys, while
 * account_preferences and common_preferences hold the remaining keys. Each setter opens its file,
 * puts the values and calls commit, which writes synchronously on the calling thread, and each
 * getter returns a default when the key is absent. The Context comes from
 * BaseApplication.mContext, BaseApplication.mCurrentActivity or a caller argument, so methods
 * reading mCurrentActivity need an activity to be set. Files are looked up by name, so a value
 * written through one context is read through another.
 */
package com.minobex.jiazhanghui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.minobex.jiazhanghui.base.BaseApplication;

public class SharedPreferencesUtil {

	private static final String SAVE_PHOTO = "SAVE_PHOTO";

	private static final String ENCRYPT_SEED = "ENCRYPT_SEED_PLACEHOLDER";

	private static final String COMMON_PREFERENCES = "common_preferences";
	private static final String IS_FIRST_OPEN = "is_first_open";
	private static final String ACCOUNT_PREFERENCES = "account_preferences";
	private static final String MY_ACCOUNT = "MY_ACCOUNT";
	private static final String MY_PASSWORD = "MY_PASSWORD";
	private static final String LOGIN_TYPE = "login_type";

	private static final String IGNORE_UPDATE = "ignore_update";
	private static final String WEIBO_USER_INFO = "weibo_user_info";
	private static final String WECHAT_USER_INFO = "wechat_user_info";
	private static final String CLIENT_ID = "client_id";
	private static final String GROUP_ID = "group_id";
	public static final String QZONE_OAUTH_INFO = "qzone_oauth_info";
	public static final String WECHAT_OAUTH_INFO = "wechat_oauth_info";
	private static final String MESSAGE_COUNT = "message_count";

	/**
	 * Stores the token fields as given plus BIND_TIME, the current time in milliseconds as a
	 * decimal string, which isTokenExpried later adds to expires_in.
	 */
	public static void saveQzoneAuth(String accessToken, String openId, String expiresIn) {
		SharedPreferences sp = BaseApplication.mContext.getSharedPreferences(QZONE_OAUTH_INFO, Context.MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("access_token", accessToken);
		edit.putString("openid", openId);
		edit.putString("expires_in", expiresIn);
		edit.putString("BIND_TIME", System.currentTimeMillis() + "");
		edit.commit();
	}

	/**
	 * name is a key written by saveQzoneAuth, such as access_token, openid, expires_in or
	 * BIND_TIME; an absent key gives an empty string.
	 */
	public static String getQzoneInfo(String name) {
		SharedPreferences sp = BaseApplication.mContext.getSharedPreferences(QZONE_OAUTH_INFO, Context.MODE_APPEND);
		return sp.getString(name, "");
	}

	/**
	 * Same layout as saveQzoneAuth with refresh_token added, kept in the wechat_oauth_info file.
	 */
	public static void saveWechatAuthInfo(String accessToken, String openId, String expiresIn, String refreshToken) {
		SharedPreferences sp = BaseApplication.mContext.getSharedPreferences(WECHAT_OAUTH_INFO, Context.MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("access_token", accessToken);
		edit.putString("openid", openId);
		edit.putString("refresh_token", refreshToken);
		edit.putString("expires_in", expiresIn);
		edit.putString("BIND_TIME", System.currentTimeMillis() + "");
		edit.commit();
	}

	public static String getWechatAuthInfo(String name) {
		SharedPreferences sp = BaseApplication.mContext.getSharedPreferences(WECHAT_OAUTH_INFO, Context.MODE_APPEND);
		return sp.getString(name, "");
	}

	/**
	 * name is a preferences file name, such as QZONE_OAUTH_INFO or WECHAT_OAUTH_INFO. Missing
	 * values default to "0", so a file with nothing bound yields 0; with expires_in "7200" and
	 * BIND_TIME "1000" the sum 8200 goes to CommonUtil.checkExpried. A non-numeric stored value
	 * makes Long.valueOf throw NumberFormatException.
	 */
	public static boolean isTokenExpried(String name) {
		SharedPreferences sp = BaseApplication.mContext.getSharedPreferences(name, Context.MODE_APPEND);
		String expriesIn = sp.getString("expires_in", "0");
		String bindTime = sp.getString("BIND_TIME", "0");
		long expries = Long.valueOf(expriesIn) + Long.valueOf(bindTime);
		return CommonUtil.checkExpried(expries);
	}

	/**
	 * Removes every key from the file named by name, for example either public OAuth file name.
	 */
	public static void clear(String name) {
		SharedPreferences sp = BaseApplication.mContext.getSharedPreferences(name, Context.MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		edit.clear();
		edit.commit();
	}

	public static void saveWeiboUseInfo(String weiboUserInfo) {
		SharedPreferences sp = BaseApplication.mContext.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(WEIBO_USER_INFO, weiboUserInfo);
		editor.commit();
	}

	public static String getWeiboUserInfo() {
		return BaseApplication.mCurrentActivity.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_APPEND).getString(WEIBO_USER_INFO, "");
	}

	public static void saveWechatUseInfo(String wechatUserInfo) {
		SharedPreferences sp = BaseApplication.mCurrentActivity.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(WECHAT_USER_INFO, wechatUserInfo);
		editor.commit();
	}

	public static String getWechatUserInfo() {
		return BaseApplication.mCurrentActivity.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_APPEND).getString(WECHAT_USER_INFO, "");
	}

	/**
	 * Uses the caller's Context instead of BaseApplication; getMessageCount returns 0 when nothing
	 * is stored.
	 */
	public static void saveMessageCount(Context context,int count) {
		SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(MESSAGE_COUNT, count);
		editor.commit();
	}

	public static int getMessageCount(Context context) {
		return context.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_APPEND).getInt(MESSAGE_COUNT, 0);
	}

	/**
	 * CLIENT_ID and GROUP_ID live in common_preferences, so clearAccount leaves them in place.
	 */
	public static void saveClientId(Context context,String clientId) {
		SharedPreferences sp = context.getSharedPreferences(COMMON_PREFERENCES, Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(CLIENT_ID, clientId);
		editor.commit();
	}

	public static String getClientId(Context context) {
		return context.getSharedPreferences(COMMON_PREFERENCES, Context.MODE_APPEND).getString(CLIENT_ID, "");
	}

	public static void saveGroupId(Context context,String groupId) {
		SharedPreferences sp = context.getSharedPreferences(COMMON_PREFERENCES, Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(GROUP_ID, groupId);
		editor.commit();
	}

	public static String getGroupId(Context context) {
		return context.getSharedPreferences(COMMON_PREFERENCES, Context.MODE_APPEND).getString(GROUP_ID, "");
	}
	
	public static void setSavePhoto(boolean isSave) {
		SharedPreferences sp = BaseApplication.mCurrentActivity.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(SAVE_PHOTO, isSave);
		editor.commit();
	}

	public static boolean getSavePhoto() {
		return BaseApplication.mCurrentActivity.getSharedPreferences(
				ACCOUNT_PREFERENCES, Context.MODE_APPEND).getBoolean(SAVE_PHOTO, false);
	}

	/**
	 * Wipes all of account_preferences, including WEIBO_USER_INFO, WECHAT_USER_INFO,
	 * MESSAGE_COUNT, SAVE_PHOTO, LOGIN_TYPE, MY_ACCOUNT and MY_PASSWORD, while common_preferences
	 * and the OAuth files are untouched.
	 */
	public static void clearAccount() {
		SharedPreferences pref = BaseApplication.mCurrentActivity.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

	public static String getLoginAccount() {
		return BaseApplication.mCurrentActivity.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_APPEND).getString(MY_ACCOUNT, "");
	}

	/**
	 * The stored password is ciphertext; a non-empty value is decrypted with ENCRYPT_SEED, and any
	 * decryption exception is logged and turned into an empty string, so callers see "" both when
	 * nothing is stored and when decryption fails.
	 */
	public static String getLoginPassword() {
		String password = BaseApplication.mCurrentActivity.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_APPEND).getString(MY_PASSWORD, "");
		if (!TextUtils.isEmpty(password)) {
			try {
				password = AESEncryptor.decrypt(ENCRYPT_SEED, password);
			} catch (Exception ex) {
				LogUtil.d("ex.getmessage" + ex.getMessage());
				password = "";
			}
		}
		return password;
	}

	/**
	 * Writes through mCurrentActivity while isFirstOpen reads through mContext; both reach the
	 * same common_preferences file.
	 */
	public static void setFirstOpen(boolean isFirst) {
		SharedPreferences sp = BaseApplication.mCurrentActivity
				.getSharedPreferences(COMMON_PREFERENCES,
						Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(IS_FIRST_OPEN, isFirst);
		editor.commit();
	}

	/**
	 * Defaults to true until setFirstOpen(false) is stored, but returns false when the application
	 * context has not been set.
	 */
	public static boolean isFirstOpen() {
		if (BaseApplication.mContext != null) {
			return BaseApplication.mContext.getSharedPreferences(
					COMMON_PREFERENCES,
					Context.MODE_APPEND)
					.getBoolean(IS_FIRST_OPEN, true);
		} else {
			return false;
		}
	}


	/**
	 * Gives -1 when no login type has been stored.
	 */
	public static int getLoginType() {
		return BaseApplication.mCurrentActivity.getSharedPreferences(
				ACCOUNT_PREFERENCES,
				Context.MODE_APPEND)
				.getInt(LOGIN_TYPE, -1);
	}

	/**
	 * Holds one version string; a later call replaces the earlier value, and
	 * getIgnoreUpdateVersion returns "" when none is stored.
	 */
	public static void saveIngoreUpdateVersion(String update) {
		SharedPreferences sp = BaseApplication.mContext
				.getSharedPreferences(COMMON_PREFERENCES,
						Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(IGNORE_UPDATE, update);
		editor.commit();
	}

	public static String getIgnoreUpdateVersion() {
		return BaseApplication.mContext.getSharedPreferences(
				COMMON_PREFERENCES,
				Context.MODE_APPEND)
				.getString(IGNORE_UPDATE, "");
	}
}
