/*
 * Base screen for the app's activities. It removes the window title, creates one sqliteHelperUtil
 * per activity in onCreate and exposes it through getSqliteHelperUtil, so a subclass can read the
 * helper only after super.onCreate returns. It also offers a back-key exit confirmation, a
 * cache-clearing confirmation dialog, a network check and a shortcut to the wireless settings.
 */
package com.lorromex.yoquan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.lorromex.db.sqliteHelperUtil;
import com.lorromex.util.Utils;

public class BaseActivity extends Activity {

	/**
	 * sqlhelper
	 */
	private sqliteHelperUtil sqliteHelperUtil = null;

	/**
	 * @return the sqliteHelperUtil
	 */
	public sqliteHelperUtil getSqliteHelperUtil() {

		return sqliteHelperUtil;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content view is set, and subclasses set
		// theirs only after super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * 初始化父类数据
	 */
	private void init() {

		// The null check keeps one helper per activity instance.
		if (sqliteHelperUtil == null) {

			sqliteHelperUtil = new sqliteHelperUtil(this);

		}

	}

	/**
	 * 判断网络连接是否可用
	 * 
	 * @param context
	 * @return
	 */
	protected static boolean netIsAvailable(Context context) {

		// The same check as Utils.netIsAvailable, which the other screens call.
		return Utils.netIsAvailable(context);

	}

	/**
	 * 进入无线网络设置页面
	 */
	void setWireless() {

		// Opens the system wireless settings through the action string, so no settings class is
		// named.
		Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
		startActivity(intent);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = true;

		// Back opens a confirm dialog and returns true so the key counts as handled; only the
		// confirm button finishes the activity, and cancel leaves it open.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			AlertDialog.Builder tap = new AlertDialog.Builder(this);
			tap.setMessage("您确认退出吗?");
			tap.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialogininterface, int i) {

					finish();

				}
			});
			tap.setNeutralButton("取消", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {

				}
			});
			tap.show();

		} else {

			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	protected void clearAllCache() {

		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setIcon(R.drawable.ic_launcher);
		ad.setTitle("清除缓存");
		ad.setMessage("确定清除所有缓存数据吗?");
		ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogininterface, int i) {

				// Deletion runs only after the user confirms, and this activity's helper is passed
				// along with the context.
				Utils.deleteAllCache(BaseActivity.this, sqliteHelperUtil);

			}
		}).setNeutralButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).create().show();
	}

}
