/*
 * Drives the order lists, cancel, rating and a car's records against the seeded orders, then
 * checks the rules behind the cancel button, paging and empty states. Tests open the lists through
 * the home screen, wait for a tab's loading panel to go, and read order ids straight from the list
 * adapter, building rows with getView instead of laying out the list. The date picker keeps picked
 * times in static fields that outlast a test, so tests that page unfiltered clear them first. The
 * footer's visibility tells whether more can load, and closedUrl points Configs.url at a port
 * nobody listens on to make every later load fail.
 */
package com.nordano.fixcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nordano.bean.OrderEntity;
import com.nordano.bean.UpkeepAndMaintainEntity;
import com.nordano.common.Configs;
import com.nordano.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The order lists, cancel, rate and a car's records; then the lists' rules. */
public class OrderListsTest extends AppTest {
	/**
	 * Ids of the two tabs' lists and loading panels, and of the state text and action button in an
	 * order row.
	 */
	static final int CURRENT = R.id.currentorder_listview, CURRENT_LOADING = R.id.currentOrderfragment_loadingRelativeLayout,
			HISTORY = R.id.historyfragment_listview, HISTORY_LOADING = R.id.historyfragment_loadingRelativeLayout,
			STATE = R.id.item_currentorder_orderstatue, BUTTON = R.id.item_currentorder_btncancel;

	@Test
	public void listsPageRefreshAndSearchByPlateAndTime() {
		// Times picked in another test would still filter these lists, so both are cleared first.
		DateTimePickActivity.saveTimeString = DateTimePickActivity.saveEndTimeString = "";
		OrderManageActivity lists = openOrderLists();
		XListView current = shown(lists, CURRENT, CURRENT_LOADING);
		// The first page holds nine orders, newest id first.
		assertEquals(Arrays.asList(11, 10, 9, 8, 7, 6, 5, 4, 3), ids(current));
		assertEquals("已进厂", text(row(current, 11), STATE));
		loadMore(current);
		// The second page brings the last two, 11 in all, and the footer hides.
		waitFor(() -> ids(current).size() == 11);
		assertFalse(canLoadMore(current));

		lists.findViewById(R.id.ordermanage_historyorder).performClick();
		XListView history = shown(lists, HISTORY, HISTORY_LOADING);
		assertEquals(9, ids(history).size());
		loadMore(history);
		// History pages go 9, then 18, then 20 with a last page of two, after which the footer
		// hides and id 12 is last.
		waitFor(() -> ids(history).size() == 18);
		assertTrue(canLoadMore(history));
		loadMore(history);
		waitFor(() -> ids(history).size() == 20);
		assertFalse(canLoadMore(history));
		assertEquals(Integer.valueOf(12), ids(history).get(19));
		history.setSelection(0); // back at the top, pull to refresh
		ShadowLooper.idleMainLooper();
		XListViewTest.drag(history, 300);
		// A refresh reloads from page one, so the list drops back to nine rows.
		waitFor(() -> ids(history).size() == 9);

		lists.findViewById(R.id.ordermanage_btnSearchLayout).performClick();
		lists.findViewById(R.id.orderSearch_startTime).performClick();
		// Months are given 1-based here; pick takes one off for the DatePicker.
		pick(lists, 2026, 5, 1);
		lists.findViewById(R.id.orderSearch_endTime).performClick();
		pick(lists, 2026, 8, 1);
		search(lists, "京C", HISTORY_LOADING);
		// Only orders 25 and 21 match both the 京C plate prefix and the picked range.
		assertEquals(Arrays.asList(25, 21), ids(history));
	}

	@Test
	public void cancelledOrderLeavesCurrentListAndShowsCancelledInHistory() {
		OrderManageActivity lists = openOrderLists();
		XListView current = shown(lists, CURRENT, CURRENT_LOADING);
		// Order 8 is a new order, so its row shows the cancel button used next.
		assertEquals("新订单", text(row(current, 8), STATE));
		row(current, 8).findViewById(BUTTON).performClick();
		CancleOrderActivity cancel = next(lists, CancleOrderActivity.class);
		cancel.findViewById(R.id.cancleorder_radio2).performClick();
		cancel.findViewById(R.id.cancleorder_btncommit).performClick();
		waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
		// The cancel screen closes a second after its toast, so the looper is advanced that far
		// first.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(cancel.isFinishing());

		// A pull to refresh reloads the current list, which no longer holds the cancelled order.
		XListViewTest.drag(current, 300);
		waitFor(() -> !ids(current).contains(8));
		lists.findViewById(R.id.ordermanage_historyorder).performClick();
		XListView history = shown(lists, HISTORY, HISTORY_LOADING);
		search(lists, "京C24680", HISTORY_LOADING);
		assertEquals(Arrays.asList(31, 25, 21, 20, 17, 16, 8), ids(history));
		assertEquals("已取消", text(row(history, 8), STATE));
	}

