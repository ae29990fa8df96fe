// Replacement for the app's backend server: the camera calls: Qiniu token, registering uploaded exam papers, the photo history.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class CameraCalls {

	/** The state of a submission: 0 waiting for review, 1 being marked, 2 rejected, 3 marked (report). */
	private static final String[] STATES = { "待审核", "评卷中", "未通过", "已出报告" };
	private static final String TIP_WAITING = "试卷已上传，老师审核后开始评卷";

	private final BackendServer mServer;
	private final Store mStore;
	/** Submissions, newest last: {spId, userNo, title, status {key, text}, tip, createTime, imgKeys}. */
	private final List<JsonObject> mSubmissions = new ArrayList<JsonObject>();

	CameraCalls(BackendServer server) {
		mServer = server;
		mStore = server.getStore();
		// every seeded picture shows the same sample sheet
		byte[] paper = Store.readResource("/backend/files/camera-paper.png");
		for (JsonElement e : Store.readJsonArray("camera-submissions.json")) {
			JsonObject submission = e.getAsJsonObject();
			setState(submission, submission.remove("state").getAsInt(), submission.get("tip").getAsString());
			mSubmissions.add(submission);
			for (JsonElement key : submission.getAsJsonArray("imgKeys")) {
				mStore.putImage(key.getAsString(), paper);
			}
		}
		server.register("getQiniuToken", this::getQiniuToken);
		server.register("camerafileUpload", this::camerafileUpload);
		server.register("getTakePicList", this::getTakePicList);
		server.register("UploadPicDetail", this::UploadPicDetail);
		server.page("pjsc/report/", this::reportPage);
	}

	/** A token for the Qiniu stand-in's uploads. */
	private JsonObject getQiniuToken(BackendServer.Request req) {
		synchronized (mStore) {
			Store.User user = mStore.getUser(req.str("userNo"));
			if (user == null) {
				return BackendServer.userInvalid();
			}
			JsonObject data = new JsonObject();
			data.addProperty("upToken", "up-" + user.userNo + "-" + System.currentTimeMillis());
			return BackendServer.ok(data);
		}
	}

	/**
	 * Registers the uploaded pictures (imgKeys, comma-separated): spId 0 a new submission, which uses
	 * one of the user's "pjsc" uses unless the user has it free; otherwise the pictures of the user's
	 * rejected submission spId, which goes back to review. Answers the uses left.
	 */
	private JsonObject camerafileUpload(BackendServer.Request req) {
		synchronized (mStore) {
			Store.User user = mStore.getUser(req.str("userNo"));
			if (user == null) {
				return BackendServer.userInvalid();
			}
			String keys = req.str("imgKeys");
			if (keys == null || keys.isEmpty()) {
				return BackendServer.fail(BackendServer.ERR_FAILED, "请先拍摄或选择照片");
			}
			JsonArray imgKeys = new JsonArray();
			for (String key : keys.split(",")) {
				if (mStore.getImage(key) == null) {
					return BackendServer.fail(BackendServer.ERR_FAILED, "图片未上传成功，请重新上传");
				}
				if (imgKeys.contains(new JsonPrimitive(key))) {
					return BackendServer.fail(BackendServer.ERR_FAILED, "同一张图片不能重复提交");
				}
				imgKeys.add(key);
			}
			JsonObject trial = null;
			for (JsonElement e : user.freeTime) {
				if ("pjsc".equals(e.getAsJsonObject().get("code").getAsString())) {
					trial = e.getAsJsonObject();
				}
			}
			boolean free = trial != null && trial.get("isFree").getAsInt() == 1;
			int left = trial == null ? 0 : trial.get("remindTimes").getAsInt();
			JsonObject submission;
			if (req.num("spId") != 0) {
				submission = find(user.userNo, req.num("spId"));
				if (submission == null || state(submission) != 2) {
					return BackendServer.fail(BackendServer.ERR_FAILED, "该试卷无需重新上传");
				}
			} else {
				if (!free && left <= 0) {
					return BackendServer.fail(BackendServer.ERR_FAILED, "免费次数已用完，继续使用请前往订购哦!");
				}
				if (!free) {
					trial.addProperty("remindTimes", --left);
				}
				submission = new JsonObject();
				submission.addProperty("spId", mSubmissions.get(mSubmissions.size() - 1).get("spId").getAsInt() + 1);
				submission.addProperty("userNo", user.userNo);
				submission.addProperty("title", "上传试卷" + imgKeys.size() + "张");
				submission.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
				mSubmissions.add(submission);
			}
			submission.add("imgKeys", imgKeys);
			setState(submission, 0, TIP_WAITING);
			JsonObject data = new JsonObject();
			data.addProperty("remindTimes", left);
			return BackendServer.ok(data);
		}
	}

	/** The user's submissions, newest first, a page of them. */
	private JsonObject getTakePicList(BackendServer.Request req) {
		synchronized (mStore) {
			Store.User user = mStore.getUser(req.str("userNo"));
			if (user == null) {
				return BackendServer.userInvalid();
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (int i = mSubmissions.size() - 1; i >= 0; i--) {
				JsonObject submission = mSubmissions.get(i);
				if (submission.get("userNo").getAsString().equals(user.userNo)) {
					JsonObject row = new JsonObject();
					row.add("spId", submission.get("spId"));
					row.add("title", submission.get("title"));
					row.add("status", submission.get("status"));
					row.add("createTime", submission.get("createTime"));
					row.addProperty("imgUrl", imgUrl(submission.getAsJsonArray("imgKeys").get(0).getAsString()));
					row.addProperty("reportUrl", reportUrl(submission));
					rows.add(row);
				}
			}
			return BackendServer.ok(BackendServer.page(rows, req));
		}
	}

	/** One submission of the user: its pictures (keys and urls), state and tip, and the report of a marked one. */
	private JsonObject UploadPicDetail(BackendServer.Request req) {
		synchronized (mStore) {
			Store.User user = mStore.getUser(req.str("userNo"));
			if (user == null) {
				return BackendServer.userInvalid();
			}
			JsonObject submission = find(user.userNo, req.num("spId"));
			if (submission == null) {
				return BackendServer.fail(BackendServer.ERR_FAILED, "没有找到该试卷");
			}
			JsonArray imgUrls = new JsonArray();
			for (JsonElement key : submission.getAsJsonArray("imgKeys")) {
				imgUrls.add(imgUrl(key.getAsString()));
			}
			JsonObject data = new JsonObject();
			data.add("status", submission.get("status").deepCopy());
			data.add("imgKeys", submission.get("imgKeys").deepCopy());
			data.add("imgUrls", imgUrls);
			data.add("tip", submission.get("tip"));
			data.addProperty("reportUrl", reportUrl(submission));
			return BackendServer.ok(data);
		}
	}

	/** A marked submission's report, pjsc/report/<spId>.html: its title, time, state and tip, then its pictures. */
	private String reportPage(String file, BackendServer.Request query) {
		for (JsonObject submission : mSubmissions) {
			if (file.equals(submission.get("spId").getAsInt() + ".html") && state(submission) == 3) {
				List<String> urls = new ArrayList<String>();
				for (JsonElement key : submission.getAsJsonArray("imgKeys")) {
					urls.add(imgUrl(key.getAsString()));
				}
				return BackendServer.htmlPage(submission.get("title").getAsString(), urls,
						submission.get("createTime").getAsString(), BackendServer.text(submission, "status"),
						submission.get("tip").getAsString());
			}
		}
		return null;
	}

	private JsonObject find(String userNo, int spId) {
		for (JsonObject submission : mSubmissions) {
			if (submission.get("spId").getAsInt() == spId && submission.get("userNo").getAsString().equals(userNo)) {
				return submission;
			}
		}
		return null;
	}

	private static int state(JsonObject submission) {
		return submission.getAsJsonObject("status").get("key").getAsInt();
	}

	private static void setState(JsonObject submission, int state, String tip) {
		JsonObject status = new JsonObject();
		status.addProperty("key", state);
		status.addProperty("text", STATES[state]);
		submission.add("status", status);
		submission.addProperty("tip", tip);
	}

	private String imgUrl(String key) {
		return mServer.getBaseUrl() + "img/" + key;
	}

	/** The report page of a marked submission on this server, else null. */
	private String reportUrl(JsonObject submission) {
		return state(submission) == 3 ? mServer.getBaseUrl() + "pjsc/report/" + submission.get("spId").getAsInt() + ".html" : null;
	}
}
