// Replacement for the app's backend server: the other discover calls: majors, major score lines, enrolment counts, admission score lines, news.
package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Seed data in discover-*.json, the colleges in college-colleges.json: a dictionary field holds its
 * key and is answered as {key, text} with the text of discover-dicts.json or of college-colleges.json's
 * names ("field:dictionary" where the two names differ); "yearsAgo" is answered as "years", counted
 * back from this year, as the app's year lists are.
 */
class DiscoverCalls {

	private final BackendServer mServer;
	private final Store mStore;
	private final JsonObject mCollegeData = Store.readJson("college-colleges.json");
	private final JsonObject mDicts = Store.readJson("discover-dicts.json");
	// the names of college-colleges.json are dictionaries here too
	{
		for (Map.Entry<String, JsonElement> names : mCollegeData.getAsJsonObject("names").entrySet()) {
			mDicts.add(names.getKey(), names.getValue());
		}
	}
	/** {unId, schName, province, property, type, specials (comma-separated keys), ...}. */
	private final List<JsonObject> mColleges = read(mCollegeData.getAsJsonArray("colleges"), "province", "property",
			"type");
	/** {maId, name, code, type, cengci, rankType, rankCountry, detail (HTML)}. */
	private final List<JsonObject> mMajors = read("discover-majors.json", "type:majorType", "cengci");
	/** A major's line at a college: {unId, maId, province, kmType, batch, years, varScore}. */
	private final List<JsonObject> mMajorScores = read("discover-major-scores.json", "province", "kmType", "batch");
	/** A college's enrolment: {unId, province, kmType, batch, years, varScore, num}. */
	private final List<JsonObject> mEnterCounts = read("discover-enter-counts.json", "province", "kmType", "batch");
	/** A province's admission line: {province, stuType, batch, years, score}. */
	private final List<JsonObject> mEnterScores = read("discover-enter-scores.json", "province", "stuType:kmType",
			"batch");
	/** {newsId, title, summary, province (key), years, shareUrl}. */
	private final List<JsonObject> mNews = read("discover-news.json");

	DiscoverCalls(BackendServer server) {
		mServer = server;
		mStore = server.getStore();
		for (JsonObject news : mNews) {
			news.addProperty("shareUrl", mServer.getBaseUrl() + "news/" + news.get("newsId").getAsString() + ".html");
		}
		server.register("getMajorList", this::getMajorList);
		server.register("getMajorScoreList", this::getMajorScoreList);
		server.register("getEnterCountList", this::getEnterCountList);
		server.register("getEnterCountDetail", this::getEnterCountDetail);
		server.register("getEnterScoreList", this::getEnterScoreList);
		server.register("getNewsList", this::getNewsList);
		server.page("news/", this::newsPage);
	}

	/** Majors of the type and level asked for. */
	private JsonObject getMajorList(BackendServer.Request req) {
		return BackendServer.ok(BackendServer.page(filter(mMajors, req), req));
	}

	/** Major lines whose college meets schConds, major maConds and line encrolConds. */
	private JsonObject getMajorScoreList(BackendServer.Request req) {
		BackendServer.Request sch = conds(req, "schConds");
		BackendServer.Request ma = conds(req, "maConds");
		BackendServer.Request enrol = conds(req, "encrolConds");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject line : mMajorScores) {
			JsonObject college = BackendServer.byId(mColleges, "unId", line.get("unId").getAsInt());
			JsonObject major = BackendServer.byId(mMajors, "maId", line.get("maId").getAsInt());
			if (BackendServer.matches(college, sch) && BackendServer.matches(major, ma)
					&& BackendServer.matches(line, enrol)) {
				JsonObject row = line.deepCopy();
				row.add("schName", college.get("schName"));
				row.add("zyName", major.get("name"));
				rows.add(row);
			}
		}
		return BackendServer.ok(BackendServer.page(rows, req));
	}

	/** Colleges meeting schConds that enrolled in a batch and year of encrolConds. */
	private JsonObject getEnterCountList(BackendServer.Request req) {
		BackendServer.Request sch = conds(req, "schConds");
		BackendServer.Request enrol = conds(req, "encrolConds");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject college : mColleges) {
			if (BackendServer.matches(college, sch) && !filter(countsOf(college.get("unId").getAsInt()), enrol).isEmpty()) {
				rows.add(college);
			}
		}
		return BackendServer.ok(BackendServer.page(rows, req));
	}

	/** One college's enrolment counts meeting conds, the latest year first. */
	private JsonObject getEnterCountDetail(BackendServer.Request req) {
		List<JsonObject> rows = filter(countsOf(req.num("unId")), req);
		rows.sort((a, b) -> b.get("years").getAsInt() - a.get("years").getAsInt());
		return BackendServer.ok(BackendServer.page(rows, req));
	}

	private JsonObject getEnterScoreList(BackendServer.Request req) {
		return BackendServer.ok(BackendServer.page(filter(mEnterScores, req), req));
	}

	/** News of the province and year asked for; shareUrl is the page on this server. */
	private JsonObject getNewsList(BackendServer.Request req) {
		return BackendServer.ok(BackendServer.page(filter(mNews, req), req));
	}

	/** A news item's page, news/<newsId>.html: its title, province, year and summary. */
	private String newsPage(String file, BackendServer.Request query) {
		for (JsonObject news : mNews) {
			if (file.equals(news.get("newsId").getAsString() + ".html")) {
				String province = mDicts.getAsJsonObject("province").get(news.get("province").getAsString()).getAsString();
				return BackendServer.htmlPage(news.get("title").getAsString(), province + " " + news.get("years").getAsInt() + "年",
						news.get("summary").getAsString());
			}
		}
		return null;
	}

	private List<JsonObject> countsOf(int unId) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject count : mEnterCounts) {
			if (count.get("unId").getAsInt() == unId) {
				rows.add(count);
			}
		}
		return rows;
	}

	private static List<JsonObject> filter(List<JsonObject> rows, BackendServer.Request req) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject row : rows) {
			if (BackendServer.matches(row, req)) {
				found.add(row);
			}
		}
		return found;
	}

	/** The request with the named condition list (schConds, maConds, encrolConds) as its conds. */
	private static BackendServer.Request conds(BackendServer.Request req, String name) {
		JsonObject params = new JsonObject();
		params.add("conds", req.params.get(name));
		return new BackendServer.Request(params, null);
	}

	/** The rows of a data file with the named dictionary fields as {key, text} and years filled in. */
	private List<JsonObject> read(String file, String... fields) {
		return read(Store.readJsonArray(file), fields);
	}

	private List<JsonObject> read(JsonArray data, String... fields) {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : data) {
			JsonObject row = e.getAsJsonObject();
			for (String field : fields) {
				String[] names = field.split(":");
				JsonObject dic = new JsonObject();
				dic.add("key", row.get(names[0]));
				dic.add("text", mDicts.getAsJsonObject(names[names.length - 1]).get(row.get(names[0]).getAsString()));
				row.add(names[0], dic);
			}
			if (row.has("yearsAgo")) {
				row.addProperty("years", year - row.remove("yearsAgo").getAsInt());
			}
			rows.add(row);
		}
		return rows;
	}
}
