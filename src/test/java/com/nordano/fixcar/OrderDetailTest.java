/*
 * Drives OrderDetailActivity and the screens it opens against the seeded orders. Screens are
 * opened either by clicking rows in lists reached through OrderListsTest helpers, or by starting
 * them directly with the intent a list row builds. loaded waits until the detail's scroll view
 * shows. texts, visible and item flatten views into one string, so each check is a single string
 * comparison. Results of finished screens are handed back by hand with receiveResult, and the
 * backend is then read again to see what was sent.
 */
package com.nordano.fixcar;

import static com.nordano.fixcar.OrderListsTest.CURRENT;
import static com.nordano.fixcar.OrderListsTest.CURRENT_LOADING;
import static com.nordano.fixcar.OrderListsTest.ids;
import static com.nordano.fixcar.OrderListsTest.openOrderLists;
import static com.nordano.fixcar.OrderListsTest.row;
import static com.nordano.fixcar.OrderListsTest.rows;
import static com.nordano.fixcar.OrderListsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordano.common.Configs;
import com.nordano.widget.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** The order detail with what it opens, confirm and rework, and the progress; then the detail's rules. */
public class OrderDetailTest extends AppTest {

	@Test
	public void detailShowsTheOrderAndOpensCallPhotosAndHandoverRecords() {
		OrderManageActivity lists = openOrderLists();
		// Opens order 6 from the current list, then builds the detail from the intent the row
		// started and waits for it to load.
		row(shown(lists, CURRENT, CURRENT_LOADING), 6).findViewById(R.id.item_currentorder_layout).performClick();
		OrderDetailActivity d = loaded(next(lists, OrderDetailActivity.class));
		// Texts are joined with "|" in the order the ids are passed.
		assertEquals("待确认|故障|FC202612080006|京C24680 本田雅阁|43000公里|2026-12-09 09:00|朝阳门店|张伟 (13800000001)|空调不制冷",
				texts(d, R.id.orderDetail_orderStatue, R.id.orderDetail_orderType, R.id.orderDetail_orderCode,
						R.id.orderDetail_carInfo, R.id.orderDetail_carMiles, R.id.orderDetail_yuyueTime,
						R.id.orderDetail_yuyueAddress, R.id.orderDetail_order, R.id.orderDetail_describle));
		// The shop line holds two values separated by tab characters.
		assertEquals("王师傅|朝阳门店\t\t\t京N88001|￥350.00|￥0.00|￥350.00|月结", texts(d, R.id.orderDetail_shopName,
				R.id.orderDetail_chepai, R.id.orderDetail_amount, R.id.orderDetail_baoganAmount,
				R.id.orderDetail_feibaoganAmount, R.id.orderDetail_payType));
		assertEquals("空调系统检修|￥200.00|非包干", item(d, R.id.orderDetail_fixDemandList, 0));
		assertEquals("压缩机皮带|x1|￥150.00|非包干", item(d, R.id.orderDetail_fixDetailList, 0));

		d.findViewById(R.id.orderDetail_btnCall).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		// The call button opens the dialer with the worker's number; it does not place the call.
		assertEquals(Intent.ACTION_DIAL + " tel:13911110001", call.getAction() + " " + call.getDataString());

		((ViewGroup) d.findViewById(R.id.orderDetail_weixiuimageContail)).getChildAt(0).performClick();
		ShowPictureActivity photo = next(d, ShowPictureActivity.class);
		assertEquals(Arrays.asList(Configs.url + "img/m6.png"), photo.getIntent().getStringArrayListExtra("urlList"));
		assertEquals("1/1", texts(photo, R.id.showpicture_toptitle));

		d.findViewById(R.id.orderDetail_reworkLayout).performClick();
		ReTurnFactoryDescriActivity handover = next(d, ReTurnFactoryDescriActivity.class);
		// The handover screen loads its own data, so the test waits for its content layout.
		waitFor(() -> handover.findViewById(R.id.returnfactory_contentLayout).getVisibility() == View.VISIBLE);
		assertEquals("43000.0公里|刘主管|43015.0公里|张伟", texts(handover, R.id.returnfactory_quchemiles,
				R.id.returnfactory_jinchangperson, R.id.returnfactory_chuchangmiles, R.id.returnfactory_songdaperson));
	}

