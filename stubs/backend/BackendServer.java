// Replacement for the app's backend server, used by the start command and the tests:
// POST /api/<call> with the JSON of the app's Params is answered {err, errMsg, data} from the Store;
// a GET on a page address that a reply hands out is answered with a plain HTML page of its record.
package backend;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.minobex.jiazhanghui.base.CONSTANT;

public class BackendServer {

	/** Any other failure. */
	public static final int ERR_FAILED = 1;

	/** One server call: computes the reply from the request and the store. */
	interface Call {
		JsonObject handle(Request req);
	}

	/**
	 * A page at an address that the server hands out: the HTML of the record named by the rest of
	 * the path after the page's prefix, or by the query (its parameters as a Request's params);
	 * null when there is no such record.
	 */
	interface Page {
		String html(String rest, Request query);
	}

	/** A request to /api/<call>: the Params JSON, or the parts of a multipart body. */
	static class Request {
		final JsonObject params;
		final Map<String, byte[]> parts;

		Request(JsonObject params, Map<String, byte[]> parts) {
			this.params = params;
			this.parts = parts;
		}

		/** A Params field as text, null when absent (Gson leaves out null fields). */
		String str(String name) {
			JsonElement e = params.get(name);
			return e == null || e.isJsonNull() ? null : e.getAsString();
		}

		/** A Params field as a number, 0 when absent. */
		int num(String name) {
			JsonElement e = params.get(name);
			return e == null || e.isJsonNull() ? 0 : e.getAsInt();
		}
	}

	private static BackendServer sInstance;

	private final HttpServer mServer;
	private final String mBaseUrl;
	private final Store mStore = new Store();
	private final Gson mGson = new GsonBuilder().serializeNulls().create();
	/** Call name (the HttpManager method name) -> handler. */
	private final Map<String, Call> mCalls = new HashMap<String, Call>();

	private BackendServer(int port) throws IOException {
		mBaseUrl = "http://127.0.0.1:" + port + "/";
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mCalls.put("checkUpdate", this::checkUpdate);
		mCalls.put("login", this::login);
		mCalls.put("getBindInfo", this::getBindInfo);
		mCalls.put("bindPush", this::bindPush);
		// the calls of each part of the app, in a class of their own
		new AccountCalls(this);
		new CollegeCalls(this);
		new DiscoverCalls(this);
		new SubscribeCalls(this);
		new StudyCalls(this);
		new ProfileCalls(this);
		new CameraCalls(this);

		mServer.createContext("/api/", this::api);
		mServer.createContext("/files/", ex -> serve(ex, mStore.getFile(name(ex, "/files/")), false));
		mServer.createContext("/img/", ex -> serve(ex, mStore.getImage(name(ex, "/img/")), true));
		mServer.createContext("/qiniu/upload", this::qiniuUpload);
	}

	/** Starts a server with a freshly seeded store on 127.0.0.1:port, stopping a running one first. */
	public static synchronized BackendServer start(int port) {
		stop();
		try {
			sInstance = new BackendServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		sInstance.mServer.start();
		log("listening on " + sInstance.mBaseUrl);
		return sInstance;
	}

	public static synchronized void stop() {
		if (sInstance != null) {
			sInstance.mServer.stop(0);
			sInstance = null;
		}
	}

	public static synchronized BackendServer getInstance() {
		return sInstance;
	}

	public Store getStore() {
		return mStore;
	}

	public String getBaseUrl() {
		return mBaseUrl;
	}

	/** Registers a call under its name (the HttpManager method name). */
	void register(String name, Call call) {
		mCalls.put(name, call);
	}

	/** Registers a page served at the address prefix (after the base address), e.g. "news/". */
	void page(String prefix, Page page) {
		mServer.createContext("/" + prefix, ex -> servePage(ex, prefix, page));
	}

	/** Starts the server on the port given as the first argument (default 18080). */
	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
	}

	// ---- calls: one method per call name, registered in the constructor

	/** Offers the stored release when the app's curVersion is older; data null means no update. */
	private JsonObject checkUpdate(Request req) {
		synchronized (mStore) {
			if (req.num("curVersion") >= mStore.mVersionCode) {
				return ok(null);
			}
			JsonObject data = new JsonObject();
			data.addProperty("ifManUp", mStore.mForced);
			data.addProperty("downloadUrl", mBaseUrl + "files/" + mStore.mReleaseFile);
			data.addProperty("curVersion", mStore.mVersionName);
			data.addProperty("upContent", mStore.mNotes);
			data.addProperty("size", sizeText(mStore.getFile(mStore.mReleaseFile).length));
			return ok(data);
		}
	}

