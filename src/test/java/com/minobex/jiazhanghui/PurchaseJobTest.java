/*
 * Drives the paid-services screens of the main activity through the JobTestSupport helpers
 * (openMain, logIn, waitFor, idle, pull), mostly as u1003, against the test server. A test opens
 * the services tab or the orders list and finds rows by scrolling. It then goes through the buy
 * screen and the pay screen, and on the WeChat path builds WXPayEntryActivity from the recorded
 * intent before checking the result screen. The WrapWechat singleton and WXAPIFactory.payErrCode
 * are static, so they are reset around each test.
 */
package com.minobex.jiazhanghui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.IndexActivity_;
import com.minobex.jiazhanghui.login.LoginActivity;
import com.minobex.jiazhanghui.share.WrapWechat;
import com.minobex.jiazhanghui.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** J14 services and their states, J15 buying and paying, J25 orders: u1003 sees each state. */
public class PurchaseJobTest extends JobTestSupport {

	/**
	 * Every helper looks its views up here, so each test must set it (openMain or logInU1003)
	 * before calling one.
	 */
	private IndexActivity_ mIndex;

	/**
	 * WrapWechat keeps the context of the application it was first made in; each test runs in a
	 * new application, as a new process would, so it starts without one.
	 */
	@Before
	public void newWechatForThisApplication() throws Exception {
		// The field is private: setAccessible must come before set, or set throws
		// IllegalAccessException.
		Field instance = WrapWechat.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		// A null target is what Field.set takes for a static field.
		instance.set(null, null);
	}

	@After
	public void payUnpaidAgain() {
		// The code is static and outlives the test; putting back -2, under which
		// paymentByWechatThenAlipayEndsUnpaid expects the failure screen, keeps a success set by
		// one test out of the next.
		WXAPIFactory.payErrCode = -2;
	}

	private String text(int id) {
		// The cast has no null check, so it throws when the view is not on the screen; use shows
		// first when unsure.
		return ((TextView) mIndex.findViewById(id)).getText().toString();
	}

	private boolean shows(int id) {
		View view = mIndex.findViewById(id);
		// isShown also needs every ancestor visible, so a view inside a hidden screen counts as
		// not showing.
		return view != null && view.isShown();
	}

	private void tap(int id) {
		mIndex.findViewById(id).performClick();
		// Lets the click's posted work, such as a screen change, run before the next lookup.
		idle(100);
	}

	/** The row whose title is the given text, scrolling the list up, then down, to find it; or null. */
	private View row(int listId, int titleId, String title) {
		// Only rows laid out now are children, because a ListView reuses them. The search scrolls
		// toward the top first, then toward the end, so a row found is valid only until the list
		// scrolls again.
		ListView list = ((PullToRefreshListView) mIndex.findViewById(listId)).getRefreshableView();
		for (int direction = -1; direction <= 1; direction += 2) {
			while (true) {
				for (int i = 0; i < list.getChildCount(); i++) {
					TextView titleTxt = (TextView) list.getChildAt(i).findViewById(titleId);
					// Null for children that lack the title view.
					if (titleTxt != null && title.equals(titleTxt.getText().toString()))
						return list.getChildAt(i);
				}
				if (!list.canScrollList(direction))
					break;
				// For a 600-pixel list a step is 300 pixels; the direction multiplies before the
				// halving, so -1 gives -300.
				list.scrollListBy(direction * list.getHeight() / 2);
			}
		}
		return null;
	}

