// Replacement for the app's backend server: the college calls: colleges, their details and score lines.
package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class CollegeCalls {

	private final BackendServer mServer;
	private final Store mStore;
	/** Names of the dictionary codes: field -> code -> name (province, type, property, specials, batch, kmType). */
	private final JsonObject mNames;
	/** Colleges by rank, their dictionary fields as {key, text}, specials as comma-separated codes. */
	private final List<JsonObject> mColleges = new ArrayList<JsonObject>();
	/** Score lines: {unId, years, batch, kmType, province, provinceScore, varScore, fencha}, newest year first. */
	private final List<JsonObject> mLines = new ArrayList<JsonObject>();

	CollegeCalls(BackendServer server) {
		mServer = server;
		mStore = server.getStore();
		JsonObject data = Store.readJson("college-colleges.json");
		mNames = data.getAsJsonObject("names");
		int year = Calendar.getInstance().get(Calendar.YEAR);
		for (JsonElement e : data.getAsJsonArray("colleges")) {
			JsonObject college = e.getAsJsonObject();
			for (String field : new String[] { "province", "type", "property" }) {
				college.add(field, dic(field, college.get(field).getAsString()));
			}
			// a line: [years ago (counted back from this year, as the app's year list is), batch, kmType,
			// provinceScore (the province's line), varScore (the college's average)]
			for (JsonElement l : college.remove("lines").getAsJsonArray()) {
				JsonArray a = l.getAsJsonArray();
				JsonObject line = new JsonObject();
				line.add("unId", college.get("unId"));
				line.addProperty("years", year - a.get(0).getAsInt());
				line.add("batch", dic("batch", a.get(1).getAsString()));
				line.add("kmType", dic("kmType", a.get(2).getAsString()));
				line.add("province", college.get("province"));
				line.add("provinceScore", a.get(3));
				line.add("varScore", a.get(4));
				line.addProperty("fencha", a.get(4).getAsInt() - a.get(3).getAsInt());
				mLines.add(line);
			}
			mColleges.add(college);
		}
		mLines.sort((a, b) -> b.get("years").getAsInt() - a.get("years").getAsInt());
		server.register("getCollegeList", this::getCollegeList);
		server.register("getCollegeDetail", this::getCollegeDetail);
		server.register("getCollegeScoreList", this::getCollegeScoreList);
		server.register("getCollegeScoreDetail", this::getCollegeScoreDetail);
		server.page("college/", this::collegePage);
		server.page("share/college/", this::collegePage);
	}

	/** The colleges meeting conds whose name holds word, a page of them. */
	private JsonObject getCollegeList(BackendServer.Request req) {
		synchronized (mStore) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject college : mColleges) {
				if (named(college, req.str("word")) && BackendServer.matches(college, req)) {
					rows.add(reply(college));
				}
			}
			return BackendServer.ok(BackendServer.page(rows, req));
		}
	}

	private JsonObject getCollegeDetail(BackendServer.Request req) {
		synchronized (mStore) {
			JsonObject college = find(req.num("unId"));
			return college == null ? BackendServer.fail(BackendServer.ERR_FAILED, "该院校不存在")
					: BackendServer.ok(reply(college));
		}
	}

	/** The colleges meeting schConds that have a score line meeting encrolConds, a page of them. */
	private JsonObject getCollegeScoreList(BackendServer.Request req) {
		synchronized (mStore) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject college : mColleges) {
				if (named(college, req.str("word")) && matches(college, req, "schConds")) {
					for (JsonObject line : mLines) {
						if (line.get("unId").equals(college.get("unId")) && matches(line, req, "encrolConds")) {
							rows.add(reply(college));
							break;
						}
					}
				}
			}
			return BackendServer.ok(BackendServer.page(rows, req));
		}
	}

	/** One college's score lines meeting conds (batch, year), newest year first, a page of them. */
	private JsonObject getCollegeScoreDetail(BackendServer.Request req) {
		synchronized (mStore) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject line : mLines) {
				if (line.get("unId").getAsInt() == req.num("unId") && BackendServer.matches(line, req)) {
					rows.add(line);
				}
			}
			return BackendServer.ok(BackendServer.page(rows, req));
		}
	}

	/** A college's website and share page: its name, province, type, property, phone, address and summary. */
	private String collegePage(String unId, BackendServer.Request query) {
		JsonObject college = find(Integer.parseInt(unId));
		return college == null ? null : BackendServer.htmlPage(college.get("schName").getAsString(),
				"所在地：" + BackendServer.text(college, "province"), "类型：" + BackendServer.text(college, "type"),
				"性质：" + BackendServer.text(college, "property"), "招生电话：" + college.get("linkPhone").getAsString(),
				"地址：" + college.get("address").getAsString(), college.get("summary").getAsString());
	}

	/** BackendServer.matches with the request's conds list of the given name. */
	private static boolean matches(JsonObject row, BackendServer.Request req, String conds) {
		JsonObject params = new JsonObject();
		params.add("conds", req.params.get(conds));
		return BackendServer.matches(row, new BackendServer.Request(params, null));
	}

	private static boolean named(JsonObject college, String word) {
		return word == null || college.get("schName").getAsString().contains(word);
	}

	private JsonObject find(int unId) {
		for (JsonObject college : mColleges) {
			if (college.get("unId").getAsInt() == unId) {
				return college;
			}
		}
		return null;
	}

	/** A copy as the app reads it: specials by name, the website and share pages on this server. */
	private JsonObject reply(JsonObject college) {
		JsonObject row = college.deepCopy();
		List<String> specials = new ArrayList<String>();
		for (String code : college.get("specials").getAsString().split(",")) {
			specials.add(mNames.getAsJsonObject("specials").get(code).getAsString());
		}
		row.addProperty("specials", String.join(",", specials));
		row.addProperty("url", mServer.getBaseUrl() + "college/" + college.get("unId").getAsString());
		row.addProperty("shareUrl", mServer.getBaseUrl() + "share/college/" + college.get("unId").getAsString());
		return row;
	}

	/** The {key, text} of a dictionary code of the field. */
	private JsonObject dic(String field, String code) {
		JsonObject dic = new JsonObject();
		dic.addProperty("key", Integer.parseInt(code));
		dic.add("text", mNames.getAsJsonObject(field).get(code));
		return dic;
	}
}