	/** Phone login: loginName is the mobile, password its MD5; answers the account and its free trials. */
	private JsonObject login(Request req) {
		synchronized (mStore) {
			Store.User user = mStore.findUserByMobile(req.str("loginName"));
			if (user == null || !user.password.equals(req.str("password"))) {
				return fail(ERR_FAILED, "手机号或密码错误");
			}
			return ok(userData(user, 0));
		}
	}

	/** The account as login, register and third-party login answer it; isNewUser 1 for an account just made. */
	static JsonObject userData(Store.User user, int isNewUser) {
		JsonObject data = new JsonObject();
		data.addProperty("userNo", user.userNo);
		data.addProperty("mobile", user.mobile);
		data.addProperty("nick", user.nick);
		data.addProperty("userName", user.userName);
		data.addProperty("imgIdxName", user.imgIdxName);
		data.addProperty("source", user.source);
		data.addProperty("sourceId", user.sourceId);
		data.addProperty("isNewUser", isNewUser);
		data.add("freeTime", user.freeTime.deepCopy());
		return data;
	}

	/** The students bound to the user: {isBind, students}, an empty list when none. */
	private JsonObject getBindInfo(Request req) {
		synchronized (mStore) {
			Store.User user = mStore.getUser(req.str("userNo"));
			if (user == null) {
				return userInvalid();
			}
			JsonArray students = mStore.getBindings(user.userNo);
			JsonObject data = new JsonObject();
			data.addProperty("isBind", students.size() > 0 ? 1 : 0);
			data.add("students", students);
			return ok(data);
		}
	}

	/** Keeps the device's push ids on the user; a request without them (unbind) clears them. */
	private JsonObject bindPush(Request req) {
		synchronized (mStore) {
			Store.User user = mStore.getUser(req.str("userNo"));
			if (user == null) {
				return userInvalid();
			}
			user.tsChannelId = req.str("tsChannelId");
			user.tsUserId = req.str("tsUserId");
			return ok(null);
		}
	}

	// ---- replies and log

