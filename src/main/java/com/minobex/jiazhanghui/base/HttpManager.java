/*
 * Keeps one lazily created instance, which initHttpInfo must set up before any request: it reads
 * the server url, builds the AsyncHttpClient with a persistent cookie store and user agent, and
 * prepares the image caches. Each API method fills a params object, often through listParams,
 * userNoParams or another builder, and hands it to post; the caller's handler receives the raw
 * response. Some calls take the user number from BaseApplication instead of an argument. Images
 * resolve through getImageUrl and getBitmap, and mImageTargets lets loadImage drop results meant
 * for a view that has moved on.
 */
package com.minobex.jiazhanghui.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.minobex.jiazhanghui.mode.Order;
import com.minobex.jiazhanghui.mode.Subscribe;
import com.minobex.jiazhanghui.mode.request.BindMobileParams;
import com.minobex.jiazhanghui.mode.request.BindStudentParams;
import com.minobex.jiazhanghui.mode.request.CheckUpdateParams;
import com.minobex.jiazhanghui.mode.request.CollegeDetailParams;
import com.minobex.jiazhanghui.mode.request.CollegeScoreListParams;
import com.minobex.jiazhanghui.mode.request.CommitQuestionParams;
import com.minobex.jiazhanghui.mode.request.CommonListParams;
import com.minobex.jiazhanghui.mode.request.Conds;
import com.minobex.jiazhanghui.mode.request.EnterCountDetailParams;
import com.minobex.jiazhanghui.mode.request.ExamListParams;
import com.minobex.jiazhanghui.mode.request.ExamPointListParams;
import com.minobex.jiazhanghui.mode.request.GetValidateNoParams;
import com.minobex.jiazhanghui.mode.request.HomeworkTestListParams;
import com.minobex.jiazhanghui.mode.request.KnowledgePointListParams;
import com.minobex.jiazhanghui.mode.request.LoginParams;
import com.minobex.jiazhanghui.mode.request.MajorScoreListParams;
import com.minobex.jiazhanghui.mode.request.MessageListParams;
import com.minobex.jiazhanghui.mode.request.OrderDetailParams;
import com.minobex.jiazhanghui.mode.request.OrderSaveParams;
import com.minobex.jiazhanghui.mode.request.PayWechatParams;
import com.minobex.jiazhanghui.mode.request.PayZhifubaoParams;
import com.minobex.jiazhanghui.mode.request.PushBindParams;
import com.minobex.jiazhanghui.mode.request.RegistParams;
import com.minobex.jiazhanghui.mode.request.SubscribeDetailParams;
import com.minobex.jiazhanghui.mode.request.SysMessageReadParams;
import com.minobex.jiazhanghui.mode.request.TakePicListParams;
import com.minobex.jiazhanghui.mode.request.TakePicParams;
import com.minobex.jiazhanghui.mode.request.TakepicdetailParams;
import com.minobex.jiazhanghui.mode.request.ThirdLoginParams;
import com.minobex.jiazhanghui.mode.request.UpdateUserIntegerParams;
import com.minobex.jiazhanghui.mode.request.UpdateUserStringParams;
import com.minobex.jiazhanghui.mode.request.UserNoParams;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;
import com.minobex.zjhxjzd.mode.request.GetShareUrlParams;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Talks to the backend named by the manifest meta-data SERVER_URL: each call POSTs its params as
 * JSON to SERVER_URL + "api/" + the method name. Also loads images (memory cache, then files in the
 * cache dir, then a GET).
 */
public class HttpManager {
	/**
	 * Content type of every JSON body; post encodes the JSON as UTF-8 to match it.
	 */
	private static final String JSON_TYPE = "application/json; charset=UTF-8";
	private static HttpManager mInstance;
	/**
	 * Public static, created in initHttpInfo and null before it runs.
	 */
	public static PersistentCookieStore mCookiStore;

	private AsyncHttpClient mClient;
	private String mServerUrl;
	private Gson mGson = new Gson();
	private LruCache<String, Bitmap> mImageCache;
	private File mImageDir;
	// the url each view waits for, so a recycled view shows only its latest image
	private Map<ImageView, String> mImageTargets = new WeakHashMap<ImageView, String>();

