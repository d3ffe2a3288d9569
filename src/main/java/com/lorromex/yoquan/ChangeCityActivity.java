/*
 * Lets the user pick a city, either from a hot-city list or by choosing a province and then one of
 * its cities, and returns the pick to the caller. onCreate starts a worker thread that fetches one
 * JSON array: element 0 holds provinces with nested cities, and element 1 holds hot cities. The
 * thread fills plist and poplist, then mHandler binds the adapters on the main thread.
 * changecity_main shows provinces and hot cities, and changecity_main2 shows the chosen province's
 * cities. showingCities records which panel is up, so the back button and back key either return
 * to the provinces or finish.
 */
package com.lorromex.yoquan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorromex.pojo.City;
import com.lorromex.pojo.PopCity;
import com.lorromex.pojo.Province;
import com.lorromex.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeCityActivity extends Activity {
	/**
	 * The only message code, sent after both lists have been parsed.
	 */
	private static final  int GETDATASUCCSE = 33;
	Button btn_changecity_back;
	ListView hotcity_listview;
	ListView province_listview;
	ListView city_listview;
	LinearLayout changecity_main;
	LinearLayout changecity_main2;
	TextView tt_1;
	TextView tt_2;
	/**
	 * plist and poplist are replaced by the worker thread before the success message; cityList is
	 * replaced on each province tap and read by the city click listener.
	 */
	ArrayList<Province> plist = new ArrayList<Province>();
	ArrayList<PopCity> poplist = new ArrayList<PopCity>();
	ArrayList<City> cityList = new ArrayList<City>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changecity);
		findView();
		initData();
		initListener();
	}
	/**
	 * True while the city panel of a province is visible.
	 */
	boolean showingCities=false;
	private void initListener() {
		btn_changecity_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				back();
				
			}
		});
		hotcity_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Indexes poplist, the list HotAdapter was built on in initView.
				PopCity pc = poplist.get(position);
				
				Log.v("  点击  ", pc.getPopId()+":"+pc.getPopName());
				Intent intent = new Intent();
				intent.putExtra("chooseid", pc.getPopId());
				intent.putExtra("choosename", pc.getPopName());
				// The caller reads the same two extras whether the pick came from
				// hot cities or from a province's cities.
				setResult(RESULT_OK, intent);
				finish();
			}
			
		});
		province_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				provinceOnClick(position);
				
				
				
			}
			
		});
		
		
	}
	
	/**
	 * Each tap builds a new adapter and listener and points cityList at the tapped province's
	 * cities, so a later city click indexes the right list.
	 */
	protected void provinceOnClick(int position) {
		showingCities = true;
		cityList = plist.get(position).getCityList();
		CityAdapter c = new CityAdapter(cityList);
		city_listview.setAdapter(c);
		// A transparent cache colour hint keeps the list from being painted in a solid
		// colour while scrolling.
		city_listview.setCacheColorHint(Color.TRANSPARENT);
		city_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				City c = cityList.get(position);
				
				Log.v("  点击  ", c.getCityId()+":"+c.getCityName());
				Intent intent = new Intent();
				intent.putExtra("chooseid", c.getCityId());
				intent.putExtra("choosename", c.getCityName());
				setResult(RESULT_OK, intent);
				finish();
				
			}
			
		});
		// Hides the province and hot-city panel and shows the city panel.
		changecity_main.setVisibility(View.GONE);
		changecity_main2.setVisibility(View.VISIBLE);
		
		
	}
	/**
	 * Only the panels are switched; the city adapter stays set until the next province tap
	 * replaces it.
	 */
	private void back2list(){
		showingCities =false;
		changecity_main.setVisibility(View.VISIBLE);
		changecity_main2.setVisibility(View.GONE);
	}

	/**
	 * Runs only after the success message, so both lists are filled before they are bound. Until
	 * then the lists show nothing.
	 */
	private void initView() {
		ProvinceAdapter padapter = new ProvinceAdapter(plist);
		province_listview.setAdapter(padapter);
		province_listview.setCacheColorHint(Color.TRANSPARENT);
		HotAdapter hadapter = new HotAdapter(poplist);
		hotcity_listview.setAdapter(hadapter);
		hotcity_listview.setCacheColorHint(Color.TRANSPARENT);
		
	}

	private void findView() {
		btn_changecity_back = (Button)findViewById(R.id.btn_changecity_back);
		changecity_main = (LinearLayout)findViewById(R.id.changecity_main);
		changecity_main2 = (LinearLayout)findViewById(R.id.changecity_main2);
		hotcity_listview = (ListView)findViewById(R.id.hotcity_listview);
		province_listview = (ListView)findViewById(R.id.province_listview);
		city_listview = (ListView)findViewById(R.id.city_listview);
	}

	/**
	 * Expects a shape like
	 * [[{"pId":..,"pName":..,"cityList":[{"cId":..,"cName":..}]}],[{"popId":..,"popName":..}]].
	 * Any parse or network exception is caught and printed, and no message is sent, so the lists
	 * stay empty.
	 */
	private void initData() {
		
		Log.v("App DownLoadStatistics return", "http://api.cardservice.example/yoquan/Area/ProvinceCity");
		Thread countThread = new Thread() {
			public void run() {
				try {
					String str = Utils.getData("http://api.cardservice.example/yoquan/Area/ProvinceCity");			
					Log.v("App DownLoadStatistics return", "http://api.cardservice.example/yoquan/Area/ProvinceCity   ---   "+str);
					
					JSONArray result = new JSONArray(str);
					int length = result.length();
					Log.v("length"," json changdu=="+length);
					
					// The first element is turned back into text and parsed again as the province
					// array.
					JSONArray result_jo = new JSONArray(result.get(0)
							.toString());
					// New lists are built and assigned here on the worker thread; the main thread
					// reads them only after the message below.
					plist = new ArrayList<Province>();
					for(int j=0 ;j<result_jo.length();j++){
						JSONObject sheng = new JSONObject(result_jo.get(j).toString());
						Province pp = new Province();
						String pid = sheng.getString("pId");
						pp.setpId(pid);
						String pName = sheng.getString("pName");
						pp.setpName(pName);
						Log.v("省市", pid+" : "+pName);
						ArrayList<City> ccList = new ArrayList<City>();
						JSONArray citylist = sheng.getJSONArray("cityList");
						for(int i=0;i<citylist.length();i++){
							JSONObject shi = new JSONObject(citylist.get(i).toString());
							City cc = new City();
							String cId = shi.getString("cId");
							cc.setCityId(cId);
							String cName = shi.getString("cName");
							cc.setCityName(cName);
							Log.v("市", cId+" : "+cName);
							ccList.add(cc);
						}
						pp.setCityList(ccList);
						plist.add(pp);
					}
					Log.v(" plist size "  , "   plist size :"+plist.size());
					poplist = new ArrayList<PopCity>();
					JSONArray result_jo2 = new JSONArray(result.get(1)
							.toString());
					for(int i=0;i<result_jo2.length();i++){
						JSONObject popshi = new JSONObject(result_jo2.get(i).toString());
						PopCity ppc = new PopCity();
						ppc.setPopId(popshi.getString("popId"));
						ppc.setPopName(popshi.getString("popName"));
						Log.v("热门城市", popshi.getString("popId")+" : "+popshi.getString("popName"));
						
						poplist.add(ppc);		
					}
					Log.v(" poplist size "  , "   poplist size :"+poplist.size());
					Message message = mHandler.obtainMessage();
					message.what = GETDATASUCCSE;

					mHandler.sendMessage(message);

					
					
				 
				} catch (Exception e) {

					e.printStackTrace();
				}
				super.run();
			}
		};
		countThread.start();

	}
	/**
	 * Created with the activity on the main thread, so initView runs there.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETDATASUCCSE:
				initView();
			
				break;
			}
		}

	};

	/**
	 * Holds a reference to the list it is given, with no copy.
	 */
	public class ProvinceAdapter extends BaseAdapter{
		ArrayList<Province> provincelist = new ArrayList<Province>();
		public ProvinceAdapter (ArrayList<Province> plist){
			provincelist = plist;
		}
		@Override
		public int getCount() {
			
			return provincelist.size();
		}

		@Override
		public Object getItem(int position) {
			
			return provincelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater
					.from(ChangeCityActivity.this);
			viewHolder holder = null;
			if (convertView == null) {
				holder = new viewHolder();
				convertView = inflater.inflate(R.layout.changecitylist_item,
						null);
				holder.pName = (TextView) convertView
						.findViewById(R.id.province_name);
				
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			Province p = provincelist.get(position);
			holder.pName.setText(p.getpName());
		
			
			return convertView;
		}
		class viewHolder {
			private TextView pName;
			
		}

	}

	/**
	 * Shows the city names of one province; it holds a reference to that province's list.
	 */
	public class CityAdapter extends BaseAdapter{
		
	ArrayList<City> clist = new ArrayList<City>();
		
		public CityAdapter (ArrayList<City> cities){
			clist = cities;
		}
		
		@Override
		public int getCount() {
		
			return clist.size();
		}

		@Override
		public Object getItem(int position) {
		
			return clist.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater
					.from(ChangeCityActivity.this);
			viewHolder holder = null;
			if (convertView == null) {
				holder = new viewHolder();
				convertView = inflater.inflate(R.layout.citylist_item,
						null);
				holder.name = (TextView) convertView
						.findViewById(R.id.name);
				
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			City c = clist.get(position);
			holder.name.setText(c.getCityName());
		
			
			return convertView;
		}
		class viewHolder {
			private TextView name;
			
		}
		

	}
	/**
	 * Its poplist field hides the activity's poplist; inside the adapter the name means the list
	 * passed to the constructor.
	 */
	public class HotAdapter extends BaseAdapter{
		ArrayList<PopCity> poplist = new ArrayList<PopCity>();
		
		public HotAdapter (ArrayList<PopCity> list){
			poplist = list;
		}

		@Override
		public int getCount() {
			
			return poplist.size();
		}

		@Override
		public Object getItem(int position) {
		
			return poplist.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater
					.from(ChangeCityActivity.this);
			viewHolder holder = null;
			if (convertView == null) {
				holder = new viewHolder();
				// Uses the same row layout as CityAdapter.
				convertView = inflater.inflate(R.layout.citylist_item,
						null);
				holder.name = (TextView) convertView
						.findViewById(R.id.name);
				
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			PopCity c = poplist.get(position);
			holder.name.setText(c.getPopName());
		
			
			return convertView;
		}
		class viewHolder {
			private TextView name;
			
		}

	}
	/**
	 * The back key is consumed and sent to back(), and returning true stops the default handling
	 * from finishing the activity.
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event){ 
	boolean result;         
		 if(event.getKeyCode()==KeyEvent.KEYCODE_BACK)  {        
			back();            
			result=true;        
		 } 
		 else {        
			 result = super.onKeyDown(keyCode, event);        
		 } 
		 return result; 
	 } 
	/**
	 * From the city panel it returns to the province panel; otherwise it finishes without calling
	 * setResult, so the caller receives RESULT_CANCELED.
	 */
	private void back(){
		if(showingCities==false)
		
			finish();
		else
			back2list();
	}
	
	
	
}
