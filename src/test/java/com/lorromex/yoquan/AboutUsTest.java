/*
 * Drives the about tab inside MainGroup and the update offered at start, checking dialogs,
 * notifications, started installers and stored data through Robolectric shadows. The update tests
 * call signedLikeTheApp before the download so that the archive is accepted; without it the file
 * is deleted. Several tests stop or restart AppTestBase's server to make a request fail.
 */
package com.lorromex.yoquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.widget.EditText;
import android.widget.TextView;

import com.lorromex.db.sqliteHelperUtil;
import com.lorromex.pojo.UpdataInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.YoquanServer;

/** The update check, update offered at start, about the app, feedback, clearing the cache. */
public class AboutUsTest extends AppTestBase {

	/**
	 * Holds the MainGroup under test, so nextStarted and shadowOf can read what it starts.
	 */
	private MainGroup main;

	private AboutusActivity aboutUs() {
		main = start(MainGroup.class, null);
		main.findViewById(R.id.btn_about_us).performClick();
		// The about screen is a child activity of MainGroup, looked up by its tag after the tab
		// click.
		return (AboutusActivity) main.getLocalActivityManager().getActivity(MainGroup.Tag_aboutus);
	}

	private NotificationManager notifications() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Gives the app and the archive kept under that name in its folder one signer, as the device reads them. */
	private void signedLikeTheApp(String name) {
		// Any signer serves, as long as the installed app and the archive share it.
		Signature[] signer = { new Signature("0102") };
		PackageManager pm = context.getPackageManager();
		shadowOf(pm).getInternalMutablePackageInfo(context.getPackageName()).signatures = signer;
		PackageInfo archive = new PackageInfo();
		archive.packageName = context.getPackageName();
		archive.signatures = signer;
		// Registered for the absolute path of the named file in the app's files folder, where the
		// download is written, so reading that archive reports the same package and signer.
		shadowOf(pm).setPackageArchiveInfo(context.getFileStreamPath(name).getAbsolutePath(), archive);
	}

	@Test
	public void anUpdateSignedLikeTheAppIsInstalledFromTheAppsOwnFolder() {
		signedLikeTheApp("yoquan_hm");
		aboutUs().findViewById(R.id.btn_checkandupata).performClick();
		waitForDialog("手动更新");
		clickDialog(AlertDialog.BUTTON_POSITIVE);

		// Reaching the installer shows the signer check passed, and the path shows the archive
		// stayed in the app's own files folder.
		Intent installer = nextStarted(main);
		assertEquals(context.getFileStreamPath("yoquan_hm").getPath(), installer.getData().getPath());
		assertEquals(300000, new File(installer.getData().getPath()).length());
	}

	@Test
	public void aFailedDownloadAfterACancelStillSaysSo() {
		aboutUs().findViewById(R.id.btn_checkandupata).performClick();
		waitForDialog("手动更新");
		// Cancelling the download first and then stopping the server shows that the cancel does
		// not suppress the next attempt's network failure dialog.
		context.sendBroadcast(new Intent("com.lorromex.yoquan.QUXIAO"));
		waitFor(() -> "客户端已经停止下载...".equals(ShadowToast.getTextOfLatestToast()));
		server.stop();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitForDialog("您的网络状况不好,已停止下载...");
	}

