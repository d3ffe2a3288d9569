/*
 * Shows a home screen with three tabs, each embedding a child activity in a middle layout, and
 * runs an in-app update download. onCreate reads the saved city, wires the tab buttons and the
 * city selector, shows the coupon tab, and offers an update dialog when the intent's update info
 * has sign "1". Accepting starts a background thread that streams the file to app storage and
 * posts progress messages to mHandler, which redraws an ongoing notification. Tapping that
 * notification broadcasts a cancel action, and the registered receiver handles it by closing the
 * shared stream. When the download finishes, the UI thread removes the notification and installs
 * the file only if its signature check passes.
 */
package com.lorromex.yoquan;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.pojo.UpdataInfo;
import com.lorromex.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MainGroup extends ActivityGroup implements View.OnClickListener {

	/**
	 * Message codes for mHandler: UPDATASYNC carries a progress bundle, and UPDATATIMEOUT reports
	 * a download that failed without a user cancel.
	 */
	private static final int UPDATASYNC = 0x21;
	private static final int TIMEOUT = 0x37;
	private static final int UPDATATIMEOUT = 0x36;
	/**
	 * Progress bar maximum, so progress values are whole percentages.
	 */
	private static final int MAX = 100;

	/**
	 * The layout id is also used as the notification id, so every notify and cancel call in this
	 * class targets the same single progress notification.
	 */
	private static int MOOD_NOTIFICATIONS_UPDATA = R.layout.progreess_top_bar_updata;
	private Button btnCoupon, btnAppRecommend, btnAboutUs;
	private LinearLayout mainTopBottom, mainMiddleLayout;
	private TextView tvTitle;

	private NotificationManager updataNotificationManager;
	private RemoteViews updatar;
	private Notification updatani;// 系统消息类
	private int updata_progress = 0;
	/**
	 * Content length reported by the server, read before streaming and used as the divisor when
	 * computing percent.
	 */
	private double apklength = 0;
	Thread updata_thread;
	/**
	 * Set by the cancel receiver so the download thread's catch block, which then sees the
	 * exception from the closed stream, does not raise the network error dialog.
	 */
	boolean onHand = false;
	/**
	 * Replaced in onCreate by the intent extra, which may be null.
	 */
	UpdataInfo updatainfo = new UpdataInfo();

	private BroadcastReceiver quxiaoUpdata = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action matches the one in initUpdataView's pending intent and in
			// registerQuxiaoReceivers.
			if (intent.getAction().equals("com.lorromex.yoquan.QUXIAOUPDATA")) {
				onHand = true;
				// Closing the shared stream from the main thread makes the download thread's next
				// write throw, which ends its read loop.
				try {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				updataNotificationManager
						.cancel(MOOD_NOTIFICATIONS_UPDATA);
				Toast.makeText(MainGroup.this.getApplicationContext(),
						"客户端已经停止下载...", Toast.LENGTH_SHORT).show();
			}
		}
	};
	private HttpParams httpParameters;
	private int timeoutConnection = 3000;
	private int timeoutSocket = 5000;
	/**
	 * Shared by the download thread, the cancel receiver and the handler, so any of them can close
	 * it.
	 */
	FileOutputStream fileOutputStream;
	/**
	 * Created on the main thread during field initialisation, so its messages run on the UI
	 * thread, where notifications and dialogs may be touched.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Builder tap = new AlertDialog.Builder(MainGroup.this);
			switch (msg.what) {
			case UPDATASYNC:// 下载更新
				Bundle bundle = msg.getData();
				// The "progressValue" key matches the one the download loop puts in its bundle.
				updata_progress = bundle.getInt("progressValue");
				initUpdataView(updata_progress);
				break;

			case UPDATATIMEOUT:// 下载链接超时
				Utils.netIsAvailable(getApplicationContext());
				try {
					// Reached only when the download thread failed without a user cancel: the
					// stream is closed and the notification removed before the user is offered
					// wireless settings.
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				updataNotificationManager.cancel(MOOD_NOTIFICATIONS_UPDATA);
				tap.setMessage("网络连接失败,请检查您的网络设置");
				tap.setPositiveButton("设置", new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogininterface, int i) {

						Intent intent = new Intent(
								Settings.ACTION_WIRELESS_SETTINGS);
						startActivity(intent);
					}
				});
				tap.setNeutralButton("取消", new Dialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
				tap.show();
				break;
			}
		}
	};
	private LinearLayout main_changecity;
	ImageView icon_title_xiala;
	String city_id;
	String city_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Assigned before doUpdata or any handler message can use it.
		updataNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		updatainfo = (UpdataInfo) this.getIntent().getSerializableExtra(
				"updatainfo");

		// Must run before init, which puts city_name into the title.
		initPreferences();

		// Views are looked up before initListener and init, which dereference these fields.
		findView();
		initListener();
		// Registered once here and unregistered in onDestroy.
		registerQuxiaoReceivers();

		init();

		// The update prompt appears only when the extra is present and its sign is "1".
		if (updatainfo != null && updatainfo.getSign().equals("1")) {
			doUpdata();
		}
	}

	private void initPreferences() {
		SharedPreferences sp = getSharedPreferences("city", MODE_PRIVATE);
		// These defaults hold until a city is saved in onActivityResult.
		city_id = sp.getString("city_id", "704");
		city_name = sp.getString("city_name", "全国通用");
	}

	private void init() {
		setTitle("优惠券·" + city_name);
		changeBtnCoupon();
		main_changecity.setOnClickListener(this);
		// The previous child's view is removed, so only one embedded activity shows at a time.
		if (mainMiddleLayout.getChildCount() > 0) {
			mainMiddleLayout.removeAllViews();
		}
		// Tag keys this child in the local activity manager; the three tabs use three distinct
		// keys.
		mainMiddleLayout.addView(getLocalActivityManager().startActivity(
				Tag,
				new Intent(this, BusinessGridAcitvity_new.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());
	}

	private void initListener() {
		btnCoupon.setOnClickListener(this);
		btnAppRecommend.setOnClickListener(this);
		btnAboutUs.setOnClickListener(this);
	}

	private void findView() {
		icon_title_xiala = (ImageView) this.findViewById(R.id.icon_title_xiala);

		main_changecity = (LinearLayout) this.findViewById(R.id.main_changecity);
		mainTopBottom = (LinearLayout) findViewById(R.id.main_ll_top_bottom);
		mainMiddleLayout = (LinearLayout) findViewById(R.id.main_ll_middle);

		btnCoupon = (Button) findViewById(R.id.btn_main_coupon);
		btnAppRecommend = (Button) findViewById(R.id.btn_app_recommend);
		btnAboutUs = (Button) findViewById(R.id.btn_about_us);
		tvTitle = (TextView) findViewById(R.id.main_top_title);
	}

	/**
	 * Coupon tab state: shows the bottom strip and the dropdown icon and gives only the coupon
	 * button the hover background.
	 */
	private void changeBtnCoupon() {
		mainTopBottom.setVisibility(View.VISIBLE);
		icon_title_xiala.setVisibility(View.VISIBLE);
		btnCoupon.setBackgroundResource(R.drawable.btn_main_click_hover_ad);
		btnAppRecommend.setBackgroundResource(R.drawable.btn_main_click_ad);
		btnAboutUs.setBackgroundResource(R.drawable.btn_main_click_ad);
	}

	/**
	 * App tab state: hides the coupon-only strip and icon and highlights the app button.
	 */
	private void changeBtnAppRecommend() {
		mainTopBottom.setVisibility(View.GONE);
		icon_title_xiala.setVisibility(View.GONE);
		btnCoupon.setBackgroundResource(R.drawable.btn_main_click_ad);
		btnAppRecommend.setBackgroundResource(R.drawable.btn_main_click_hover_ad);
		btnAboutUs.setBackgroundResource(R.drawable.btn_main_click_ad);
	}

	/**
	 * About tab state, the same as the app tab but with the about button highlighted.
	 */
	private void changeBtnAboutUs() {
		mainTopBottom.setVisibility(View.GONE);
		icon_title_xiala.setVisibility(View.GONE);
		btnCoupon.setBackgroundResource(R.drawable.btn_main_click_ad);
		btnAppRecommend.setBackgroundResource(R.drawable.btn_main_click_ad);
		btnAboutUs.setBackgroundResource(R.drawable.btn_main_click_hover_ad);
	}

	private void setTitle(String title) {
		tvTitle.setText(title);
	}

	private void clickAboutUs() {
		setTitle("关于有券");
		changeBtnAboutUs();
		// Clearing the listener disables city switching outside the coupon tab; clickCoupon and
		// init set it again.
		main_changecity.setOnClickListener(null);
		if (mainMiddleLayout.getChildCount() > 0) {
			mainMiddleLayout.removeAllViews();
		}
		mainMiddleLayout.addView(getLocalActivityManager().startActivity(
				Tag_aboutus,
				new Intent(this, AboutusActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());
	}

	/**
	 * Keys that name each embedded child activity in the local activity manager.
	 */
	public static String Tag = "Coupon";
	public static String Tag_app = "apprecommend";
	public static String Tag_aboutus = "aboutus";

	/**
	 * Returning true after showing the dialog stops the default back handling; the activity
	 * finishes only when the user confirms.
	 */
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		boolean flag = false;

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Builder tap = new AlertDialog.Builder(this);
			tap.setMessage("您确认退出吗?");
			tap.setPositiveButton("确认", new Dialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogininterface, int i) {
					finish();
				}
			});
			tap.setNeutralButton("取消", new Dialog.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			});
			tap.show();
			flag = true;
		} else {
			flag = super.onKeyDown(KeyCode, event);
		}
		return flag;

	}

	private void clickAppRecomend() {
		setTitle("应用推荐");
		changeBtnAppRecommend();
		main_changecity.setOnClickListener(null);
		if (mainMiddleLayout.getChildCount() > 0) {
			mainMiddleLayout.removeAllViews();
		}
		mainMiddleLayout.addView(getLocalActivityManager().startActivity(
				Tag_app,
				new Intent(this, ApprecommendActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());
	}

	private void clickCoupon() {
		setTitle("优惠券·" + city_name);
		main_changecity.setOnClickListener(this);
		changeBtnCoupon();
		if (mainMiddleLayout.getChildCount() > 0) {
			mainMiddleLayout.removeAllViews();
		}
		mainMiddleLayout.addView(getLocalActivityManager().startActivity(
				Tag,
				new Intent(this, BusinessGridAcitvity_new.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_main_coupon:
			clickCoupon();
			break;

		case R.id.btn_app_recommend:
			clickAppRecomend();
			break;

		case R.id.btn_about_us:
			clickAboutUs();
			break;
		// Only reachable while the coupon tab has set this view's listener.
		case R.id.main_changecity:

			//判断是否有网络，若果没网络就进行提示，有网络的话就走更换城市的方法

			if (Utils.netIsAvailable(getApplicationContext())) {
				// The chosen city comes back through onActivityResult.
				ChangeCity();
			} else {
				Builder ab = new AlertDialog.Builder(this);
				ab.setMessage("网络连接失败,请检查您的网络设置");
				ab.setPositiveButton("设置", new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogininterface, int i) {

						setWireless();
					}
				});
				ab.setNeutralButton("取消", new Dialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
				ab.show();
			}
			break;
		}
	}

	// 设置网络
	private void setWireless() {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		startActivity(intent);
	}

	// 切换城市的方法
	private void ChangeCity() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ChangeCityActivity.class);
		// onActivityResult does not check this request code; any RESULT_OK is treated as a city
		// choice.
		MainGroup.this.startActivityForResult(intent, 10086);
	}

	/**
	 * "Update now" draws a 0% notification and starts the download; the neutral button does
	 * nothing, so the prompt returns only on a later onCreate with the same extra.
	 */
	private void doUpdata() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setIcon(R.drawable.ic_launcher);
		ad.setTitle("自动更新");
		ad.setMessage(updatainfo.getContent());
		ad.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogininterface, int i) {

				initUpdataView(0);// 更新进度条
				downFile(updatainfo.getUrl());
			}
		}).setNeutralButton("稍后提示", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).create().show();
	}

	/**
	 * 更新文件：不用提示直接更新
	 */
	private void downFile(final String url) {
		Toast.makeText(this.getApplicationContext(), "开始更新客户端",
				Toast.LENGTH_SHORT).show();
		// A cancel counts for the download that it stopped, not for this one.
		onHand = false;
		updata_thread = new Thread() {
			public void run() {

				// Connect timeout of 3000 ms and socket timeout of 5000 ms; exceeding either
				// throws into the catch block, which posts UPDATATIMEOUT unless the user
				// cancelled.
				httpParameters = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);

				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutSocket);

				HttpClient client = new DefaultHttpClient(httpParameters);

				HttpGet get = new HttpGet(url);
				try {
					HttpResponse response = client.execute(get);

					HttpEntity entity = response.getEntity();
					apklength = entity.getContentLength();

					InputStream is = entity.getContent();

					fileOutputStream = null;
					if (is != null) {
						// In the app's own folder: the installer may read it, no other app may write it.
						File file = getFileStreamPath("popcard_hm");
						fileOutputStream = openFileOutput("popcard_hm", MODE_WORLD_READABLE);

						byte[] buf = new byte[1024];
						int ch = 0;
						int progresCount = 0;

						int times = 0;
						long tempFileLength;
						// Reads up to 1024 bytes per pass, and file.length() then gives the bytes
						// written so far.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							tempFileLength = file.length();

							// 每读512次或下载完成时才更新一次进度
							if (times == 512 || tempFileLength == apklength) {

								int progress = (int) ((tempFileLength * 100) / apklength);

								// Only rising percentages are posted, so the notification is not
								// rebuilt for an unchanged value.
								if (progresCount < progress) {
									progresCount = progress;
									Message msg = new Message();
									msg.what = UPDATASYNC;
									Bundle b = new Bundle();
									b.putInt("progressValue", progresCount);
									msg.setData(b);
									mHandler.sendMessage(msg);

								}

								times = 0;
							} else {
								times++;
							}

						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// down hands the rest to the handler because the notification and the install
					// activity must be handled on the UI thread.
					down();
				} catch (Exception e) {
					// onHand separates a user cancel, which needs no dialog, from a network or I/O
					// failure.
					if (!onHand) {
						mHandler.sendEmptyMessage(UPDATATIMEOUT);

					}
					e.printStackTrace();
				}
			}
		};
		updata_thread.start(); // 开始更新线程
	}

	private void down() {

		mHandler.post(new Runnable() {
			public void run() {

				// 下载完成，取消进度通知
				updataNotificationManager
						.cancel(MOOD_NOTIFICATIONS_UPDATA);
				update(); // 校验签名后安装更新
			}
		});

	}

	private void update() {
		File apk = getFileStreamPath("popcard_hm");
		// An archive not signed like this app is deleted, not installed.
		if (!AboutusActivity.isSignedLikeThisApp(this, apk)) {
			apk.delete();
			Toast.makeText(getApplicationContext(), "下载失败,请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Each call builds a new Notification and RemoteViews and posts them under the same id,
	 * replacing the previous progress notification.
	 */
	private void initUpdataView(int progress) {
		int icon = R.drawable.icon_xiazai_;
		CharSequence tickerText = getResources()
				.getString(R.string.msg_updata_);
		long when = System.currentTimeMillis();
		updatani = new Notification(icon, tickerText, when);

		// 点击通知时发送取消下载的广播
		Intent intent = new Intent("com.lorromex.yoquan.QUXIAOUPDATA");
		PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0,
				intent, 0);

		updatar = new RemoteViews(this.getPackageName(),
				R.layout.progreess_top_bar_updata);
		updata_progress = progress;
		// Values of 99 or above are shown as a full 100%.
		if (updata_progress >= 99) {
			updatar.setTextViewText(R.id.tv_progress_loading, "100%");// 更新显示相关的TEXT控件文本
			updatar.setProgressBar(R.id.pb_horize, MAX, 100, false);// 更新进度条
		} else {
			updatar.setTextViewText(R.id.tv_progress_loading, updata_progress
					+ "%");
			updatar.setProgressBar(R.id.pb_horize, MAX, updata_progress, false);
		}
		// The ongoing flag keeps the user from swiping it away; it is removed only by the cancel
		// calls in this class.
		updatani.flags = Notification.FLAG_ONGOING_EVENT;
		updatani.contentView = updatar;
		updatani.contentIntent = contentIntent;
		updataNotificationManager
				.notify(MOOD_NOTIFICATIONS_UPDATA, updatani);// 进行消息通知
	}

	/* 返回值 */
	@Override
	protected void onActivityResult(int requestCode, int resultcode, Intent data) {

		Log.v("1111", "回来啦!!!!! ");

		// Only RESULT_OK saves a city; any other result is passed to the superclass.
		if (resultcode == RESULT_OK) {
			String id = data.getStringExtra("chooseid");
			String name = data.getStringExtra("choosename");
			SharedPreferences preferences = getSharedPreferences("city",
					MODE_PRIVATE);
			Editor sharedata = preferences.edit();
			sharedata.putString("city_id", id);
			sharedata.putString("city_name", name);
			sharedata.commit();
			city_name = name;
			// Rebuilds the title with the new name and reloads the coupon tab.
			clickCoupon();
			Log.v("222", "回来啦!!!!!   id:" + id + "--name:" + name);
		}

		else {
			super.onActivityResult(requestCode, resultcode, data);
		}
	}

	/**
	 * 注册取消下载的广播接收器
	 */
	private void registerQuxiaoReceivers() {
		IntentFilter finishFilter = new IntentFilter();
		finishFilter.addAction("com.lorromex.yoquan.QUXIAOUPDATA");
		// Registered for the activity's lifetime, so a cancel tap works while the activity exists.
		registerReceiver(quxiaoUpdata, finishFilter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; the progress notification is also removed so it
		// does not outlive the activity.
		unregisterReceiver(quxiaoUpdata);
		updataNotificationManager.cancel(MOOD_NOTIFICATIONS_UPDATA);
		super.onDestroy();
	}

}
