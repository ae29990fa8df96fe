// Replacement for the app's backend server: the calls of the services' content: exam notices and points, scores, class tests, knowledge-point reports.
package backend;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minobex.jiazhanghui.base.CONSTANT;

class StudyCalls {

	private final BackendServer mServer;
	private final Store mStore;
	/** Exams, newest first: {examId, schId, name, time, content, remark, detail [{edId, subject, time, place}]}. */
	private final List<JsonObject> mExams = new ArrayList<JsonObject>();
	/** Total scores: {id, stuNo, schId, examId, name, score}. */
	private final List<JsonObject> mScores = new ArrayList<JsonObject>();
	/** Knowledge-point reports, one per exam and subject: {id, stuNo, examId, subjectId, subject}. */
	private final List<JsonObject> mReports = new ArrayList<JsonObject>();
	/** Class tests: {id, stuNo, day, taskName, taskTime}; day counts from this week's Monday. */
	private final List<JsonObject> mTests = new ArrayList<JsonObject>();

	/** Names for the pages: of the schools by schId, of their students by stuNo (the me tab's seed data). */
	private final Map<String, String> mSchoolNames = new HashMap<String, String>();
	private final Map<String, String> mStudentNames = new HashMap<String, String>();

	StudyCalls(BackendServer server) {
		mServer = server;
		mStore = server.getStore();
		read("study-exams.json", mExams);
		read("study-scores.json", mScores);
		read("study-knowledge.json", mReports);
		read("study-tests.json", mTests);
		for (JsonElement e : Store.readJsonArray("profile-schools.json")) {
			mSchoolNames.put(e.getAsJsonObject().get("schId").getAsString(), e.getAsJsonObject().get("schName").getAsString());
		}
		for (JsonElement e : Store.readJsonArray("profile-students.json")) {
			mStudentNames.put(e.getAsJsonObject().get("stuNo").getAsString(), e.getAsJsonObject().get("userName").getAsString());
		}
		server.register("getExamList", this::getExamList);
		server.register("getExamPointList", this::getExamPointList);
		server.register("getExamScoreList", this::getExamScoreList);
		server.register("getHomeworkTestList", this::getHomeworkTestList);
		server.register("getExamListv2", this::getExamListv2);
		server.register("getKnowledgePointList1", this::getKnowledgePointList1);
		server.page("share/exam", (rest, query) -> schoolPage("考试通知", query));
		server.page("share/score", (rest, query) -> schoolPage("考试成绩", query));
		server.page("report/score", this::scorePage);
		server.page("report/test", this::testPage);
		server.page("report/knowledge", this::knowledgePage);
	}

	private static void read(String file, List<JsonObject> rows) {
		for (JsonElement e : Store.readJsonArray(file)) {
			rows.add(e.getAsJsonObject());
		}
	}

	/** Exam notices of the school, with the share address of the list; the places stay for getExamPointList. */
	private JsonObject getExamList(BackendServer.Request req) {
		synchronized (mStore) {
			JsonObject student = student(req);
			if (student == null) {
				return refusal(req);
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject exam : exams(req)) {
				JsonObject row = exam.deepCopy();
				for (JsonElement item : row.getAsJsonArray("detail")) {
					item.getAsJsonObject().remove("place");
				}
				rows.add(row);
			}
			JsonObject data = BackendServer.page(rows, req);
			data.addProperty("shareUrl", mServer.getBaseUrl() + "share/exam?schId=" + req.str("schId") + "&seId=" + req.num("seId"));
			return BackendServer.ok(data);
		}
	}

