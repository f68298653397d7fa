/*
 * Drives the booking screens' pickers under Robolectric: the date-time picker's refusals for each
 * of its three types, the address screen's store row, located places and keyword search, and the
 * photo delete screen. Each test walks from home by clicks, takes the next started activity with
 * next or pick, and checks the result code and extras the picker finishes with. After handBack,
 * the screen that asked shows the change. PlacesGeocoder replaces the platform Geocoder for the
 * whole class, and the address test configures it only through its static fields.
 */
package com.nordano.fixcar;

import static com.nordano.fixcar.OrderInfoActivityTest.book;
import static com.nordano.fixcar.OrderInfoActivityTest.choosePhotos;
import static com.nordano.fixcar.OrderInfoActivityTest.choose;
import static com.nordano.fixcar.OrderInfoActivityTest.handBack;
import static com.nordano.fixcar.OrderInfoActivityTest.home;
import static com.nordano.fixcar.OrderInfoActivityTest.later;
import static com.nordano.fixcar.OrderInfoActivityTest.photo;
import static com.nordano.fixcar.OrderInfoActivityTest.pick;
import static com.nordano.fixcar.OrderInfoActivityTest.row;
import static com.nordano.fixcar.OrderInfoActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The booking's pickers: time rules, place lists, removing a photo. */
@Config(shadows = PickersTest.PlacesGeocoder.class)
public class PickersTest extends AppTest {
	/**
	 * Holds the image files the photo test writes; JUnit deletes the folder after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void timePickerChecksNowAndTheStoredOtherEnd() {
		// The stored start and end are static, so clearing them first keeps times stored by an
		// earlier test from changing which choices are refused here.
		DateTimePickActivity.saveTimeString = DateTimePickActivity.saveEndTimeString = "";
		MainActivity main = home();
		main.findViewById(R.id.main_orderCountLayout).performClick();
		OrderManageActivity orders = next(main, OrderManageActivity.class);
		orders.findViewById(R.id.ordermanage_btnSearchLayout).performClick();

		// type 1, the search's start: before now
		DateTimePickActivity start = pick(orders, R.id.orderSearch_startTime, DateTimePickActivity.class);
		// A positive offset to later lies ahead of now, so a search start there is refused and the
		// picker stays open.
		assertEquals("请选择小于当前时间", refused(start, later(2)));
		Calendar from = later(-3 * 60);
		// An accepted start finishes with result code 10 and becomes the stored start that the end
		// picker checks against next.
		assertNotNull(choose(start, from));
		assertEquals(10, shadowOf(start).getResultCode());
		// type 2, the end: after the stored start and before now
		DateTimePickActivity end = pick(orders, R.id.orderSearch_endTime, DateTimePickActivity.class);
		// The end must be strictly after the stored start: choosing exactly from is refused, just
		// as a future time is on the next line.
		assertEquals("请选择大于开始时间小于当前时间", refused(end, from));
		assertEquals("请选择大于开始时间小于当前时间", refused(end, later(2)));
		Calendar to = later(-60);
		assertNotNull(choose(end, to));
		// An accepted end finishes with result code 20; from here on both ends are stored.
		assertEquals(20, shadowOf(end).getResultCode());
		// the end again, once it was stored last: still after the start
		end = pick(orders, R.id.orderSearch_endTime, DateTimePickActivity.class);
		// later(-4 * 60) lies before the stored start from, so it is refused even though the end
		// was the value stored last.
		assertEquals("请选择大于开始时间小于当前时间", refused(end, later(-4 * 60)));
		// type 1 again: before the stored end
		start = pick(orders, R.id.orderSearch_startTime, DateTimePickActivity.class);
		// With an end stored, the start must be strictly before it, so choosing to itself is
		// refused.
		assertEquals("请选择小于结束时间", refused(start, to));
		// A clone, so moving it back one minute leaves to unchanged for the checks that follow.
		Calendar before = (Calendar) to.clone();
		before.add(Calendar.MINUTE, -1);
		assertNotNull(choose(start, before));
		// the start again, once it was stored last: still before the end
		start = pick(orders, R.id.orderSearch_startTime, DateTimePickActivity.class);
		// later(-30) falls after the stored end to, so the start is refused again.
		assertEquals("请选择小于结束时间", refused(start, later(-30)));

		// type 3, the booking's time: not before now
		DateTimePickActivity when = pick(book(main, R.id.main_shigu), R.id.orderinfo_btntime,
				DateTimePickActivity.class);
		// The booking's own time picker checks the other way round, refusing a time already past.
		assertEquals("请选择大于当前时间", refused(when, later(-1)));
		assertNotNull(choose(when, later(2)));
		// An accepted booking time finishes with result code 30, set apart from the search
		// picker's 10 and 20.
		assertEquals(30, shadowOf(when).getResultCode());
	}

	@Test
	public void addressListsTheStoreRelocatesNearTheFixAndSearchesKeywords() throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// One fix serves both as the manager's last known location and as the point PlacesGeocoder
		// answers for, so only a lookup at exactly these coordinates yields the two places.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9087);
		fix.setLongitude(116.4708);
		fix.setTime(System.currentTimeMillis());
		PlacesGeocoder.at = fix;
		PlacesGeocoder.places = Arrays.asList(place("建外SOHO", "东三环中路39号", 39.9051, 116.4605),
				place("国贸商城", "建国门外大街1号", 39.9093, 116.4612));
		// The GPS provider is enabled and given the fix, so a location request from the app has
		// something to report.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		OrderInfoActivity info = book(home(), R.id.main_shigu);
		assertEquals("北京市朝阳区建国路88号", text(info, R.id.orderinfo_address));
		info.findViewById(R.id.orderinfo_btnaddress).performClick();
		// The address screen is built from the intent the booking started, so it receives the
		// extras the app passes it.
		ActivityController<AddressActivity> screen = Robolectric
				.buildActivity(AddressActivity.class, shadowOf(info).getNextStartedActivity()).setup();
		AddressActivity address = screen.get();
		ListView list = address.findViewById(R.id.address_listView1);
		// Before relocating, the list holds a single row, the store.
		assertEquals("朝阳门店", text(row(list, 0), R.id.bookingaddress));
		assertEquals(1, list.getAdapter().getCount());

		address.findViewById(R.id.address_btnLocation).performClick();
		// The located rows arrive asynchronously, hence waitFor. Row 0 shows a place's feature
		// name and row 1 shows the other place's address line.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("建外SOHO", text(row(list, 0), R.id.bookingaddress));
		assertEquals("建国门外大街1号", text(row(list, 1), R.id.orderadderss));

		// The keyword search goes over plain HTTP, so pointing the JVM's proxy at the test server
		// routes it there. The properties are JVM-wide and are cleared in finally, so they cannot
		// reroute the connections of later tests.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		try {
			((EditText) address.findViewById(R.id.address_editText1)).setText("加油站");
			waitFor(() -> list.getAdapter().getCount() == 4);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		View first = row(list, 0);
		assertEquals("北京市朝阳区国贸加油站", text(first, R.id.bookingaddress));
		first.findViewById(R.id.addressLayout).performClick();
		// Tapping a row finishes the address screen with code 40 and the row's coordinates as
		// string extras.
		assertEquals(40, shadowOf(address).getResultCode());
		assertEquals("116.4623", shadowOf(address).getResultIntent().getStringExtra("longitude"));
		handBack(info, address);
		assertEquals("北京市朝阳区国贸加油站", text(info, R.id.orderinfo_address));

		// relocating stopped the first location client and leaving stops the second: no more lookups
		screen.destroy();
		// The first sleep lets a lookup already under way finish before the count is taken. The
		// count must then stay put for 5.5 s, which fails if either location client still runs.
		Thread.sleep(500);
		int lookups = PlacesGeocoder.lookups;
		Thread.sleep(5500);
		assertEquals(lookups, PlacesGeocoder.lookups);
	}

	@Test
	public void deletingAPhotoDropsItsThumbnailAndATapOnThePictureKeepsIt() throws Exception {
		OrderInfoActivity info = book(home(), R.id.main_shigu);
		File a = photo(tmp, "a.png", 40, 30), b = photo(tmp, "b.jpg", 30, 40);
		PictureChildGridviewActivity album = choosePhotos(info, a, b);
		// Confirming the album and handing it back adds one thumbnail per chosen photo, two here.
		album.findViewById(R.id.picturechildgridview_confirm).performClick();
		handBack(info, album);
		ViewGroup thumbs = info.findViewById(R.id.orderinfo_imageContail);

		// Thumbnails keep the order the photos were chosen in, so child 0 is a.
		thumbs.getChildAt(0).performClick();
		DeletePictureActivity delete = next(info, DeletePictureActivity.class);
		delete.findViewById(R.id.deletepicture_btndelete).performClick();
		// Deleting finishes with code 100 and the removed photo's path, and the booking drops that
		// thumbnail once it is handed back.
		assertEquals(100, shadowOf(delete).getResultCode());
		assertEquals(a.getPath(), shadowOf(delete).getResultIntent().getStringExtra("path"));
		handBack(info, delete);
		assertEquals(1, thumbs.getChildCount());

		// With a gone, b has moved to index 0.
		thumbs.getChildAt(0).performClick();
		DeletePictureActivity shown = next(info, DeletePictureActivity.class);
		assertEquals(b.getPath(), shown.getIntent().getStringExtra("path"));
		shown.findViewById(R.id.deletepicture_imageView1).performClick();
		// A tap on the picture closes the screen without setting a result, so the code stays
		// RESULT_CANCELED and the booking keeps the photo.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(shown).getResultCode());
		handBack(info, shown);
		assertEquals(1, thumbs.getChildCount());
	}

	/** Chooses a time the picker refuses: it stays open; gives its toast. */
	private static String refused(DateTimePickActivity picker, Calendar time) {
		// Resetting the shadow's toast record first makes the returned text this choice's toast,
		// or null if none was shown.
		ShadowToast.reset();
		assertNull(choose(picker, time));
		return ShadowToast.getTextOfLatestToast();
	}

