package com.minobex.jiazhanghui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.IndexActivity_;
import com.minobex.jiazhanghui.mode.Address;

/** J9–J13: the discover tab's majors, major score lines, enrolment counts, admission score lines and news. */
public class DiscoverJobTest extends JobTestSupport {

	private static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	private static final String LAST_YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);

	private IndexActivity_ mIndex;

	@After
	public void forgetLocation() {
		System.clearProperty("baidu.location");
		BaseApplication.mCurrentAddress = new Address();
	}

	/**
	 * Taps an entry of the main screen's discover tab, once the main screen's start tasks have
	 * stored the cities and dictionaries the queries offer.
	 */
	private void openDiscover(int entry) throws Exception {
		mIndex = openMain();
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.execute(() -> done.set(true));
		waitFor(done::get);
		mIndex.mTabCommunityLayout.performClick();
		idle(100);
		tap(entry);
	}

	private void tap(int id) {
		mIndex.findViewById(id).performClick();
		idle(100);
	}

	private String text(int id) {
		return ((TextView) mIndex.findViewById(id)).getText().toString();
	}

	/** Taps a query field and the named choice in the dialog it opens. */
	private void choose(int field, String name) {
		tap(field);
		tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dictionary_popup_list), name);
		assertEquals(name, text(field));
	}

	/** Taps a news filter and the named choice in the drop-down it opens. */
	private void pick(int filter, String name) {
		tap(filter);
		tapRow((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.dictionary_popup_list), name);
		assertEquals(name, text(filter));
	}

	/** Taps the row that shows the text, scrolling the list to it if it is not in sight. */
	private static void tapRow(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(name)) {
				list.getChildAt(i).performClick();
				idle(100);
				return;
			}
		}
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			idle(50);
			View row = list.getChildAt(i - list.getFirstVisiblePosition());
			if (row != null && texts(row).contains(name)) {
				row.performClick();
				idle(100);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The texts a view shows. */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private ListView list(int id) {
		return ((PullToRefreshListView) mIndex.findViewById(id)).getRefreshableView();
	}

	/** Waits until the list holds count rows (the first load comes 300 ms after the screen opens); what each shows. */
	private List<List<String>> rows(int listId, int count) throws Exception {
		ListView list = list(listId);
		idle(300);
		waitFor(() -> data(list) != null && data(list).getCount() == count);
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < count; i++) {
			rows.add(texts(data(list).getView(i, null, list)));
		}
		return rows;
	}

	private static ListAdapter data(ListView list) {
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The first text of each row. */
	private static List<String> titles(List<List<String>> rows) {
		List<String> titles = new ArrayList<String>();
		for (List<String> row : rows) {
			titles.add(row.get(0));
		}
		return titles;
	}

	/** Scrolls to the list's end, where load-more starts. */
	private void scrollToEnd(int listId) {
		ListView list = list(listId);
		list.setSelection(list.getCount() - 2);
		idle(50);
	}

	/** Scrolls the list to its end at once, so that no reply is handled on the way; load-more starts there. */
	private void scrollToEndNow(int listId) {
		ListView list = list(listId);
		while (list.getLastVisiblePosition() < list.getCount() - 1 && list.canScrollVertically(1)) {
			list.scrollListBy(10);
		}
	}

	/**
	 * Pulls the list down from its top and lets go; scrolls to the top at once, so that no reply is
	 * handled on the way, and selects the top, where the list stays when its rows change.
	 */
	private void pullDown(int listId) {
		ListView list = list(listId);
		list.setSelection(0);
		while (list.canScrollVertically(-1)) {
			list.scrollListBy(-10);
		}
		View view = mIndex.findViewById(listId);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 200; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, 200, 0));
	}

	/** Waits until the pull's header has closed (a second after the last reply); what the rows show. */
	private List<List<String>> shown(int listId) throws Exception {
		View header = ((ViewGroup) mIndex.findViewById(listId)).getChildAt(0);
		waitFor(() -> {
			idle(100);
			return header.getVisibility() == View.GONE;
		});
		ListView list = list(listId);
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < data(list).getCount(); i++) {
			rows.add(texts(data(list).getView(i, null, list)));
		}
		return rows;
	}

	/**
	 * A pull while a load-more runs, then a load-more while a pull runs, each before the reply
	 * comes: each reply is taken for the load that asked for it, so the next page follows the
	 * first, and a pull's page replaces the list, each row once.
	 */
	private void pullAndLoadMoreAtOnce(int listId, int all) throws Exception {
		List<List<String>> first = shown(listId);
		scrollToEndNow(listId);
		pullDown(listId);
		List<List<String>> rows = shown(listId);
		assertEquals(all, rows.size());
		assertEquals(first, rows.subList(0, first.size()));
		pullDown(listId);
		shown(listId);
		pullDown(listId);
		scrollToEndNow(listId);
		rows = shown(listId);
		assertEquals(rows.size(), new HashSet<List<String>>(rows).size());
	}

	/** Scrolls to the list's end while the network is down: the load-more fails; the network is back. */
	private void failLoadMore(int listId) throws Exception {
		int port = Uri.parse(mServer.getBaseUrl()).getPort();
		BackendServer.stop();
		scrollToEnd(listId);
		waitFor(() -> "数据请求异常".equals(ShadowToast.getTextOfLatestToast()));
		mServer = BackendServer.start(port);
	}

	/** Pages a list of all rows, 20 a page: a failed load-more asked again, a pull, then pull and load-more at once. */
	private void pagesOnceEach(int listId, int all) throws Exception {
		rows(listId, 20);
		failLoadMore(listId);
		scrollToEnd(listId);
		rows(listId, all);
		pullDown(listId);
		rows(listId, 20);
		pullAndLoadMoreAtOnce(listId, all);
	}

	/** Loads the list's next pages up to all rows and the footer's end text; what the rows show. */
	private List<List<String>> loadToEnd(int listId, int all) throws Exception {
		scrollToEnd(listId);
		List<List<String>> rows = rows(listId, all);
		scrollToEnd(listId);
		ListView list = list(listId);
		waitFor(() -> texts(list.getChildAt(list.getChildCount() - 1)).contains("没有更多数据了"));
		return rows;
	}

	@Test
	public void majorsOfTheChosenTypeAndLevelAndTheirText() throws Exception {
		openDiscover(R.id.info_item_major);
		choose(R.id.major_query_major_type_value, "工学");
		choose(R.id.major_query_cengci_value, "本科");
		tap(R.id.major_query_query);

		List<List<String>> rows = rows(R.id.major_list, 5);
		assertEquals("工学/本科", text(R.id.major_header_condition));
		assertEquals(Arrays.asList("机械设计制造及其自动化", "电气工程及其自动化", "计算机科学与技术", "软件工程", "土木工程"), titles(rows));
		assertEquals(Arrays.asList("计算机科学与技术", "全国 14", "工学 3", "代码：080901/本科"), rows.get(2));

		tapRow(list(R.id.major_list), "计算机科学与技术");
		WebView page = (WebView) mIndex.findViewById(R.id.major_detail_content);
		assertEquals("<h3>计算机科学与技术</h3><p>就业率95%，#主干课程#见培养方案。</p>",
				shadowOf(page).getLastLoadDataWithBaseURL().data);
	}

	/**
	 * The condition header leads back to the query; a filter set back to 全部 lists every major
	 * without the old condition; a failed load-more is asked again; refresh and load-more page
	 * again after the end, and neither takes the other's reply.
	 */
	@Test
	public void allMajorsPageAndRefresh() throws Exception {
		openDiscover(R.id.info_item_major);
		choose(R.id.major_query_major_type_value, "工学");
		tap(R.id.major_query_query);
		rows(R.id.major_list, 7);
		tap(R.id.major_header_condition);
		assertEquals("工学", text(R.id.major_query_major_type_value));
		choose(R.id.major_query_major_type_value, "全部");
		tap(R.id.major_query_query);

		assertEquals("哲学", titles(rows(R.id.major_list, 20)).get(0));
		assertNotEquals("工学", text(R.id.major_header_condition));
		failLoadMore(R.id.major_list);
		assertEquals("机械制造与自动化", titles(loadToEnd(R.id.major_list, 24)).get(23));

		pullDown(R.id.major_list);
		rows(R.id.major_list, 20);
		pullAndLoadMoreAtOnce(R.id.major_list, 24);
		scrollToEnd(R.id.major_list);
		rows(R.id.major_list, 24);
	}

	@Test
	public void majorScoreLinesOfTheChosenMajorType() throws Exception {
		openDiscover(R.id.info_item_major_score);
		assertEquals("北京市", text(R.id.major_score_query_province_value));
		assertEquals(YEAR, text(R.id.major_score_query_year_value));
		assertEquals("本科", text(R.id.major_score_query_specials_value));
		choose(R.id.major_score_query_major_type_value, "工学");
		tap(R.id.major_score_query_query);

		List<List<String>> rows = rows(R.id.major_score_list, 5);
		assertEquals(Arrays.asList("京西师范大学", "机械设计制造及其自动化", "北京市", "理科", "本科一批", "1580"), rows.get(0));
		assertEquals(Arrays.asList("北辰理工大学", "电气工程及其自动化", "北京市", "理科", "本科一批", "1700"), rows.get(1));
		assertEquals(Arrays.asList("计算机科学与技术", "北京市", "理科", "本科一批", "1790"), rows.get(2));
		assertEquals("软件工程", rows.get(3).get(0));
		assertEquals(Arrays.asList("燕园科技大学", "土木工程"), rows.get(4).subList(0, 2));

		// every major type: pages, a failed load-more asked again, pull and load-more at once
		tap(R.id.major_score_header_condition);
		choose(R.id.major_score_query_major_type_value, "全部");
		tap(R.id.major_score_query_query);
		pagesOnceEach(R.id.major_score_list, 24);
	}

	/** No located province: the queries default to 北京市. */
	@Test
	public void enrolmentCountsOfTheChosenSchoolType() throws Exception {
		openDiscover(R.id.info_item_enter_count);
		assertEquals("北京市", text(R.id.enter_count_query_province_value));
		choose(R.id.enter_count_query_school_type_value, "师范类");
		tap(R.id.enter_count_query_query);

		assertEquals(Arrays.asList("京西师范大学"), titles(rows(R.id.enter_count_list, 1)));
		tapRow(list(R.id.enter_count_list), "京西师范大学");
		assertEquals("京西师范大学", text(R.id.enter_count_detail_title));
		List<List<String>> rows = rows(R.id.enter_count_detail_list, 2);
		assertEquals(Arrays.asList(YEAR + "年录取人数", "北京市", "理科", "本科一批", "900", "108"), rows.get(0));
		assertEquals(Arrays.asList("北京市", "文科", "本科一批", "1800", "62"), rows.get(1));

		tap(R.id.enter_count_detail_header_condition);
		idle(300);
		settle(1000);
		assertEquals("师范类", text(R.id.enter_count_query_school_type_value));

		// every school type: pages, a failed load-more asked again, pull and load-more at once
		choose(R.id.enter_count_query_school_type_value, "全部");
		tap(R.id.enter_count_query_query);
		pagesOnceEach(R.id.enter_count_list, 22);
	}

	/** A located province is the queries' default. */
	@Test
	public void admissionLinesOfTheLocatedProvince() throws Exception {
		System.setProperty("baidu.location", "31.23,121.47,上海市,上海市,黄浦区");
		openDiscover(R.id.info_item_enter_score);
		assertEquals("上海市", text(R.id.enter_score_query_province_value));
		choose(R.id.enter_score_query_student_type_value, "文科");
		tap(R.id.enter_score_query_query);

		List<List<String>> rows = rows(R.id.enter_score_list, 2);
		assertEquals(Arrays.asList("上海市", YEAR, "文科", "本科一批", "510"), rows.get(0));
		assertEquals(Arrays.asList("上海市", YEAR, "文科", "本科二批", "430"), rows.get(1));

		// 北京市's lines of every student type fill the screen: pull and load-more at once
		tap(R.id.enter_score_header_condition);
		choose(R.id.enter_score_query_province_value, "北京市");
		choose(R.id.enter_score_query_student_type_value, "全部");
		tap(R.id.enter_score_query_query);
		rows(R.id.enter_score_list, 10);
		pullAndLoadMoreAtOnce(R.id.enter_score_list, 10);
	}

	@Test
	public void newsOfTheChosenProvinceAndYearAndItsPage() throws Exception {
		openDiscover(R.id.info_item_oration);
		assertEquals("北京市", text(R.id.news_header_district));
		assertEquals(YEAR, text(R.id.news_header_year));
		assertEquals(Arrays.asList("北京市高考报名工作安排", "请考生留意。"), rows(R.id.news_list, 20).get(0));

		// a year picked while a load-more runs is not taken: the list stays this year's, both pages
		scrollToEndNow(R.id.news_list);
		mIndex.findViewById(R.id.news_header_year).performClick();
		ListView years = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.dictionary_popup_list);
		years.getAdapter().getView(1, null, years).performClick();
		assertEquals(YEAR, text(R.id.news_header_year));
		tap(R.id.news_header_year);
		rows(R.id.news_list, 22);

		pick(R.id.news_header_district, "上海市");
		assertEquals(Arrays.asList("上海市高考报名工作安排", "上海市志愿填报时间公布"), titles(rows(R.id.news_list, 2)));
		pick(R.id.news_header_district, "北京市");
		rows(R.id.news_list, 20);
		pick(R.id.news_header_year, LAST_YEAR);
		assertEquals("北京市去年高考录取工作总结", titles(rows(R.id.news_list, 1)).get(0));

		tapRow(list(R.id.news_list), "北京市去年高考录取工作总结");
		WebView page = (WebView) mIndex.findViewById(R.id.news_detail_webview);
		assertEquals(mServer.getBaseUrl() + "news/n25.html", shadowOf(page).getLastLoadedUrl());
		assertPage(mServer.getBaseUrl() + "news/n25.html", "北京市去年高考录取工作总结", "北京市去年高考录取工作顺利完成。");
		tap(R.id.news_detail_title_share);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.share_pop_wechat).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Pull and load-more at once take their own replies; after the end of one province's news,
	 * another province's list pages again, also after a failed load-more.
	 */
	@Test
	public void newsPageAgainAfterAFilterChange() throws Exception {
		openDiscover(R.id.info_item_oration);
		rows(R.id.news_list, 20);
		pullAndLoadMoreAtOnce(R.id.news_list, 22);
		loadToEnd(R.id.news_list, 22);

		pick(R.id.news_header_district, "上海市");
		rows(R.id.news_list, 2);
		pick(R.id.news_header_district, "北京市");
		rows(R.id.news_list, 20);
		failLoadMore(R.id.news_list);
		scrollToEnd(R.id.news_list);
		assertEquals("北京市新高考选科指导", titles(rows(R.id.news_list, 22)).get(21));
	}
}