	/** The place of one exam item for the user's student. */
	private JsonObject getExamPointList(BackendServer.Request req) {
		synchronized (mStore) {
			JsonObject student = student(req);
			if (student == null) {
				return refusal(req);
			}
			for (JsonObject exam : mExams) {
				for (JsonElement e : exam.getAsJsonArray("detail")) {
					JsonObject item = e.getAsJsonObject();
					if (item.get("edId").getAsInt() == req.num("edId")
							&& exam.get("schId").getAsString().equals(student.get("schId").getAsString())) {
						JsonObject data = new JsonObject();
						data.addProperty("content", "考点：" + item.get("place").getAsString() + "\n时间："
								+ item.get("time").getAsString() + "\n考生：" + student.get("userName").getAsString()
								+ "（" + student.get("stuNo").getAsString() + "）");
						return BackendServer.ok(data);
					}
				}
			}
			return BackendServer.fail(BackendServer.ERR_FAILED, "考点不存在");
		}
	}

	/** The student's total score in each exam, newest exam first, with each report's address. */
	private JsonObject getExamScoreList(BackendServer.Request req) {
		synchronized (mStore) {
			JsonObject student = student(req);
			if (student == null) {
				return refusal(req);
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject exam : exams(req)) {
				for (JsonObject score : mScores) {
					if (score.get("examId").getAsInt() == exam.get("examId").getAsInt()
							&& score.get("stuNo").getAsString().equals(student.get("stuNo").getAsString())) {
						JsonObject row = score.deepCopy();
						row.addProperty("examName", exam.get("name").getAsString());
						row.addProperty("reportUrl", mServer.getBaseUrl() + "report/score?id=" + score.get("id").getAsInt());
						rows.add(row);
					}
				}
			}
			JsonObject data = BackendServer.page(rows, req);
			data.addProperty("shareUrl", mServer.getBaseUrl() + "share/score?schId=" + req.str("schId") + "&seId=" + req.num("seId"));
			return BackendServer.ok(data);
		}
	}

