// Replacement for the app's backend server: the services calls: the services and their state per user, orders and payment.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class SubscribeCalls {

	private final BackendServer mServer;
	private final Store mStore;
	/** The services: {seId, code, name, summary, price, unit, trialTimesNum, detail}. */
	private final List<JsonObject> mServices = new ArrayList<JsonObject>();
	/** Orders: {orId, orderNo, userNo, seId, num, price, payStatus (1 paid), toOrderTime, expireTime}. */
	private final List<JsonObject> mOrders = new ArrayList<JsonObject>();

	SubscribeCalls(BackendServer server) {
		mServer = server;
		mStore = server.getStore();
		for (JsonElement e : Store.readJsonArray("subscribe-services.json")) {
			mServices.add(e.getAsJsonObject());
		}
		for (JsonElement e : Store.readJsonArray("subscribe-orders.json")) {
			mOrders.add(e.getAsJsonObject());
		}
		server.register("getSubScribeList", this::getSubScribeList);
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
