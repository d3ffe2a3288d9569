/*
 * Shows a grid of business cover images kept in a local database and refreshes that store from a
 * remote service for the saved city. onCreate reads the city from shared preferences, builds the
 * views, binds the grid to the stored rows, and then init starts a worker thread that sends the
 * cached ids and the screen size. Each returned item is inserted into or deleted from the database
 * on that thread. The thread reports back through mHandler, which on the main thread rebinds the
 * grid from the database and hides the progress dialog. Tapping a cell opens BusinessActivity for
 * that business.
 */
package com.lorromex.yoquan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorromex.db.sqliteHelperUtil;
import com.lorromex.pojo.BussinessItem;
import com.lorromex.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessGridAcitvity_new extends BaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * Replaced on every initData call; the adapter is given this same list object, so grid
	 * positions and onItemClick positions refer to the same items.
	 */
	ArrayList<BussinessItem> businessList = new ArrayList<BussinessItem>();
	/**
	 * Message codes that the worker thread sends to mHandler.
	 */
	private static final int GETDATASUCCSE =1;
	private static final int GETDATAFAIL =2;
	private GridView businessGView;

	BussinessAdapter bAdapter;

	/**
	 * Created in onCreate before initData runs; initData reads every business row from it, and the
	 * worker thread writes into it.
	 */
	private sqliteHelperUtil sd = null;
	/**
	 * Refilled on each getBusinessMeg call and then read by the worker thread.
	 */
	private List<NameValuePair> businessparams = new ArrayList<NameValuePair>();
	ProgressDialog pd;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bussiness_grid);
		sd = new sqliteHelperUtil(BusinessGridAcitvity_new.this);
		// Order matters: city_id must be read before init sends it, and findView must set
		// businessGView and pd before the listener, data and dialog steps use them.
		initPreferences();
		findView();
		initListener();
		initData();
		init();
	}
	/**
	 * Filled by initPreferences; the stored value is used, or the default when none was saved.
	 */
	String city_id;

	String city_name;
	/**
	 * Reloads the cached businesses from the database and rebinds the grid, also when the cache is
	 * empty, so the grid never shows a business that the list no longer holds.
	 */
	private void initData() {

		businessList = sd.querryBusiness();

		bAdapter = new BussinessAdapter(businessList);

		businessGView.setAdapter(bAdapter);

		businessGView.postInvalidate();

	}

	private void init() {
		initData();

		// /判断网络是否可用
		if (netIsAvailable(getApplicationContext())) {

			// The dialog stays up until the handler receives the success or failure message.
			pd.show();
			
			getBusinessMeg(city_id);


		} else {

			// The settings dialog appears only when nothing is cached, so an offline user with
			// stored businesses just sees the stored grid.
			if (businessList.size() == 0 && !netIsAvailable(this)) {
				// 当当前没有网络，网络设置界面
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setMessage("网络连接失败,请检查您的网络设置");
				ab.setPositiveButton("设置",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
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
	}

	private void initPreferences() {
		// 市ID
		SharedPreferences sp = getSharedPreferences("city", MODE_PRIVATE);
		// Read from the "city" preference file; city_name is read here too.
		city_id = sp.getString("city_id", "704");

		city_name = sp.getString("city_name", "全国通用");

	}
	
	//根据城市id获取商家信息
		private void getBusinessMeg(String id){
			
			// Cleared first so that a second call does not send duplicate parameters.
			businessparams.clear();
			//id 版本号
			String businessId = SetCardVersionData();
			Log.v("businessId高", businessId);
			Log.v("城市ID ", "城市ID:"+id);
					businessparams.add(new BasicNameValuePair("city",id));
					businessparams.add(new BasicNameValuePair("businessid",businessId));
					businessparams.add(new BasicNameValuePair("system", "1"));
					// Given as height x width, for example "800x480".
					String wh = getScreenSize();
					Log.v("宽高", wh);
					businessparams.add(new BasicNameValuePair("mobile_screen",wh));
					// The request and the image downloads run off the main thread, and results
					// reach the views only through mHandler, because views must be touched on the
					// main thread.
					Thread getData = new Thread() {
						public void run() {
							try {
								String str = Utils.getData("http://api.cardservice.example/yoquan/Business/BaseInfo",businessparams);
								Log.v("get Business return", str);


								JSONObject jo = new JSONObject(str);
								String status = jo.getString("status");

								if (status.equals("ok")) {
									String resultstr = jo.getString("result");

									// The result field holds JSON text, so it is parsed a second
									// time into an array.
									JSONArray result = new JSONArray(resultstr);
									int length = result.length();
									for (int i = 0; i < length; i++) {
										BussinessItem business = new BussinessItem();
										JSONObject result_jo = new JSONObject(result
												.get(i).toString());
										//-1 删除  0不变 1新加
										String sign = result_jo.getString("sign");

										// Sign 1 stores a new business and -1 deletes one by id;
										// any other value is ignored. A non-numeric sign throws
										// and ends the loop, so later items are skipped and the
										// failure message is sent.
										switch (Integer.parseInt(sign)) {
										case 1:
								//新推荐
										business.setBusiness_id(result_jo
												.getString("id"));
										Log.v("business id ", result_jo
												.getString("id"));
										business.setBusiness_url(result_jo
												.getString("cover"));
										Log.v("business cover ", result_jo
												.getString("cover"));
										business.setBusiness_title(result_jo
												.getString("name"));
										Log.v("business name ", result_jo
												.getString("name"));
										
											// The cover image is downloaded on this thread and
											// stored with the row, so the grid decodes it from the
											// database without further network use.
											business
											.setBusiness_image(Utils
													.getByteData(business
															.getBusiness_url()));
										
											Log.v("Business  cover ", result_jo
													.getString("cover"));
										
									sd.insertBusiness(business);
									
									break;
										case -1:
									//已删除（下架）
										business.setBusiness_id(result_jo
												.getString("id"));
										Log.v("business id ", result_jo
												.getString("id"));
										sd.deleteBusiness(business);
										break;
									}
									}
									// Sent only after every item has been applied; the grid is
									// then rebuilt from the database rather than from the parsed
									// items.
									Message message = mHandler.obtainMessage();
									message.what = GETDATASUCCSE;

									mHandler.sendMessage(message);
								} else {
									// On a non-ok status the error is read and the failure
									// message is posted.
									String errorstr = jo.getString("error");

									JSONObject error = new JSONObject(errorstr);

									error.getString("code");
									error.getString("message");
									mHandler.sendEmptyMessage(GETDATAFAIL);
								}

							} catch (Exception e) {
								Log.v("  get business error", "error");
								mHandler.sendEmptyMessage(GETDATAFAIL);
								e.printStackTrace();
							}

							super.run();
						}
					};
					getData.start();
		}
		/**
		 * Uses the default display's size, so a screen 480 wide and 800 high gives "800x480".
		 */
		private String getScreenSize(){
			//屏幕 宽度
			WindowManager manage = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = manage.getDefaultDisplay();

			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			return (String.valueOf(screenHeight) +"x"+ String.valueOf(screenWidth));
		}


	/**
	 * Builds JSON array text from the cached ids. For example, ids 12 and 35 give [{"id":
	 * "12"},{"id": "35"}], and an empty list gives "[]".
	 */
	private String SetCardVersionData(){

		// Each row holds the key name and the id, but only the id in column 1 is written out.
		String[][] jsonStr = new String[(businessList.size())][2];
		for (int i = 0; i < businessList.size(); i++) {
			Log.v("size ", "i : "+ businessList.size() );
			BussinessItem bi = businessList.get(i);
			String[] businessStr = {"id",bi.getBusiness_id()};
			Log.v("id ", "id : "+bi.getBusiness_id());
			jsonStr[i] = businessStr;
		}


		StringBuffer sb = new StringBuffer();
		// Puts a comma before every object except the first.
		boolean first = true;

		sb.append("[");

		for (String[] businessItem : jsonStr) {

			if (!first) {
				sb.append(",");

			}
			sb.append("{");


			sb.append("\"id\": \""+businessItem[1]+"\"");
			sb.append("}");
			first = false;
		}
		sb.append("]");

		return sb.toString();
	}




	private void initListener() {
		// The activity handles grid taps itself through onItemClick.
		businessGView.setOnItemClickListener(this);
		businessGView.setOnScrollListener(new AbsListView.OnScrollListener(){

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				
			}
			
		} );
	}

	private void findView() {

		businessGView = (GridView) findViewById(R.id.bussiness_grid);
		pd = new ProgressDialog(BusinessGridAcitvity_new.this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在加载...");

	}


	/**
	 * Each touch event on the window is passed straight to the grid, and the grid's result is
	 * returned in place of the activity's default dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		return businessGView.dispatchTouchEvent(ev);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Indexes businessList, the same list the adapter was built on in the last initData, so
		// the tapped cell and the item match.
		BussinessItem bi = businessList.get(position);
		
		Intent intent = new Intent(BusinessGridAcitvity_new.this, BusinessActivity.class);
		// The id is parsed as an int, so an id that is not numeric throws NumberFormatException
		// here.
		intent.putExtra("BusinessListById", Integer.parseInt(bi.getBusiness_id()));
		intent.putExtra("listname", bi.getBusiness_title());
		startActivity(intent);
		
	}











	/**
	 * Keeps a reference to the given list rather than a copy; a null list gives a count of zero.
	 */
	private class BussinessAdapter extends BaseAdapter {
		ArrayList<BussinessItem> blist;

		public BussinessAdapter(ArrayList<BussinessItem> businessList) {
			blist = businessList;
		}

		public int getCount() {
			return blist == null ? 0 : blist.size();
		}

		public Object getItem(int position) {

			return blist == null ? null : blist.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = LayoutInflater
					.from(BusinessGridAcitvity_new.this);
			viewHolder holder = null;
			// The holder is stored in the view's tag, so findViewById runs once for each inflated
			// cell and not again when the cell is reused.
			if (convertView == null) {
				holder = new viewHolder();
				convertView = inflater.inflate(R.layout.bussiness_grid_item,
						null);
				holder.app_icon = (ImageView) convertView
						.findViewById(R.id.iv_bussiness_item);
			
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			BussinessItem bi = blist.get(position);
			Log.v("  blist id", "blist id:" + position + ":" + bi.getBusiness_id());
			
			Log.v(" blist size", "blist size"+blist.size());

			// A business without stored image bytes shows no image, not a recycled cell's one.
			if (bi.getBusiness_image() != null) {

				// The stored bytes are decoded again on every getView call for that position.
				Bitmap b = BitmapFactory.decodeByteArray(bi
						.getBusiness_image(), 0, bi.getBusiness_image().length);
				Drawable d = new BitmapDrawable(b);

				holder.app_icon.setImageDrawable(d);
			} else {
				holder.app_icon.setImageDrawable(null);
			}
			
			return convertView;
		}

		class viewHolder {
			private ImageView app_icon;
			
		}
	}
	/**
	 * Created as a field while the activity is being constructed on the main thread, so
	 * handleMessage runs there. Both cases rebuild the grid from the database.
	 */
	protected Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GETDATASUCCSE:
					initData();

				pd.hide();
				break;
				// What was stored before the failure is shown, and the user is told.
				case GETDATAFAIL:
					initData();
					pd.hide();
					Toast.makeText(getApplicationContext(), R.string.network_error_msg, Toast.LENGTH_SHORT).show();
					break;
			}
		}

	};


}
