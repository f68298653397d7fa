/*
 * Drives booking from the home screen's service buttons through to the order list and its detail,
 * all inside Robolectric on one thread. Each picker the booking screen opens is built from the
 * intent it started, driven by its views, and must have finished before handBack passes its own
 * result code and intent back to the booking screen. The static helpers are shared with other
 * tests, and row, shown and submit poll with waitFor because lists and toasts fill from replies
 * that arrive later. Gallery is registered as the media store provider, so the photo picker lists
 * exactly the PNG files the test has written.
 */
package com.nordano.fixcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.nordano.common.UserData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Booking an order from home's service buttons, and the rules its submit rests on. */
public class OrderInfoActivityTest extends AppTest {
	/**
	 * A fresh folder for each test, removed afterwards; photo writes its PNG files here.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void accidentBookingShowsAsNewOrderWithItsPhotos() throws Exception {
		MainActivity main = home();
		OrderInfoActivity info = book(main, R.id.main_shigu);
		assertEquals("事故", text(info, R.id.orderinfo_toptitle));

		CarSelectActivity cars = pick(info, R.id.orderinfo_btncarmodel, CarSelectActivity.class);
		// Row 1 is the second car of the list, so the plate and model checked next come from that
		// row.
		row(cars.findViewById(R.id.carselect_listView1), 1).findViewById(R.id.item_carinfo_parentLayout).performClick();
		handBack(info, cars);
		assertEquals("京B67890 丰田凯美瑞", text(info, R.id.orderinfo_carinfo));

		DateTimePickActivity when = pick(info, R.id.orderinfo_btntime, DateTimePickActivity.class);
		// 2 * 24 * 60 is 2880 minutes, two days ahead; choose returns the picker's own "datetime"
		// string, so later checks compare against the picker's formatting rather than one built
		// here.
		String time = choose(when, later(2 * 24 * 60));
		handBack(info, when);
		assertEquals(time, text(info, R.id.orderinfo_time));

		// The sizes differ in orientation, 40x30 and 30x40, so the last check can tell both the
		// photos and their order apart.
		File a = photo(tmp, "a.png", 40, 30), b = photo(tmp, "b.png", 30, 40);
		PictureChildGridviewActivity album = choosePhotos(info, a, b);
		album.findViewById(R.id.picturechildgridview_prelook).performClick();
		PictureViewpagerActivity preview = next(album, PictureViewpagerActivity.class);
		ViewPager pages = preview.findViewById(R.id.pictureviewpager_viewpager);
		assertEquals(2, pages.getAdapter().getCount());
		// A tap on a preview page closes the preview only; the album stays open for the confirm
		// below.
		pages.getChildAt(0).performClick();
		assertTrue(preview.isFinishing());
		album.findViewById(R.id.picturechildgridview_confirm).performClick();
		handBack(info, album);
		// The booking screen adds one child per returned photo, two here.
		assertEquals(2, ((ViewGroup) info.findViewById(R.id.orderinfo_imageContail)).getChildCount());
		((EditText) info.findViewById(R.id.orderinfo_baoanhao)).setText("BA-77");
		((EditText) info.findViewById(R.id.orderinfo_orderID)).setText("KH-9");
		((EditText) info.findViewById(R.id.orderinfo_editText1)).setText("侧面刮擦");

		submit(info);
		// The home screen outlives the closed booking screen, so its order count row can still
		// open the lists.
		main.findViewById(R.id.main_orderCountLayout).performClick();
		OrderManageActivity orders = next(main, OrderManageActivity.class);
		// Row 0 should be the order just booked, since the list shows the newest first.
		View first = row(orders.findViewById(R.id.currentorder_listview), 0);
		assertEquals("新订单", text(first, R.id.item_currentorder_orderstatue));
		assertEquals("事故", text(first, R.id.item_currentorder_orderType));
		assertEquals("京B67890", text(first, R.id.item_currentorder_orderPlate));
		assertEquals(time, text(first, R.id.item_currentorder_yuyuetime));

		OrderDetailActivity detail = detail(orders, first);
		assertEquals("新订单", text(detail, R.id.orderDetail_orderStatue));
		assertEquals("BA-77", text(detail, R.id.orderDetail_baoanhao));
		assertEquals("KH-9", text(detail, R.id.orderDetail_kehuorderCode));
		assertEquals("侧面刮擦", text(detail, R.id.orderDetail_describle));
		ViewGroup photos = detail.findViewById(R.id.orderDetail_imageContail);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.orderDetail_imageLayout).getVisibility());
		assertEquals(2, photos.getChildCount());
		// Photos load after the detail appears, so this polls; size gives "" until a bitmap is
		// set, which keeps the wait going.
		waitFor(() -> size(photos.getChildAt(0)).equals("40x30") && size(photos.getChildAt(1)).equals("30x40"));
	}

	@Test
	public void upkeepBookingCarriesItsKindToTheDetail() {
		MainActivity main = home();
		OrderInfoActivity info = book(main, R.id.main_baoyang);
		// The upkeep kind button shows for this service, and the photo area is hidden.
		assertEquals(View.VISIBLE, info.findViewById(R.id.orderinfo_btnbaoyangType).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.orderinfo_imageLayout).getVisibility());

		CarSelectActivity cars = pick(info, R.id.orderinfo_btncarmodel, CarSelectActivity.class);
		ListView list = cars.findViewById(R.id.carselect_listView1);
		row(list, 2); // the whole list first, so its late reply cannot replace the filtered one
		((EditText) cars.findViewById(R.id.carselect_editText1)).setText("雅阁");
		// The filtered reply arrives later, so the wait holds until only the one 雅阁 car is left.
		waitFor(() -> list.getAdapter().getCount() == 1);
		row(list, 0).findViewById(R.id.item_carinfo_parentLayout).performClick();
		handBack(info, cars);

		CarMilesActivity miles = pick(info, R.id.orderinfo_btnmiles, CarMilesActivity.class);
		((EditText) miles.findViewById(R.id.carmiles_editText1)).setText("61000");
		miles.findViewById(R.id.carmiles_btncommit).performClick();
		handBack(info, miles);
		BaoYangChoseActivity kind = pick(info, R.id.orderinfo_btnbaoyangType, BaoYangChoseActivity.class);
		((RadioButton) kind.findViewById(R.id.baoyang_radio2)).performClick();
		kind.findViewById(R.id.baoyang_btnCommit).performClick();
		handBack(info, kind);
		assertEquals("61000", text(info, R.id.orderinfo_carmile));
		assertEquals("大保养", text(info, R.id.orderinfo_baoyang));
		DateTimePickActivity when = pick(info, R.id.orderinfo_btntime, DateTimePickActivity.class);
		// 24 * 60 is 1440 minutes, the same clock time tomorrow.
		choose(when, later(24 * 60));
		handBack(info, when);

		submit(info);
		main.findViewById(R.id.main_orderCountLayout).performClick();
		OrderManageActivity orders = next(main, OrderManageActivity.class);
		OrderDetailActivity detail = detail(orders, row(orders.findViewById(R.id.currentorder_listview), 0));
		assertEquals("保养", text(detail, R.id.orderDetail_orderType));
		assertEquals("京C24680 本田雅阁", text(detail, R.id.orderDetail_carInfo));
		// The detail shows the entered 61000 with 公里 appended.
		assertEquals("61000公里", text(detail, R.id.orderDetail_carMiles));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.orderDetail_baoyangLayout).getVisibility());
		assertEquals("大保养", text(detail, R.id.orderDetail_baoyang));
	}

	@Test
	public void submitAsksForCarThenTimeThenPlace() {
		MainActivity main = home();
		// a store with no address on file leaves no default place
		UserData.csAddress = "";
		OrderInfoActivity info = book(main, R.id.main_guzhang);
		info.findViewById(R.id.orderinfo_btnCommit).performClick();
		// The car is checked first, so with nothing chosen this toast comes before any other.
		assertEquals("请选择车辆", ShadowToast.getTextOfLatestToast());

		CarSelectActivity cars = pick(info, R.id.orderinfo_btncarmodel, CarSelectActivity.class);
		row(cars.findViewById(R.id.carselect_listView1), 0).findViewById(R.id.item_carinfo_parentLayout).performClick();
		handBack(info, cars);
		info.findViewById(R.id.orderinfo_btnCommit).performClick();
		assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());

		DateTimePickActivity when = pick(info, R.id.orderinfo_btntime, DateTimePickActivity.class);
		choose(when, later(24 * 60));
		handBack(info, when);
		info.findViewById(R.id.orderinfo_btnCommit).performClick();
		// The time is now set, so the missing place is what stops the submit.
		assertEquals("请选择地点", ShadowToast.getTextOfLatestToast());
		// The submit is refused before any request, so the loading panel never appears.
		assertEquals(View.GONE, info.findViewById(R.id.orderinfo_loadingRelativeLayout).getVisibility());
	}

	// ---- helpers, also used by PickersTest ----

	/** Logs in as the seed's first user and starts the home screen the login opened. */
	static MainActivity home() {
		// setup runs the activity up to resumed, so its views exist before the caller taps them.
		return Robolectric.buildActivity(MainActivity.class, login("13800000001", "123456")).setup().get();
	}