	@Test
	public void reworkSendsThePickedTimeAndReloadsDetailAndList() throws Exception {
		OrderManageActivity lists = openOrderLists();
		XListView current = shown(lists, CURRENT, CURRENT_LOADING);
		row(current, 6).findViewById(R.id.item_currentorder_layout).performClick();
		// The intent is kept because receiveResult must be given the same intent that started the
		// detail.
		Intent open = shadowOf(lists).getNextStartedActivity();
		OrderDetailActivity d = loaded(Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get());
		d.findViewById(R.id.orderDetail_goback).performClick();
		// The rework screen is opened for a result; request is kept to deliver that result back.
		Intent request = shadowOf(d).getNextStartedActivity();
		ReworkActivity rework = Robolectric.buildActivity(ReworkActivity.class, request).setup().get();
		rework.findViewById(R.id.rework_timeLayout).performClick();
		// The time field opens a picker with type 3. pick fills in a date in next year, which
		// stays in the future whatever day the test runs.
		assertEquals(3, shadowOf(rework).peekNextStartedActivity().getIntExtra("type", 0));
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		OrderListsTest.pick(rework, year, 3, 5);
		String time = texts(rework, R.id.rework_time);
		// Month and day are not zero-padded, and a time part follows the date.
		assertTrue(time, time.startsWith(year + "-3-5 "));
		((EditText) rework.findViewById(R.id.rework_message)).setText("空调仍不制冷");
		rework.findViewById(R.id.rework_btncommit).performClick();
		waitFor(() -> "返工申请已提交".equals(ShadowToast.getTextOfLatestToast()));
		// One second of looper time lets the rework screen's delayed finish run. Its result is
		// then handed to the detail, which reloads and shows the reworked state.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		shadowOf(d).receiveResult(request, shadowOf(rework).getResultCode(), shadowOf(rework).getResultIntent());
		waitFor(() -> texts(d, R.id.orderDetail_orderStatue).equals("维修中(已返工)"));
		// Reads order 6 back from the backend's Order_Audit route to see which rework time and
		// reason were stored.
		JSONObject sent = new JSONObject(new String(
				new URL(Configs.url + "OrderServiceApp.svc/Order_Audit?id=6").openStream().readAllBytes(), StandardCharsets.UTF_8));
		assertEquals(time + "|空调仍不制冷", sent.getString("O_ReworkDateStr") + "|" + sent.getString("O_ReworkReason"));

		d.findViewById(R.id.orderDetail_backlayout).performClick();
		// Leaving the detail sets result code 110; delivering it to the lists reloads them, and
		// row 6 shows the new state.
		assertEquals(110, shadowOf(d).getResultCode());
		shadowOf(lists).receiveResult(open, 110, null);
		waitFor(() -> "维修中".equals(OrderListsTest.text(row(current, 6), OrderListsTest.STATE)));
	}

	@Test
	public void confirmAtStateSevenAfterCheckItemsReloadsTheList() {
		OrderManageActivity lists = openOrderLists();
		XListView current = shown(lists, CURRENT, CURRENT_LOADING);
		row(current, 3).findViewById(R.id.item_currentorder_layout).performClick();
		Intent open = shadowOf(lists).getNextStartedActivity();
		OrderDetailActivity d = loaded(Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get());
		// Order 3 is an upkeep order with a package: the total is 500 covered by the package plus
		// 45 outside it.
		assertEquals("基本保养|￥545.00|￥500.00|￥45.00|保养套餐包干", texts(d, R.id.orderDetail_baoyang, R.id.orderDetail_amount,
				R.id.orderDetail_baoganAmount, R.id.orderDetail_feibaoganAmount, R.id.orderDetail_costDescri));
		assertEquals("机滤更换|￥60.00|包干", item(d, R.id.orderDetail_baoyangDemandList, 1));
		assertEquals("机油滤芯|x1|￥45.00|非包干", item(d, R.id.orderDetail_fixDetailList, 1));

		d.findViewById(R.id.orderDetail_itemListLayout).performClick();
		CheckItemListActivity checks = next(d, CheckItemListActivity.class);
		ListView list = shown(checks, R.id.checkItem_listview, R.id.checkItem_loadingRelativeLayout);
		assertEquals(4, rows(list).getCount());
		View brakes = rows(list).getView(1, null, list);
		assertEquals("刹车片 不正常", OrderListsTest.text(brakes, R.id.checkitem_name) + " "
				+ OrderListsTest.text(brakes, R.id.checkitem_statue));
		// Row 0 is built into the abnormal brake row's view. The adapter must reset both the text
		// and the colour, 0xFF333333 being opaque dark grey in ARGB.
		TextView reused = rows(list).getView(0, brakes, list).findViewById(R.id.checkitem_statue);
		assertEquals("正常", reused.getText().toString());
		assertEquals(0xFF333333, reused.getCurrentTextColor()); // not the abnormal blue of the reused row

		d.findViewById(R.id.orderDetail_confirmOrder).performClick();
		waitFor(() -> "订单已确认".equals(ShadowToast.getTextOfLatestToast()));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(d.isFinishing());
		shadowOf(lists).receiveResult(open, shadowOf(d).getResultCode(), null);
		// Confirming drops order 3 from the current list; the remaining ids keep descending order.
		waitFor(() -> !ids(current).contains(3));
		assertEquals(Arrays.asList(11, 10, 9, 8, 7, 6, 5, 4, 2), ids(current));
	}

