package com.lorromex.yoquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorromex.db.sqliteHelperUtil;
import com.lorromex.pojo.App;
import com.lorromex.pojo.Screenshot;
import com.lorromex.util.Utilities;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the app recommendations. */
public class AppRecommendTest extends AppTestBase {

	@Test
	public void anAppIsListedDetailedDownloadedCountedAndInstalled() {
		MainGroup main = start(MainGroup.class, null);
		main.findViewById(R.id.btn_app_recommend).performClick();
		ApprecommendActivity apps = (ApprecommendActivity) main.getLocalActivityManager().getActivity(MainGroup.Tag_app);
		ListView list = (ListView) apps.findViewById(R.id.app_list);
		Screenshot icon = new Screenshot();
		icon.id = 1;
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
				&& Utilities.getCacheFile(context, icon).exists());
		assertEquals("当前版本:2.0", ((TextView) list.getChildAt(0).findViewById(R.id.app_version)).getText().toString());
		assertEquals(2, new sqliteHelperUtil(context).querryApp_().size());

		shadowOf(list).performItemClick(0);
		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("名称:记账本", ((TextView) details.findViewById(R.id.show_app_name)).getText().toString());
		assertEquals("大小:0.2M", ((TextView) details.findViewById(R.id.show_app_daxiao)).getText().toString());
		assertNotNull(((ImageView) details.findViewById(R.id.show_app_icon)).getDrawable());

		details.findViewById(1).performClick(); // the download button carries the app's id
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(R.layout.progreess_top_bar_down));
		Intent installer = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(200000, new File(Environment.getExternalStorageDirectory(), "yoquan_hm").length());
		waitFor(() -> Integer.valueOf(1).equals(server.downloads.get("1")));
		assertNull(shadowOf(notifications).getNotification(R.layout.progreess_top_bar_down));

		context.sendBroadcast(new Intent("com.lorromex.yoquan.DOWNQUXIAO"));
		waitFor(() -> "已经停止下载...".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void offlineAStoredAppShowsItsDetailsAndDownloadOffersTheSettings() {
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
		assertTrue(server.downloads.isEmpty());
	}
}
