/*
 * Shows the cities of one province passed in by the caller and returns the city the user picks.
 * onCreate reads the Province extra first. It then binds the views before init and initListener,
 * because both of those use the views. Tapping a row sends the city's id and name back as a
 * RESULT_OK result and closes the screen. The back button and the Back key instead open
 * ChangeCityActivity and close this screen without setting a result.
 */
package com.lorromex.yoquan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorromex.pojo.City;
import com.lorromex.pojo.Province;

import java.util.ArrayList;

public class ChooseCityActivity extends Activity {
	ListView choosecity_listview;
	Button btn_choosecity_back;
	Province province;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosecity);
		// The caller must put a Province under "province"; if it is absent, province is null and
		// the log call below throws.
		province=(Province)getIntent().getSerializableExtra("province");
		
		Log.v("province ",province.getpId()+":"+province.getpName()+":"+
				province.getCityList().size()
				);
		
		findViewById();
		init();
		initListener();
	}
	

	private void init(){
		CityAdapter ca=new CityAdapter(province.getCityList());
		choosecity_listview.setAdapter(ca);
		choosecity_listview.setCacheColorHint(Color.TRANSPARENT);
	}
	private void initListener(){
		btn_choosecity_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			back();	
			}
		});
		choosecity_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position indexes the same list the adapter shows, so row n always maps
				// to the n-th City of the province.
				City c=province.getCityList().get(position);
				Intent intent=new Intent();
				intent.putExtra("chooseid", c.getCityId());
				intent.putExtra("choosename", c.getCityName());
				setResult(Activity.RESULT_OK, intent);
				finish();
				};
			
		});
	}
	private void findViewById(){
		btn_choosecity_back=(Button)findViewById(R.id.btn_choosecity_back);
		choosecity_listview=(ListView)findViewById(R.id.choosecity_listview);
	}
	private void back(){
		Intent i=new Intent(ChooseCityActivity.this,ChangeCityActivity.class); 
		startActivity(i);
		finish();
	}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Only the Back key is taken over; every other key goes to the default handling and
			// its return value is passed on.
			boolean ret=false;
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{
				back();		
				return true;	
			}else{
				ret=super.onKeyDown(keyCode, event);
			}
			return ret;
		}
		public class CityAdapter extends BaseAdapter{
			ArrayList<City>clist=new ArrayList<City>();
			public CityAdapter(ArrayList<City>cityList){
				this.clist=cityList;
			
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
				// The row position serves as the id, which matches the index the click listener
				// uses.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater=LayoutInflater.from(ChooseCityActivity.this);
				viewHolder vh;
				// A new row inflates citylist_item and keeps its TextView in a holder stored as
				// the tag; a recycled row reuses that holder and skips the lookup.
				if(convertView==null){
					vh=new viewHolder();
					convertView=inflater.inflate(R.layout.citylist_item, null);
					vh.name=(TextView)convertView.findViewById(R.id.name);
					convertView.setTag(vh);
				}else{
					vh=(viewHolder)convertView.getTag();
				}
				City c=clist.get(position);
				vh.name.setText(c.getCityName());
				return convertView;
			}
			class viewHolder{
				private TextView name;
			}
		
		}
		}
