/*
 * Starts WelcomeYoquan through AppTestBase and follows the intent it starts next. The tests check
 * the purge of expired coupons when offline, the phone fields and update info when the server
 * answers, the fallback when it fails, and the exit dialog on MainGroup. The server's clients
 * holds the fields it received, and any path added to failing makes that request fail.
 */
package com.lorromex.yoquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lorromex.db.sqliteHelperUtil;
import com.lorromex.pojo.Business;
import com.lorromex.pojo.UpdataInfo;

import java.io.File;
import java.util.LinkedList;
import java.util.Map;

import org.junit.Test;

/** The start and the exit. */
public class StartTest extends AppTestBase {

	@Test
	public void offlineStartPurgesExpiredCouponsAndOpensMainGroupOnTheDefaultCity() throws Exception {
		// Fixed dates far in the past and future keep the result independent of the day the test
		// runs.
		store(context, coupon(13, 1, "2020-01-31"), coupon(11, 1, "2099-12-31"));
		File expiredImage = cachedImage(context, "screenshot_13_SmallImage.png");
		File validImage = cachedImage(context, "screenshot_11_SmallImage.png");
		offline();

		Intent next = nextStarted(start(WelcomeYoquan.class, null));

		assertEquals(MainGroup.class.getName(), next.getComponent().getClassName());
		LinkedList<Business> left = new sqliteHelperUtil(context).findAllByWhereId(1);
		// Only the coupon due in 2099 survives, and only its own cached image is kept.
		assertEquals(1, left.size());
		assertEquals(11, left.get(0).id);
		assertFalse(expiredImage.exists());
		assertTrue(validImage.exists());
		MainGroup main = start(MainGroup.class, next);
		assertEquals("优惠券·全国通用", ((TextView) main.findViewById(R.id.main_top_title)).getText().toString());
		assertTrue(main.getLocalActivityManager().getActivity(MainGroup.Tag) instanceof BusinessGridAcitvity_new);
	}

	@Test
	public void onlineStartSendsThePhoneFieldsAndHandsOnTheUpdateInfo() {
		Intent next = nextStarted(start(WelcomeYoquan.class, null));

		Map<String, String> sent = server.clients.get(0);
		// Nine fields reach the server, the same count getPhoneBaseInfo gives.
		assertEquals(9, sent.size());
		assertEquals("1.0", sent.get("app_version"));
		assertEquals("android", sent.get("mobile_os"));
		UpdataInfo info = (UpdataInfo) next.getSerializableExtra("updatainfo");
		assertEquals("1", info.getSign());
		assertEquals("http://api.vendor.example/yoquan/files/yoquan-1.1.apk", info.getUrl());
		assertEquals(MainGroup.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aFailedAnswerAtStartStillOpensMainGroup() {
		server.failing.add("UserClient/BaseInfo");
		Intent next = nextStarted(start(WelcomeYoquan.class, null));
		assertEquals(MainGroup.class.getName(), next.getComponent().getClassName());
		// With BaseInfo failing, the start still moves on, just without the updatainfo extra.
		assertNull(next.getSerializableExtra("updatainfo"));
	}

	@Test
	public void backOnTheMainScreenAsksAndConfirmingCloses() {
		offline();
		MainGroup main = start(MainGroup.class, null);

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		waitForDialog("您确认退出吗?");
		// The back key only raises the dialog; the activity keeps running until the positive
		// button is clicked.
		assertFalse(main.isFinishing());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

}
