/*
 * Runs the about screen, which shows the app version and handles four buttons: manual update
 * check, about, feedback and cache clearing. The update check runs on a worker thread and reports
 * back through mHandler by message code. mHandler turns each code into a dialog, a hidden spinner
 * or a redrawn progress notification on the main thread. Accepting an update starts a second
 * worker that writes the download to a private file and reports progress to an ongoing
 * notification. Tapping that notification cancels the download through a broadcast receiver, which
 * shares fileOutputStream and onHand with that worker. A finished file reaches the package
 * installer only if isSignedLikeThisApp accepts it; otherwise it is deleted and a retry is
 * offered.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.pojo.UpdataInfo;
import com.lorromex.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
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
import org.json.JSONObject;

public class AboutusActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_checkandupata;//检查更新
	private Button btn_aboutapp;//关于
	private Button btn_feedback;//反馈
	private Button btn_clearcache;//清理缓存
	private TextView app_version;//版本数
	private NotificationManager updataNotificationManager;  		//客户端更新通知
	private Notification updatani;									//客户端更新
	private RemoteViews updatar;
	private Map<String , String> checkmap = new HashMap<String, String>();
	private List<NameValuePair> checkparams = new ArrayList<NameValuePair>();
	private UpdataInfo updatainfo = new UpdataInfo();
	private FileOutputStream fileOutputStream;
	private HttpParams httpParameters;
	/**
	 * Last percentage drawn in the notification; it is written both by initUpdataView and by the
	 * UPDATASYNC case.
	 */
	private int updata_progress = 0;			//客户端更新进度条
	ProgressDialog pd;
	/**
	 * Set by the cancel receiver so the download worker can tell a user cancel from a real
	 * failure; downFile resets it for each new download.
	 */
	boolean onHand = false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		updataNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		findView();
		initView();
		initListener();
		// The cancel receiver is registered here, once, and unregistered in onDestroy.
		registerQuxiaoReceivers();
	}
	private void initListener() {
		btn_checkandupata.setOnClickListener(this);
		btn_aboutapp.setOnClickListener(this);
		btn_feedback.setOnClickListener(this);
		btn_clearcache.setOnClickListener(this);
	}
	private void initView() {
		PackageManager manager = this.getPackageManager();
		String app_versionStr = null;
		try {
			PackageInfo packageinfo = manager.getPackageInfo(getPackageName(), 0);
			app_versionStr = packageinfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// If the package lookup fails, the label reads "vnull" because app_versionStr stays null.
		app_version.setText("v"+app_versionStr);
		// The spinner is built once here and reused by every check; the handler hides it and
		// onDestroy cancels it.
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("版本检测中...");
	}
	private void findView() {
		btn_checkandupata = (Button)findViewById(R.id.btn_checkandupata);
		btn_aboutapp = (Button)findViewById(R.id.btn_aboutapp);
		btn_feedback = (Button)findViewById(R.id.btn_feedback);
		btn_clearcache = (Button)findViewById(R.id.btn_clearcache);
		app_version = (TextView)findViewById(R.id.app_version);
	}
	public void onClick(View v) {
		// Network state is read on every click, but only the update-check and feedback buttons use
		// it; about and cache clearing work offline.
		boolean b = netIsAvailable(getApplicationContext());
		AlertDialog.Builder tap = new AlertDialog.Builder(this);
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.btn_checkandupata:
			if(b){
				pd.show();
				checkVersion();
			}else {
				tap.setMessage("网络连接失败,请检查您的网络设置");
				tap.setPositiveButton("设置", new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setWireless();
					}
				});
				tap.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				tap.show();
			}
			break;
		case R.id.btn_aboutapp:
			intent.setClass(getApplicationContext(), AboutappActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_feedback:
			if(b){
				intent.setClass(getApplicationContext(), FeedbackActivity.class);
				startActivity(intent);
			}else {
				tap.setMessage("网络连接失败,请检查您的网络设置");
				tap.setPositiveButton("设置", new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setWireless();
					}
				});
				tap.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				tap.show();
			}
			break;
		case R.id.btn_clearcache:
			clearAllCache();
			break;
		}
		
	}
	
	/**
	 * Request parameter names, in the order they are sent; checkVersion indexes this array by
	 * position.
	 */
	private String CHECK[] = {"os","version"};
	private void checkVersion() {
		Map<String, String> map = Utils.getPhoneBaseInfo(getApplicationContext());
		checkmap.put("os", "android");
		// The version sent is the app_version entry from the phone info map, so the server
		// compares against the installed build.
		checkmap.put("version", map.get("app_version"));
		// checkmap holds exactly the two keys in CHECK, so the index stays inside CHECK and the
		// parameters go out in CHECK's order, once each on every check.
		checkparams.clear();
		for (int i = 0; i < checkmap.size(); i++) {
			checkparams.add(new BasicNameValuePair(CHECK[i], checkmap.get(CHECK[i])));
		}
		// The network call must not run on the main thread, so the result goes back only as
		// mHandler messages.
		Thread checkversionThread = new Thread(){
			@Override
			public void run() {
				try {
					String str = Utils.getData("http://api.updates.example/yoquan/Version/ManualTest",checkparams);
					JSONObject jo = new JSONObject(str);
					// Only status "ok" leads to a result; any other status reads the error object
					// but still falls through to CHECKEND.
					if(jo.getString("status").equals("ok")){	//status: ok
						String resultstr = jo.getString("result");
						JSONObject result = new JSONObject(resultstr);
						updatainfo = new UpdataInfo();
						updatainfo.setSign(result.getString("sign"));
						// A sign of "1" means a newer build exists, and only then are url and
						// content read; any other sign value counts as no update.
						if(updatainfo.getSign().equals("1")){				//存在更新
							updatainfo.setUrl(result.getString("url"));
							updatainfo.setContent(result.getString("content"));
							Message message = mHandler.obtainMessage();
							message.what = UPDATABASEINFONOW;
							mHandler.sendMessage(message);
						}else{												//无更新
							Message message = mHandler.obtainMessage();
							message.what = NOUPDATA;
							mHandler.sendMessage(message);
						}	
					}else{						//status: not ok
						String errorstr = jo.getString("error");
						JSONObject error = new JSONObject(errorstr);
						error.getString("code");
						error.getString("message");
					}
					// CHECKEND follows every parsed response, so after an update is found the
					// dialog is queued first and the spinner is hidden next.
					Message message = mHandler.obtainMessage();
					message.what = CHECKEND;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Message message = mHandler.obtainMessage();
					message.what = GETMSGTIMEOUT;
					mHandler.sendMessage(message);
					e.printStackTrace();
				}
				
				super.run();
			}
		};
		checkversionThread.start();
	}
	/**
	 * Message codes for mHandler; every switch case relies on these values being distinct.
	 */
	private static final int NOUPDATA = 22;
	private static final int UPDATABASEINFO = 11;
	private static final int CHECKEND = 1;
	private static final int UPDATASYNC = 33;
	private static final int UPDATAFAIL = 44;
	private static final int DOWNTIMEOUT = 54;
	private static final int TIMEOUT = 55;	
	private static final int GETMSGTIMEOUT = 56;
	private static final int UPDATABASEINFONOW = 12;
	private static final int MAX = 100;
	/**
	 * Built in a field initializer while the activity is created on the main thread, so it runs on
	 * the main looper and can touch dialogs and notifications for the worker threads.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			AlertDialog.Builder tap = new AlertDialog.Builder(AboutusActivity.this);
			switch(msg.what){
			case NOUPDATA:
				pd.hide();
				tap.setMessage("当前为最新版本,无需更新");
				tap.setPositiveButton("确定", new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				tap.show();
				break;
			case UPDATABASEINFONOW:
				doUpdata();
				break;
			case CHECKEND:
				pd.hide();
				break;
			// Progress from the download worker arrives in the bundle and is redrawn here on the
			// main thread.
			case UPDATASYNC:
				Bundle bundle = msg.getData();
				updata_progress = bundle.getInt("progressValue");
				initUpdataView(updata_progress);
				break;
			// Sent by the download worker for an unknown host or for any other failure that was
			// not a user cancel; it removes the progress notification.
			case TIMEOUT:
				pd.hide();
				updataNotificationManager.cancel(MOOD_NOTIFICATIONS_UPDATA);
				tap.setMessage("您的网络状况不好,已停止下载...");
				tap.setPositiveButton("确定", new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				tap.show();
				break;
			case GETMSGTIMEOUT:
				pd.hide();
				tap.setMessage("获取版本信息失败,请重试");
				tap.setPositiveButton("重试", new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						checkVersion();
					}
				});
				tap.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				tap.show();
				break;
			// Sent by update() when the signature check fails; retry downloads the same URL again
			// into the same file.
			case DOWNTIMEOUT:
				tap.setMessage("下载失败,请重试");
				tap.setPositiveButton("重试", new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						downFile(updatainfo.getUrl());
					}
				});
				tap.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				tap.show();
				break;
			}
		}
	};

	/**
	 * Shows the server's update notes; only the positive button starts the download, and the
	 * neutral one just closes the dialog.
	 */
	private void doUpdata() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setIcon(R.drawable.ic_launcher);
		ad.setTitle("手动更新");
		ad.setMessage(updatainfo.getContent());
		ad.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The notification is shown at 0% before the worker starts, so the user can cancel
				// even before the first progress message.
				initUpdataView(0);
				downFile(updatainfo.getUrl());
			}
		}).setNeutralButton("稍后提示", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).create().show();
	}
	/**
	 * A single fixed id for the progress notification, so each notify replaces the same entry and
	 * cancel removes it.
	 */
	private static int MOOD_NOTIFICATIONS_UPDATA = R.layout.progreess_top_bar_updata;
	/**
	 * Builds a fresh notification on every call and reposts it under the same id, which replaces
	 * the one already shown.
	 */
	private void initUpdataView(int progress) {
		updatani = new Notification(R.drawable.icon_xiazai_,getResources().getString(R.string.msg_updata_), System.currentTimeMillis());
		Intent intent = new Intent("com.lorromex.yoquan.QUXIAO");
		// Tapping the notification broadcasts the QUXIAO action, which the quxiao receiver catches
		// to stop the download.
		PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, intent, 0 );
		updatar = new RemoteViews(getPackageName(), R.layout.progreess_top_bar_updata);
		updata_progress = progress;
		// Values of 99 and above are drawn as full, so a rounding down of the last chunk still
		// shows 100%.
		if(updata_progress>=99){			//完成
			updatar.setTextViewText(R.id.tv_progress_loading,"100%");
			updatar.setProgressBar(R.id.pb_horize,MAX,100,false);
		}else {							//更新
			updatar.setTextViewText(R.id.tv_progress_loading,updata_progress+"%");
			updatar.setProgressBar(R.id.pb_horize,MAX,updata_progress,false);
		}
		updatani.flags = Notification.FLAG_ONGOING_EVENT;
		updatani.contentView = updatar;
		updatani.contentIntent = contentIntent;
		updataNotificationManager.notify(MOOD_NOTIFICATIONS_UPDATA, updatani);
	}
	private void downFile(final String url) {
		Toast.makeText(getApplicationContext(), "开始更新客户端", Toast.LENGTH_SHORT).show();
		// A cancel counts for the download that it stopped, not for this one.
		onHand = false;
		Thread down_thread = new Thread() { 
			public void run() { 
				// Connect timeout 3000 ms and read timeout 5000 ms, taken from the fields at the
				// end of the class.
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpGet get = new HttpGet(url); 
				try { 
					HttpResponse response = client.execute(get); 
					HttpEntity entity = response.getEntity(); 
					// Stored as a double so the percentage below is computed in floating point
					// rather than by integer division.
					double  apklength = entity.getContentLength(); 
					InputStream is = entity.getContent();
					fileOutputStream=null; 
					if ( is != null ) { 
						// Always written to the same file in the app's own folder, so a new download
						// replaces the previous one. The installer may read it; no other app may
						// write it, so what was checked is what is installed.
						File file = getFileStreamPath("yoquan_hm");
						fileOutputStream = openFileOutput("yoquan_hm", MODE_WORLD_READABLE);
						byte[] buf = new byte[1024]; 
						int ch = -1; 
						int progresCount = 0;
						int times = 0;
						while((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch); 
							// FileOutputStream writes go straight to the file, so the file length
							// matches the bytes received so far.
							long tempFileLength = file.length();
							// times counts reads without a check, so progress is measured on every
							// 513th read or when the file reaches the declared length.
							if (times == 512 || tempFileLength == apklength) {
								times = 0;
								// For example, 1,000,000 of 2,000,000 bytes gives
								// 100*1000000/2000000 = 50.
								int progress = (int) (100*tempFileLength/ apklength);
								// Only a higher percentage is sent, so the handler gets at most
								// about one message per percent.
								if(progresCount < progress){
									progresCount = progress;
									Message msg = new Message();
									msg.what = UPDATASYNC;
									Bundle b = new Bundle();
									b.putInt("progressValue", progresCount);
									msg.setData(b);
									mHandler.sendMessage(msg);
								}	
							} else {
								times++;
							}
						}
					}
					fileOutputStream.flush(); 
					if (fileOutputStream != null) { 
						fileOutputStream.close();
					}
					// Reached only after the stream ends; down hands the install step to the main
					// thread.
					down();
				}catch (UnknownHostException e) {
					Message message = mHandler.obtainMessage();
					message.what = TIMEOUT;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					// A cancel closes the stream from the receiver, which makes the next read or
					// write throw; onHand keeps that from showing the network failure dialog.
					if(!onHand){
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
	 * Called on the download worker, so it moves notification removal and the install step onto
	 * mHandler's thread.
	 */
	private void down() { 
		mHandler.post(new Runnable() { 
			public void run() {
				updataNotificationManager.cancel(MOOD_NOTIFICATIONS_UPDATA);
				update();
			} 
		}); 
	}

	/**
	 * Reads the same private file that downFile wrote; a rejected file is deleted so it cannot be
	 * installed later.
	 */
	private void update() { 
		File apk = getFileStreamPath("yoquan_hm");
		if (!isSignedLikeThisApp(this, apk)) {
			apk.delete();
			Message message = mHandler.obtainMessage();
			message.what = DOWNTIMEOUT;
			mHandler.sendMessage(message);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.setDataAndType(Uri.fromFile(apk), 
		"application/vnd.android.package-archive"); 
		startActivity(intent); 
	}
	/**
	 * Installs only when the archive names this same package and its signer set equals the running
	 * app's; missing signatures or an unreadable archive count as a mismatch. MainGroup's update
	 * at start is checked here too.
	 */
	static boolean isSignedLikeThisApp(Context context, File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (own.signatures == null) {
				return false;
			}
			// Comparing as sets ignores signature order and duplicates; an extra or missing signer
			// makes the sets differ.
			return new HashSet<Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * Listens for the same action that the notification's PendingIntent sends.
	 */
	private void registerQuxiaoReceivers(){
		IntentFilter finishFilter = new IntentFilter();
		finishFilter.addAction("com.lorromex.yoquan.QUXIAO");
		registerReceiver(quxiao, finishFilter);
	}
	/**
	 * Marks the cancel, closes the shared output stream to end the worker's loop, removes the
	 * notification and tells the user.
	 */
	private BroadcastReceiver quxiao = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.lorromex.yoquan.QUXIAO")){
				onHand = true;
				try {
					if(fileOutputStream!=null)
						fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				updataNotificationManager.cancel(MOOD_NOTIFICATIONS_UPDATA);
				Toast.makeText(getApplicationContext(), "客户端已经停止下载...", Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Milliseconds used for the HTTP client in downFile.
	 */
	private int timeoutConnection = 3000;
	private int timeoutSocket = 5000;
	@Override
	protected void onDestroy() {
		// The notification and spinner are cleared too, so neither stays up after the screen is
		// closed.
		unregisterReceiver(quxiao);
		updataNotificationManager.cancel(MOOD_NOTIFICATIONS_UPDATA);
		pd.cancel();
		super.onDestroy();
	}
}
