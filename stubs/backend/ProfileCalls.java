// Replacement for the app's backend server: the me tab's calls: user info, avatar upload, schools and student binding, messages, questions.
package backend;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ProfileCalls {

	private final BackendServer mServer;
	private final Store mStore;
	/** Schools: {schId, schName, province: {key, text}}. */
	private final List<JsonObject> mSchools = new ArrayList<JsonObject>();
	/** Students of the schools: {stuNo, userName, schId, classes, grade, sex}. */
	private final List<JsonObject> mStudents = new ArrayList<JsonObject>();
	/** System messages: {sysMesId, userNo, title, content, createTime, isRead}, oldest first. */
	private final List<JsonObject> mMessages = new ArrayList<JsonObject>();
	/** Keys of the uploaded pictures: qnPicId n is the key at n - 1. */
	private final List<String> mUploads = new ArrayList<String>();

	ProfileCalls(BackendServer server) {
		mServer = server;
		mStore = server.getStore();
		for (JsonElement e : Store.readJsonArray("profile-schools.json")) {
			mSchools.add(e.getAsJsonObject());
		}
		for (JsonElement e : Store.readJsonArray("profile-students.json")) {
			mStudents.add(e.getAsJsonObject());
		}
		for (JsonElement e : Store.readJsonArray("profile-messages.json")) {
			mMessages.add(e.getAsJsonObject());
		}
		server.register("getUserInfo", this::getUserInfo);
		server.register("updateUserInfo", this::updateUserInfo);
		server.register("fileUpload", this::fileUpload);
		server.register("getSchoolList", this::getSchoolList);
		server.register("bindStudent", this::bindStudent);
		server.register("unbindStudent", this::unbindStudent);
		server.register("getMessageList", this::getMessageList);
		server.register("readSysMessage", this::readSysMessage);
		server.register("CommitQuestion", this::CommitQuestion);
		server.page("message/", this::messagePage);
	}

	/** The account as the app's User (names, contacts, avatar key, free trials), without the password and push ids. */
	private JsonObject getUserInfo(BackendServer.Request req) {
		synchronized (mStore) {
			Store.User user = mStore.getUser(req.str("userNo"));
			if (user == null) {
				return BackendServer.userInvalid();
			}
			JsonObject data = new Gson().toJsonTree(user).getAsJsonObject();
			data.remove("password");
			data.remove("tsChannelId");
			data.remove("tsUserId");
			return BackendServer.ok(data);
		}
	}

	/** Sets one field by key: nick, userName, email, or qnTxImgId (an uploaded picture as the avatar). */
	private JsonObject updateUserInfo(BackendServer.Request req) {
		synchronized (mStore) {
			Store.User user = mStore.getUser(req.str("userNo"));
			if (user == null) {
				return BackendServer.userInvalid();
			}
			String key = req.str("key");
			if ("nick".equals(key)) {
				user.nick = req.str("value");
			} else if ("userName".equals(key)) {
				user.userName = req.str("value");
			} else if ("email".equals(key)) {
				user.email = req.str("value");
			} else if ("qnTxImgId".equals(key)) {
				int picId = req.num("value");
				if (picId < 1 || picId > mUploads.size()) {
					return BackendServer.fail(BackendServer.ERR_FAILED, "图片不存在");
				}
				user.imgIdxName = mUploads.get(picId - 1);
			} else {
				return BackendServer.fail(BackendServer.ERR_FAILED, "不能修改" + key);
			}
			return BackendServer.ok(null);
		}
	}

	/** Stores the part "file" as a picture served at /img/<key>; answers its number, qnPicId. */
	private JsonObject fileUpload(BackendServer.Request req) {
		byte[] file = req.parts.get("file");
		if (file == null || file.length == 0) {
			return BackendServer.fail(BackendServer.ERR_FAILED, "没有上传文件");
		}
		synchronized (mStore) {
			String key = "upload-" + (mUploads.size() + 1) + ".jpg";
			mStore.putImage(key, file);
			mUploads.add(key);
			JsonObject data = new JsonObject();
			data.addProperty("qnPicId", String.valueOf(mUploads.size()));
			return BackendServer.ok(data);
		}
	}

	/** The schools whose name holds the word and that meet the conds (e.g. province), a page of them. */
	private JsonObject getSchoolList(BackendServer.Request req) {
		String word = req.str("word");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject school : mSchools) {
			if ((word == null || school.get("schName").getAsString().contains(word))
					&& BackendServer.matches(school, req)) {
				rows.add(school);
			}
		}
		return BackendServer.ok(BackendServer.page(rows, req));
	}

	/** Binds the student with this number at the school when the name matches; answers the binding. */
	private JsonObject bindStudent(BackendServer.Request req) {
		synchronized (mStore) {
			Store.User user = mStore.getUser(req.str("userNo"));
			if (user == null) {
				return BackendServer.userInvalid();
			}
			JsonObject student = null;
			for (JsonObject s : mStudents) {
				if (s.get("schId").getAsString().equals(req.str("schId"))
						&& s.get("stuNo").getAsString().equals(req.str("stuNo"))) {
					student = s;
				}
			}
			if (student == null) {
				return BackendServer.fail(BackendServer.ERR_FAILED, "该学校没有这个学号，请核对");
			}
			if (!student.get("userName").getAsString().equals(req.str("stuName"))) {
				return BackendServer.fail(BackendServer.ERR_FAILED, "学生姓名与学号不符");
			}
			mStore.removeBinding(user.userNo, req.str("schId"), req.str("stuNo"));
			JsonObject binding = student.deepCopy();
			binding.addProperty("userNo", user.userNo);
			binding.addProperty("schName", school(req.str("schId")).get("schName").getAsString());
			mStore.addBinding(binding);
			return BackendServer.ok(binding.deepCopy());
		}
	}

	private JsonObject unbindStudent(BackendServer.Request req) {
		synchronized (mStore) {
			Store.User user = mStore.getUser(req.str("userNo"));
			if (user == null) {
				return BackendServer.userInvalid();
			}
			if (!mStore.removeBinding(user.userNo, req.str("schId"), req.str("stuNo"))) {
				return BackendServer.fail(BackendServer.ERR_FAILED, "没有绑定这个学生");
			}
			return BackendServer.ok(null);
		}
	}

	/** The user's messages, newest first, each with its page's url; a page of them. */
	private JsonObject getMessageList(BackendServer.Request req) {
		synchronized (mStore) {
			Store.User user = mStore.getUser(req.str("userNo"));
			if (user == null) {
				return BackendServer.userInvalid();
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject message : mMessages) {
				if (message.get("userNo").getAsString().equals(user.userNo)) {
					rows.add(0, withUrl(message));
				}
			}
			return BackendServer.ok(BackendServer.page(rows, req));
		}
	}

	/** Marks the user's message sysMId read; answers the message. */
	private JsonObject readSysMessage(BackendServer.Request req) {
		synchronized (mStore) {
			Store.User user = mStore.getUser(req.str("userNo"));
			if (user == null) {
				return BackendServer.userInvalid();
			}
			for (JsonObject message : mMessages) {
				if (message.get("sysMesId").getAsInt() == req.num("sysMId")
						&& message.get("userNo").getAsString().equals(user.userNo)) {
					message.addProperty("isRead", 1);
					return BackendServer.ok(withUrl(message));
				}
			}
			return BackendServer.fail(BackendServer.ERR_FAILED, "消息不存在");
		}
	}

	/** Keeps the question with its contact; the content is required. */
	private JsonObject CommitQuestion(BackendServer.Request req) {
		synchronized (mStore) {
			Store.User user = mStore.getUser(req.str("userNo"));
			if (user == null) {
				return BackendServer.userInvalid();
			}
			String content = req.str("content");
			if (content == null || content.isEmpty()) {
				return BackendServer.fail(BackendServer.ERR_FAILED, "请填写您的问题");
			}
			JsonObject question = new JsonObject();
			question.addProperty("userNo", user.userNo);
			question.addProperty("content", content);
			question.addProperty("contact", req.str("contact"));
			question.addProperty("type", req.num("type"));
			mStore.addQuestion(question);
			return BackendServer.ok(null);
		}
	}

	/** A message's page, message/<sysMesId>: its title, time and content. */
	private String messagePage(String sysMesId, BackendServer.Request query) {
		for (JsonObject message : mMessages) {
			if (message.get("sysMesId").getAsInt() == Integer.parseInt(sysMesId)) {
				return BackendServer.htmlPage(message.get("title").getAsString(), message.get("createTime").getAsString(),
						message.get("content").getAsString());
			}
		}
		return null;
	}

	private JsonObject school(String schId) {
		for (JsonObject school : mSchools) {
			if (school.get("schId").getAsString().equals(schId)) {
				return school;
			}
		}
		return null;
	}

	private JsonObject withUrl(JsonObject message) {
		JsonObject row = message.deepCopy();
		row.addProperty("url", mServer.getBaseUrl() + "message/" + message.get("sysMesId").getAsInt());
		return row;
	}
}