	/** The student's class tests on startDate (yyyy-MM-dd; today when none is sent). */
	private JsonObject getHomeworkTestList(BackendServer.Request req) {
		synchronized (mStore) {
			JsonObject student = student(req);
			if (student == null) {
				return refusal(req);
			}
			LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
			String day = req.str("startDate") == null ? LocalDate.now().toString() : req.str("startDate");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject test : mTests) {
				if (test.get("stuNo").getAsString().equals(student.get("stuNo").getAsString())
						&& monday.plusDays(test.get("day").getAsInt()).toString().equals(day)) {
					JsonObject row = new JsonObject();
					row.add("taskName", test.get("taskName"));
					row.add("taskTime", test.get("taskTime"));
					row.addProperty("reportUrl", mServer.getBaseUrl() + "report/test?id=" + test.get("id").getAsInt());
					rows.add(row);
				}
			}
			return BackendServer.ok(BackendServer.page(rows, req));
		}
	}

	/** The exams of the school as {examId, examName}, for the knowledge reports' filter. */
	private JsonObject getExamListv2(BackendServer.Request req) {
		synchronized (mStore) {
			if (student(req) == null) {
				return refusal(req);
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject exam : exams(req)) {
				JsonObject row = new JsonObject();
				row.add("examId", exam.get("examId"));
				row.addProperty("examName", exam.get("name").getAsString());
				rows.add(row);
			}
			return BackendServer.ok(BackendServer.page(rows, req));
		}
	}

	/** The student's knowledge-point reports of one exam and subject (0 for all), newest exam first. */
	private JsonObject getKnowledgePointList1(BackendServer.Request req) {
		synchronized (mStore) {
			JsonObject student = student(req);
			if (student == null) {
				return refusal(req);
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject exam : exams(req)) {
				for (JsonObject report : mReports) {
					if (report.get("examId").getAsInt() == exam.get("examId").getAsInt()
							&& report.get("stuNo").getAsString().equals(student.get("stuNo").getAsString())
							&& (req.num("examId") == 0 || req.num("examId") == report.get("examId").getAsInt())
							&& (req.num("subjectId") == 0 || req.num("subjectId") == report.get("subjectId").getAsInt())) {
						JsonObject row = new JsonObject();
						row.addProperty("examName", exam.get("name").getAsString() + "（" + report.get("subject").getAsString() + "）");
						row.add("examTime", exam.get("time"));
						row.addProperty("reportUrl", mServer.getBaseUrl() + "report/knowledge?id=" + report.get("id").getAsInt());
						rows.add(row);
					}
				}
			}
			return BackendServer.ok(BackendServer.page(rows, req));
		}
	}

	/** A school's shared exam notices or scores, share/exam or share/score?schId=: the school and its exams. */
	private String schoolPage(String what, BackendServer.Request query) {
		String school = mSchoolNames.get(query.str("schId"));
		if (school == null) {
			return null;
		}
		List<String> lines = new ArrayList<String>();
		for (JsonObject exam : exams(query)) {
			lines.add(exam.get("name").getAsString() + "（" + exam.get("time").getAsString() + "）：" + exam.get("content").getAsString());
		}
		return BackendServer.htmlPage(school + what, lines.toArray(new String[0]));
	}

	/** A score's report, report/score?id=: the exam's report with the total score. */
	private String scorePage(String rest, BackendServer.Request query) {
		JsonObject score = BackendServer.byId(mScores, "id", query.num("id"));
		return score == null ? null : examReport(score, "成绩报告", "总分：" + score.get("score").getAsString());
	}

	/** A class test's report, report/test?id=: the test, the student and its day and time. */
	private String testPage(String rest, BackendServer.Request query) {
		JsonObject test = BackendServer.byId(mTests, "id", query.num("id"));
		return test == null ? null : BackendServer.htmlPage(test.get("taskName").getAsString(), student(test), "时间："
				+ LocalDate.now().with(DayOfWeek.MONDAY).plusDays(test.get("day").getAsInt()) + " " + test.get("taskTime").getAsString());
	}

	/** A knowledge-point report, report/knowledge?id=: the exam's report with the subject. */
	private String knowledgePage(String rest, BackendServer.Request query) {
		JsonObject report = BackendServer.byId(mReports, "id", query.num("id"));
		return report == null ? null : examReport(report, "知识点报告", "科目：" + report.get("subject").getAsString());
	}

	/** A report on a student's record of an exam: the exam as title, the student, school and exam time, then the line. */
	private String examReport(JsonObject record, String kind, String line) {
		JsonObject exam = BackendServer.byId(mExams, "examId", record.get("examId").getAsInt());
		return BackendServer.htmlPage(exam.get("name").getAsString() + " " + kind, student(record),
				"学校：" + mSchoolNames.get(exam.get("schId").getAsString()), "考试时间：" + exam.get("time").getAsString(), line);
	}

	/** The student line of a record with a stuNo: the name and the number. */
	private String student(JsonObject record) {
		String stuNo = record.get("stuNo").getAsString();
		return "学生：" + mStudentNames.getOrDefault(stuNo, "") + "（" + stuNo + "）";
	}

	/** The exams of the request's school that meet its conds. */
	private List<JsonObject> exams(BackendServer.Request req) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject exam : mExams) {
			if (exam.get("schId").getAsString().equals(req.str("schId")) && BackendServer.matches(exam, req)) {
				rows.add(exam);
			}
		}
		return rows;
	}

	/**
	 * The student bound to the request's user, at the request's school and with its stuNo when
	 * these are sent; null when there is none.
	 */
	private JsonObject student(BackendServer.Request req) {
		for (JsonElement e : mStore.getBindings(req.str("userNo"))) {
			JsonObject binding = e.getAsJsonObject();
			if ((req.str("schId") == null || binding.get("schId").getAsString().equals(req.str("schId")))
					&& (req.str("stuNo") == null || binding.get("stuNo").getAsString().equals(req.str("stuNo")))) {
				return binding;
			}
		}
		return null;
	}

	/** No student to answer for: a user that is not known is asked to log in, else to bind a student. */
	private JsonObject refusal(BackendServer.Request req) {
		if (mStore.getUser(req.str("userNo")) == null) {
			return BackendServer.userInvalid();
		}
		return BackendServer.fail(CONSTANT.ERR_NO_STUDENT, "请先绑定学生");
	}
}
