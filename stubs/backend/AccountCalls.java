// Replacement for the app's backend server: the account calls: SMS codes, register, third-party login, password reset, mobile binding, logout.
package backend;

import java.util.Random;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class AccountCalls {

	private final BackendServer mServer;
	private final Store mStore;
	/** What a new account gets: its free trials, and the students whose school roster names its mobile. */
	private final JsonObject mNewUsers = Store.readJson("account-new-users.json");
	private final Random mRandom = new Random();
	private int mSmsCount;

	AccountCalls(BackendServer server) {
		mServer = server;
		mStore = server.getStore();
		server.register("getValidateNo", this::getValidateNo);
		server.register("regist", this::regist);
		server.register("thirdLogin", this::thirdLogin);
		server.register("resetPasswordValidate", this::resetPasswordValidate);
		server.register("resetPassword", this::resetPassword);
		server.register("bindMobile", this::bindMobile);
		server.register("logout", this::logout);
	}

	/** Sends a new code to the mobile for the purpose (type 1 a new number, 2 a password reset): {smsId}. */
	private JsonObject getValidateNo(BackendServer.Request req) {
		String mobile = req.str("mobile");
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return BackendServer.fail(BackendServer.ERR_FAILED, "手机号格式不正确");
		}
		synchronized (mStore) {
			String[] sms = { "sms" + (++mSmsCount), String.format("%06d", mRandom.nextInt(1000000)) };
			mStore.putSmsCode(mobile, req.num("type"), sms);
			BackendServer.logSms(mobile, "验证码 " + sms[1] + "（" + (req.num("type") == 2 ? "重置密码" : "验证手机号") + "）");
			JsonObject data = new JsonObject();
			data.addProperty("smsId", sms[0]);
			return BackendServer.ok(data);
		}
	}

	/** Creates the account of a mobile not yet registered, once its code is right: the account as login answers it. */
	private JsonObject regist(BackendServer.Request req) {
		synchronized (mStore) {
			String mobile = req.str("mobile");
			if (!codeRight(req, 1)) {
				return BackendServer.fail(BackendServer.ERR_FAILED, "验证码错误");
			}
			if (mStore.findUserByMobile(mobile) != null) {
				return BackendServer.fail(BackendServer.ERR_FAILED, "该手机号已注册");
			}
			mStore.putSmsCode(mobile, 1, null);
			Store.User user = newUser(mobile);
			user.mobile = mobile;
			user.password = req.str("password");
			for (JsonElement e : mNewUsers.getAsJsonArray("students")) {
				JsonObject student = e.getAsJsonObject().deepCopy();
				if (mobile.equals(student.remove("mobile").getAsString())) {
					student.addProperty("userNo", user.userNo);
					mStore.addBinding(student);
				}
			}
			return BackendServer.ok(BackendServer.userData(user, 1));
		}
	}

	/** Logs in the account of the source (1 WeChat, 2 Weibo, 3 QQ) and its id there, creating it on the first time. */
	private JsonObject thirdLogin(BackendServer.Request req) {
		int source = req.num("source");
		String sourceId = req.str("sourceId");
		if (source < 1 || source > 3 || sourceId == null) {
			return BackendServer.fail(BackendServer.ERR_FAILED, "第三方账号无效");
		}
		synchronized (mStore) {
			Store.User user = mStore.findUserBySource(source, sourceId);
			if (user != null) {
				return BackendServer.ok(BackendServer.userData(user, 0));
			}
			JsonObject info = req.params.getAsJsonObject("user");
			user = newUser(info == null || !info.has("nick") ? sourceId : info.get("nick").getAsString());
			user.source = source;
			user.sourceId = sourceId;
			return BackendServer.ok(BackendServer.userData(user, 1));
		}
	}

	/** Checks the reset code of a registered mobile before the new password is asked for. */
	private JsonObject resetPasswordValidate(BackendServer.Request req) {
		synchronized (mStore) {
			if (mStore.findUserByMobile(req.str("mobile")) == null) {
				return BackendServer.fail(BackendServer.ERR_FAILED, "该手机号未注册");
			}
			return codeRight(req, 2) ? BackendServer.ok(null) : BackendServer.fail(BackendServer.ERR_FAILED, "验证码错误");
		}
	}

	/** Sets the new password (MD5) of the mobile's account when the reset code is right; the code is then used up. */
	private JsonObject resetPassword(BackendServer.Request req) {
		synchronized (mStore) {
			Store.User user = mStore.findUserByMobile(req.str("mobile"));
			if (user == null) {
				return BackendServer.fail(BackendServer.ERR_FAILED, "该手机号未注册");
			}
			if (!codeRight(req, 2) || req.str("password") == null) {
				return BackendServer.fail(BackendServer.ERR_FAILED, "验证码错误");
			}
			mStore.putSmsCode(user.mobile, 2, null);
			user.password = req.str("password");
			return BackendServer.ok(BackendServer.userData(user, 0));
		}
	}

	/** Gives the user's account the mobile and password (MD5), so it logs in by them; a mobile of another account is refused. */
	private JsonObject bindMobile(BackendServer.Request req) {
		synchronized (mStore) {
			Store.User user = mStore.getUser(req.str("userNo"));
			if (user == null) {
				return BackendServer.userInvalid();
			}
			if (!codeRight(req, 1) || req.str("password") == null) {
				return BackendServer.fail(BackendServer.ERR_FAILED, "验证码错误");
			}
			Store.User owner = mStore.findUserByMobile(req.str("mobile"));
			if (owner != null && owner != user) {
				return BackendServer.fail(BackendServer.ERR_FAILED, "该手机号已绑定其他账号");
			}
			mStore.putSmsCode(req.str("mobile"), 1, null);
			user.mobile = req.str("mobile");
			user.password = req.str("password");
			JsonObject reply = BackendServer.ok(null);
			reply.addProperty("sucesMsg", "绑定成功");
			return reply;
		}
	}

	/** Ends the user's session on this device: its push ids are dropped, so no push reaches it. */
	private JsonObject logout(BackendServer.Request req) {
		synchronized (mStore) {
			Store.User user = mStore.getUser(req.str("userNo"));
			if (user == null) {
				return BackendServer.userInvalid();
			}
			user.tsChannelId = null;
			user.tsUserId = null;
			return BackendServer.ok(null);
		}
	}

	/** Whether the request's smsId and validateNo are those of the last code sent to its mobile for the purpose. */
	private boolean codeRight(BackendServer.Request req, int type) {
		String[] sms = mStore.getSmsCode(req.str("mobile"), type);
		return sms != null && sms[0].equals(req.str("smsId")) && sms[1].equals(req.str("validateNo"));
	}

	/** A new account with the nick and the free trials that every new account gets. */
	private Store.User newUser(String nick) {
		Store.User user = new Store.User();
		user.nick = nick;
		user.freeTime = mNewUsers.getAsJsonArray("freeTime").deepCopy();
		return mStore.addUser(user);
	}
}