	/** One page of the rows, by the request's start and limit: {list, count}, count being all the rows. */
	static JsonObject page(List<JsonObject> rows, Request req) {
		int start = Math.min(Math.max(req.num("start"), 0), rows.size());
		int limit = req.num("limit") > 0 ? req.num("limit") : rows.size();
		JsonArray list = new JsonArray();
		for (JsonObject row : rows.subList(start, Math.min(start + limit, rows.size()))) {
			list.add(row.deepCopy());
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		data.addProperty("count", rows.size());
		return data;
	}

	/**
	 * Whether the row meets every condition of the request's conds: type 1 the field equals the
	 * value, type 2 the value is one of the field's comma-separated items. A field that is a
	 * {key, text} pair is matched by its key.
	 */
	static boolean matches(JsonObject row, Request req) {
		JsonElement conds = req.params.get("conds");
		if (conds == null || !conds.isJsonArray()) {
			return true;
		}
		for (JsonElement e : conds.getAsJsonArray()) {
			JsonObject cond = e.getAsJsonObject();
			String value = cond.get("value").getAsString();
			JsonElement field = row.get(cond.get("key").getAsString());
			if (field != null && field.isJsonObject()) {
				field = field.getAsJsonObject().get("key");
			}
			String text = field == null || field.isJsonNull() ? "" : field.getAsString();
			if (cond.has("type") && cond.get("type").getAsInt() == 2
					? !Arrays.asList(text.split(",")).contains(value) : !text.equals(value)) {
				return false;
			}
		}
		return true;
	}

	/** A plain HTML page: the title as its heading, each line a paragraph, then the pictures at the addresses. */
	static String htmlPage(String title, List<String> imgUrls, String... lines) {
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(escape(title)).append("</title></head><body><h1>").append(escape(title)).append("</h1>");
		for (String line : lines) {
			html.append("<p>").append(escape(line)).append("</p>");
		}
		for (String url : imgUrls) {
			html.append("<img src=\"").append(escape(url)).append("\">");
		}
		return html.append("</body></html>").toString();
	}

	static String htmlPage(String title, String... lines) {
		return htmlPage(title, Collections.<String>emptyList(), lines);
	}

	/** The text of a dictionary field held as {key, text}. */
	static String text(JsonObject row, String field) {
		return row.getAsJsonObject(field).get("text").getAsString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The row whose number field idName is id, null when there is none. */
	static JsonObject byId(List<JsonObject> rows, String idName, int id) {
		for (JsonObject row : rows) {
			if (row.get(idName).getAsInt() == id) {
				return row;
			}
		}
		return null;
	}

	static JsonObject userInvalid() {
		return fail(CONSTANT.ERR_USER_INVALID, "登录已失效，请重新登录");
	}

	static JsonObject ok(JsonElement data) {
		JsonObject reply = fail(0, "");
		reply.add("data", data);
		return reply;
	}

	static JsonObject fail(int err, String errMsg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("err", err);
		reply.addProperty("errMsg", errMsg);
		return reply;
	}

	static void log(String line) {
		System.out.println("[backend] " + line);
	}

	/** Prints an SMS the server "sends": there is no SMS gateway here. */
	static void logSms(String mobile, String text) {
		log("SMS to " + mobile + ": " + text);
	}

	static String sizeText(long bytes) {
		if (bytes < 1024 * 1024) {
			return String.format(Locale.US, "%.1fKB", bytes / 1024.0);
		}
		return String.format(Locale.US, "%.1fMB", bytes / (1024.0 * 1024));
	}

	// ---- HTTP

	private void api(HttpExchange ex) throws IOException {
		String name = name(ex, "/api/");
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = Store.readAll(ex.getRequestBody());
		Call call = mCalls.get(name);
		JsonObject reply;
		if (call == null) {
			reply = fail(ERR_FAILED, "unknown call: " + name);
		} else {
			try {
				boolean multipart = type != null && type.startsWith("multipart/");
				JsonObject params = multipart || body.length == 0 ? new JsonObject()
						: JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				reply = call.handle(new Request(params,
						multipart ? Multipart.parse(type, body) : new HashMap<String, byte[]>()));
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = fail(ERR_FAILED, e.toString());
			}
		}
		int err = reply.get("err").getAsInt();
		log(name + " err=" + err + (err == 0 ? "" : " " + reply.get("errMsg").getAsString()));
		send(ex, 200, "application/json; charset=utf-8", mGson.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	/** The Qiniu stand-in's upload: stores part "file" under field "key", served at /img/<key>. */
	private void qiniuUpload(HttpExchange ex) throws IOException {
		Map<String, byte[]> parts = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"),
				Store.readAll(ex.getRequestBody()));
		byte[] file = parts.get("file");
		byte[] key = parts.get("key");
		JsonObject reply = new JsonObject();
		int status = 200;
		if (file == null || key == null) {
			status = 400;
			reply.addProperty("error", "file and key are required");
		} else {
			reply.addProperty("key", new String(key, StandardCharsets.UTF_8));
			reply.addProperty("hash", sha1(file));
			mStore.putImage(reply.get("key").getAsString(), file);
		}
		log("qiniu/upload " + status + " " + reply);
		send(ex, status, "application/json; charset=utf-8", mGson.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	/** A GET on a page: 200 with its HTML, 404 when its record is unknown (or its id no number). */
	private void servePage(HttpExchange ex, String prefix, Page page) throws IOException {
		JsonObject query = new JsonObject();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.addProperty(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String html;
		try {
			synchronized (mStore) {
				html = page.html(name(ex, "/" + prefix), new Request(query, null));
			}
		} catch (NumberFormatException e) {
			html = null;
		}
		log("GET " + ex.getRequestURI() + (html == null ? " 404" : " 200"));
		if (html == null) {
			send(ex, 404, "text/plain", new byte[0]);
		} else {
			send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	private void serve(HttpExchange ex, byte[] bytes, boolean image) throws IOException {
		log("GET " + ex.getRequestURI().getPath() + (bytes == null ? " 404" : " 200"));
		if (bytes == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String type = image ? URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes)) : null;
		send(ex, 200, type == null ? "application/octet-stream" : type, bytes);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String name(HttpExchange ex, String prefix) {
		return ex.getRequestURI().getPath().substring(prefix.length());
	}

	private static String sha1(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
