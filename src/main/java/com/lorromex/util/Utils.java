package com.lorromex.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.lorromex.common.Constants;
import com.lorromex.db.dbHelperColumn;
import com.lorromex.db.sqliteHelperUtil;
import com.lorromex.pojo.Business;
import com.lorromex.pojo.Screenshot;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 工具类: network requests, phone information and the coupon cache.
 */
public class Utils {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * Posts the pairs as a UTF-8 form and returns the reply body. Failures throw.
	 */
	public static String getData(String url, List<NameValuePair> params) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		return EntityUtils.toString(execute(post), HTTP.UTF_8);
	}

	/**
	 * GETs the url and returns the reply body. Failures throw.
	 */
	public static String getData(String url) throws IOException {
		return EntityUtils.toString(execute(new HttpGet(url)), HTTP.UTF_8);
	}

	/**
	 * GETs the url and returns the reply body's bytes, such as a business's cover.
	 */
	public static byte[] getByteData(String url) throws IOException {
		return EntityUtils.toByteArray(execute(new HttpGet(url)));
	}

	private static HttpEntity execute(HttpUriRequest request) throws IOException {
		return new DefaultHttpClient().execute(request).getEntity();
	}

	/**
	 * The nine fields that WelcomeYoquan sends to UserClient/BaseInfo, under its names.
	 */
	public static Map<String, String> getPhoneBaseInfo(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		String version = null;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile_imei", tm.getDeviceId());
		map.put("operators", tm.getNetworkOperatorName());
		map.put("mobile_os_version", Build.VERSION.RELEASE);
		map.put("mobile_model", Build.MODEL);
		map.put("mobile_screen", display.getHeight() + "x" + display.getWidth());
		map.put("mobile_os", "android");
		map.put("networking_mode", info == null ? "" : info.getTypeName());
		map.put("app_version", version);
		map.put("user_origin", Constants.YOQUAN);
		return map;
	}

	/**
	 * 判断网络连接是否可用: an active network that is available and connected.
	 */
	public static boolean netIsAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isAvailable() && info.isConnected());
	}

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * One yoquan_table row per coupon.
	 */
	public static ArrayList<ContentValues> coverListBusinessToListContenValueBusiness(List<Business> lstBus) {
		ArrayList<ContentValues> lstCv = new ArrayList<ContentValues>();
		for (Business bu : lstBus) {
			ContentValues cv = new ContentValues();
			cv.put(dbHelperColumn.C_ID, bu.id);
			cv.put(dbHelperColumn.C_TITLE, bu.title);
			cv.put(dbHelperColumn.C_SMALL, bu.small);
			cv.put(dbHelperColumn.C_BIG, bu.big);
			cv.put(dbHelperColumn.C_PRICE, bu.price);
			cv.put(dbHelperColumn.C_EXPIRY, bu.expiry);
			cv.put(dbHelperColumn.C_EXPLAINS, bu.explains);
			cv.put(dbHelperColumn.WHERE_ID, bu.whereId);
			cv.put(dbHelperColumn.C_CACHE_SMALL_URL, bu.cacheSmallUrl);
			cv.put(dbHelperColumn.C_CACHE_BIG_URL, bu.cacheBigUrl);
			lstCv.add(cv);
		}
		return lstCv;
	}

	/**
	 * 删除缓存图片: each coupon's small and big image in the image cache folder.
	 */
	public static void deleteCache(Context context, List<Business> lstBus) {
		File dir = Utilities.getCacheFile(context, new Screenshot()).getParentFile();
		for (Business bu : lstBus) {
			if (bu.cacheSmallUrl != null) {
				new File(dir, bu.cacheSmallUrl).delete();
			}
			if (bu.cacheBigUrl != null) {
				new File(dir, bu.cacheBigUrl).delete();
			}
		}
	}

	/**
	 * 清除所有缓存: every stored coupon's images, then every coupon row.
	 */
	public static void deleteAllCache(Context context, sqliteHelperUtil helper) {
		deleteCache(context, helper.findAll());
		helper.clearDataBaseCache();
	}

	/**
	 * Drops the coupons that expired before today (UTC, as SQLite's date()) from the list and
	 * deletes their images, then removes the business's stored rows, so that the list can be
	 * stored again with each current coupon once.
	 */
	public static void checkAndDeleteGuoQiQuanByWhereId(Context context, LinkedList<Business> lstBus,
			sqliteHelperUtil helper, int whereId) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String today = format.format(new Date());
		LinkedList<Business> guoqi = new LinkedList<Business>();
		for (Iterator<Business> it = lstBus.iterator(); it.hasNext();) {
			Business bu = it.next();
			if (bu.expiry.compareTo(today) < 0) {
				it.remove();
				guoqi.add(bu);
			}
		}
		deleteCache(context, guoqi);
		helper.deleteInfoByWhereId(whereId);
	}
}
