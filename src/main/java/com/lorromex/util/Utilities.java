package com.lorromex.util;

import android.content.Context;

import com.lorromex.pojo.Screenshot;

import java.io.File;

public class Utilities {

	/**
	 * The image's file in the app's cache folder: "screenshot_<id>_<type>.png", or
	 * "screenshot_<id>.png" for an image without a type, such as an app's icon.
	 */
	public static File getCacheFile(Context context, Screenshot screenshot) {
		String type = screenshot.type == null ? "" : "_" + screenshot.type;
		return new File(context.getCacheDir(), "screenshot_" + screenshot.id + type + ".png");
	}
}
