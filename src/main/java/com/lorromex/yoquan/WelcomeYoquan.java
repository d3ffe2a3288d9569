/*
 * Splash screen that routes the user to MainGroup once startup work is done. When the network is
 * available, it purges expired businesses, then a worker thread posts the phone's base info to the
 * server and reads the reply. When the network is unavailable, thread t only purges and moves on.
 * Every path ends by posting a message to mHandler, which starts MainGroup and finishes this
 * activity. The fields intent and updatainfo are shared: the worker writes updatainfo and the
 * handler reads it.
 */
package com.lorromex.yoquan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorromex.db.sqliteHelperUtil;
import com.lorromex.pojo.Business;
import com.lorromex.pojo.UpdataInfo;
import com.lorromex.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WelcomeYoquan extends BaseActivity {
	private static final int UPDATABASEINFO = 1;
	private static final int UPDATABASEINFONOW = 2;
	private static final int NOUPDATA = 11;
	private static final int TIMEOUT = 22;
	private Map<String, String> baseinfomap = new HashMap<String, String>();
	Intent intent = new Intent();
	private UpdataInfo updatainfo = new UpdataInfo();
	private List<NameValuePair> baseinfoparams = new ArrayList<NameValuePair>();

	/**
	 * All three cases open MainGroup; only UPDATABASEINFONOW attaches the parsed update info to
	 * the intent.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATABASEINFONOW:
				intent.setClass(getApplicationContext(), MainGroup.class);

				intent.putExtra("updatainfo", updatainfo);
				startActivity(intent);
				finish();
				break;
			case NOUPDATA:
				intent.setClass(getApplicationContext(), MainGroup.class);
				startActivity(intent);
				finish();
				break;
			case TIMEOUT: // 网络问题超时。
				intent.setClass(getApplicationContext(), MainGroup.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	};
	/**
	 * Index order maps phone info to request parameter names; sendIninfo indexes this array up to
	 * the map's size, so the map must hold at most nine entries.
	 */
	private String[] BASEINFO = { "mobile_imei", "operators",
			"mobile_os_version", "mobile_model", "mobile_screen", "mobile_os",
			"networking_mode", "app_version", "user_origin" };

	Thread baseinfoThread = new Thread() {
		@Override
		public void run() {
			try {
				// This is a blocking network call, so it runs off the UI thread; any exception,
				// including bad JSON, falls to the catch and posts TIMEOUT.
				String str = Utils.getData(
						"http://api.vendor.example/yoquan/UserClient/BaseInfo", baseinfoparams);
				JSONObject jo = new JSONObject(str);
				// 成功
				if (jo.getString("status").equals("ok")) {
					String resultstr = jo.getString("result");
					JSONObject result = new JSONObject(resultstr);

					updatainfo = new UpdataInfo();
					updatainfo.setSign(result.getString("sign"));
					// A sign of "1" marks an available update, and only then are url and content
					// read.
					if (updatainfo.getSign().equals("1")) {

						updatainfo.setUrl(result.getString("url"));
						updatainfo.setContent(result.getString("content"));
						Message message = mHandler.obtainMessage();
						message.what = UPDATABASEINFONOW;
						mHandler.sendMessage(message);

					} else {
						Message message = mHandler.obtainMessage();
						message.what = NOUPDATA;
						mHandler.sendMessage(message);
					}

				} else {
					String errorstr = jo.getString("error");
					JSONObject error = new JSONObject(errorstr);
					error.getString("code");
					error.getString("message");
					// 服务器出错时同样进入主界面
					Message message = mHandler.obtainMessage();
					message.what = TIMEOUT;
					mHandler.sendMessage(message);
				}

			} catch (Exception e) {
				Message message = mHandler.obtainMessage();
				message.what = TIMEOUT;
				mHandler.sendMessage(message);
				e.printStackTrace();
			}
			super.run();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		if (netIsAvailable(this)) {
			// 删除缓存
			deleteAllCache();
			sendIninfo();
		} else {
			t.start();
		}

	}

	/* 发送基本信息 */
	private void sendIninfo() {
		// 初始化基本信息
		baseinfomap = Utils.getPhoneBaseInfo(this);
		// For example, with nine map entries this adds nine pairs keyed by BASEINFO[0] through
		// BASEINFO[8].
		for (int i = 0; i < baseinfomap.size(); i++) {
			baseinfoparams.add(new BasicNameValuePair(BASEINFO[i], baseinfomap
					.get(BASEINFO[i])));
		}
		// 开启网络连接线程
		baseinfoThread.start();
	}

	/**
	 * Offline path: purges expired entries on its own thread, then posts NOUPDATA.
	 */
	Thread t = new Thread(new Runnable() {
		public void run() {
			try {
				deleteAllCache();
				Message message = mHandler.obtainMessage();
				message.what = NOUPDATA;
				mHandler.sendMessage(message);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});

	/* 过期商家 处理 */
	private void deleteAllCache() {
		// 数据库中查询
		sqliteHelperUtil sql = new sqliteHelperUtil(this);
		// Expired rows are read before deleteGuoqi runs, since after that they could no longer be
		// found to clear their cache.
		LinkedList<Business> llBu = sql.findAllGuoqi();
		// 删除缓存
		Utils.deleteCache(this, llBu);
		// 删除数据库
		sql.deleteGuoqi();
	}
}