	/**
	 * The instance stays unusable until initHttpInfo has run, since mClient and mServerUrl are set
	 * only there.
	 */
	public static HttpManager getInstance() {
		if (mInstance == null) {
			mInstance = new HttpManager();
		}
		return mInstance;
	}

	public void initHttpInfo() {
		Context context = BaseApplication.mContext;
		try {
			// The value is concatenated directly, so it needs its trailing slash: a base ending in
			// /x/ sends login to /x/api/login.
			mServerUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("SERVER_URL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// PersistentCookieStore keeps cookies across app restarts, so a server session outlives
		// the process.
		mCookiStore = new PersistentCookieStore(context);
		mClient = new AsyncHttpClient();
		mClient.setCookieStore(mCookiStore);
		mClient.setUserAgent(CommonUtil.getUserAgent());
		// The capacity is an eighth of the heap limit in bytes, e.g. 64 MB max memory allows 8 MB
		// of bitmaps; sizeOf makes the limit count pixel bytes rather than entries.
		mImageCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		// Disk tier of the image cache, one file per url named by the url's MD5.
		mImageDir = new File(context.getCacheDir(), "img");
		mImageDir.mkdirs();
		LogUtil.d("--server==" + mServerUrl);
	}

	private void post(String method, Object params, ResponseHandlerInterface handler) {
		LogUtil.d("--post " + method);
		// Gson leaves null fields out by default, so optional values the caller did not set are
		// never sent.
		ByteArrayEntity entity = new ByteArrayEntity(mGson.toJson(params).getBytes(Charset.forName("UTF-8")));
		entity.setContentType(JSON_TYPE);
		// Passes a null context and null headers; the response arrives later through the handler's
		// callbacks.
		mClient.post(null, mServerUrl + "api/" + method, entity, null, handler);
	}

	/**
	 * Generic so that subclasses such as TakePicListParams and ExamListParams come back with their
	 * own type and can take extra fields afterwards.
	 */
	private <T extends CommonListParams> T listParams(T params, String userNo, int start, int limit,
			String word, List<Conds> conds) {
		params.userNo = userNo;
		params.start = start;
		params.limit = limit;
		params.word = word;
		params.conds = conds;
		return params;
	}

	/**
	 * Body for the calls that send only the user number.
	 */
	private UserNoParams userNoParams(String userNo) {
		UserNoParams params = new UserNoParams();
		params.userNo = userNo;
		return params;
	}

	/******************************** user ********************************/

	/**
	 * @param password already MD5 (32 lowercase hex)
	 */
	public void login(String loginName, String password, ResponseHandlerInterface handler) {
		LoginParams params = new LoginParams();
		params.loginName = loginName;
		params.password = password;
		post("login", params, handler);
	}

	public void thirdLogin(int source, String sourceId, String nick, int sex, String url,
			ResponseHandlerInterface handler) {
		ThirdLoginParams params = new ThirdLoginParams();
		params.source = source;
		params.sourceId = sourceId;
		// The push user id links the new login to this device; role 1 is sent on every third-party
		// login.
		params.tsUserId = BaseApplication.mPushUserId;
		params.role = 1;
		params.buildUser(nick, sex, url);
		post("thirdLogin", params, handler);
	}

	/**
	 * @param password already MD5
	 */
	public void regist(String mobile, String password, String validateNo, String smsId,
			ResponseHandlerInterface handler) {
		RegistParams params = new RegistParams();
		params.mobile = mobile;
		params.password = password;
		params.validateNo = validateNo;
		params.smsId = smsId;
		post("regist", params, handler);
	}

	/**
	 * @param type 0 for a new number (register, bind mobile), 1 for reset password; sent as the
	 *            1 / 2 that GetValidateNoParams.type documents
	 */
	public void getValidateNo(String mobile, int type, ResponseHandlerInterface handler) {
		GetValidateNoParams params = new GetValidateNoParams();
		params.mobile = mobile;
		params.type = type + 1;
		post("getValidateNo", params, handler);
	}

	public void resetPasswordValidate(String mobile, String validateNo, String smsId,
			ResponseHandlerInterface handler) {
		// Same params class as regist with the password left null, so Gson omits it.
		RegistParams params = new RegistParams();
		params.mobile = mobile;
		params.validateNo = validateNo;
		params.smsId = smsId;
		post("resetPasswordValidate", params, handler);
	}

	/**
	 * @param password plain text; the server gets its MD5, as on login
	 */
	public void resetPassword(String mobile, String validateNo, String password, String smsId,
			ResponseHandlerInterface handler) {
		RegistParams params = new RegistParams();
		params.mobile = mobile;
		params.validateNo = validateNo;
		params.password = CommonUtil.getMD5(password);
		params.smsId = smsId;
		post("resetPassword", params, handler);
	}

	/**
	 * @param password plain text; the server gets its MD5, as on login
	 */
	public void bindMobile(String mobile, String validateNo, int type, String smsId, String password,
			ResponseHandlerInterface handler) {
		BindMobileParams params = new BindMobileParams();
		params.userNo = BaseApplication.mUserNo;
		params.mobile = mobile;
		params.validateNo = validateNo;
		params.type = type;
		params.smsId = smsId;
		params.password = CommonUtil.getMD5(password);
		post("bindMobile", params, handler);
	}

	/**
	 * Binds the current user to this device's push ids, or with bind false clears them.
	 */
	public void bindPush(boolean bind, ResponseHandlerInterface handler) {
		PushBindParams params = new PushBindParams();
		params.userNo = BaseApplication.mUserNo;
		// With bind false both push ids stay null and drop out of the JSON, so the server receives
		// only userNo.
		if (bind) {
			params.tsChannelId = BaseApplication.mPushChannelId;
			params.tsUserId = BaseApplication.mPushUserId;
		}
		post("bindPush", params, handler);
	}

	public void logout(String userNo, ResponseHandlerInterface handler) {
		post("logout", userNoParams(userNo), handler);
	}

	public void getUserInfo(String userNo, ResponseHandlerInterface handler) {
		post("getUserInfo", userNoParams(userNo), handler);
	}

	/**
	 * @param type CONSTANT.UPDATE_TYPE_STRING or UPDATE_TYPE_INT (value then holds a number)
	 */
	public void updateUserInfo(String userNo, String key, String value, int type,
			ResponseHandlerInterface handler) {
		// Both branches send the same key and differ only in the JSON type of value, e.g. "2" goes
		// as 2 or as "2"; Integer.parseInt throws NumberFormatException for a non-numeric value.
		if (type == CONSTANT.UPDATE_TYPE_INT) {
			UpdateUserIntegerParams params = new UpdateUserIntegerParams();
			params.userNo = userNo;
			params.key = key;
			params.value = Integer.parseInt(value);
			post("updateUserInfo", params, handler);
		} else {
			UpdateUserStringParams params = new UpdateUserStringParams();
			params.userNo = userNo;
			params.key = key;
			params.value = value;
			post("updateUserInfo", params, handler);
		}
	}

	public void getBindInfo(String userNo, ResponseHandlerInterface handler) {
		post("getBindInfo", userNoParams(userNo), handler);
	}

	public void bindStudent(String userNo, String schId, String stuName, String stuNo,
			ResponseHandlerInterface handler) {
		BindStudentParams params = new BindStudentParams();
		params.userNo = userNo;
		params.schId = schId;
		params.stuName = stuName;
		params.stuNo = stuNo;
		post("bindStudent", params, handler);
	}

	public void unbindStudent(String userNo, String schId, String stuNo, ResponseHandlerInterface handler) {
		// Reuses BindStudentParams with stuName left null and therefore omitted.
		BindStudentParams params = new BindStudentParams();
		params.userNo = userNo;
		params.schId = schId;
		params.stuNo = stuNo;
		post("unbindStudent", params, handler);
	}

	public void checkUpdate(ResponseHandlerInterface handler) {
		Context context = BaseApplication.mContext;
		CheckUpdateParams params = new CheckUpdateParams();
		params.appName = "jzh";
		params.channel = CommonUtil.getChannelValue();
		try {
			// If the package lookup fails, curVersion stays unset and the request is still sent.
			params.curVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		post("checkUpdate", params, handler);
	}

	public void CommitQuestion(String userNo, String content, String contact, int type,
			ResponseHandlerInterface handler) {
		CommitQuestionParams params = new CommitQuestionParams();
		params.userNo = userNo;
		params.content = content;
		params.contact = contact;
		params.type = type;
		post("CommitQuestion", params, handler);
	}

	/**
	 * Multipart POST of the file as part "file".
	 */
	public void fileUpload(String filePath, ResponseHandlerInterface handler) {
		RequestParams params = new RequestParams();
		try {
			// A missing file is only printed, and the request then goes out without a file part.
			params.put("file", new File(filePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// A multipart body rather than JSON, so it bypasses post but uses the same api/ prefix.
		mClient.post(mServerUrl + "api/fileUpload", params, handler);
	}

	public void getMessageList(String userNo, int start, int limit, String word, List<Conds> conds,
			ResponseHandlerInterface handler) {
		post("getMessageList", listParams(new MessageListParams(), userNo, start, limit, word, conds), handler);
	}

	/**
	 * Marks a system message read.
	 */
	public void readSysMessage(String userNo, int sysMId, ResponseHandlerInterface handler) {
		SysMessageReadParams params = new SysMessageReadParams();
		params.userNo = userNo;
		params.sysMId = sysMId;
		post("readSysMessage", params, handler);
	}

	public void getSchoolList(String userNo, int start, int limit, String word, List<Conds> conds,
			ResponseHandlerInterface handler) {
		post("getSchoolList", listParams(new CommonListParams(), userNo, start, limit, word, conds), handler);
	}

	/******************************** camera ********************************/

	public void getQiniuToken(String userNo, ResponseHandlerInterface handler) {
		post("getQiniuToken", userNoParams(userNo), handler);
	}

	/**
	 * @param imgKeys the stored keys, comma-separated
	 */
	public void camerafileUpload(String imgKeys, int seId, int spId, ResponseHandlerInterface handler) {
		TakePicParams params = new TakePicParams();
		params.userNo = BaseApplication.mUserNo;
		params.imgKeys = imgKeys;
		params.seId = seId;
		params.spId = spId;
		post("camerafileUpload", params, handler);
	}

	public void UploadPicDetail(String userNo, int seId, int spId, ResponseHandlerInterface handler) {
		TakepicdetailParams params = new TakepicdetailParams();
		params.userNo = userNo;
		params.seId = seId;
		params.spId = spId;
		post("UploadPicDetail", params, handler);
	}

	public void getTakePicList(String userNo, int seId, int start, int limit, String word, List<Conds> conds,
			ResponseHandlerInterface handler) {
		TakePicListParams params = listParams(new TakePicListParams(), userNo, start, limit, word, conds);
		// seId is added after listParams has filled the shared list fields.
		params.seId = seId;
		post("getTakePicList", params, handler);
	}

	/******************************** info ********************************/

	public void getNewsList(String userNo, int start, int limit, String word, List<Conds> conds,
			ResponseHandlerInterface handler) {
		post("getNewsList", listParams(new CommonListParams(), userNo, start, limit, word, conds), handler);
	}

	public void getCollegeList(String userNo, int start, int limit, String word, List<Conds> conds,
			ResponseHandlerInterface handler) {
		post("getCollegeList", listParams(new CommonListParams(), userNo, start, limit, word, conds), handler);
	}

	public void getCollegeDetail(String userNo, int unId, ResponseHandlerInterface handler) {
		CollegeDetailParams params = new CollegeDetailParams();
		params.userNo = userNo;
		params.unId = unId;
		post("getCollegeDetail", params, handler);
	}

	/**
	 * Shared by getCollegeScoreList and getEnterCountList, which send identical bodies to
	 * different methods.
	 */
	private CollegeScoreListParams collegeScoreListParams(String userNo, int start, int limit, String word,
			List<Conds> schConds, List<Conds> encrolConds) {
		CollegeScoreListParams params = new CollegeScoreListParams();
		params.userNo = userNo;
		params.start = start;
		params.limit = limit;
		params.word = word;
		params.schConds = schConds;
		params.encrolConds = encrolConds;
		return params;
	}

	public void getCollegeScoreList(String userNo, int start, int limit, String word, List<Conds> schConds,
			List<Conds> encrolConds, ResponseHandlerInterface handler) {
		post("getCollegeScoreList", collegeScoreListParams(userNo, start, limit, word, schConds, encrolConds),
				handler);
	}

	public void getEnterCountList(String userNo, int start, int limit, String word, List<Conds> schConds,
			List<Conds> encrolConds, ResponseHandlerInterface handler) {
		post("getEnterCountList", collegeScoreListParams(userNo, start, limit, word, schConds, encrolConds),
				handler);
	}

	/**
	 * Shared by getCollegeScoreDetail and getEnterCountDetail, which have no word field.
	 */
	private EnterCountDetailParams enterCountDetailParams(String userNo, int unId, int start, int limit,
			List<Conds> conds) {
		EnterCountDetailParams params = new EnterCountDetailParams();
		params.userNo = userNo;
		params.unId = unId;
		params.start = start;
		params.limit = limit;
		params.conds = conds;
		return params;
	}

	public void getCollegeScoreDetail(String userNo, int unId, int start, int limit, List<Conds> conds,
			ResponseHandlerInterface handler) {
		post("getCollegeScoreDetail", enterCountDetailParams(userNo, unId, start, limit, conds), handler);
	}

	public void getEnterCountDetail(String userNo, int unId, int start, int limit, List<Conds> conds,
			ResponseHandlerInterface handler) {
		post("getEnterCountDetail", enterCountDetailParams(userNo, unId, start, limit, conds), handler);
	}

	public void getEnterScoreList(String userNo, int start, int limit, String word, List<Conds> conds,
			ResponseHandlerInterface handler) {
		post("getEnterScoreList", listParams(new CommonListParams(), userNo, start, limit, word, conds), handler);
	}

	public void getMajorList(String userNo, int start, int limit, String word, List<Conds> conds,
			ResponseHandlerInterface handler) {
		post("getMajorList", listParams(new CommonListParams(), userNo, start, limit, word, conds), handler);
	}

	public void getMajorScoreList(String userNo, int start, int limit, String word, List<Conds> schConds,
			List<Conds> maConds, List<Conds> encrolConds, ResponseHandlerInterface handler) {
		MajorScoreListParams params = new MajorScoreListParams();
		params.userNo = userNo;
		params.start = start;
		params.limit = limit;
		params.word = word;
		params.schConds = schConds;
		params.maConds = maConds;
		params.encrolConds = encrolConds;
		post("getMajorScoreList", params, handler);
	}

	/******************************** subscribe ********************************/

	public void getSubScribeList(String userNo, int start, int limit, String word, List<Conds> conds,
			ResponseHandlerInterface handler) {
		post("getSubScribeList", listParams(new CommonListParams(), userNo, start, limit, word, conds), handler);
	}

	public void getSubscribeDetail(String userNo, int seId, ResponseHandlerInterface handler) {
		SubscribeDetailParams params = new SubscribeDetailParams();
		params.userNo = userNo;
		params.seId = seId;
		post("getSubscribeDetail", params, handler);
	}

	/**
	 * @param order num, price (the total) and expireTime as BuyFragment fills them
	 */
	public void orderSave(Order order, Subscribe subscribe, ResponseHandlerInterface handler) {
		OrderSaveParams params = new OrderSaveParams();
		// The user comes from BaseApplication; name, image, unit, unit price and start time come
		// from the subscription, and quantity, total and expiry come from the order.
		params.userNo = BaseApplication.mUserNo;
		params.seId = subscribe.seId;
		params.seName = subscribe.name;
		params.img = subscribe.img;
		params.unit = subscribe.unit;
		params.price = subscribe.price;
		params.startTime = subscribe.orderStartTime;
		params.buyNum = order.num;
		params.totalPrice = order.price;
		params.expireTime = order.expireTime;
		post("orderSave", params, handler);
	}

	public void getOrderList(String userNo, int start, int limit, String word, List<Conds> conds,
			ResponseHandlerInterface handler) {
		post("getOrderList", listParams(new CommonListParams(), userNo, start, limit, word, conds), handler);
	}

	public void getOrderDetail(String userNo, int orId, ResponseHandlerInterface handler) {
		OrderDetailParams params = new OrderDetailParams();
		params.userNo = userNo;
		params.orId = orId;
		post("getOrderDetail", params, handler);
	}

	public void payWechat(String userNo, String orderNo, String goodName, ResponseHandlerInterface handler) {
		PayWechatParams params = new PayWechatParams();
		params.userNo = userNo;
		params.orderNo = orderNo;
		params.goodName = goodName;
		post("payWechat", params, handler);
	}

	public void payZhifubao(String userNo, String orderNo, ResponseHandlerInterface handler) {
		PayZhifubaoParams params = new PayZhifubaoParams();
		params.userNo = userNo;
		params.orderNo = orderNo;
		post("payZhifubao", params, handler);
	}

	/**
	 * Shared by the three exam list calls, which differ only in the method name.
	 */
	private ExamListParams examListParams(String userNo, String schId, int seId, int start, int limit,
			String word, List<Conds> conds) {
		ExamListParams params = listParams(new ExamListParams(), userNo, start, limit, word, conds);
		params.schId = schId;
		params.seId = seId;
		return params;
	}

	public void getExamList(String userNo, String schId, int seId, int start, int limit, String word,
			List<Conds> conds, ResponseHandlerInterface handler) {
		post("getExamList", examListParams(userNo, schId, seId, start, limit, word, conds), handler);
	}

	public void getExamListv2(String userNo, String schId, int seId, int start, int limit, String word,
			List<Conds> conds, ResponseHandlerInterface handler) {
		post("getExamListv2", examListParams(userNo, schId, seId, start, limit, word, conds), handler);
	}

	public void getExamScoreList(String userNo, String schId, int seId, int start, int limit, String word,
			List<Conds> conds, ResponseHandlerInterface handler) {
		post("getExamScoreList", examListParams(userNo, schId, seId, start, limit, word, conds), handler);
	}

	public void getExamPointList(String userNo, int seId, int edId, ResponseHandlerInterface handler) {
		ExamPointListParams params = new ExamPointListParams();
		params.userNo = userNo;
		params.seId = seId;
		params.edId = edId;
		// Takes stuNo from the currently bound student, or null, which Gson omits, when none is
		// bound.
		params.stuNo = BaseApplication.mCurrentBindInfo == null ? null : BaseApplication.mCurrentBindInfo.stuNo;
		post("getExamPointList", params, handler);
	}

	/**
	 * @param startDate in CommonUtil.mDatePatten2, or null
	 */
	public void getHomeworkTestList(String userNo, String schId, String stuNo, int seId, String startDate,
			ResponseHandlerInterface handler) {
		HomeworkTestListParams params = new HomeworkTestListParams();
		params.userNo = userNo;
		params.schId = schId;
		params.stuNo = stuNo;
		params.seId = seId;
		params.startDate = startDate;
		post("getHomeworkTestList", params, handler);
	}

	public void getKnowledgePointList1(String userNo, String schId, String stuNo, int seId, int examId,
			int subjectId, String word, ResponseHandlerInterface handler) {
		KnowledgePointListParams params = new KnowledgePointListParams();
		params.userNo = userNo;
		params.schId = schId;
		params.stuNo = stuNo;
		params.seId = seId;
		params.examId = examId;
		params.subjectId = subjectId;
		params.word = word;
		post("getKnowledgePointList1", params, handler);
	}

	public void getshareUrl(String userNo, String schId, String stuNo, int seId, ResponseHandlerInterface handler) {
		GetShareUrlParams params = new GetShareUrlParams();
		params.userNo = userNo;
		params.schId = schId;
		params.stuNo = stuNo;
		params.seId = seId;
		post("getshareUrl", params, handler);
	}

	public void TrainOrganList(String userNo, ResponseHandlerInterface handler) {
		post("TrainOrganList", userNoParams(userNo), handler);
	}

	/******************************** images ********************************/

	public interface LoadImageViewResponse {
		void loadFinish(Bitmap bitmap);
	}

	/**
	 * @param key an image key of the server, or a full url
	 */
	public void loadCommonImage(ImageView view, String key) {
		loadImage(view, key);
	}

	/**
	 * @param defaultResId shown until the avatar arrives; 0 keeps what the view shows
	 */
	public void loadEditAvatar(ImageView view, String key, int defaultResId) {
		// With 0 the old image stays until the new one loads, and stays for good if the key is
		// empty.
		if (defaultResId != 0) {
			view.setImageResource(defaultResId);
		}
		loadImage(view, key);
	}

	/**
	 * The bitmap comes in a later turn of the main looper, from the cache too: the upload screen asks
	 * before it has built its grid.
	 */
	public void downLoadImage(final String url, final LoadImageViewResponse response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// getImageUrl lets url be either a server image key or a full url, as in
				// loadImage.
				getBitmap(getImageUrl(url), response);
			}
		});
	}

	public void clearImageCache() {
		// Empties both tiers but keeps the img directory itself, so later writes can still create
		// files in it.
		mImageCache.evictAll();
		File[] files = mImageDir.listFiles();
		// listFiles returns null if the directory cannot be read.
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private String getImageUrl(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		// Anything starting with http, https included, is used as is; other keys go under the
		// server's img path, e.g. a.jpg becomes SERVER_URL + "img/a.jpg".
		return key.startsWith("http") ? key : mServerUrl + "img/" + key;
	}

	private void loadImage(final ImageView view, String key) {
		final String url = getImageUrl(key);
		// Recorded before the null check, so an empty key still cancels a pending image for this
		// view.
		mImageTargets.put(view, url);
		if (url == null) {
			return;
		}
		getBitmap(url, new LoadImageViewResponse() {
			@Override
			public void loadFinish(Bitmap bitmap) {
				// If a view asked for A and then B, the late result for A fails this check and
				// only B's image is shown.
				if (url.equals(mImageTargets.get(view))) {
					view.setImageBitmap(bitmap);
				}
			}
		});
	}

	private void getBitmap(final String url, final LoadImageViewResponse response) {
		// Lookup order: memory, then the file in mImageDir, then an HTTP GET.
		Bitmap bitmap = mImageCache.get(url);
		if (bitmap == null) {
			// The MD5 of the url gives a fixed-length file name that contains no slashes.
			final File file = new File(mImageDir, CommonUtil.getMD5(url));
			if (!file.exists()) {
				// Goes through the shared client, so cookies and the user agent are sent with the
				// image request too.
				mClient.get(url, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] body) {
						// Bytes are decoded before saving, so a body that is not an image is
						// neither stored nor reported, and response is never called.
						Bitmap bm = BitmapFactory.decodeByteArray(body, 0, body.length);
						if (bm == null) {
							LogUtil.d("--not an image: " + url);
							return;
						}
						try {
							FileOutputStream out = new FileOutputStream(file);
							out.write(body);
							out.close();
						} catch (IOException e) {
							// A failed disk write is only logged; the bitmap still goes into
							// memory and to the caller.
							LogUtil.e("--image cache " + e.getMessage());
						}
						mImageCache.put(url, bm);
						response.loadFinish(bm);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
						LogUtil.d("--image " + url + " failed: " + statusCode);
					}
				});
				// The network path ends here, so the loadFinish below handles only memory and disk
				// hits.
				return;
			}
			// Disk hit: the file is decoded and promoted into the memory cache.
			bitmap = BitmapFactory.decodeFile(file.getPath());
			mImageCache.put(url, bitmap);
		}
		// Memory and disk hits call back at once, on the caller's thread.
		response.loadFinish(bitmap);
	}
}
