/*
 * Exercises the coupon side: MainGroup's tabs, the business grid and its cached covers, a
 * business's coupon list, the FlingGallery of big images, and the city pickers. Tests seed the
 * database through sqliteHelperUtil, start activities with AppTestBase.start, and feed recorded
 * intents or results back by hand. They wait on the main looper while the app's threads talk to
 * the server. The private helpers at the end read the grid hosted under MainGroup.Tag, collect
 * stored ids and check tab backgrounds.
 */
package com.lorromex.yoquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorromex.db.sqliteHelperUtil;
import com.lorromex.pojo.Business;
import com.lorromex.pojo.BussinessItem;
import com.lorromex.pojo.City;
import com.lorromex.pojo.Province;
import com.lorromex.util.Utils;
import com.lorromex.widget.FlingGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main tabs, the business grid, a business's coupons, the gallery and the city. */
public class CouponTest extends AppTestBase {

	@Test
	public void tabsSwitchTheMiddleAreaTitleAndSelectedButton() {
		// Offline, since only titles, hosted activities and tab backgrounds are checked.
		offline();
		MainGroup main = start(MainGroup.class, null);
		TextView title = (TextView) main.findViewById(R.id.main_top_title);

		main.findViewById(R.id.btn_app_recommend).performClick();
		assertEquals("应用推荐", title.getText().toString());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof ApprecommendActivity);
		assertSelected(main, R.id.btn_app_recommend);