	private static Address place(String name, String street, double lat, double lng) {
		Address a = new Address(Locale.CHINA);
		a.setLocality("北京市");
		a.setFeatureName(name);
		a.setAddressLine(0, street);
		a.setLatitude(lat);
		a.setLongitude(lng);
		return a;
	}

	/**
	 * The platform Geocoder of a device that knows the given places around one point. The location
	 * stand-ins make a new Geocoder per lookup, so its data is kept here, not per instance.
	 */
	@Implements(Geocoder.class)
	public static class PlacesGeocoder {
		/**
		 * The point that lookups answer for; while it is null every lookup is empty.
		 */
		static Location at;
		/**
		 * Returned in this order, cut to the caller's max.
		 */
		static List<Address> places = new ArrayList<Address>();
		/**
		 * Counts every getFromLocation call, including those away from at. Volatile so the test
		 * thread sees counts made on other threads.
		 */
		static volatile int lookups;

		@Implementation
		protected static boolean isPresent() {
			// Makes Geocoder.isPresent report true, so code that checks it goes on to look
			// addresses up.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			lookups++;
			// A lookup matches only within 1e-6 degrees of the fix in both latitude and longitude,
			// which leaves room for double rounding and nothing more.
			boolean here = at != null && Math.abs(latitude - at.getLatitude()) < 1e-6
					&& Math.abs(longitude - at.getLongitude()) < 1e-6;
			// A fresh list each time, so a caller that changes its result cannot alter the shared
			// places.
			return here ? new ArrayList<Address>(places.subList(0, Math.min(max, places.size())))
					: new ArrayList<Address>();
		}
	}
}
