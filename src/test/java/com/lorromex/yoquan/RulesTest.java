/*
 * Checks the database helper, Utils and ImageLoader directly under Robolectric, with one activity
 * used only to host an image view. Each test gets a new sqliteHelperUtil in setUp and seeds coupon
 * rows through AppTestBase.store and coupon. It reads rows back as id lists, so both membership
 * and order are asserted. Expiry dates come from day, which counts whole days from now in UTC, so
 * the tests hold on any run date.
 */
package com.lorromex.yoquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.lorromex.yoquan.AppTestBase.cachedImage;
import static com.lorromex.yoquan.AppTestBase.coupon;
import static com.lorromex.yoquan.AppTestBase.store;
import static com.lorromex.yoquan.AppTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lorromex.db.sqliteHelperUtil;
import com.lorromex.pojo.App;
import com.lorromex.pojo.Business;
import com.lorromex.pojo.BussinessItem;
import com.lorromex.pojo.Screenshot;
import com.lorromex.util.ImageLoader;
import com.lorromex.util.Utilities;
import com.lorromex.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the screens rest on: the coupon, business and app tables, and Utils. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private Context context;
	private sqliteHelperUtil db;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		db = new sqliteHelperUtil(context);
	}

	/** A day relative to today, as SQLite's date() gives it. */
	private static String day(int offset) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The offset is multiplied as a long, since day(-30) is already minus 2,592,000,000 ms and
		// would overflow an int. UTC matches SQLite's date('now'), so local time near midnight
		// cannot shift the day.
		return format.format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	/**
	 * Keeps the list's order, so assertEquals on the result also checks how the helper sorted the
	 * rows.
	 */
	private static List<Integer> ids(List<Business> coupons) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Business bu : coupons) {
			ids.add(bu.id);
		}
		return ids;
	}

	@Test
	public void expiryFiltersKeepTodayAsValid() {
		store(context, coupon(1, 5, day(-1)), coupon(2, 5, day(0)), coupon(3, 5, day(1)),
				coupon(4, 6, day(1)));

		// Only business 5's unexpired coupons come back, with 3 before 2: coupon 1 expired
		// yesterday and 4 belongs to business 6, while 2, due today, still counts as valid.
		assertEquals(Arrays.asList(3, 2), ids(db.findAllNotOutOfDate(5)));
		// Across all businesses only yesterday's coupon counts as expired; today's does not.
		assertEquals(Arrays.asList(1), ids(db.findAllGuoqi()));
		assertTrue(db.deleteGuoqi());
		assertFalse(db.deleteGuoqi());
		assertEquals(Arrays.asList(2, 3, 4), ids(db.findAll()));
	}

	@Test
	public void addAllQuanAndDeleteInfoAreAllOrNothing() {
		ArrayList<ContentValues> rows = Utils.coverListBusinessToListContenValueBusiness(
				Arrays.asList(coupon(1, 5, day(1)), coupon(2, 5, day(1))));
		// Both rows get _id 7, so the second insert clashes with the first.
		rows.get(0).put("_id", 7);
		rows.get(1).put("_id", 7);
		assertFalse(db.addAllQuan(rows));
		// Nothing survives the clash, so the first row was rolled back along with the failed one.
		assertTrue(db.findAll().isEmpty());

		store(context, coupon(1, 5, day(1)), coupon(2, 5, day(1)));
		// Coupon 9 was never stored; the null expiry shows that deletion needs no date, as the
		// successful call below confirms.
		assertFalse(db.deleteInfo(new LinkedList<Business>(
				Arrays.asList(coupon(1, 5, null), coupon(9, 5, null)))));
		assertEquals(2, db.findAll().size());
		assertTrue(db.deleteInfo(new LinkedList<Business>(
				Arrays.asList(coupon(1, 5, null), coupon(2, 5, null)))));
		assertTrue(db.findAll().isEmpty());
	}

	@Test
	public void businessesAreStoredWithTheirCoverAndDeletedById() {
		BussinessItem item = new BussinessItem();
		item.setBusiness_id("8");
		item.setBusiness_title("麦当劳");
		item.setBusiness_image(new byte[] { 1, 2, 3 });
		assertTrue(db.insertBusiness(item));

		BussinessItem stored = db.querryBusiness().get(0);
		assertEquals("麦当劳", stored.getBusiness_title());
		// The cover goes in as a byte array and comes back with the same bytes.
		assertTrue(Arrays.equals(new byte[] { 1, 2, 3 }, stored.getBusiness_image()));
		assertTrue(db.deleteBusiness(item));
		assertFalse(db.deleteBusiness(item));
		assertTrue(db.querryBusiness().isEmpty());
	}

	@Test
	public void expiredCouponsLeaveTheListTheirImagesAndTheBusinessRows() throws Exception {
		// Business 5 has a valid coupon 1 and a coupon 2 that expired three days ago; coupon 3 is
		// business 6's.
		store(context, coupon(1, 5, day(1)), coupon(2, 5, day(-3)), coupon(3, 6, day(1)));
		File expiredImage = cachedImage(context, "screenshot_2_BigImage.png");
		File validImage = cachedImage(context, "screenshot_1_BigImage.png");
		LinkedList<Business> list = new LinkedList<Business>(Arrays.asList(coupon(1, 5, day(1)), coupon(2, 5, day(-3)),
				coupon(7, 5, day(0))));

		Utils.checkAndDeleteGuoQiQuanByWhereId(context, list, db, 5);

		// Only the expired coupon 2 leaves the list; 1 and 7, the latter due today and never
		// stored, stay in their order.
		assertEquals(Arrays.asList(1, 7), ids(list));
		assertFalse(expiredImage.exists());
		assertTrue(validImage.exists());
		// All of business 5's rows are gone from the table, valid coupon 1 included, while
		// business 6's coupon 3 is untouched.
		assertEquals(Arrays.asList(3), ids(db.findAll()));
	}

	@Test
	public void updataAppMegInsertsAndRewritesOnlyOnAChangedVersion() {
		App app = new App();
		app.setApp_id("3");
		app.setApp_name("记账本");
		app.setApp_version("1.0");
		db.updataAppMeg(app);
		assertEquals("记账本", db.querryApp_().get(0).getApp_name());

		app.setApp_name("记账本 Pro");
		db.updataAppMeg(app);
		assertEquals("记账本", db.querryApp_().get(0).getApp_name());

		app.setApp_version("1.1");
		// A changed version rewrites the existing row with the whole App, name included, rather
		// than adding a second row.
		db.updataAppMeg(app);
		List<App> apps = db.querryApp_();
		assertEquals(1, apps.size());
		assertEquals("记账本 Pro", apps.get(0).getApp_name());
		assertEquals("1.1", apps.get(0).getApp_version());
	}

	@Test
	public void imageLoaderShowsAnImageThatIsAlreadyCached() throws Exception {
		Screenshot shot = new Screenshot();
		shot.id = 5;
		shot.url = "http://api.recommend.example/yoquan/images/icon_1.png";
		// The bitmap is written to the screenshot's cache path before loading starts, so
		// displayImage finds it cached.
		File file = Utilities.getCacheFile(context, shot);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Activity activity = Robolectric.buildActivity(AboutappActivity.class).setup().get();
		ImageView image = new ImageView(activity);
		image.setTag("5");
		ImageLoader loader = new ImageLoader(activity, shot);

		loader.displayImage(shot.url, image);
		// Robolectric records the path a bitmap was decoded from, so this waits until the drawable
		// shown was read from the cache file.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& file.getPath().equals(shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath()));
		loader.finalRealse();
	}

	@Test
	public void checkEmailAcceptsAddressesAndRefusesOtherText() {
		for (String good : new String[] { "a@b.cn", "first.last+tag@mail.example.com", "x_y-z@sub-domain.org" }) {
			assertTrue(good, Utils.checkEmail(good));
		}
		for (String bad : new String[] { "", "plain", "a@", "@b.com", "a@b", "a b@c.com", "a@b.c", "a@@b.com" }) {
			assertFalse(bad, Utils.checkEmail(bad));
		}
	}

	@Test
	public void phoneBaseInfoHasTheNineFieldsThatTheStartSends() {
		Map<String, String> info = Utils.getPhoneBaseInfo(context);

		assertEquals(new HashSet<String>(Arrays.asList("mobile_imei", "operators", "mobile_os_version", "mobile_model",
				"mobile_screen", "mobile_os", "networking_mode", "app_version", "user_origin")), info.keySet());
		// Robolectric's default display is 320 wide and 470 tall, so the screen field puts height
		// before width.
		assertEquals("470x320", info.get("mobile_screen"));
		assertEquals("1.0", info.get("app_version"));
		assertEquals("android", info.get("mobile_os"));
		assertEquals("1", info.get("user_origin"));
	}
}
