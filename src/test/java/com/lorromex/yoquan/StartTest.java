package com.lorromex.yoquan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void offlineStartOpensMainGroupOnTheDefaultCity() {
		offline();
		WelcomeYoquan welcome = start(WelcomeYoquan.class, null);
		Intent next = nextStarted(welcome);
		System.out.println("NEXT " + next + " " + welcome.isFinishing());
		MainGroup main = start(MainGroup.class, next);
		assertEquals("优惠券·全国通用", ((TextView) main.findViewById(R.id.main_top_title)).getText().toString());
	}
}
