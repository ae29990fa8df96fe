package com.minobex.jiazhanghui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.IndexActivity_;

/**
 * J16-J19: u1001 opens a service's content from the services tab ("查看"): exam notices and an
 * exam point, scores and a report, class tests by day, knowledge-point reports by exam and subject.
 */
@Config(qualifiers = "h1000dp")
public class StudyJobTest extends JobTestSupport {

	private IndexActivity_ mIndex;

	private String text(int id) {
		return ((TextView) mIndex.findViewById(id)).getText().toString();
	}

	private void logInU1001() throws Exception {
		mIndex = openMain();
		logIn(mIndex, "13800000001", "123456");
	}

	/** Opens the services tab and taps the action of the service's row. */
	private void openService(String name) throws Exception {
		mIndex.mTabFoundLayout.performClick();
		idle(100);
		row(list(R.id.subscribe_list), R.id.subscribe_item_title, name).findViewById(R.id.subscribe_item_action).performClick();
		idle(100);
	}

	private ListView list(int id) {
		return ((PullToRefreshListView) mIndex.findViewById(id)).getRefreshableView();
	}

	/** Waits for the condition while time passes: the screens ask and lay out with delays. */
	private static void until(Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			idle(50);
			return condition.call();
		});
	}

	/** Waits for the row of the list whose view textId reads text. */
	private static View row(ViewGroup list, int textId, String text) throws Exception {
		View[] found = new View[1];
		until(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView view = (TextView) list.getChildAt(i).findViewById(textId);
				if (view != null && text.equals(view.getText().toString())) {
					found[0] = list.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The texts of the view textId in the list's rows. */
	private static String texts(ViewGroup list, int textId) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView view = (TextView) list.getChildAt(i).findViewById(textId);
			texts.append(view == null ? "" : view.getText() + "|");
		}
		return texts.toString();
	}

	/** Taps share, then WeChat in the share dialog: checks the link handed to the share SDK and the page the server answers there. */
	private void shareByWechat(int shareId, String url, String... pageTexts) throws Exception {
		mIndex.findViewById(shareId).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.share_pop_wechat).performClick();
		assertTrue(ShadowLog.getLogsForTag("jiazhanghui").stream()
				.anyMatch(log -> log.msg.startsWith("--wechat share") && log.msg.contains(",url=" + url + ",")));
		assertPage(url, pageTexts);
	}

	/** Waits for the WebView's page; returns its address. */
	private String loadedUrl(int webViewId) throws Exception {
		String[] url = new String[1];
		until(() -> {
			WebView webView = (WebView) mIndex.findViewById(webViewId);
			url[0] = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
			return url[0] != null;
		});
		return url[0];
	}

	/** Taps the filter, waits for the popup list's row and picks it. */
	private void pick(int filterId, String name) throws Exception {
		mIndex.findViewById(filterId).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		row((ListView) popup.getContentView().findViewById(R.id.dictionary_popup_list), R.id.dictionary_item_name, name)
				.performClick();
	}

	@Test
	public void examNoticesOfTheStudentsSchoolAndAPoint() throws Exception {
		logInU1001();
		openService("考试通知");
		ListView exams = list(R.id.exam_list_listview);
		View latest = row(exams, R.id.exam_item_title, "最新考试(2026学年第一学期期末考试)");
		assertEquals("考试通知", text(R.id.exam_list_title));
		assertEquals("王小明 男 第一中学 高一 三班", text(R.id.exam_list_sub_title));
		assertEquals("最新考试(2026学年第一学期期末考试)|2026学年第一学期期中考试|2026学年九月月考|",
				texts(exams, R.id.exam_item_title));
		assertEquals("备注：请带好准考证和2B铅笔，提前20分钟入场", ((TextView) latest.findViewById(R.id.exam_item_remark)).getText().toString());

		// the table: header, 语文, 数学; the third cell of a row is its point
		LinearLayout math = (LinearLayout) ((LinearLayout) latest.findViewById(R.id.exam_item_subList)).getChildAt(2);
		assertEquals("数学", ((TextView) math.getChildAt(0)).getText().toString());
		math.getChildAt(2).performClick();
		until(() -> mIndex.findViewById(R.id.exam_point_detail_content) != null && text(R.id.exam_point_detail_content).contains("第一中学 3号楼 206考场"));
		assertEquals("2026学年第一学期期末考试-数学考点", text(R.id.exam_point_detail_sub_title));
		assertTrue(text(R.id.exam_point_detail_content).contains("王小明（20150101）"));

		mIndex.findViewById(R.id.exam_point_detail_back).performClick();
		idle(100);
		shareByWechat(R.id.exam_list_title_share, mServer.getBaseUrl() + "share/exam?schId=s01&seId=1", "第一中学考试通知",
				"2026学年第一学期期末考试");
	}

	@Test
	public void scoresAndAReport() throws Exception {
		logInU1001();
		openService("考试成绩");
		ListView scores = list(R.id.exam_list_listview1);
		View midterm = row(scores, R.id.subscribe_title, "2026学年第一学期期中考试");
		assertEquals("2026学年第一学期期中考试|2026学年九月月考|", texts(scores, R.id.subscribe_title));
		assertEquals("成绩 :186.5分", ((TextView) midterm.findViewById(R.id.subscribe_content)).getText().toString());

		midterm.performClick();
		assertEquals(mServer.getBaseUrl() + "report/score?id=1", loadedUrl(R.id.exam_score_report_webview));
		assertPage(mServer.getBaseUrl() + "report/score?id=1", "2026学年第一学期期中考试", "王小明", "186.5");
		shareByWechat(R.id.exam_score_title_share, mServer.getBaseUrl() + "share/score?schId=s01&seId=2", "第一中学考试成绩",
				"2026学年第一学期期中考试");
	}

	@Test
	public void classTestsOfAPickedDayAndAReport() throws Exception {
		logInU1001();
		openService("作业小测");
		// the strip's one page: this week, Monday to Sunday
		View week = ((ViewGroup) mIndex.findViewById(R.id.homework_test_flipper)).getChildAt(0);
		LinearLayout tests = (LinearLayout) mIndex.findViewById(R.id.homework_test_listview);
		// today's tests first, or the empty state
		until(() -> tests.getChildCount() > 0 || mIndex.findViewById(R.id.homework_test_empty_layout).getVisibility() == View.VISIBLE);
		week.findViewById(R.id.date_monday_value).performClick();
		row(tests, R.id.home_work_test_item_title, "数学随堂小测：一元二次方程");
		assertEquals("数学随堂小测：一元二次方程|语文随堂小测：古诗词默写|", texts(tests, R.id.home_work_test_item_title));
		assertEquals("共2次小测", text(R.id.homework_test_list_count));

		// an empty day shows the empty state, and no count of the day before
		week.findViewById(R.id.date_tuesday_value).performClick();
		until(() -> mIndex.findViewById(R.id.homework_test_empty_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, mIndex.findViewById(R.id.homework_test_scrollview).getVisibility());
		assertEquals(View.GONE, mIndex.findViewById(R.id.homework_test_list_count).getVisibility());

		week.findViewById(R.id.date_monday_value).performClick();
		until(() -> mIndex.findViewById(R.id.homework_test_scrollview).getVisibility() == View.VISIBLE);
		row(tests, R.id.home_work_test_item_title, "数学随堂小测：一元二次方程").performClick();
		assertEquals(mServer.getBaseUrl() + "report/test?id=1", loadedUrl(R.id.webview_fragment_view));
		assertPage(mServer.getBaseUrl() + "report/test?id=1", "数学随堂小测：一元二次方程", "王小明", "08:50");
		assertEquals("数学随堂小测：一元二次方程", text(R.id.webview_fragment_title));
	}

	@Test
	public void knowledgeReportsByExamAndSubject() throws Exception {
		logInU1001();
		openService("知识点分析");
		ListView reports = list(R.id.knowledge_point_listview);
		row(reports, R.id.subscribe_title, "2026学年九月月考（数学）");
		assertEquals("2026学年第一学期期中考试（数学）|2026学年第一学期期中考试（语文）|2026学年九月月考（数学）|",
				texts(reports, R.id.subscribe_title));

		pick(R.id.known_all_exam, "2026学年第一学期期中考试");
		until(() -> texts(reports, R.id.subscribe_title).equals("2026学年第一学期期中考试（数学）|2026学年第一学期期中考试（语文）|"));
		assertEquals("2026学年第一学期期中考试", text(R.id.known_all_exam));
		pick(R.id.known_all_subject, "数学");
		until(() -> texts(reports, R.id.subscribe_title).equals("2026学年第一学期期中考试（数学）|"));
		assertEquals("数学", text(R.id.known_all_subject));
		View math = row(reports, R.id.subscribe_title, "2026学年第一学期期中考试（数学）");
		assertEquals("考试时间：2026-11-10", ((TextView) math.findViewById(R.id.subscribe_content)).getText().toString());

		math.performClick();
		String url = mServer.getBaseUrl() + "report/knowledge?id=1";
		assertEquals(url, loadedUrl(R.id.myWebview));
		shareByWechat(R.id.knowledge_point_title_share, url, "2026学年第一学期期中考试 知识点报告", "数学", "王小明");
	}

	/** A student whose class the school has not given still gets the notices' subtitle. */
	@Test
	public void noticesOfAStudentWithoutClass() throws Exception {
		logInU1001();
		BaseApplication.mCurrentBindInfo.classes = null;
		openService("考试通知");
		row(list(R.id.exam_list_listview), R.id.exam_item_title, "2026学年九月月考");
		assertEquals("王小明 男 第一中学 高一 ", text(R.id.exam_list_sub_title));
	}
}
