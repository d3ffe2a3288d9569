/*
 * Checks the app recommendation screen: the list, caching of each app's icon and row, downloads
 * with their notification and installer, the server's per-app download count, and the offline and
 * failure paths. Downloads start from the details dialog, whose download button uses the app's id
 * as its view id.
 */
package com.lorromex.yoquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorromex.db.sqliteHelperUtil;
import com.lorromex.pojo.App;
import com.lorromex.pojo.Screenshot;
import com.lorromex.util.Utilities;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The app recommendations. */
public class AppRecommendTest extends AppTestBase {

	@Test
	public void anAppIsListedDetailedDownloadedCountedAndInstalled() {
		MainGroup main = start(MainGroup.class, null);
		main.findViewById(R.id.btn_app_recommend).performClick();
		ApprecommendActivity apps = (ApprecommendActivity) main.getLocalActivityManager().getActivity(MainGroup.Tag_app);
		ListView list = (ListView) apps.findViewById(R.id.app_list);
		// A Screenshot with id 1 and no type maps to screenshot_1.png in the cache folder, the
		// icon file of app 1.
		Screenshot icon = new Screenshot();
		icon.id = 1;
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
				&& Utilities.getCacheFile(context, icon).exists());
		assertEquals("当前版本:2.0", ((TextView) list.getChildAt(0).findViewById(R.id.app_version)).getText().toString());
		// Both listed apps are stored as well as shown.
		assertEquals(2, new sqliteHelperUtil(context).querryApp_().size());

		shadowOf(list).performItemClick(0);
		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("名称:记账本", ((TextView) details.findViewById(R.id.show_app_name)).getText().toString());
		assertEquals("大小:0.2M", ((TextView) details.findViewById(R.id.show_app_daxiao)).getText().toString());
		assertNotNull(((ImageView) details.findViewById(R.id.show_app_icon)).getDrawable());

		details.findViewById(1).performClick(); // the download button carries the app's id
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(R.layout.progreess_top_bar_down));
		// The second app's download starts while the first may still be running; its button has
		// view id 2.
		shadowOf(list).performItemClick(1);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(2).performClick();
		Intent installer = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The two installer starts may arrive in either order, so sizes are keyed by path; each
		// app has its own yoquan_hm_<id> file.
		Map<String, Long> sizes = new HashMap<String, Long>();
		for (Intent started : Arrays.asList(installer, nextStarted(main))) {
			sizes.put(started.getData().getPath(), new File(started.getData().getPath()).length());
		}
		assertEquals(Long.valueOf(200000), sizes.get(context.getFileStreamPath("yoquan_hm_1").getPath()));
		assertEquals(Long.valueOf(150000), sizes.get(context.getFileStreamPath("yoquan_hm_2").getPath()));
		// Each finished download is reported to the server once, counted per app id.
		waitFor(() -> Integer.valueOf(1).equals(server.downloads.get("1")) && Integer.valueOf(1).equals(server.downloads.get("2")));
		assertNull(shadowOf(notifications).getNotification(R.layout.progreess_top_bar_down));

		// A cancel broadcast after both downloads finish still gets its toast.
		context.sendBroadcast(new Intent("com.lorromex.yoquan.DOWNQUXIAO"));
		waitFor(() -> "已经停止下载...".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aFailedListAnswerClosesTheSpinnerAndSaysSo() {
		// A failing list request must close the spinner and show the network dialog.
		server.failing.add("AppRecommend/AppInfo");
		ApprecommendActivity apps = start(ApprecommendActivity.class, null);
		waitForDialog("您的网络状况不好,已停止下载...");
		assertFalse(apps.pd.isShowing());
	}

	@Test
	public void offlineAStoredAppShowsItsDetailsAndDownloadOffersTheSettings() {
		// An app stored beforehand is what the list shows offline, and its version reaches the
		// details dialog.
		App app = new App();
		app.setApp_id("7");
		app.setApp_name("记账本");
		app.setApp_version("1.0");
		app.setApp_size("0.2");
		new sqliteHelperUtil(context).updataAppMeg(app);
		offline();
		ApprecommendActivity apps = start(ApprecommendActivity.class, null);

		shadowOf((ListView) apps.findViewById(R.id.app_list)).performItemClick(0);
		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本:1.0", ((TextView) details.findViewById(R.id.show_app_version)).getText().toString());
		details.findViewById(7).performClick();
		waitForDialog("网络连接失败,请检查您的网络设置");
		// Offline, the download button offers the settings, and the server sees no download.
		assertTrue(server.downloads.isEmpty());
	}
}