	@Test
	public void progressListsTheOrdersRecords() {
		OrderManageActivity lists = openOrderLists();
		row(shown(lists, CURRENT, CURRENT_LOADING), 3).findViewById(R.id.item_progress).performClick();
		OrderProgressActivity progress = next(lists, OrderProgressActivity.class);
		ListView list = shown(progress, R.id.orderProgress_listView1, R.id.orderProgress_loadingRelativeLayout);
		assertEquals("保养进度", texts(progress, R.id.orderProgress_toptitle));
		// Count and first and last texts come from the seeded progress records of order 3.
		assertEquals(8, rows(list).getCount()); // placed, then states 1..7 an hour apart from the reservation time
		assertEquals("2026-12-10 08:30\t提交订单", record(list, 0));
		assertEquals("2026-12-11 16:00\t待确认", record(list, 7));
	}

	private static String record(ListView list, int i) {
		return OrderListsTest.text(rows(list).getView(i, null, list), R.id.item_orderProgress_progressStatue);
	}

	// ---- rules ----

	@Test
	public void sectionsFollowListTypeStateAndOrderType() {
		// Layout ids checked for visibility in the cases below.
		int shop = R.id.orderDetail_shopInfoLayout, buttons = R.id.orderDetail_buttonLayout, cost = R.id.orderDetail_costLayout,
				pay = R.id.orderDetail_payLayout, confirmTime = R.id.orderDetail_confirmTimeLayout,
				photos = R.id.orderDetail_imageLayout, checkItems = R.id.orderDetail_itemListLayout;
		// Each call lists only the ids that show, in the order passed, so an empty string means
		// none of them show.
		assertEquals("", visible(detail(2, 1), shop, buttons, cost, pay, confirmTime, photos)); // new order
		assertEquals("itemListLayout costLayout payLayout buttonLayout", visible(detail(3, 1), checkItems, cost, pay,
				buttons, confirmTime, R.id.orderDetail_reworkLayout)); // upkeep at 7 without handover records
		assertEquals("costLayout payLayout confirmTimeLayout",
				visible(detail(12, 2), R.id.orderDetail_btnCall, cost, pay, confirmTime, buttons)); // finished
		assertEquals("", visible(detail(17, 2), cost, pay, buttons, confirmTime)); // cancelled
		// Order 1 shows its photo section, and tapping the second photo opens the viewer at 2/2
		// with both URLs.
		OrderDetailActivity d = detail(1, 1); // accident at 3 with two photos
		assertEquals("imageLayout|BA20261214001|KH-1001|张伟 (13800000001)", visible(d, buttons, cost, photos) + "|"
				+ texts(d, R.id.orderDetail_baoanhao, R.id.orderDetail_kehuorderCode, R.id.orderDetail_connector));
		((ViewGroup) d.findViewById(R.id.orderDetail_imageContail)).getChildAt(1).performClick();
		ShowPictureActivity photo = next(d, ShowPictureActivity.class);
		assertEquals(Arrays.asList(Configs.url + "img/a1.png", Configs.url + "img/a2.png"),
				photo.getIntent().getStringArrayListExtra("urlList"));
		assertEquals("2/2", texts(photo, R.id.showpicture_toptitle));

		// Rescue sections; which of them show depends on how each rescue order was handled.
		int[] rescue = { R.id.orderDetail_milesLayout, R.id.orderDetail_jiuyuanLayout, R.id.orderDetail_MobileDirectLayout,
				R.id.orderDetail_yidiLayout };
		d = detail(4, 1);
		assertEquals("jiuyuanLayout|拖车返厂", visible(d, rescue) + "|" + texts(d, R.id.orderDetail_jiuyuanText1));
		d = detail(5, 1);
		assertEquals("jiuyuanLayout MobileDirectLayout|电话指引|已电话指导重启变速箱控制单元",
				visible(d, rescue) + "|" + texts(d, R.id.orderDetail_jiuyuanText1, R.id.orderDetail_jiuyuanText2));
		d = detail(15, 2);
		assertEquals("jiuyuanLayout yidiLayout|异地维修|天津滨海汽修厂|022-66001234|￥500.00",
				visible(d, rescue) + "|" + texts(d, R.id.orderDetail_jiuyuanText1, R.id.orderDetail_jiuyuanCompany,
						R.id.orderDetail_jiuyuanMobile, R.id.orderDetail_jiuyuanCost));
		d = detail(16, 2);
		assertEquals("jiuyuanLayout|现场维修", visible(d, rescue) + "|" + texts(d, R.id.orderDetail_jiuyuanText1));
	}

