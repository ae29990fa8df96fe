/*
 * Exercises the discover tab's college list and college score line screens end to end: query
 * conditions chosen in bottom dialogs, paged lists with load-more and pull-to-refresh, a college's
 * detail with dial, website and share, and one college's lines by year. Every test enters through
 * open, which starts or relaunches the main screen and waits for the dictionary table's log line
 * before tapping the tab entry. All view lookups go through mIndex, which open replaces on each
 * entry. The located province comes from the "baidu.location" system property and
 * BaseApplication.mCurrentAddress; both are reset before and after each test because they are
 * static and outlive a test.
 */
package com.minobex.jiazhanghui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.IndexActivity_;
import com.minobex.jiazhanghui.base.WebViewFragment;
import com.minobex.jiazhanghui.mode.Address;
import com.minobex.jiazhanghui.mode.College;

/** J7 colleges and J8 college score lines, from the discover tab against the replacement server. */
public class CollegeJobTest extends JobTestSupport {

	/**
	 * Null until the first open; later opens relaunch and replace it with the new main screen.
	 */
	private IndexActivity_ mIndex;

	/** A fresh start: no address located yet, and no fix to come. */
	@Before
	public void startWithoutLocation() {
		// An empty Address means no located province, so the query screens fall back to their
		// default.
		BaseApplication.mCurrentAddress = new Address();
		System.clearProperty("baidu.location");
	}

	@After
	public void forgetLocation() {
		// The same reset after the test keeps a located address set by one test out of the next.
		startWithoutLocation();
	}