	@Test
	public void refreshAfterCancellingTheLastCurrentOrderShowsNoData() {
		// The second user has exactly one current order, so cancelling it leaves the list empty.
		OrderManageActivity lists = openOrderLists("13800000002", "654321");
		XListView current = shown(lists, CURRENT, CURRENT_LOADING);
		assertEquals(Arrays.asList(32), ids(current));
		row(current, 32).findViewById(BUTTON).performClick();
		CancleOrderActivity cancel = next(lists, CancleOrderActivity.class);
		cancel.findViewById(R.id.cancleorder_radio2).performClick();
		cancel.findViewById(R.id.cancleorder_btncommit).performClick();
		waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));

		XListViewTest.drag(current, 300);
		// With no rows after the refresh the list itself is hidden and the no-data panel shown.
		waitFor(() -> current.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, lists.findViewById(R.id.currentOrderfragment_noDataRelativeLayout).getVisibility());
	}

	@Test
	public void ratedOrderShowsRatedOnRefresh() {
		OrderManageActivity lists = openOrderLists();
		shown(lists, CURRENT, CURRENT_LOADING);
		lists.findViewById(R.id.ordermanage_historyorder).performClick();
		XListView history = shown(lists, HISTORY, HISTORY_LOADING);
		// In history the same button reads 待评价 for an order still waiting to be rated.
		assertEquals("待评价", text(row(history, 30), BUTTON));
		row(history, 30).findViewById(BUTTON).performClick();
		EvaluationActivity evaluation = next(lists, EvaluationActivity.class);
		((RatingBar) evaluation.findViewById(R.id.evalution_ratingBar2)).setRating(4);
		((EditText) evaluation.findViewById(R.id.evalution_editText1)).setText("服务很好");
		evaluation.findViewById(R.id.evalution_commit).performClick();
		waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(evaluation.isFinishing());

		XListViewTest.drag(history, 300);
		// Only after a refresh does the row show the new 已评价 label, so this polls.
		waitFor(() -> "已评价".equals(text(row(history, 30), BUTTON)));
	}

	@Test
	public void carRecordsShowRepairAndUpkeepTabs() {
		OrderManageActivity lists = openOrderLists();
		// The records button on order 11's row opens that car's repair and upkeep records.
		row(shown(lists, CURRENT, CURRENT_LOADING), 11).findViewById(R.id.item_maintenance).performClick();
		MaintenanceListActivity records = next(lists, MaintenanceListActivity.class);
		XListView repairs = shown(records, R.id.maintenancefragment_listview, R.id.maintenancefragment_loadingRelativeLayout);
		assertEquals(Arrays.asList(29, 23, 2), ids(repairs));
		View row = row(repairs, 29);
		// All five texts are joined into one check; miles and amount show as decimals with units.
		assertEquals("京B67890 维修时间 2026-10-05 10:00 83500.0公里 420.0元", text(row, R.id.item_carPlate) + " "
				+ text(row, R.id.item_timeString) + " " + text(row, R.id.item_time) + " " + text(row, R.id.item_miles) + " "
				+ text(row, R.id.item_amount));

		records.findViewById(R.id.maintenancelist_upkeep).performClick();
		XListView upkeeps = shown(records, R.id.upkeepfragment_listview, R.id.upkeepfragment_loadingRelativeLayout);
		assertEquals(Arrays.asList(28, 19, 11), ids(upkeeps));
		assertEquals("保养时间", text(row(upkeeps, 19), R.id.item_timeString));
		assertEquals("260.0元", text(row(upkeeps, 19), R.id.item_amount));
	}

	// ---- rules ----

	@Test
	public void cancelButtonByStateNewOrderAndArrivalTime() throws Exception {
		OrderManageActivity lists = openOrderLists();
		XListView current = shown(lists, CURRENT, CURRENT_LOADING);
		loadMore(current);
		waitFor(() -> ids(current).size() == 11);
		List<Integer> cancellable = new ArrayList<Integer>();
		// Order ids are read from the adapter, and each id's row is built to read its button's
		// visibility.
		for (int id : ids(current))
			if (row(current, id).findViewById(BUTTON).getVisibility() == View.VISIBLE)
				cancellable.add(id);
		assertEquals(Arrays.asList(9, 8, 7, 2, 1), cancellable); // states 0..3 only

		row(current, 2).findViewById(BUTTON).performClick(); // 新订单
		// A new order's button opens the cancel screen directly, carrying its id as orderID.
		assertEquals(2, shadowOf(lists).getNextStartedActivity().getIntExtra("orderID", 0));

		row(current, 7).findViewById(BUTTON).performClick(); // the technician arrives in 100 minutes
		// Nothing is started for order 7; a dialog offering a call shows instead.
		assertNull(shadowOf(lists).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(lists.getString(R.string.rengongService), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The dialog's positive button starts a dial intent with the service phone number.
		Intent call = shadowOf(lists).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:" + lists.getString(R.string.phone), call.getDataString());

		// order 9's technician arrives at 2026-12-21 14:00: a call only 90..120 minutes before or after
		long away = Math.abs(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-21 14:00").getTime()
				- System.currentTimeMillis()) / 60000;
		// away counts minutes between now and order 9's arrival, either way; at away 100 no cancel
		// screen starts, at away 200 one starts with orderID 9.
		row(current, 9).findViewById(BUTTON).performClick();
		Intent cancel = shadowOf(lists).getNextStartedActivity();
		assertEquals(away > 90 && away < 120, cancel == null);
		assertTrue(cancel == null || cancel.getIntExtra("orderID", 0) == 9);
	}

	@Test
	public void loadMoreNeedsAFullPageAndStopsAtTotalRecords() {
		DateTimePickActivity.saveTimeString = DateTimePickActivity.saveEndTimeString = "";
		OrderManageActivity lists = openOrderLists();
		XListView current = shown(lists, CURRENT, CURRENT_LOADING);
		// Before the search the full first page is shown, so the footer offers more.
		assertTrue(canLoadMore(current));
		search(lists, "京A", CURRENT_LOADING);
		// Four 京A orders are less than a page of nine, so the footer hides.
		assertEquals(Arrays.asList(10, 9, 3, 1), ids(current));
		assertFalse(canLoadMore(current)); // less than a page of 9

		lists.findViewById(R.id.ordermanage_historyorder).performClick();
		XListView history = shown(lists, HISTORY, HISTORY_LOADING);
		lists.findViewById(R.id.ordermanage_btnSearchLayout).performClick();
		lists.findViewById(R.id.orderSearch_startTime).performClick();
		pick(lists, 2026, 2, 1); // orders 14..31, 18 in all
		search(lists, "", HISTORY_LOADING);
		assertTrue(canLoadMore(history));
		loadMore(history);
		waitFor(() -> ids(history).size() == 18);
		assertEquals(Integer.valueOf(14), ids(history).get(17));
		assertFalse(canLoadMore(history)); // a full page, but TotalRecords reached

		// back on the current tab its list is unfiltered again, and so is its load more
		lists.findViewById(R.id.ordermanage_currentorder).performClick();
		shown(lists, CURRENT, CURRENT_LOADING);
		loadMore(current);
		waitFor(() -> ids(current).size() == 11);
	}

	@Test
	public void emptyOrFailedRepliesShowTheListsNoDataState() throws Exception {
		OrderManageActivity lists = openOrderLists();
		// The tap only queues the records screen; it is built below after Configs.url changes, so
		// its loads fail too.
		row(shown(lists, CURRENT, CURRENT_LOADING), 11).findViewById(R.id.item_maintenance).performClick();
		// No order matches 京Z, the empty-reply case.
		search(lists, "京Z", CURRENT_LOADING);
		assertNoData(lists, CURRENT, CURRENT_LOADING, R.id.currentOrderfragment_noDataRelativeLayout);

		// From here every load fails to connect, the failed-reply case.
		Configs.url = closedUrl();
		lists.findViewById(R.id.ordermanage_historyorder).performClick();
		assertNoData(lists, HISTORY, HISTORY_LOADING, R.id.historyfragment_noDataRelativeLayout);
		lists.findViewById(R.id.ordermanage_currentorder).performClick();
		assertNoData(lists, CURRENT, CURRENT_LOADING, R.id.currentOrderfragment_noDataRelativeLayout);
		MaintenanceListActivity records = next(lists, MaintenanceListActivity.class);
		assertNoData(records, R.id.maintenancefragment_listview, R.id.maintenancefragment_loadingRelativeLayout,
				R.id.maintenancefragment_noDataRelativeLayout);
		records.findViewById(R.id.maintenancelist_upkeep).performClick();
		assertNoData(records, R.id.upkeepfragment_listview, R.id.upkeepfragment_loadingRelativeLayout,
				R.id.upkeepfragment_noDataRelativeLayout);
	}

	private static void assertNoData(Activity a, int list, int loading, int noData) {
		// shown waits for the loading panel to go, and then the list itself must be hidden.
		assertEquals(View.GONE, shown(a, list, loading).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(noData).getVisibility());
	}

	/** Searches the shown list by plate (and the times picked before) through the search panel. */
	private static void search(OrderManageActivity lists, String plate, int loading) {
		// The panel is opened only if hidden; times picked earlier stay in place for the search.
		if (lists.findViewById(R.id.orderSearchLayout).getVisibility() != View.VISIBLE)
			lists.findViewById(R.id.ordermanage_btnSearchLayout).performClick();
		((EditText) lists.findViewById(R.id.orderSearch_splite)).setText(plate);
		lists.findViewById(R.id.orderSearch_btnSearch).performClick();
		// The search is finished once the tab's loading panel is gone again.
		waitFor(() -> lists.findViewById(loading).getVisibility() == View.GONE);
	}

	// ---- helpers, also used by OrderDetailTest ----

	/** Logs in as user 1 and opens the order lists from the home screen's unfinished-orders row. */
	static OrderManageActivity openOrderLists() {
		return openOrderLists("13800000001", "123456");
	}

	static OrderManageActivity openOrderLists(String mobile, String password) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login(mobile, password)).setup().get();
		main.findViewById(R.id.main_orderCountLayout).performClick();
		OrderManageActivity lists = next(main, OrderManageActivity.class);
		// Empties the home screen's queue of started intents after the lists have been taken from
		// it.
		while (shadowOf(main).getNextStartedActivity() != null) // the login's start of the home screen
			;
		return lists;
	}

	/** Waits until the loading panel is gone and gives the list. */
	static <T extends ListView> T shown(Activity a, int list, int loading) {
		// The panel goes once a reply, full, empty or failed, has been handled.
		waitFor(() -> a.findViewById(loading).getVisibility() == View.GONE);
		return a.findViewById(list);
	}

	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// With the header and footer added the adapter is a HeaderViewListAdapter; unwrapping it
		// makes index i the i-th order.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The order ids the list shows, top down. */
	static List<Integer> ids(XListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		// Before the first reply there is no adapter and the list of ids stays empty.
		for (int i = 0; list.getAdapter() != null && i < rows(list).getCount(); i++) {
			Object item = rows(list).getItem(i);
			// Order lists hold OrderEntity and the records lists UpkeepAndMaintainEntity; any
			// other item fails the cast.
			ids.add(item instanceof OrderEntity ? ((OrderEntity) item).getOrderId()
					: ((UpkeepAndMaintainEntity) item).getOrderId());
		}
		return ids;
	}

	/** The row the list's adapter builds for the order. */
	static View row(XListView list, int orderId) {
		// The row is built by the adapter with no view to reuse, so no layout is needed and the
		// order need not be on screen.
		return rows(list).getView(ids(list).indexOf(orderId), null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the list's "查看更多" footer. */
	static void loadMore(XListView list) {
		((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
	}

	static boolean canLoadMore(XListView list) {
		// The footer's content shows only while another page can be loaded.
		return list.findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE;
	}

	/** Opens the date picker the activity started, picks the day (at the time shown) and hands back its result. */
	static void pick(Activity from, int year, int month, int day) {
		// The picker the activity asked for is built from that very request, which also routes the
		// result back.
		Intent request = shadowOf(from).getNextStartedActivity();
		// DatePicker months are 0-based, so the day is set with month - 1; pick(lists, 2026, 5, 1)
		// sets index 4.
		DateTimePickActivity p = Robolectric.buildActivity(DateTimePickActivity.class, request).setup().get();
		((DatePicker) p.findViewById(R.id.datetimepick_datePicker1)).updateDate(year, month - 1, day);
		p.findViewById(R.id.datetimepick_button1).performClick();
		shadowOf(from).receiveResult(request, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	/** A URL where nothing listens. */
	static String closedUrl() throws IOException {
		// Port 0 lets the system choose a free port; the socket closes when the try ends, so
		// nothing listens there afterwards.
		try (ServerSocket s = new ServerSocket(0)) {
			return "http://localhost:" + s.getLocalPort() + "/";
		}
	}
}
