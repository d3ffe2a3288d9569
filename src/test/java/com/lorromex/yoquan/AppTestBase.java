package com.lorromex.yoquan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.lorromex.db.sqliteHelperUtil;
import com.lorromex.pojo.Business;
import com.lorromex.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.YoquanServer;

/**
 * Runs each test against a fresh stand-in server started from stubs/catalog.txt.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected YoquanServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server = YoquanServer.start(catalog());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected String catalog() throws Exception {
		return "stubs/catalog.txt";
	}

	/** A coupon row, with its images' cache names as BusinessActivity gives them. */
	protected static Business coupon(int id, int whereId, String expiry) {
		Business bu = new Business();
		bu.id = id;
		bu.whereId = whereId;
		bu.expiry = expiry;
		bu.cacheSmallUrl = "screenshot_" + id + "_SmallImage.png";
		bu.cacheBigUrl = "screenshot_" + id + "_BigImage.png";
		return bu;
	}

	protected static void store(Context context, Business... coupons) {
		assertTrue(new sqliteHelperUtil(context).addAllQuan(
				Utils.coverListBusinessToListContenValueBusiness(Arrays.asList(coupons))));
	}

	/** Creates an empty file of that name in the image cache folder. */
	protected static File cachedImage(Context context, String name) throws IOException {
		File image = new File(context.getCacheDir(), name);
		assertTrue(image.createNewFile());
		return image;
	}

	protected void offline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Runs the main looper until the condition holds, while the app's threads work. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** Clicks a button (AlertDialog.BUTTON_POSITIVE ...) of the newest dialog. */
	protected static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a button of the newest dialog and runs the main looper one task at a time until the
	 * condition holds, so that what the click shows only for a moment is seen.
	 */
	protected static void clickDialogUntil(int which, BooleanSupplier condition) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (!condition.getAsBoolean()) {
			assertFalse("the click's tasks ran out", looper.isIdle());
			looper.runOneTask();
		}
	}

	/** The intent of the next activity that the given one starts, once it does. */
	protected static Intent nextStarted(Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Waits until the newest dialog shows the given message or title. */
	protected static void waitForDialog(String text) {
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog == null || !dialog.isShowing()) {
				return false;
			}
			TextView message = (TextView) dialog.findViewById(android.R.id.message);
			return (message != null && text.equals(message.getText().toString()))
					|| text.equals(String.valueOf(shadowOf(dialog).getTitle()));
		});
	}
}