	private View service(String name) {
		return row(R.id.subscribe_list, R.id.subscribe_item_title, name);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void openServices() throws Exception {
		mIndex.mTabFoundLayout.performClick();
		idle(400);
		// The list loads asynchronously; finding a known service means its reply has arrived.
		waitFor(() -> service("拍照评卷") != null);
	}

	private void openOrders() {
		mIndex.mTabProfileLayout.performClick();
		idle(100);
		tap(R.id.profile_order);
	}

	/** The row of the service's order, once the list has loaded (300 ms after it shows). */
	private View order(String name) throws Exception {
		// Idles past the 300 ms delay first. The row is looked up again on return because the one
		// seen inside waitFor may since have been reused.
		idle(400);
		waitFor(() -> row(R.id.order_list_list, R.id.order_item_title, name) != null);
		return row(R.id.order_list_list, R.id.order_item_title, name);
	}

	/** Waits until the order detail (loaded 300 ms after it shows) shows this order number. */
	private void waitForOrderDetail(String orderNo) throws Exception {
		idle(400);
		waitFor(() -> orderNo.equals(text(R.id.order_detail_no_value)));
	}

	private void logInU1003() throws Exception {
		mIndex = openMain();
		logIn(mIndex, "13800000003", "111111");
	}

	/** Taps pay and lets the WeChat stand-in answer through WXPayEntryActivity, as Android starts it. */
	private void payByWechat() throws Exception {
		// Leaves the pay type as the screen chose it, which these tests expect to be WeChat.
		tap(R.id.pay_action);
		// Peek waits without taking the intent, which getNextStartedActivity then takes.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records started activities, so the entry activity is built from the
		// intent here. It answers during setup and finishes, and is torn down so no live activity
		// is left.
		ActivityController<WXPayEntryActivity> controller = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		idle(300);
	}

	/** Buys the photo-marking service from the list: count 2, then the pay screen. */
	private String buyTwoPhotoMarkings() throws Exception {
		openServices();
		View row = service("拍照评卷");
		// Before buying, the row offers the order action, as rows[4] of the state test also
		// expects.
		assertEquals("订购", text(row, R.id.subscribe_item_action));
		row.findViewById(R.id.subscribe_item_action).performClick();
		idle(100);
		assertEquals("2.00", text(R.id.buy_price_value));
		assertEquals("元/次", text(R.id.buy_price_unit));
		assertEquals("订购次数", text(R.id.buy_count_name));
		assertEquals("剩余次数", text(R.id.buy_expire_name));
		assertEquals("1", text(R.id.buy_expire_value));
		// One tap raises the count from 1 to 2; the total is 2 × 2.00 = 4.00, and the
		// remaining-uses field follows the count.
		tap(R.id.buy_count_add);
		assertEquals("2", text(R.id.buy_count_value));
		assertEquals("2", text(R.id.buy_expire_value));
		assertEquals("金额：4.00元。", text(R.id.buy_total_price));
		tap(R.id.buy_action);
		waitFor(() -> shows(R.id.pay_order_no));
		assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
		// Today's date in yyyyMMdd (China locale) followed by a fixed suffix.
		String orderNo = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + "0009";
		assertEquals("   订单号：" + orderNo, text(R.id.pay_order_no));
		// The pay screen prints one decimal (4.0) where the buy screen printed two.
		assertEquals("订单金额：4.0元", text(R.id.pay_order_price));
		assertEquals("订购数量：2次", text(R.id.pay_order_num));
		return orderNo;
	}

	@Test
	public void servicesShowEachStateAndDetailLeadsToBuy() throws Exception {
		// Not logged in: buying from the list must send the user to login first.
		mIndex = openMain();
		// down to the end, where the next page loads, back up and a pull while it loads: the rows
		// stay (the page's reply is no first page) and the pull's header closes
		mIndex.mTabFoundLayout.performClick();
		idle(400);
		waitFor(() -> service("考试通知") != null);
		PullToRefreshListView services = (PullToRefreshListView) mIndex.findViewById(R.id.subscribe_list);
		ListView list = services.getRefreshableView();
		while (list.canScrollList(1))
			list.scrollListBy(list.getHeight());
		while (list.canScrollList(-1))
			list.scrollListBy(-list.getHeight());
		pull(services);
		// Child 0 of the pull-to-refresh view is taken as its header; the idle inside the
		// condition lets its closing animation run.
		waitFor(() -> { idle(100); return !services.getChildAt(0).isShown(); });
		assertTrue(service("拍照评卷") != null);
		openServices();
		service("考试通知").findViewById(R.id.subscribe_item_action).performClick();
		// The started intent is the login screen, opened by tapping buy while logged out.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		typeLogin(login.get(), "13800000003", "111111");
		waitFor(login.get()::isFinishing);
		login.pause().stop().destroy();
		// The renew label appears only in the list reloaded for the now-bound student, so both
		// conditions are needed.
		waitFor(() -> BaseApplication.mCurrentBindInfo != null && "续订".equals(text(service("考试成绩"), R.id.subscribe_item_action)));

		// Each row holds name, action label, price and unit; the unit is empty where its view is
		// hidden, and the bought mark shows only on rows whose action is the view label.
		String[][] rows = { { "考试通知", "查看", "5.0", "元/月" }, { "考试成绩", "续订", "10.0", "元/月" },
				{ "作业小测", "订购", "8.0", "元/月" }, { "知识点分析", "查看", "免费", "" }, { "拍照评卷", "订购", "2.0", "元/次" } };
		// down the list and back up, so rows scrolled out come back showing other services
		for (int i : new int[] { 0, 1, 2, 3, 4, 3, 2, 1, 0 }) {
			String[] expected = rows[i];
			View row = service(expected[0]);
			assertEquals(expected[1], text(row, R.id.subscribe_item_action));
			assertEquals(expected[2], text(row, R.id.subscribe_item_price));
			assertEquals(expected[3], row.findViewById(R.id.subscribe_item_unit).isShown() ? text(row, R.id.subscribe_item_unit) : "");
			assertEquals("查看".equals(expected[1]), row.findViewById(R.id.has_buy_imag).isShown());
		}

		service("考试通知").performClick();
		// idle(0) runs only what is due now. The detail has not loaded, so the buy tap must open
		// nothing yet.
		idle(0);
		mIndex.findViewById(R.id.subscribe_detail_buy).performClick();
		idle(0);
		assertNull(mIndex.findViewById(R.id.buy_root));
		idle(100);
		waitFor(() -> "继续订购".equals(text(R.id.subscribe_detail_buy)));
		assertEquals("考试通知", text(R.id.subscribe_detail_title));
		assertEquals("学校考试安排及时提醒", text(R.id.subscribe_detail_info));
		assertEquals("价格：5.0元/月", text(R.id.subscribe_detail_price));
		tap(R.id.subscribe_detail_buy);
		assertEquals("5.00", text(R.id.buy_price_value));
		// A monthly service already bought shows its end date where a count-based one shows
		// remaining uses.
		assertEquals("2099-07-02", text(R.id.buy_expire_value));
	}

	@Test
	public void paymentByWechatThenAlipayEndsUnpaid() throws Exception {
		logInU1003();
		String orderNo = buyTwoPhotoMarkings();

		payByWechat();
		waitFor(() -> shows(R.id.pay_result_title));
		assertEquals("支付失败", text(R.id.pay_result_title));
		assertEquals("订单支付失败", text(R.id.pay_result_order_title));
		assertEquals("订购数量：2次", text(R.id.pay_result_order_num));
		assertEquals("重新支付", text(R.id.pay_result_action));

		// Retrying returns to the pay screen with the same order number.
		tap(R.id.pay_result_action);
		assertEquals("   订单号：" + orderNo, text(R.id.pay_order_no));
		tap(R.id.pay_type_zhifubao);
		tap(R.id.pay_action);
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// The request string is read from the first log under the PayTask tag. It must carry the
		// order number, the notify URL on the test server and a signature of at least 100 letters,
		// digits or percent signs.
		String payInfo = ShadowLog.getLogsForTag("PayTask").get(0).msg;
		assertTrue(payInfo, payInfo.contains("partner=\"2088101568358171\"&seller_id=\"seller@example.com\"&out_trade_no=\"" + orderNo + "\""));
		assertTrue(payInfo, payInfo.contains("notify_url=\"" + mServer.getBaseUrl() + "pay/alipay/notify\""));
		assertTrue(payInfo, payInfo.matches(".*&sign=\"[A-Za-z0-9%]{100,}\"&sign_type=\"RSA\""));
		idle(300);
		waitFor(() -> shows(R.id.pay_result_title));
		assertEquals("支付失败", text(R.id.pay_result_title));
		// Neither failed payment added uses.
		assertEquals(0, BaseApplication.restNum);

		tap(R.id.pay_result_back);
		openOrders();
		View order = order("拍照评卷");
		assertEquals("未支付", text(order, R.id.order_item_status));
		// The failed order stays in the list, unpaid, at its 4.0 amount.
		assertEquals("4.0元", text(order, R.id.order_item_price));
	}

	@Test
	public void paidByWechatInTestShowsSuccessAndAddsUses() throws Exception {
		logInU1003();
		String orderNo = buyTwoPhotoMarkings();
		// Set after ordering and before paying, so only the WeChat answer reports success, adding
		// the two uses.
		WXAPIFactory.payErrCode = 0;
		payByWechat();
		waitFor(() -> shows(R.id.pay_result_title));
		assertEquals("支付成功", text(R.id.pay_result_title));
		// The success screen prints the amount with no decimals.
		assertEquals("支付金额：4元", text(R.id.pay_result_order_desc));
		assertEquals(2, BaseApplication.restNum);

		tap(R.id.pay_result_action);
		waitForOrderDetail(orderNo);
		assertEquals("拍照评卷", text(R.id.order_detail_name));
		assertEquals("订购数：2次", text(R.id.order_detail_count));
	}

	@Test
	public void ordersOpenDetailThenPayOrBuyAgain() throws Exception {
		logInU1003();
		openOrders();
		// Each order() call idles and may scroll the list, so each row is fetched just before it
		// is checked.
		assertEquals("已支付", text(order("考试成绩"), R.id.order_item_status));
		assertEquals("已支付", text(order("考试通知"), R.id.order_item_status));
		View unpaid = order("作业小测");
		assertEquals("未支付", text(unpaid, R.id.order_item_status));
		assertEquals("订购数：2月", text(unpaid, R.id.order_item_count));

		unpaid.performClick();
		// The order numbers come from the server's fixed orders for u1003.
		waitForOrderDetail("201612030008");
		assertEquals("未支付", text(R.id.order_detail_status_value));
		assertEquals("16.00元", text(R.id.order_detail_price_value));
		assertEquals("2017-02-03", text(R.id.order_detail_expire_value));
		assertEquals("去支付", text(R.id.order_detail_action));
		tap(R.id.order_detail_action);
		assertEquals("   订单号：201612030008", text(R.id.pay_order_no));
		assertEquals("订购数量：2月", text(R.id.pay_order_num));
		tap(R.id.pay_back);
		// Back from the pay screen reloads the detail, which still offers payment.
		waitForOrderDetail("201612030008");
		assertTrue(shows(R.id.order_detail_action));
		tap(R.id.order_detail_title_back);

		order("考试通知").performClick();
		waitForOrderDetail("201612020006");
		assertEquals("已支付", text(R.id.order_detail_status_value));
		// A paid order offers to buy again, opening the buy screen for the same monthly service.
		assertEquals("再次购买", text(R.id.order_detail_action));
		tap(R.id.order_detail_action);
		assertEquals("元/月", text(R.id.buy_price_unit));
		assertEquals("2099-07-02", text(R.id.buy_expire_value));
	}
}
