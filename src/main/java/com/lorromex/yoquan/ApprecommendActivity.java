/*
 * Shows a list of recommended apps, first from the local database cache and then refreshed from a
 * remote JSON service on a worker thread. Worker threads hand their results to the UI thread as
 * mHandler messages. Tapping a row opens a detail dialog whose download button does four things:
 * it streams the package into a private file, shows progress as an ongoing notification, posts a
 * download-count request, and finally opens the package installer on the file. Tapping that
 * notification sends a broadcast that sets onHand and closes the shared output stream, so the
 * download loop fails and stops without an error dialog. onCreate must call findView before
 * initData, because initData uses app_list and pd.
 */
package com.lorromex.yoquan;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.db.sqliteHelperUtil;
import com.lorromex.pojo.App;
import com.lorromex.pojo.Screenshot;
import com.lorromex.util.BitmapManager;
import com.lorromex.util.Utilities;
import com.lorromex.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApprecommendActivity extends BaseActivity {

	ListView app_list;
	AppListAdapter appAdapter;
	/**
	 * Rows in click order: initView indexes this list by the clicked position. initData fills it
	 * from the database, and getAppMeg refills it from the network on its worker thread.
	 */
	ArrayList<App> app_pojo_list = new ArrayList<App>();
	App app_pojo = new App();
	private List<NameValuePair> getappparams = new ArrayList<NameValuePair>();
	/**
	 * DownLoadStatistics clears and refills this list for each request, and its worker thread
	 * reads it.
	 */
	private List<NameValuePair> countappparams = new ArrayList<NameValuePair>();
	/**
	 * Message codes switched on in mHandler; TIMEOUT covers both a failed list load and a failed
	 * download.
	 */
	private final static int GETDATASUCCSE = 1;
	private final static int UPDATASYNC = 2;
	private final static int TIMEOUT = 99;
	private static final int DOWNTIMEOUT = 4;
	private Notification downni;
	// 定义Notification manager
	private NotificationManager downNotificationManager;
	// 定义 remoteview 用于引用res布局
	private RemoteViews downr;
	// 定义notification ID
	private static int DOWNAPP = R.layout.progreess_top_bar_down;
	/**
	 * Range of the notification progress bar; a percentage maps onto it one to one.
	 */
	private final static int MAX = 100;
	private int updata_progress = 0;
	// 创建ProgressDialog对象
	ProgressDialog pd;
	// 用户取消下载后为true
	boolean onHand = false;
	/**
	 * App whose download was started most recently, set just before downFile runs.
	 */
	App downapp = new App();

	String downurl = "";
	private sqliteHelperUtil sd = null;

	/**
	 * Adapts whatever list reference it is given: initData passes a separate copy, and the handler
	 * passes app_pojo_list itself.
	 */
	private class AppListAdapter extends BaseAdapter {
		ArrayList<App> list = new ArrayList<App>();

		public AppListAdapter(ArrayList<App> appList) {
			list = appList;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled row views through the viewHolder tag, so findViewById runs only when a
		 * row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater
					.from(ApprecommendActivity.this);

			viewHolder holder;
			if (convertView == null) {
				holder = new viewHolder();
				convertView = inflater.inflate(R.layout.app_list_row, null);
				holder.app_icon = (ImageView) convertView
						.findViewById(R.id.app_icon);

				holder.app_name = (TextView) convertView
						.findViewById(R.id.app_name);

				holder.app_version = (TextView) convertView
						.findViewById(R.id.app_version);

				holder.app_explains = (TextView) convertView
						.findViewById(R.id.app_explains);

				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}

			App app = list.get(position);

			holder.app_name.setText(app.getApp_name());

			holder.app_version.setText("当前版本:" + app.getApp_version());

			holder.app_explains.setText(app.getApp_explains());

			// BitmapManager loads the cover asynchronously into the icon view. Integer.valueOf
			// throws NumberFormatException if app_id is not numeric.
			Screenshot screenshot = new Screenshot();
			screenshot.id = Integer.valueOf(app.getApp_id());
			screenshot.url = app.getApp_cover();
			screenshot.name = app.getApp_name();

			BitmapManager.INSTANCE.loadBitmap(screenshot, holder.app_icon);

			return convertView;
		}

		class viewHolder {
			private ImageView app_icon;
			private TextView app_name;
			private TextView app_version;
			private TextView app_explains;
		}

	}

	/**
	 * BitmapManager is a shared singleton, so it gets its placeholder and context before any row
	 * can ask it for an image.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.apprecommend);

		downNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Bitmap b = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_moren);

		BitmapManager.INSTANCE.setPlaceholder(b);
		BitmapManager.INSTANCE.setContext(this);

		sd = new sqliteHelperUtil(this);

		findView();
		initData();
		initView();
		// Registered once here and unregistered in onDestroy.
		registerQuxiaoReceivers();
	}

	/**
	 * The clicked position indexes app_pojo_list, which must hold the same rows, in the same
	 * order, as the adapter being shown.
	 */
	private void initView() {
		app_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				App app = app_pojo_list.get(position);

				showAppDialog(ApprecommendActivity.this, app);
			}
		});

		app_list.setCacheColorHint(Color.TRANSPARENT);
	}

	/**
	 * Builds a detail dialog from a layout. Its icon is decoded from the cache file that
	 * BitmapManager uses for the same id and name. If nothing is cached yet, decodeFile returns
	 * null and the icon stays empty.
	 */
	public void showAppDialog(Context context, final App app) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflaterDl = LayoutInflater.from(this);
		LinearLayout layout = (LinearLayout) inflaterDl.inflate(
				R.layout.show_app, null);

		ImageView show_app_icon = (ImageView) layout
				.findViewById(R.id.show_app_icon);
		TextView show_app_name = (TextView) layout
				.findViewById(R.id.show_app_name);
		TextView show_app_version = (TextView) layout
				.findViewById(R.id.show_app_version);
		TextView show_app_daxiao = (TextView) layout
				.findViewById(R.id.show_app_daxiao);
		TextView show_app_explains = (TextView) layout
				.findViewById(R.id.show_app_explains);

		Button btn_showapp_down = (Button) layout
				.findViewById(R.id.btn_showapp_down);
		Button btn_showapp_canel = (Button) layout
				.findViewById(R.id.btn_showapp_canel);
		builder.setView(layout);
		final AlertDialog ad = builder.create();

		// Storing the numeric app id as the button's view id lets the click handler read it back
		// through v.getId() for the statistics call.
		btn_showapp_down.setId(Integer.valueOf(app.getApp_id()));

		btn_showapp_down.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// When online, the order is: record downapp, show a 0% notification, start the
				// download thread, close the dialog, then report the download. When offline, the
				// user is offered the wireless settings instead.
				if (netIsAvailable(getApplicationContext())) {

					downapp = app;

					initUpdataView(0);

					downFile(app.getApp_url(), downapp);

					ad.cancel();
					int i = v.getId();
					DownLoadStatistics(i);

				} else {
					AlertDialog.Builder ab = new AlertDialog.Builder(
							ApprecommendActivity.this);
					ab.setMessage("网络连接失败,请检查您的网络设置");
					ab.setPositiveButton("设置",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialogininterface,
										int i) {
									setWireless();
								}

							});

					ab.setNeutralButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							});
					ab.show();

				}

			}
		});

		btn_showapp_canel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ad.cancel();

			}
		});

		Screenshot screenshot = new Screenshot();
		screenshot.id = Integer.valueOf(app.getApp_id());
		screenshot.name = app.getApp_name();

		Bitmap bitmap = BitmapFactory.decodeFile(Utilities.getCacheFile(this, screenshot).getAbsolutePath());

		show_app_icon.setImageBitmap(bitmap);
		show_app_name.setText("名称:" + app.getApp_name());
		show_app_version.setText("版本:" + app.getApp_version());
		show_app_daxiao.setText("大小:" + app.getApp_size() + "M");
		show_app_explains.setText(app.getApp_explains());
		layout.setTag(app);
		ad.show();

	}

	/**
	 * Sends the app id, phone identifiers and a fixed origin of "1" to the download-count
	 * endpoint. The request is fire-and-forget: its result is ignored, and failures are only
	 * printed.
	 */
	private void DownLoadStatistics(int appid) {
		countappparams.clear();
		countappparams.add(new BasicNameValuePair("app_id", String
				.valueOf(appid)));

		Map<String, String> map = Utils.getPhoneBaseInfo(ApprecommendActivity.this);

		countappparams
				.add(new BasicNameValuePair("mobile_imei", map.get("mobile_imei")));

		countappparams.add(new BasicNameValuePair("mobile_os", map.get("mobile_os")));
		countappparams.add(new BasicNameValuePair("user_origin", "1"));

		final Thread countThread = new Thread() {
			public void run() {
				try {
					Utils.getData("http://api.recommend.example/yoquan/AppRecommend/Download", countappparams);

				} catch (Exception e) {
					e.printStackTrace();
				}
				super.run();
			}
		};

		countThread.start();

	}

	/**
	 * Each call builds a new Notification and RemoteViews under the same ID, so it replaces the
	 * previous one. For example, 42 shows "42%", while anything from 99 up shows "100%" with a
	 * full bar. The ongoing flag keeps the user from clearing it, so the way to dismiss it is the
	 * tap, which sends the cancel broadcast.
	 */
	private void initUpdataView(int progress) {
		// 创建 notification 的实例，设置图标及在状态栏显示的内容
		downni = new Notification(R.drawable.icon_xiazai_,
				getResources().getString(R.string.msg_down_),
				System.currentTimeMillis());

		// 点击通知时发送取消下载的广播
		Intent intent = new Intent("com.lorromex.yoquan.DOWNQUXIAO");

		// 创建PendingIntent实例
		PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0,
				intent, 0);

		downr = new RemoteViews(getPackageName(),
				R.layout.progreess_top_bar_down);

		updata_progress = progress;

		if (updata_progress >= (MAX - 1)) {
			downr.setTextViewText(R.id.tv_progress_loading, "100%");
			downr.setProgressBar(R.id.pb_horize, MAX, 100, false);
		} else {
			downr.setTextViewText(R.id.tv_progress_loading, updata_progress
					+ "%");
			downr.setProgressBar(R.id.pb_horize, MAX, updata_progress, false);

		}

		// 给notification设置标记(flag)
		downni.flags = Notification.FLAG_ONGOING_EVENT;

		downni.contentView = downr;

		// 把contentIntent与通知关联。
		// 通知应该由用户点击。将其关联PendingIntent。
		downni.contentIntent = contentIntent;

		// 发送通知至NotificationMananger
		downNotificationManager.notify(DOWNAPP, downni);

	}

	/**
	 * Undoes what onCreate set up: it unregisters the receiver, removes any download notification
	 * and dismisses the loading dialog.
	 */
	@Override
	protected void onDestroy() {

		unregisterReceiver(downquxiao);
		downNotificationManager.cancel(DOWNAPP);
		pd.cancel();

		super.onDestroy();
	}

	/**
	 * Closing fileOutputStream makes the worker's next write throw IOException. Because onHand is
	 * already true, that exception's catch block posts no TIMEOUT dialog.
	 */
	private BroadcastReceiver downquxiao = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// 收到了广播，更改对应的状态
			if (intent.getAction().equals("com.lorromex.yoquan.DOWNQUXIAO")) {
				onHand = true;
				try {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}

				} catch (IOException e1) {
					e1.printStackTrace();
				}

				downNotificationManager.cancel(DOWNAPP);

				Toast.makeText(getApplicationContext(), "已经停止下载...",
						Toast.LENGTH_SHORT).show();

			}
		}
	};

	/**
	 * The action string must match the one in the PendingIntent built in initUpdataView, or
	 * tapping the notification reaches no receiver.
	 */
	private void registerQuxiaoReceivers() {

		IntentFilter finishFilter = new IntentFilter();
		finishFilter.addAction("com.lorromex.yoquan.DOWNQUXIAO");
		registerReceiver(downquxiao, finishFilter);
	}

	private HttpParams httpParameters;
	private int timeoutConnection = 3000;
	private int timeoutSocket = 5000;

	/**
	 * Downloads url on a new thread with a 3000 ms connect timeout and a 5000 ms read timeout,
	 * then hands the file name to down.
	 */
	private void downFile(final String url, App app) {

		downurl = url;
		// A cancel counts for the download that it stopped, not for this one.
		onHand = false;
		// Each app has its own file in this app's folder, which the installer may read and no
		// other app may write.
		final String name = "yoquan_hm_" + app.getApp_id();

		Toast.makeText(getApplicationContext(),
				"开始下载" + app.getApp_name(), Toast.LENGTH_SHORT).show();

		Thread down_thread = new Thread() {
			public void run() {

				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				HttpClient client = new DefaultHttpClient(httpParameters);
				try {
					HttpGet get = new HttpGet(url);

					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();

					// The length is a double, so the percentage below is computed in floating
					// point. If the length is unknown, HttpEntity reports a negative value; the
					// percentage is then negative, never exceeds progresCount, and no progress is
					// posted.
					double apklength = entity.getContentLength();

					InputStream is = entity.getContent();

					// This thread's own stream; the field lets a cancel close it.
					FileOutputStream out = null;
					if (is != null) {
						File file = getFileStreamPath(name);

						out = openFileOutput(name, MODE_WORLD_READABLE);
						fileOutputStream = out;

						byte[] buf = new byte[1024];

						int ch = -1;

						int progresCount = 0;

						int times = 0;

						// file.length() counts the bytes written so far.
						while ((ch = is.read(buf)) != -1) {
							out.write(buf, 0, ch);

							long tempFileLength = file.length();

							// 每512次读取或下载完成时才更新进度
							if (times == 512 || tempFileLength == apklength) {

								// Example: 1,026,048 bytes of 2,000,000 gives 51.3, which
								// truncates to 51.
								int progress = (int) ((tempFileLength * 100) / apklength);

								// Only posts when the percentage goes up, so repeated or falling
								// values cause no UI work.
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

					out.flush();
					if (out != null) {
						out.close();
					}

					// Runs only after the whole body has been written and the stream closed.
					down(name);

				} catch (UnknownHostException e) {

					Message message = mHandler.obtainMessage();
					message.what = TIMEOUT;
					mHandler.sendMessage(message);

				} catch (Exception e) {
					// With onHand set, the exception came from a user cancel, so it is only
					// printed.
					if (!onHand) {
						Message message = mHandler.obtainMessage();
						message.what = TIMEOUT;
						mHandler.sendMessage(message);
					}
					e.printStackTrace();
				}

			}

		};
		down_thread.start();
	}

	/**
	 * Posts to the UI thread because the worker thread calls it, and startActivity and the
	 * notification belong on the main thread.
	 */
	private void down(final String name) {
		mHandler.post(new Runnable() {
			public void run() {
				downNotificationManager.cancel(DOWNAPP);
				update(name);
			}
		});
	}

	/**
	 * Shared between the download thread, which sets it, and the cancel receiver, which closes it.
	 */
	private FileOutputStream fileOutputStream;

	/**
	 * The package-archive MIME type on a file uri makes ACTION_VIEW open the system installer for
	 * the downloaded file.
	 */
	private void update(String name) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(getFileStreamPath(name)),
				"application/vnd.android.package-archive");
		startActivity(intent);

	}

	/**
	 * Created as a field of the activity on the main thread, so handleMessage runs on the UI
	 * thread. That is why every worker thread reports through it.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AlertDialog.Builder tap = new AlertDialog.Builder(
					ApprecommendActivity.this);
			switch (msg.what) {
			case GETDATASUCCSE:

				// Rebinds to app_pojo_list itself, which getAppMeg has just refilled, so clicks
				// and rows come from one list.
				appAdapter = new AppListAdapter(app_pojo_list);
				app_list.setAdapter(appAdapter);
				appAdapter.notifyDataSetChanged();

				pd.hide();

				break;

			case UPDATASYNC:

				Bundle b = msg.getData();
				updata_progress = b.getInt("progressValue");

				initUpdataView(updata_progress);

				break;
			// Shared failure path for list loading and downloading: it hides the loading dialog,
			// removes the progress notification and tells the user.
			case TIMEOUT: {
				pd.hide();

				downNotificationManager.cancel(DOWNAPP);
				tap.setMessage("您的网络状况不好,已停止下载...");

				tap.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogininterface, int i) {

							}
						});

				tap.show();

			}
				break;

			case DOWNTIMEOUT: {
				tap.setMessage("下载失败,请重试");

				tap.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogininterface, int i) {
							}
						});

				tap.show();
			}

				break;

			}
		}
	};

	/**
	 * Copies every cursor row into an App and then closes the cursor, so the caller must not use
	 * it afterwards. getColumnIndexOrThrow throws if a column is missing.
	 */
	private ArrayList<App> readAppList(Cursor cc) {

		ArrayList<App> app_list = new ArrayList<App>();

		cc.moveToFirst();
		for (int i = 0; i < cc.getCount(); i++) {

			cc.moveToPosition(i);

			App app = new App();

			app.setApp_id(cc.getString(cc.getColumnIndexOrThrow("app_id")));
			app.setApp_cover(cc.getString(cc
					.getColumnIndexOrThrow("app_cover")));
			app.setApp_explains(cc.getString(cc
					.getColumnIndexOrThrow("app_explains")));
			app.setApp_name(cc.getString(cc.getColumnIndexOrThrow("app_name")));
			app.setApp_size(cc.getString(cc.getColumnIndexOrThrow("app_size")));
			app.setApp_url(cc.getString(cc.getColumnIndexOrThrow("app_url")));
			app.setApp_version(cc.getString(cc
					.getColumnIndexOrThrow("app_version")));

			app_list.add(app);

		}
		cc.close();

		return app_list;

	}

	/**
	 * Shows any cached rows at once, then refreshes from the network if it can. The cursor is
	 * closed on both branches. When offline, a settings dialog appears only if the cache was
	 * empty; otherwise the cached list stays on screen with no message.
	 */
	private void initData() {

		ArrayList<App> appList = new ArrayList<App>();

		Cursor cc = sd.querryApp();

		int count = cc.getCount();

		if (count > 0) {
			app_pojo_list.clear();

			appList = readAppList(cc);
			app_pojo_list.addAll(appList);

			appAdapter = new AppListAdapter(appList);
			app_list.setAdapter(appAdapter);
			appAdapter.notifyDataSetChanged();

		} else {
			cc.close();
		}

		if (netIsAvailable(getApplicationContext())) {

			pd.show();
			getAppMeg();

		} else if (count == 0 && !netIsAvailable(ApprecommendActivity.this)) {

			AlertDialog.Builder ab = new AlertDialog.Builder(
					ApprecommendActivity.this);
			ab.setMessage("网络连接失败,请检查您的网络设置");
			ab.setPositiveButton("设置",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialogininterface,
								int i) {
							setWireless();
						}

					});

			ab.setNeutralButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});
			ab.show();

		}

	}

	/**
	 * Expects a JSON object whose status is "ok" and whose result holds the app array; result is
	 * read as a string and parsed again. Each app is saved to the database and appended to
	 * app_pojo_list before GETDATASUCCSE is sent. Any other status, or any missing key or parse
	 * failure, sends TIMEOUT.
	 */
	private void getAppMeg() {
		getappparams.add(new BasicNameValuePair("system", "1"));

		final Thread getData = new Thread() {
			public void run() {
				try {
					String str = Utils.getData(
							"http://api.recommend.example/yoquan/AppRecommend/AppInfo", getappparams);

					JSONObject jo = new JSONObject(str);

					if (jo.getString("status").equals("ok")) {

						app_pojo_list.clear();

						String resultstr = jo.getString("result");

						JSONArray result = new JSONArray(resultstr);

						int length = result.length();

						for (int i = 0; i < length; i++) {

							App app = new App();

							JSONObject result_jo = new JSONObject(result
									.get(i).toString());

							app.setApp_id(result_jo.getString("id"));
							app.setApp_explains(result_jo
									.getString("explains"));
							app.setApp_cover(result_jo.getString("cover"));
							app.setApp_name(result_jo.getString("name"));
							app.setApp_url(result_jo.getString("url"));
							app.setApp_size(result_jo.getString("size"));
							app.setApp_version(result_jo.getString("version"));

							sd.updataAppMeg(app);

							app_pojo_list.add(app);
						}

						Message message = mHandler.obtainMessage();
						message.what = GETDATASUCCSE;
						mHandler.sendMessage(message);

					} else {

						String errorstr = jo.getString("error");

						JSONObject error = new JSONObject(errorstr);

						// Reading code and message only checks that the error object has both
						// keys; a missing key throws and ends in the same TIMEOUT.
						error.getString("code");
						error.getString("message");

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
		getData.start();
	}

	/**
	 * Creates pd here, so this must run before initData calls pd.show().
	 */
	private void findView() {

		app_list = (ListView) findViewById(R.id.app_list);
		// 创建ProgressDialog对象
		pd = new ProgressDialog(ApprecommendActivity.this);
		// 设置进度条风格
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		pd.setMessage("正在加载...");
	}

}