	@Test
	public void anUpdateThatIsNotSignedLikeTheAppIsDeletedAndOfferedAgain() {
		AboutusActivity about = aboutUs();
		assertEquals("v1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());

		about.findViewById(R.id.btn_checkandupata).performClick();
		waitForDialog("手动更新");
		// The progress notification may show only briefly, so the looper runs one task at a time
		// until it appears.
		clickDialogUntil(AlertDialog.BUTTON_POSITIVE,
				() -> shadowOf(notifications()).getNotification(R.layout.progreess_top_bar_updata) != null);

		waitForDialog("下载失败,请重试");
		// Without a matching signer the archive is removed, nothing is installed and the
		// notification is cleared.
		assertFalse(context.getFileStreamPath("yoquan_hm").exists());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(shadowOf(notifications()).getNotification(R.layout.progreess_top_bar_updata));
	}

	@Test
	public void theCurrentVersionIsLatestAndAFailedCheckOffersARetry() throws Exception {
		// The first check fails because no server runs. The retry uses a catalog whose
		// version|1.1| entry becomes version|1.0|, matching the v1.0 the about screen shows.
		server.stop();
		File catalog = File.createTempFile("catalog", ".txt");
		Files.write(catalog.toPath(), new String(Files.readAllBytes(Paths.get("stubs/catalog.txt")), StandardCharsets.UTF_8)
				.replace("version|1.1|", "version|1.0|").getBytes(StandardCharsets.UTF_8));
		AboutusActivity about = aboutUs();

		about.findViewById(R.id.btn_checkandupata).performClick();
		waitForDialog("获取版本信息失败,请重试");
		assertFalse(about.pd.isShowing());

		server = YoquanServer.start(catalog.getPath());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitForDialog("当前为最新版本,无需更新");
	}

	@Test
	public void offlineTheCheckAndFeedbackOfferTheSettings() {
		offline();
		AboutusActivity about = aboutUs();
		about.findViewById(R.id.btn_checkandupata).performClick();
		waitForDialog("网络连接失败,请检查您的网络设置");
		// Reset so that the earlier dialog cannot satisfy the second wait.
		ShadowAlertDialog.reset();
		about.findViewById(R.id.btn_feedback).performClick();
		waitForDialog("网络连接失败,请检查您的网络设置");
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Sign "1" marks an available update. The object is passed as the "updatainfo" extra so
	 * MainGroup offers it at once.
	 */
	private MainGroup startWithUpdate() {
		UpdataInfo info = new UpdataInfo();
		info.setSign("1");
		info.setUrl("http://api.vendor.example/yoquan/files/yoquan-1.1.apk");
		info.setContent("新版本");
		return start(MainGroup.class, new Intent(context, MainGroup.class).putExtra("updatainfo", info));
	}

	@Test
	public void theUpdateOfferedAtStartDownloadsAndOpensTheInstaller() {
		// The update offered at start is saved under popcard_hm, not the manual check's yoquan_hm,
		// so that name gets the signer.
		signedLikeTheApp("popcard_hm");
		main = startWithUpdate();
		waitForDialog("自动更新");

		clickDialogUntil(AlertDialog.BUTTON_POSITIVE,
				() -> shadowOf(notifications()).getNotification(R.layout.progreess_top_bar_updata) != null);
		Intent installer = nextStarted(main);
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(context.getFileStreamPath("popcard_hm").getPath(), installer.getData().getPath());
		assertEquals(300000, new File(installer.getData().getPath()).length());
		assertNull(shadowOf(notifications()).getNotification(R.layout.progreess_top_bar_updata));

		// A cancel broadcast after the install still answers with a toast.
		context.sendBroadcast(new Intent("com.lorromex.yoquan.QUXIAOUPDATA"));
		waitFor(() -> "客户端已经停止下载...".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anUpdateAtStartThatIsNotSignedLikeTheAppIsDeletedAndNotInstalled() {
		main = startWithUpdate();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// At start the failure is reported as a toast, not a dialog.
		waitFor(() -> "下载失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(context.getFileStreamPath("popcard_hm").exists());
	}

	@Test
	public void aFailedDownloadAtStartOffersTheSettings() {
		main = startWithUpdate();
		server.stop();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitForDialog("网络连接失败,请检查您的网络设置");
	}

	@Test
	public void aboutTheAppShowsTheVersionAndBackCloses() {
		aboutUs().findViewById(R.id.btn_aboutapp).performClick();
		// Robolectric only records the start, so the about-app screen is built from the recorded
		// intent.
		AboutappActivity aboutApp = start(AboutappActivity.class, nextStarted(main));
		assertEquals("v1.0", ((TextView) aboutApp.findViewById(R.id.aboutapp_text4)).getText().toString());
		aboutApp.findViewById(R.id.btn_about_app_back).performClick();
		assertTrue(aboutApp.isFinishing());
	}

	@Test
	public void feedbackFlagsABadEmailAndSendsOrFails() {
		aboutUs().findViewById(R.id.btn_feedback).performClick();
		FeedbackActivity feedback = start(FeedbackActivity.class, nextStarted(main));
		EditText email = (EditText) feedback.findViewById(R.id.et_feedback_email);
		EditText advice = (EditText) feedback.findViewById(R.id.et_feedback_content);

		email.setText("someone@");
		// Moving focus off the email field is enough to flag the malformed address.
		advice.requestFocus();
		waitForDialog("请输入正确的E-mail格式...");

		email.setText("someone@example.com");
		advice.setText("多一些商家");
		feedback.findViewById(R.id.btn_feedback_send).performClick();
		waitForDialog("发送成功...");
		// The server keeps each feedback form as a map; besides advice and email, it carries an
		// imei field.
		Map<String, String> kept = server.feedback.get(0);
		assertEquals("多一些商家", kept.get("advice"));
		assertEquals("someone@example.com", kept.get("email"));
		assertTrue(kept.containsKey("imei"));

		// Empty advice fails without reaching the server, so the count stays 1.
		advice.setText("");
		feedback.findViewById(R.id.btn_feedback_send).performClick();
		waitForDialog("发送失败...");
		assertEquals(1, server.feedback.size());

		// The failure dialog is closed before the server stops, so the last wait must see a newly
		// shown dialog.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		server.stop();
		advice.setText("多一些商家");
		feedback.findViewById(R.id.btn_feedback_send).performClick();
		waitForDialog("发送失败...");
	}

	@Test
	public void clearingTheCacheDeletesEveryCouponAndItsImages() throws Exception {
		// Stores a coupon far from expiry plus an empty file named as its big image; both must be
		// gone after confirming.
		store(context, coupon(11, 1, "2099-12-31"));
		File image = cachedImage(context, "screenshot_11_BigImage.png");

		aboutUs().findViewById(R.id.btn_clearcache).performClick();
		waitForDialog("确定清除所有缓存数据吗?");
		clickDialog(AlertDialog.BUTTON_POSITIVE);

		assertTrue(new sqliteHelperUtil(context).findAll().isEmpty());
		assertFalse(image.exists());
	}
}