	@Test
	public void emptyOrFailedRepliesShowTheDetailScreensNoDataState() throws Exception {
		// Order 19 from history has no check items, so the check-item screen reaches its no-data
		// layout.
		OrderDetailActivity d = detail(19, 2); // an upkeep without check items
		d.findViewById(R.id.orderDetail_itemListLayout).performClick();
		noData(next(d, CheckItemListActivity.class), R.id.checkItem_noDataRelativeLayout);

		// From here on, requests go to the address from OrderListsTest.closedUrl, and both screens
		// started directly must still reach their no-data layouts. startBackend sets the address
		// again before the next test.
		Configs.url = OrderListsTest.closedUrl();
		noData(start(OrderDetailActivity.class, "orderid", 3, 1), R.id.orderDetail_nodataRelativeLayout);
		noData(start(CheckItemListActivity.class, "orderId", 3, 0), R.id.checkItem_noDataRelativeLayout);
	}

	/** Starts the screen with the intent its caller builds: the order id under the caller's key and the list type. */
	private static <T extends Activity> T start(Class<T> type, String key, int orderId, int listType) {
		// The detail reads its id under "orderid" and the check-item screen under "orderId", so
		// the key is passed in.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, orderId).putExtra("type", listType);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void noData(Activity a, int noData) {
		waitFor(() -> a.findViewById(noData).getVisibility() == View.VISIBLE);
	}

	/** The detail as a list row opens it (list type 1 current, 2 history), loaded. */
	private static OrderDetailActivity detail(int orderId, int listType) {
		return loaded(start(OrderDetailActivity.class, "orderid", orderId, listType));
	}

	private static OrderDetailActivity loaded(OrderDetailActivity d) {
		// The detail's scroll view becomes visible once its data is shown.
		waitFor(() -> d.findViewById(R.id.orderDetail_scrollView1).getVisibility() == View.VISIBLE);
		return d;
	}

	/** The names (without "orderDetail_") of those of the views that show. */
	private static String visible(Activity a, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids)
			if (a.findViewById(id).getVisibility() == View.VISIBLE)
				s.append(s.length() > 0 ? " " : "").append(a.getResources().getResourceEntryName(id).substring(12));
		return s.toString();
	}

	/** The views' texts joined by "|". */
	private static String texts(Activity a, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids)
			s.append(s.length() > 0 ? "|" : "").append(((TextView) a.findViewById(id)).getText());
		return s.toString();
	}

	/** The texts shown in a row of one of the detail's item lists. */
	private static String item(Activity a, int list, int index) {
		// Only the visible fields of the row are joined, so a demand row with a hidden count
		// yields three parts, such as name|price|type.
		View row = ((ViewGroup) a.findViewById(list)).getChildAt(index);
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.item_demanddetail_name, R.id.item_demanddetail_count, R.id.item_demanddetail_prise,
				R.id.item_demanddetail_type })
			if (row.findViewById(id).getVisibility() == View.VISIBLE)
				s.append(s.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
		return s.toString();
	}
}
