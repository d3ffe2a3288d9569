/*
 * Shows the about screen: a back button that closes the activity, and a text line showing "v"
 * followed by the installed package's version name.
 */
package com.lorromex.yoquan;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutappActivity  extends Activity{
	private Button btn_about_app_back;
	private TextView aboutapp_text1;
	private TextView aboutapp_text2;
	private TextView aboutapp_text3;
	private TextView aboutapp_text4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutapp);
		// findView must run first because initView writes into aboutapp_text4, which findView
		// assigns.
		findView();
		initView();
	}
	private void initView() {
		PackageManager manager;
        PackageInfo info = null;
        manager = this.getPackageManager();
		try {
			// Flag 0 requests only the basic package info, which includes versionName; a version
			// name of 1.2 shows as "v1.2". If the lookup fails, the exception is printed and the
			// text is left unchanged.
			info = manager.getPackageInfo(this.getPackageName(), 0);
			 String app_version = info.versionName; // 版本名
			aboutapp_text4.setText("v"+app_version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	private void findView(){
		btn_about_app_back = (Button)findViewById(R.id.btn_about_app_back);
		btn_about_app_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		aboutapp_text1 = (TextView)findViewById(R.id.aboutapp_text1);
		aboutapp_text2 = (TextView)findViewById(R.id.aboutapp_text2);
		aboutapp_text3 = (TextView)findViewById(R.id.aboutapp_text3);
		aboutapp_text4 = (TextView)findViewById(R.id.aboutapp_text4);
	}
}
