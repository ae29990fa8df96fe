// Replacement for the app's backend server: the services calls: the services and their state per user, orders and payment.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class SubscribeCalls {

	private final BackendServer mServer;
	private final Store mStore;
	/** The services: {seId, code, name, summary, price, unit, trialTimesNum, detail}. */
	private final List<JsonObject> mServices = new ArrayList<JsonObject>();
	/** Orders: {orId, orderNo, userNo, seId, num, price, payStatus (1 paid), toOrderTime, expireTime}. */
	private final List<JsonObject> mOrders = new ArrayList<JsonObject>();
	/** Payment settings: {wechat: {appid, partnerid, apiKey}, alipay: {partner, seller, privateKey, publicKey, notifyPath}}. */
	private final JsonObject mPay;

	SubscribeCalls(BackendServer server) {
		mServer = server;
		mStore = server.getStore();
		for (JsonElement e : Store.readJsonArray("subscribe-services.json")) {
			mServices.add(e.getAsJsonObject());
		}
		for (JsonElement e : Store.readJsonArray("subscribe-orders.json")) {
			mOrders.add(e.getAsJsonObject());
		}
		mPay = Store.readJson("subscribe-pay.json");
		server.register("getSubScribeList", this::getSubScribeList);
		server.register("getSubscribeDetail", this::getSubscribeDetail);
		server.register("orderSave", this::orderSave);
		server.register("getOrderList", this::getOrderList);
		server.register("getOrderDetail", this::getOrderDetail);
		server.register("payWechat", this::payWechat);
		server.register("payZhifubao", this::payZhifubao);
	}

	/** The services with the user's state of each, a page of them. */
	private JsonObject getSubScribeList(BackendServer.Request req) {
		synchronized (mStore) {
			Store.User user = mStore.getUser(req.str("userNo"));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject service : mServices) {
				rows.add(forUser(service, user));
			}
			return BackendServer.ok(BackendServer.page(rows, req));
		}
	}

	/** One service with the user's state (a visitor sees every service new). */
	private JsonObject getSubscribeDetail(BackendServer.Request req) {
		synchronized (mStore) {
			JsonObject service = service(req.num("seId"));
			if (service == null) {
				return BackendServer.fail(BackendServer.ERR_FAILED, "服务不存在");
			}
			return BackendServer.ok(forUser(service, mStore.getUser(req.str("userNo"))));
		}
	}

	/**
	 * Stores an unpaid order of buyNum units of the service: the total from the service's price,
	 * the expiry buyNum months or years after the end of the current order (or today); a service
	 * counted in uses has none. Answers {orId, orderNo}.
	 */
	private JsonObject orderSave(BackendServer.Request req) {
		synchronized (mStore) {
			Store.User user = mStore.getUser(req.str("userNo"));
			if (user == null) {
				return BackendServer.userInvalid();
			}
			JsonObject service = service(req.num("seId"));
			int num = req.num("buyNum");
			if (service == null || num <= 0) {
				return BackendServer.fail(BackendServer.ERR_FAILED, "订单信息有误");
			}
			JsonObject row = forUser(service, user);
			LocalDate start = row.get("orderStartTime").isJsonNull() ? LocalDate.now()
					: LocalDate.parse(row.get("orderStartTime").getAsString());
			String unit = service.get("unit").getAsString();
			String expire = "月".equals(unit) ? start.plusMonths(num).toString()
					: "年".equals(unit) ? start.plusYears(num).toString() : null;
			int orId = 1;
			for (JsonObject order : mOrders) {
				orId = Math.max(orId, order.get("orId").getAsInt() + 1);
			}
			Date now = new Date();
			JsonObject order = new JsonObject();
			order.addProperty("orId", orId);
			order.addProperty("orderNo", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(now)
					+ String.format(Locale.US, "%04d", orId));
			order.addProperty("userNo", user.userNo);
			order.addProperty("seId", service.get("seId").getAsInt());
			order.addProperty("num", num);
			order.addProperty("price", Math.round(service.get("price").getAsDouble() * num * 100) / 100.0);
			order.addProperty("payStatus", 0);
			order.addProperty("toOrderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now));
			order.addProperty("expireTime", expire);
			mOrders.add(order);
			JsonObject data = new JsonObject();
			data.addProperty("orId", orId);
			data.add("orderNo", order.get("orderNo"));
			return BackendServer.ok(data);
		}
	}

	/** The user's orders, newest first, each with its service, a page of them. */
	private JsonObject getOrderList(BackendServer.Request req) {
		synchronized (mStore) {
			Store.User user = mStore.getUser(req.str("userNo"));
			if (user == null) {
				return BackendServer.userInvalid();
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject order : mOrders) {
				if (user.userNo.equals(order.get("userNo").getAsString()) && BackendServer.matches(order, req)) {
					rows.add(withService(order, user));
				}
			}
			rows.sort((a, b) -> b.get("toOrderTime").getAsString().compareTo(a.get("toOrderTime").getAsString()));
			return BackendServer.ok(BackendServer.page(rows, req));
		}
	}

	/** One of the user's orders by orId, with its service. */
	private JsonObject getOrderDetail(BackendServer.Request req) {
		synchronized (mStore) {
			Store.User user = mStore.getUser(req.str("userNo"));
			if (user == null) {
				return BackendServer.userInvalid();
			}
			for (JsonObject order : mOrders) {
				if (order.get("orId").getAsInt() == req.num("orId") && user.userNo.equals(order.get("userNo").getAsString())) {
					return BackendServer.ok(withService(order, user));
				}
			}
			return BackendServer.fail(BackendServer.ERR_FAILED, "订单不存在");
		}
	}

	/**
	 * What the app hands to WeChat for an unpaid order of the user: the prepay order, signed with
	 * the merchant's key as WeChat's app payment asks (MD5 of the sorted fields and the key).
	 */
	private JsonObject payWechat(BackendServer.Request req) {
		synchronized (mStore) {
			JsonObject order = unpaidOrder(req);
			if (order.has("err")) {
				return order;
			}
			JsonObject settings = mPay.getAsJsonObject("wechat");
			JsonObject data = new JsonObject();
			data.add("appid", settings.get("appid"));
			data.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
			data.addProperty("packages", "Sign=WXPay");
			data.add("partnerid", settings.get("partnerid"));
			data.addProperty("prepayid", "wx" + order.get("orderNo").getAsString());
			data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			data.addProperty("sign", md5("appid=" + data.get("appid").getAsString() + "&noncestr="
					+ data.get("noncestr").getAsString() + "&package=Sign=WXPay&partnerid="
					+ data.get("partnerid").getAsString() + "&prepayid=" + data.get("prepayid").getAsString()
					+ "&timestamp=" + data.get("timestamp").getAsString() + "&key="
					+ settings.get("apiKey").getAsString()).toUpperCase(Locale.US));
			return BackendServer.ok(data);
		}
	}

	/**
	 * The Alipay merchant settings the app signs an unpaid order of the user with. Alipay's notice
	 * of a payment would come to the callbackUrl; there is no Alipay here, so none comes.
	 */
	private JsonObject payZhifubao(BackendServer.Request req) {
		synchronized (mStore) {
			JsonObject order = unpaidOrder(req);
			if (order.has("err")) {
				return order;
			}
			JsonObject data = mPay.getAsJsonObject("alipay").deepCopy();
			data.addProperty("callbackUrl", mServer.getBaseUrl() + data.remove("notifyPath").getAsString());
			return BackendServer.ok(data);
		}
	}

	/** The user's order of the request's orderNo when it is unpaid, else the error reply. */
	private JsonObject unpaidOrder(BackendServer.Request req) {
		Store.User user = mStore.getUser(req.str("userNo"));
		if (user == null) {
			return BackendServer.userInvalid();
		}
		for (JsonObject order : mOrders) {
			if (order.get("orderNo").getAsString().equals(req.str("orderNo"))
					&& user.userNo.equals(order.get("userNo").getAsString())) {
				return order.get("payStatus").getAsInt() == 1
						? BackendServer.fail(BackendServer.ERR_FAILED, "订单已支付") : order;
			}
		}
		return BackendServer.fail(BackendServer.ERR_FAILED, "订单不存在");
	}

	/** A copy of the order with its service as the user sees it. */
	private JsonObject withService(JsonObject order, Store.User user) {
		JsonObject row = order.deepCopy();
		row.add("service", forUser(service(order.get("seId").getAsInt()), user));
		return row;
	}

	private JsonObject service(int seId) {
		for (JsonObject service : mServices) {
			if (service.get("seId").getAsInt() == seId) {
				return service;
			}
		}
		return null;
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A copy of the service with the user's state: 3 free, 1 ordered (a paid order not yet expired,
	 * or uses left for a service counted in uses), 2 expired (paid before, nothing left), 0 new.
	 * remindTimes and isFree come from the user's free trial of the service, orderStartTime is
	 * the day the current order ends (a new one starts then).
	 */
	private JsonObject forUser(JsonObject service, Store.User user) {
		JsonObject row = service.deepCopy();
		JsonObject trial = user == null ? null : trial(user, service.get("code").getAsString());
		int remindTimes = trial == null ? 0 : trial.get("remindTimes").getAsInt();
		int isFree = trial == null ? 0 : trial.get("isFree").getAsInt();
		boolean byUses = "次".equals(service.get("unit").getAsString());
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		boolean paid = false;
		String activeUntil = null;
		for (JsonObject order : mOrders) {
			if (user != null && user.userNo.equals(order.get("userNo").getAsString())
					&& order.get("seId").getAsInt() == service.get("seId").getAsInt()
					&& order.get("payStatus").getAsInt() == 1) {
				paid = true;
				String expire = order.get("expireTime").isJsonNull() ? null : order.get("expireTime").getAsString();
				if (!byUses && expire != null && expire.compareTo(today) >= 0
						&& (activeUntil == null || expire.compareTo(activeUntil) > 0)) {
					activeUntil = expire;
				}
			}
		}
		int state;
		if (isFree == 1) {
			state = 3;
		} else if (byUses ? remindTimes > 0 : activeUntil != null) {
			state = 1;
		} else {
			state = paid ? 2 : 0;
		}
		row.addProperty("state", state);
		row.addProperty("remindTimes", remindTimes);
		row.addProperty("isFree", isFree);
		row.addProperty("orderStartTime", activeUntil);
		return row;
	}

	/** The user's free trial entry of the service code, or null. */
	private static JsonObject trial(Store.User user, String code) {
		for (JsonElement e : user.freeTime) {
			if (code.equals(e.getAsJsonObject().get("code").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
