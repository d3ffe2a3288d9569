/*
 * Starts WelcomeYoquan with a launcher intent, then starts MainGroup with whatever intent that
 * screen started next. It waits until the coupon grid inside MainGroup's tab lists at least one
 * business. It then draws the main window and any showing alert dialog into one bitmap, writes it
 * as a PNG and prints the title and grid size.
 */
package com.lorromex.yoquan;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: launches WelcomeYoquan as a phone's launcher would, against the stand-in server,
 * follows it to MainGroup and saves a picture of that screen as target/start.png. Run with
 * mvn -B test -Dtest=StartApp (the plain test run leaves it out).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(context, WelcomeYoquan.class.getName());
		Intent next = nextStarted(start(WelcomeYoquan.class, launcher));
		MainGroup main = start(MainGroup.class, next);
		// The grid belongs to the child activity under MainGroup.Tag, not to MainGroup's own
		// views.
		BusinessGridAcitvity_new coupons = (BusinessGridAcitvity_new) main.getLocalActivityManager().getActivity(MainGroup.Tag);
		GridView grid = (GridView) coupons.findViewById(R.id.bussiness_grid);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);

		View screen = main.getWindow().getDecorView();
		// The decor view must already be laid out; a zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			// A dialog has its own window, so it is drawn over the screen and centred: a 300-wide
			// dialog on a 320-wide screen shifts right by 10.
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
			System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
		}
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Title: " + ((TextView) main.findViewById(R.id.main_top_title)).getText()
				+ "; businesses in the grid: " + grid.getAdapter().getCount() + "; picture: target/start.png");
	}
}