	/** Taps a service button of home and starts the booking screen it opened. */
	static OrderInfoActivity book(MainActivity main, int button) {
		main.findViewById(button).performClick();
		return next(main, OrderInfoActivity.class);
	}

	/** Taps a view of the screen and starts the picker it opened for a result. */
	static <T extends Activity> T pick(Activity from, int view, Class<T> type) {
		from.findViewById(view).performClick();
		return next(from, type);
	}

	/** Hands the picker's own result back to the screen that started it. */
	static void handBack(Activity from, Activity picker) {
		// A picker that rejected its input and stayed open fails here instead of handing back an
		// empty result.
		assertTrue(picker.isFinishing());
		// The picker's intent is the request the screen started, which lets receiveResult match it
		// to that request.
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	/** Row i of a list once its adapter holds it, laid out as the screen shows it (headers skipped). */
	static View row(AbsListView list, int i) {
		// Adapters fill from replies that come later, so this waits until row i exists.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > i);
		// Without measure and layout the ListView has no child views and getChildAt would give
		// null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		// Children count from the first visible position with header views ahead of the rows; with
		// one header, i = 2 and first visible 0 give child 3.
		return list.getChildAt(headers + i - list.getFirstVisiblePosition());
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Now moved by the given minutes. */
	static Calendar later(int minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		return c;
	}

	/** Turns the picker's wheels to the time and taps its button; gives the "datetime" it returned. */
	static String choose(DateTimePickActivity picker, Calendar c) {
		((DatePicker) picker.findViewById(R.id.datetimepick_datePicker1)).updateDate(c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The time goes to the picker's TimePicker before its button is tapped, so it is part of
		// the value the picker returns.
		TimePicker clock = picker.findViewById(R.id.datetimepick_timePicker1);
		clock.setMinute(c.get(Calendar.MINUTE));
		clock.setHour(c.get(Calendar.HOUR_OF_DAY));
		picker.findViewById(R.id.datetimepick_button1).performClick();
		// A picker that refused the time stays open and this gives null, so a caller's equality
		// check then fails.
		return picker.isFinishing() ? shadowOf(picker).getResultIntent().getStringExtra("datetime") : null;
	}

	/** A real PNG file of the given size in the test's temp folder. */
	static File photo(TemporaryFolder dir, String name, int width, int height) throws Exception {
		File file = dir.newFile(name);
		// The pixels are all left black; only the width and height matter to the checks.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** Opens the booking screen's photo picker over a device holding these files and ticks them all. */
	static PictureChildGridviewActivity choosePhotos(OrderInfoActivity info, File... files) {
		// External storage is reported mounted before the photo picker opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// setupContentProvider returns the registered Gallery, and setting its files decides what
		// every media store query returns.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY).files = files;
		PictureChildGridviewActivity album = pick(info, R.id.orderinfo_xx, PictureChildGridviewActivity.class);
		// Grid cells follow the cursor order, so cell i is files[i], and each is ticked once.
		for (int i = 0; i < files.length; i++)
			row(album.findViewById(R.id.picturechildgridview_gridView1), i).findViewById(R.id.child_checkbox)
					.performClick();
		return album;
	}

	/** Submits the booking; the screen closes a second after the server's answer. */
	static void submit(OrderInfoActivity info) {
		info.findViewById(R.id.orderinfo_btnCommit).performClick();
		// The success toast follows the reply, so polling for it waits out the request.
		waitFor(() -> "下单成功".equals(ShadowToast.getTextOfLatestToast()));
		// Advancing the main looper one second lets the screen's delayed close run before the
		// check.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(info.isFinishing());
	}

	/** Taps an order row of the list screen and starts the detail it opened, once loaded. */
	static OrderDetailActivity detail(OrderManageActivity orders, View row) {
		row.findViewById(R.id.item_currentorder_layout).performClick();
		OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
		// The scroll view turns visible once the order has loaded, so the fields read afterwards
		// are filled.
		waitFor(() -> detail.findViewById(R.id.orderDetail_scrollView1).getVisibility() == View.VISIBLE);
		return detail;
	}

	private static String size(View image) {
		Drawable d = ((ImageView) image).getDrawable();
		// Only a BitmapDrawable counts as loaded; anything else gives "" so waitFor keeps polling.
		return d instanceof BitmapDrawable ? d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight() : "";
	}

	/** The device's media store, holding the given image files. */
	public static class Gallery extends ContentProvider {
		/**
		 * Empty by default, so a query before choosePhotos sets it returns an empty cursor.
		 */
		File[] files = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One DATA column holding each file's path, one row per file in array order.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (File f : files)
				cursor.addRow(new Object[] { f.getPath() });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as created, so its queries are used.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
