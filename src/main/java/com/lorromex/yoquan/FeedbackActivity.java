/*
 * Collects a feedback message and an optional e-mail address and posts them to a feedback web
 * service. onCreate looks up the views and hooks both buttons to onClick. Its init step then
 * checks the e-mail when the field loses focus and prepares the spinner dialog shown during a
 * send. A send runs only when Utils reports a network: it builds the form fields on the UI thread
 * and runs the request on a new thread. That thread reports the outcome to mHandler, which hides
 * the spinner and shows a success or failure alert.
 */
package com.lorromex.yoquan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.lorromex.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements View.OnClickListener{
    private Button btn_feedback_back;
    private Button btn_feedback_send;
    private EditText et_feedback_email;
    private EditText et_feedback_content;
    ProgressDialog pd;
    private final static int SENDSUCCSE=1;
    private final static int SENDFAIL=2;
    private Map<String, String>advicemap=new HashMap<String, String>();
    private List<NameValuePair>adviceparams=new ArrayList<NameValuePair>();
    /**
     * The handler is bound to the looper of the thread that constructs the activity, so results
     * from the worker thread are handled there rather than on the worker.
     */
    Handler mHandler=new Handler(){
    	 @Override
    	public void handleMessage(Message msg) {
    		AlertDialog.Builder tap = new AlertDialog.Builder(FeedbackActivity.this);
    		switch (msg.what) {
			case SENDSUCCSE:
				// Both outcomes hide the spinner before showing an alert whose button only closes
				// it.
				pd.hide();
				tap.setMessage("发送成功...");
				tap.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}
				});
				tap.show();
				break;
			case SENDFAIL:
				pd.hide();
				tap.setMessage("发送失败...");
				tap.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}
				});
				tap.show();
			
				break;
			default:
				break;
			}
    	
    }
   
    };
    /**
     * This array sets the order in which the fields are sent; sendFeedback walks it by index, so
     * it must name each key put into advicemap.
     */
    private String[]ADVICE={"imei","advice","email"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		findView();
		initListener();
		init();
	}
private void init(){
	//让email输入框获得焦点
	et_feedback_email.requestFocus();	
	//给EditText设置焦点监听事件判定email输入是否合法
	et_feedback_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {	
		public void onFocusChange(View v, boolean hasFocus) {
				   //失去焦点时判定email是否合法
		if(!hasFocus)
		{
	    	boolean b = Utils.checkEmail(et_feedback_email.getText().toString().trim());
	    	               			
	    	// An empty field passes; only a non-empty, invalid address raises the alert, and its
	    	// OK button puts the focus back on the field.
	    	if(!b&&et_feedback_email.getText().toString().trim().length()!=0)					
			{					
	    		AlertDialog.Builder tap = new AlertDialog.Builder(FeedbackActivity.this);
	    		tap.setMessage("请输入正确的E-mail格式...");
				tap.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						et_feedback_email.requestFocus();
					}
				});
				tap.show();
			}					
		}
		}
	});
	pd=new ProgressDialog(this);
	pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	pd.setMessage("正在发送，请稍候！");
}
    private void initListener(){
    	btn_feedback_back.setOnClickListener(this);
    	btn_feedback_send.setOnClickListener(this);
    }
    private void findView(){
    	btn_feedback_back=(Button)findViewById(R.id.btn_feedback_back);
    	btn_feedback_send=(Button)findViewById(R.id.btn_feedback_send);
    	et_feedback_email=(EditText)findViewById(R.id.et_feedback_email);
    	et_feedback_content=(EditText)findViewById(R.id.et_feedback_content);
    }
	@Override
	public void onClick(View v) {
		   AlertDialog.Builder tap = new AlertDialog.Builder(this);
		switch (v.getId()) {
		case R.id.btn_feedback_back:
			
			finish();
			break;
		case R.id.btn_feedback_send:

			// With no network the request is not started, and the alert offers the wireless
			// settings screen instead.
			if (Utils.netIsAvailable(getApplicationContext())) {
				InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				View view=getCurrentFocus();
				if(view!=null){
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);}
				pd.show();
				sendFeedback();
			} else {
				tap.setMessage("网络连接失败,请检查您的网络设置");
				tap.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setWireless();
				}
				});
				tap.setNeutralButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
				});
				tap.show();
			}			
			break;
		default:
			break;
		}	
	}
	void setWireless() {
		startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}
	
	private void sendFeedback(){
		Map<String, String> map=Utils.getPhoneBaseInfo(getApplicationContext());
		advicemap.put("imei", map.get("mobile_imei"));
		// A blank e-mail is sent as a single space rather than an empty value.
		if(!(et_feedback_email.getText().toString().trim().length()!=0)){
			advicemap.put("email", " ");
		}else{advicemap.put("email", et_feedback_email.getText().toString());}
		
		advicemap.put("advice", et_feedback_content.getText().toString().trim());
		adviceparams.clear();
		// advicemap only ever holds the three keys put above, so i runs from 0 to 2 and adds imei,
		// advice and email in that order.
		for(int i=0;i<advicemap.size();i++){
			adviceparams.add(new BasicNameValuePair(ADVICE[i], advicemap.get(ADVICE[i])));
		}
		// The thread sends its own copy, so a later send can refill the field meanwhile.
		final List<NameValuePair> sentparams = new ArrayList<NameValuePair>(adviceparams);
		Thread sendFeedThread=new Thread(){

			@Override
			public void run() {
				try{
					String httpRet=	Utils.getData("http://api.service.example/yoquan/About/AdviceFeedback", sentparams);
				     	JSONObject jo =new JSONObject(httpRet);
					String status=jo.getString("status");
				 // Any status other than "ok" counts as a failure, and the error's code and
				 // message are read but dropped. A missing "result", "error", "code" or "message"
				 // throws, which also ends in SENDFAIL through the catch.
				 if(status.equals("ok")){
					 jo.getString("result");
					
						Message m=mHandler.obtainMessage();
						m.what=SENDSUCCSE;
						mHandler.sendMessage(m);
					
				 }else{
					 String errorstr=jo.getString("error");
					 JSONObject error=new JSONObject(errorstr);
					 error.getString("code");
					 error.getString("message");
							Message m=mHandler.obtainMessage();
							m.what=SENDFAIL;
							 mHandler.sendMessage(m);
				 }	
				}catch(Exception e){
					// A failed request or an unreadable reply is a failed send too.
					mHandler.sendEmptyMessage(SENDFAIL);
					e.printStackTrace();
				}
				super.run();
			}
			
		};
		sendFeedThread.start();
	}
	@Override
	protected void onDestroy() {
		// The spinner is dismissed along with the activity, whether or not a send is still
		// pending.
		pd.cancel();
		super.onDestroy();
	}
    
}