	@Test
	public void collegesByConditionPagedWithDetailPhoneWebsiteAndShare() throws Exception {
		open(R.id.info_item_college);
		assertEquals("北京市", text(R.id.college_query_province_value));
		assertEquals("本科", text(R.id.college_query_specials_value));
		assertEquals("北京市/本科", shown(R.id.college_query_header_condition));
		// The query opens the result list, which loads its first page in the background.
		ListView list = query(R.id.college_query_query, R.id.college_list);
		waitFor(() -> rows(list).size() == 20);
		assertEquals("北京市/本科", text(R.id.college_header_condition));
		assertEquals("京华大学", rows(list).get(0));
		scrollToEnd(list);
		// Scrolling to the end asks for the next page; 24 is the total for these conditions, so
		// the second page brings 4.
		waitFor(() -> rows(list).size() == 24);

		// The header's condition leads back to the query screen with the earlier conditions still
		// chosen.
		tap(R.id.college_header_condition);
		assertEquals("北京市", text(R.id.college_query_province_value));
		choose(R.id.college_query_property_value, "民办");
		assertEquals("北京市/民办/本科", shown(R.id.college_query_header_condition));
		ListView chosen = query(R.id.college_query_query, R.id.college_list);
		// With 民办 added only two colleges match, in the server's order.
		waitFor(() -> rows(chosen).equals(Arrays.asList("燕京城市学院", "京华科技学院")));
		assertEquals("北京市/民办/本科", text(R.id.college_header_condition));

		tap(row(chosen, 0));
		waitFor(() -> "燕京城市学院".equals(text(R.id.college_detail_header_name)));
		assertEquals("所在地：北京市", text(R.id.college_detail_header_district));
		assertEquals("民办", text(R.id.college_detail_property_value));
		tap(R.id.college_detail_phone_value);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone is handed to the dialer as a tel: uri, not dialed directly.
		assertEquals("tel:010-60000023", dial.getDataString());

		tap(R.id.college_detail_website_value);
		// The website opens as a web view fragment on top of the main screen's root, not as a
		// browser intent.
		assertTrue(top() instanceof WebViewFragment);
		assertEquals("燕京城市学院", text(R.id.webview_fragment_title));
		WebView web = (WebView) mIndex.findViewById(R.id.webview_fragment_view);
		assertEquals(mServer.getBaseUrl() + "college/1023", shadowOf(web).getLastLoadedUrl());
		assertPage(mServer.getBaseUrl() + "college/1023", "燕京城市学院", "北京市", "民办", "010-60000023");
		tap(R.id.webview_fragment_back);

		tap(R.id.college_detail_title_share);
		// The log is cleared first so logged below can only match the line of this share.
		ShadowLog.clear();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_pop_wechat).performClick();
		// The share call's log line carries the title, the summary and the share url built from
		// the base url and the college id.
		assertTrue(logged("wechat share timeline=false,title=燕京城市学院,content=燕京城市学院是一所民办高校，位于北京市。,url="
				+ mServer.getBaseUrl() + "share/college/1023"));
		assertPage(mServer.getBaseUrl() + "share/college/1023", "燕京城市学院");
	}

	@Test
	public void collegeScoreLinesByConditionPagedWithOneCollegesLinesByYear() throws Exception {
		open(R.id.info_item_college_score);
		assertEquals("北京市", text(R.id.college_score_query_province_value));
		// the seeded lines run from two years ago to this year; the two 民办 colleges of 北京 have none of this year
		int year = Calendar.getInstance().get(Calendar.YEAR);
		String lastYear = String.valueOf(year - 1);
		assertEquals(String.valueOf(year), text(R.id.college_score_query_year_value));
		ListView list = query(R.id.college_score_query_query, R.id.college_score_list);
		waitFor(() -> rows(list).size() == 20);
		scrollToEnd(list);
		// The score list has 22 rows for the default conditions: a full page of 20 and a second
		// page of 2.
		waitFor(() -> rows(list).size() == 22);

		tap(R.id.college_score_header_condition);
		choose(R.id.college_score_query_year_value, lastYear);
		choose(R.id.college_score_query_property_value, "民办");
		assertEquals("北京市/民办/本科/" + lastYear, shown(R.id.college_score_query_header_condition));
		ListView chosen = query(R.id.college_score_query_query, R.id.college_score_list);
		waitFor(() -> rows(chosen).equals(Arrays.asList("燕京城市学院", "京华科技学院")));
		assertEquals("北京市/民办/本科/" + lastYear, text(R.id.college_score_header_condition));

		tap(row(chosen, 0));
		ListView lines = list(R.id.college_score_detail_list);
		// The detail list's items are counted, not read as College, since only their views are
		// checked.
		waitFor(() -> count(lines) == 2);
		assertEquals("燕京城市学院", text(R.id.college_score_detail_title));
		View first = row(lines, 0);
		assertEquals(lastYear + "年录取人数", text(first, R.id.college_score_detail_item_title));
		assertEquals(Arrays.asList("北京市", "理科", "本科二批", "443", "473", "30"), Arrays.asList(
				text(first, R.id.college_score_detail_item_province), text(first, R.id.college_score_detail_item_school_type),
				text(first, R.id.college_score_detail_item_batch), text(first, R.id.college_score_detail_item_province_score),
				text(first, R.id.college_score_detail_item_pj_score), text(first, R.id.college_score_detail_item_scale)));
		View second = row(lines, 1);
		// Only the first line shows the year heading; the second hides it.
		assertEquals(View.GONE, second.findViewById(R.id.college_score_detail_item_title).getVisibility());
		assertEquals("文科", text(second, R.id.college_score_detail_item_school_type));

		// the conditions go back to the query screen, whose back leads to the discover tab
		tap(R.id.college_score_detail_header_condition);
		assertEquals(lastYear, text(R.id.college_score_query_year_value));
		tap(R.id.college_score_query_title_back);
		// Toasts are reset so the assertion sees only the toast of the back key.
		ShadowToast.reset();
		mIndex.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the discover tab shows the exit prompt, so the score screens are gone from above
		// it.
		assertEquals(mIndex.getString(R.string.show_exit_desc), ShadowToast.getTextOfLatestToast().trim());
	}

	/**
	 * Without a fix both query screens default to 北京市; with a fix they take its province and the
	 * list queries it.
	 */
	@Test
	public void defaultProvinceIsTheLocatedOneElseBeijing() throws Exception {
		open(R.id.info_item_college);
		assertEquals("北京市", text(R.id.college_query_province_value));
		tap(R.id.college_query_title_back);
		tap(R.id.info_item_college_score);
		assertEquals("北京市", text(R.id.college_score_query_province_value));

		// Set before open so the relaunched main screen finds a fix for 上海市.
		System.setProperty("baidu.location", "31.23,121.47,上海市,上海市,黄浦区");
		open(R.id.info_item_college);
		assertEquals("上海市", text(R.id.college_query_province_value));
		ListView list = query(R.id.college_query_query, R.id.college_list);
		waitFor(() -> rows(list).equals(Arrays.asList("申江大学", "沪东理工大学", "浦江财经学院")));
		tap(R.id.college_title_back);
		tap(R.id.info_item_college_score);
		assertEquals("上海市", text(R.id.college_score_query_province_value));
	}

	@Test
	public void refreshAfterTheLastPageLoadsMoreAgain() throws Exception {
		open(R.id.info_item_college);
		ListView list = query(R.id.college_query_query, R.id.college_list);
		waitFor(() -> rows(list).size() == 20);
		scrollToEnd(list);
		waitFor(() -> rows(list).size() == 24);
		scrollToEnd(list);
		// The footer's no-more-data text shows once every page has come.
		waitFor(() -> mIndex.getString(R.string.common_no_more_data).equals(footer(list)));

		list.setSelection(0);
		idle(100);
		// The list is at its top so the pull starts a refresh to the first page.
		pull((PullToRefreshListView) mIndex.findViewById(R.id.college_list));
		waitFor(() -> rows(list).size() == 20);
		// the refresh header closes a second later
		idle(1000);
		scrollToEnd(list);
		waitFor(() -> rows(list).size() == 24);

		// a swipe to the end while a refresh runs loads no more: the refreshed page replaces the rows
		list.setSelection(0);
		idle(100);
		pull((PullToRefreshListView) mIndex.findViewById(R.id.college_list));
		// The swipe comes right after the pull, before the refresh is answered.
		swipeToEnd(list);
		// After settling the rows are the refreshed first page only, so no load-more ran during
		// the refresh.
		settle(300);
		assertEquals(20, rows(list).size());
		tap(R.id.college_title_back);
		tap(R.id.info_item_college_score);
		ListView scores = query(R.id.college_score_query_query, R.id.college_score_list);
		waitFor(() -> rows(scores).size() == 20);
		// The score list gets the same pull and swipe, with the same 20 rows expected.
		pull((PullToRefreshListView) mIndex.findViewById(R.id.college_score_list));
		swipeToEnd(scores);
		settle(300);
		assertEquals(20, rows(scores).size());
	}

	/**
	 * A typed school name is kept on the query screen and combined with the conditions chosen
	 * later.
	 */
	@Test
	public void schoolNameStaysWhenTheConditionsChange() throws Exception {
		open(R.id.info_item_college);
		((EditText) mIndex.findViewById(R.id.college_edit)).setText("京华");
		ListView list = query(R.id.college_query_query, R.id.college_list);
		waitFor(() -> rows(list).equals(Arrays.asList("京华大学", "京华传媒大学", "京华国际学院", "京华科技学院")));

		tap(R.id.college_header_condition);
		// Back on the query screen the name field still holds the typed text.
		assertEquals("京华", text(R.id.college_edit));
		choose(R.id.college_query_property_value, "民办");
		ListView chosen = query(R.id.college_query_query, R.id.college_list);
		waitFor(() -> rows(chosen).equals(Arrays.asList("京华科技学院")));

		// this college gives no phone: its empty phone dials nothing
		tap(row(chosen, 0));
		waitFor(() -> "京华科技学院".equals(text(R.id.college_detail_header_name)));
		tap(R.id.college_detail_phone_value);
		// No activity was started, so the empty phone reached no dialer.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// ---- a user's hands on the screen

	/** From the launcher to the discover tab, then the tab's entry. */
	private void open(int entry) throws Exception {
		// Clearing the log makes the wait below match this entry's line, not one from an earlier
		// open.
		ShadowLog.clear();
		if (mIndex == null) {
			mIndex = openMain();
		} else {
			launch();
			// The relaunch starts a new main screen, which next takes from the started intents.
			mIndex = next(IndexActivity_.class);
		}
		// the main screen's start fills the city table, then the dictionary table, in the background
		waitFor(() -> logged("--initDictionaryDatatime"));
		// The entries sit on the community layout tab, which is tapped before the entry.
		mIndex.mTabCommunityLayout.performClick();
		idle(100);
		tap(entry);
	}

	private void tap(int id) {
		tap(mIndex.findViewById(id));
	}

	private static void tap(View view) {
		view.performClick();
		// Idles 400, longer than a plain click needs, so the screen or dialog a tap opens has been
		// laid out.
		idle(400);
	}

	/** Taps the field, then the named row of the bottom dialog that it shows. */
	private void choose(int field, String name) {
		// The field opens a dialog of Dictionary rows; the matching row is scrolled to and clicked
		// as a user would.
		tap(field);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView list = (ListView) dialog.findViewById(R.id.dictionary_popup_list);
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((com.minobex.jiazhanghui.mode.Dictionary) list.getItemAtPosition(i)).name)) {
				list.setSelection(i);
				idle(100);
				// getChildAt takes a position among the visible children, so the first visible
				// position is subtracted; after setSelection(i) that is usually 0.
				list.getChildAt(i - list.getFirstVisiblePosition()).performClick();
				idle(100);
				return;
			}
		}
		// A name missing from the dialog fails the test rather than choosing nothing.
		throw new AssertionError("no " + name + " in the dialog");
	}

	/** Taps the query screen's query, and gives the list that opens. */
	private ListView query(int action, int list) {
		tap(action);
		// The list is found after the tap, once the result screen is in place.
		return list(list);
	}

	private ListView list(int id) {
		return ((PullToRefreshListView) mIndex.findViewById(id)).getRefreshableView();
	}

	/** The names the list holds, between its header and its load-more footer. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Unwrapping the HeaderViewListAdapter leaves out the header and the load-more footer, and
		// each item of both result lists is read as a College.
		Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(((College) adapter.getItem(i)).schName);
		}
		return rows;
	}

	private static int count(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row at position as the list shows it, scrolled into view. */
	private static View row(ListView list, int position) {
		// Adapter positions count the header first; with one header, row 0 is at position 1.
		int at = position + list.getHeaderViewsCount();
		list.setSelection(at);
		idle(100);
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}

	/** Scrolls the list to its last row. */
	private static void scrollToEnd(ListView list) {
		// getCount includes the header and footer: with one header, 20 rows and one footer it is
		// 22, so the selection is 20, the last row.
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		idle(100);
	}

	/** A quick swipe to the list's end: the list scrolls at once, before a reply can come in. */
	private static void swipeToEnd(ListView list) {
		// Scrolls half a list height per step while the list can go further down; it runs in one
		// go, so no reply can be handled in between.
		while (list.canScrollList(1)) {
			list.scrollListBy(list.getHeight() / 2);
		}
	}

	/** The load-more footer's text when it shows. */
	private static String footer(ListView list) {
		// The footer is the adapter's last position; a fresh view is built for it and its first
		// child holds the text.
		TextView text = (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
		// Returns null while the footer text is hidden, so a wait on a text stays false.
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
	}

	private String text(int id) {
		return ((TextView) mIndex.findViewById(id)).getText().toString();
	}

	/** The text of a view that shows on the screen, null when it or a parent is hidden. */
	private String shown(int id) {
		View view = mIndex.findViewById(id);
		// isShown is false when the view or any parent is not visible, which tells the shown
		// condition header from a hidden one.
		return view.isShown() ? ((TextView) view).getText().toString() : null;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private Object top() {
		// The fragment currently in the main screen's root container, which is the one on top.
		return mIndex.getSupportFragmentManager().findFragmentById(R.id.index_root);
	}

	private static boolean logged(String message) {
		// Scans every log line and matches on containment, so a message that is part of a longer
		// line counts.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.contains(message)) {
				return true;
			}
		}
		return false;
	}
}