		main.findViewById(R.id.btn_about_us).performClick();
		assertEquals("关于有券", title.getText().toString());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof AboutusActivity);
		assertSelected(main, R.id.btn_about_us);

		main.findViewById(R.id.btn_main_coupon).performClick();
		assertEquals("优惠券·全国通用", title.getText().toString());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof BusinessGridAcitvity_new);
		assertSelected(main, R.id.btn_main_coupon);
	}

	@Test
	public void gridStoresTheCityChangesWithTheirCovers() throws Exception {
		// Business 9 is cached but absent from the server's answer, so after the refresh only 1, 2
		// and 3 remain stored, in that order.
		storeBusiness("9");
		MainGroup main = start(MainGroup.class, null);
		GridView grid = grid(main);

		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

		List<BussinessItem> stored = new sqliteHelperUtil(context).querryBusiness();
		assertEquals(Arrays.asList("1", "2", "3"), ids(stored));
		// The cover stored for business 1 is the same bytes the server serves for it.
		assertArrayEquals(Utils.getByteData("http://api.cardservice.example/yoquan/images/cover_1.png"),
				stored.get(0).getBusiness_image());
	}

	@Test
	public void offlineGridShowsTheCacheOrOffersTheSettings() {
		offline();
		// Offline with nothing cached, the grid offers the settings. Once one business is cached,
		// it is shown and no dialog appears.
		start(BusinessGridAcitvity_new.class, null);
		waitForDialog("网络连接失败,请检查您的网络设置");

		ShadowAlertDialog.reset();
		storeBusiness("1");
		GridView grid = (GridView) start(BusinessGridAcitvity_new.class, null).findViewById(R.id.bussiness_grid);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aFailedGridAnswerClosesTheSpinnerSaysSoAndKeepsTheCache() {
		storeBusiness("1");
		// A refused grid request closes the spinner with a toast and leaves the cached business
		// showing. An unreachable server must also close the spinner.
		server.failing.add("Business/BaseInfo");
		BusinessGridAcitvity_new refused = start(BusinessGridAcitvity_new.class, null);
		waitFor(() -> !refused.pd.isShowing());
		assertEquals(context.getString(R.string.network_error_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((GridView) refused.findViewById(R.id.bussiness_grid)).getAdapter().getCount());

		server.stop();
		BusinessGridAcitvity_new unreached = start(BusinessGridAcitvity_new.class, null);
		waitFor(() -> !unreached.pd.isShowing());
	}

	@Test
	public void whenTheServerDeletesEveryCachedBusinessTheGridEmpties() {
		// City 20 is saved before start, so the grid asks for that city, and the answer leaves
		// none of the cached businesses.
		context.getSharedPreferences("city", 0).edit().putString("city_id", "20").commit();
		storeBusiness("9");
		GridView grid = (GridView) start(BusinessGridAcitvity_new.class, null).findViewById(R.id.bussiness_grid);
		waitFor(() -> new sqliteHelperUtil(context).querryBusiness().isEmpty() && grid.getAdapter().getCount() == 0);
	}

	@Test
	public void aBusinessShowsItsCachedThenNewCouponsAndStoresEachCurrentOneOnce() {
		// Coupon 11 of business 1, valid far ahead, is cached first. The server adds coupon 12, so
		// the list shows the cached coupon first, then the new one, and stores each exactly once.
		Business cached = coupon(11, 1, "2099-12-31");
		cached.title = "巨无霸套餐立减5元";
		cached.price = "5";
		cached.small = "http://api.coupon-service.example/yoquan/images/small_11.png";
		store(context, cached);
		BusinessActivity list = openFirstBusiness();
		ListView coupons = (ListView) list.findViewById(R.id.lv_business);

		// Waits until the second row's image is visible, so the image checks below see the loaded
		// state.
		waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 2 && coupons.getChildCount() == 2
				&& coupons.getChildAt(1).findViewById(R.id.iv_bussiness_img).getVisibility() == View.VISIBLE);

		assertEquals("麦当劳", text(list, R.id.tv_bussiness_title));
		View first = coupons.getChildAt(0);
		assertEquals("巨无霸套餐立减5元", text(first, R.id.tv_bussiness_title));
		// The cached price 5 shows as ￥5, while the second coupon's price field is hidden.
		assertEquals("￥5", text(first, R.id.tv_bussiness_price));
		assertEquals("有效期至:2099-12-31", text(first, R.id.tv_bussiness_expiry));
		View second = coupons.getChildAt(1);
		assertEquals("早餐满20元送饮料", text(second, R.id.tv_bussiness_title));
		assertEquals(View.GONE, second.findViewById(R.id.tv_bussiness_price).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.ll_bussiness_pb).getVisibility());
		ImageView image = (ImageView) second.findViewById(R.id.iv_bussiness_img);
		// The image is decoded from the cache file screenshot_12_SmallImage.png, the same naming
		// coupon() gives small images.
		assertEquals(new File(context.getCacheDir(), "screenshot_12_SmallImage.png").getPath(),
				shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath());
		// Stored for business 1: the cached 11, then the new 12, each once.
		LinkedList<Business> stored = new sqliteHelperUtil(context).findAllByWhereId(1);
		assertEquals(2, stored.size());
		assertEquals(11, stored.get(0).id);
		assertEquals(12, stored.get(1).id);
	}

	@Test
	public void aBusinessWithoutCouponsShowsNotPublished() {
		// Business 3 has no coupons, so the not-published image appears.
		Intent intent = new Intent(context, BusinessActivity.class).putExtra("BusinessListById", 3);
		BusinessActivity list = start(BusinessActivity.class, intent);
		ImageView noInfo = (ImageView) list.findViewById(R.id.iv_no_info_bg);

		waitFor(() -> noInfo.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.image_weifabu, shadowOf(noInfo.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aServerErrorOffersARetryThatLoads() throws Exception {
		// With the server down, the list offers a retry. Restarting the server before clicking
		// lets the retry load both coupons.
		server.stop();
		Intent intent = new Intent(context, BusinessActivity.class).putExtra("BusinessListById", 1);
		BusinessActivity list = start(BusinessActivity.class, intent);
		waitForDialog("获取数据失败,请重试");

		server = stubs.YoquanServer.start(catalog());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		ListView coupons = (ListView) list.findViewById(R.id.lv_business);
		waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 2);
	}

	@Test
	public void theGalleryStepsThroughTheBigImagesAndBackReturnsToTheList() {
		BusinessActivity list = openFirstBusiness();
		ListView coupons = (ListView) list.findViewById(R.id.lv_business);
		waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 2);
		FlingGallery gallery = (FlingGallery) list.findViewById(R.id.gallery_bussiness);
		ImageButton previous = (ImageButton) list.findViewById(R.id.ib_gallery_previous);
		ImageButton next = (ImageButton) list.findViewById(R.id.ib_gallery_next);

		// Tapping coupon 0 hides the list and opens the gallery there. With two coupons, previous
		// starts disabled and next enabled.
		shadowOf(coupons).performItemClick(0);
		waitFor(() -> gallery.getVisibility() == View.VISIBLE && bigImageShown(gallery));
		assertFalse(previous.isEnabled());
		assertTrue(next.isEnabled());
		assertEquals(View.GONE, coupons.getVisibility());

		next.performClick();
		waitFor(() -> bigImageShown(gallery));
		assertTrue(previous.isEnabled());
		assertFalse(next.isEnabled());
		assertEquals(R.drawable.btn_left_enable, shadowOf(next.getBackground()).getCreatedFromResId());

		// A swipe from x 60 to 260 moves right, so FlingGallery sees a positive velocityX and
		// calls movePrevious, back to image 0. The reverse swipe moves to image 1.
		fling(list, 60, 260);
		assertFalse(previous.isEnabled());
		fling(list, 260, 60);
		assertFalse(next.isEnabled());

		// The first back closes the gallery and shows the list without finishing; only the second
		// back finishes the activity.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, coupons.getVisibility());
		assertEquals(View.GONE, gallery.getVisibility());
		assertFalse(list.isFinishing());
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
	}

	@Test
	public void aCityPickedFromAProvinceBecomesTheTitleAndTheGrid() {
		MainGroup main = start(MainGroup.class, null);
		// The grid must have loaded before the city changes, so the later check sees the new
		// city's list replace it.
		waitFor(() -> grid(main).getAdapter() != null && grid(main).getAdapter().getCount() == 3);
		main.findViewById(R.id.main_changecity).performClick();
		// ChangeCityActivity is started for a result. The test builds it from the recorded request
		// and later feeds its result back to main.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		ChangeCityActivity change = start(ChangeCityActivity.class, request);
		ListView provinces = (ListView) change.findViewById(R.id.province_listview);
		waitFor(() -> provinces.getAdapter() != null);

		// The first province opens the second panel with its two cities; picking the first city
		// returns id 101 and finishes.
		shadowOf(provinces).performItemClick(0);
		ListView cities = (ListView) change.findViewById(R.id.city_listview);
		assertEquals(View.VISIBLE, change.findViewById(R.id.changecity_main2).getVisibility());
		assertEquals(2, cities.getAdapter().getCount());
		shadowOf(cities).performItemClick(0);

		assertTrue(change.isFinishing());
		assertEquals("101", shadowOf(change).getResultIntent().getStringExtra("chooseid"));
		// Receiving the result renames the title, saves city_id 101 and reloads the grid, whose
		// stored businesses become 4 and 5.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(change).getResultIntent());
		assertEquals("优惠券·广州", text(main, R.id.main_top_title));
		assertEquals("101", context.getSharedPreferences("city", 0).getString("city_id", null));
		waitFor(() -> ids(new sqliteHelperUtil(context).querryBusiness()).equals(Arrays.asList("4", "5"))
				&& grid(main).getAdapter().getCount() == 2);
	}

	@Test
	public void aHotCityIsPickedAndOfflineTheTitleOffersTheSettings() {
		ChangeCityActivity change = start(ChangeCityActivity.class, null);
		ListView hot = (ListView) change.findViewById(R.id.hotcity_listview);
		waitFor(() -> hot.getAdapter() != null);
		// The second hot city is returned by name with RESULT_OK.
		shadowOf(hot).performItemClick(1);
		assertEquals("北京", shadowOf(change).getResultIntent().getStringExtra("choosename"));
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());

		offline();
		MainGroup main = start(MainGroup.class, null);
		// Reset after start so that only the dialog from the change-city click can satisfy the
		// wait.
		ShadowAlertDialog.reset();
		main.findViewById(R.id.main_changecity).performClick();
		waitForDialog("网络连接失败,请检查您的网络设置");
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aProvincesCitiesArePickedAndBackOpensChangeCity() {
		// A province with two cities is built by hand and passed as the "province" extra, which
		// relies on Province and City being Serializable.
		Province province = new Province();
		province.setpId("2");
		province.setpName("浙江");
		for (String[] c : new String[][] { { "201", "杭州" }, { "202", "宁波" } }) {
			City city = new City();
			city.setCityId(c[0]);
			city.setCityName(c[1]);
			province.getCityList().add(city);
		}
		Intent intent = new Intent(context, ChooseCityActivity.class).putExtra("province", province);
		ChooseCityActivity choose = start(ChooseCityActivity.class, intent);
		ListView cities = (ListView) choose.findViewById(R.id.choosecity_listview);
		assertEquals("宁波", text(cities.getChildAt(1), R.id.name));

		shadowOf(cities).performItemClick(1);
		assertEquals("202", shadowOf(choose).getResultIntent().getStringExtra("chooseid"));
		assertEquals("宁波", shadowOf(choose).getResultIntent().getStringExtra("choosename"));

		// A fresh instance from the same intent: pressing back in it starts ChangeCityActivity and
		// finishes.
		ChooseCityActivity again = start(ChooseCityActivity.class, intent);
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ChangeCityActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	/**
	 * Shown means a single child whose big image view is visible, which is what FlingGallery keeps
	 * after each move.
	 */
	private static boolean bigImageShown(FlingGallery gallery) {
		return gallery.getChildCount() == 1
				&& gallery.getChildAt(0).findViewById(R.id.iv_bussiness_img_gallery).getVisibility() == View.VISIBLE;
	}

	/** A horizontal swipe across the screen, from one x to another. */
	private static void fling(Activity activity, float fromX, float toX) {
		// Down, a move halfway and up, 10 ms apart at y 200, so 200 pixels of sideways travel in
		// 20 ms reads as a fast horizontal fling.
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	/** Taps the grid's first business (麦当劳, id 1) on the main screen and opens what it starts. */
	private BusinessActivity openFirstBusiness() {
		MainGroup main = start(MainGroup.class, null);
		GridView grid = grid(main);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		shadowOf(grid).performItemClick(0);
		// The grid tap only records the start, so BusinessActivity is built from the recorded
		// intent.
		return start(BusinessActivity.class, nextStarted(main));
	}

	private static String text(Object parent, int id) {
		// Accepts an Activity or a View as the place to look up the TextView.
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private static void assertArrayEquals(byte[] expected, byte[] actual) {
		// Compares by content, not identity.
		assertTrue(Arrays.equals(expected, actual));
	}

	private static GridView grid(MainGroup main) {
		// The grid lives in the child activity that MainGroup hosts under Tag, so it is looked up
		// through the LocalActivityManager.
		return (GridView) main.getLocalActivityManager().getActivity(MainGroup.Tag).findViewById(R.id.bussiness_grid);
	}

	private static List<String> ids(List<BussinessItem> businesses) {
		List<String> ids = new ArrayList<String>();
		for (BussinessItem b : businesses) {
			// Keeps the list's order, so comparisons also check the stored order.
			ids.add(b.getBusiness_id());
		}
		return ids;
	}

	private void storeBusiness(String id) {
		BussinessItem b = new BussinessItem();
		b.setBusiness_id(id);
		b.setBusiness_title("商家" + id);
		// A one-byte image is enough, since only ids and counts are checked for these seeded rows.
		b.setBusiness_image(new byte[] { 1 });
		new sqliteHelperUtil(context).insertBusiness(b);
	}

	private static void assertSelected(MainGroup main, int selected) {
		for (int id : new int[] { R.id.btn_main_coupon, R.id.btn_app_recommend, R.id.btn_about_us }) {
			int background = shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
			// Each tab must use the hover background exactly when it is the selected one, and the
			// plain one otherwise.
			assertEquals(id == selected ? R.drawable.btn_main_click_hover_ad : R.drawable.btn_main_click_ad, background);
		}
	}
}
