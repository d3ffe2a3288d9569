/*
 * Shows the coupons of one directory, chosen by the BusinessListById intent extra, first as a list
 * and, after a row is tapped, as a swipeable gallery of big images. init loads the rows that
 * sqlUtil.findAllNotOutOfDate returns and shows them at once. When the network is up it also
 * starts a thread that posts the phone screen value and the cached ids to the coupon service,
 * appends the returned rows to a copy of the list, stores that copy and hands it back. The handler
 * applies every view change, keyed by message codes, while the state field (LIST or GALLERY)
 * decides what the back button and back key do. Both adapters read the same lstBus list.
 */
package com.lorromex.yoquan;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorromex.db.sqliteHelperUtil;
import com.lorromex.pojo.Business;
import com.lorromex.pojo.Screenshot;
import com.lorromex.util.BitmapManager;
import com.lorromex.util.Utils;
import com.lorromex.widget.FlingGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商圈详细界面
 * 
 */
public class BusinessActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, FlingGallery.OnMoveCurrentPositionChangeListener {

	/**
	 * 初始状态
	 */
	private final static int BASE = -1;
	
	/**
	 * 商圈列表
	 */
	private final static int LIST = 0;
	
	/**
	 * 商圈画廊
	 */
	private final static int GALLERY = 1;
	
	/**
	 * 无数据提示
	 */
	private final static int NOINFO = 2;
	
	/**
	 * 目录ID
	 */
	private int whereId = -1;
	
	/**
	 * 商圈数据
	 */
	private LinkedList<Business> lstBus = new LinkedList<Business>(); 
	
	/**
	 * 列表界面
	 */
	private ListView lstBusinessView;
	
	/**
	 * 画廊界面
	 */
	private FlingGallery fGallery;
	
	/**
	 * 画廊底部最外部layout
	 */
	private LinearLayout llGalleryBottom;
	
	/**
	 * 画廊下一个按钮
	 */
	private ImageButton iButtonNext;
	
	/**
	 * 上一个按钮
	 */
	private ImageButton iButtonPrevious;
	
	/**
	 * 无数据背景
	 */
	private ImageView ivNoInfo;
	
	/**
	 * 列表adapter
	 */
	private BussinessListAdapter bussinessListAdapter = null;
	
	/**
	 * 画廊adapter
	 */
	private BussinessGalleryAdapter bussinessGalleryAdapter = new BussinessGalleryAdapter(); 
	
	/**
	 * 返回键
	 */
	private Button btnBack;
	
	/**
	 * 选中位置
	 */
	private int position = -1;
	
	/**
	 * 按键状态
	 */
	private int state = BASE;
	
	/**
	 * sqlhelper
	 */
	private sqliteHelperUtil sqlUtil = null;
	
	/**
	 * 标题
	 */
	private TextView tvBussinessTitle;
	
	/**
	 * 商圈数据更新失败
	 */
	private final static int UPDATEERROR = 1;
	
	/**
	 * 商圈列表更新
	 */
	private final static int UPDATELIST = 0;
	
	/**
	 * 商圈图库更新
	 */
	private final static int UPDATEGALLERY = 3;
	
	/**
	 * 商圈图库更新失败
	 */
	private final static int UPDATEGALLERYERROR = 4;
	
	/**
	 * 过期券
	 */
	private final static int GUOQIQUAN = 5;
	
	/**
	 * 网络未连接
	 */
	private final static int NONETWORK   = 6;
	
	/**
	 * 参数
	 */
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	
	/**
	 * 参数字典
	 */
	private HashMap<String, String> hmParams = new HashMap<String, String>();
	
	/**
	 * 参数名称
	 */
	private String[] listInfo = {"id", "mobile_screen", "system", "couponid"};
	
	/**
	 * loading区域
	 */
	private RelativeLayout rlLoading;
	
	/**
	 * Views are looked up before the listeners and init run, because both of those use the fields
	 * that findView fills.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bussiness_list);
		findView();
		initListener();
		init();
		
		
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		
		// This private setTitle overload writes the "listname" extra into tvBussinessTitle, not
		// into the Activity title.
		setTitle(getIntent().getStringExtra("listname"));
		
		if(sqlUtil == null) {
			
			// The helper is the one BaseActivity created in its onCreate.
			sqlUtil = getSqliteHelperUtil();
			
		}
		
		// Clearing the list and both parameter containers lets a retry from networkErrorReload
		// rebuild the request from scratch instead of appending to the previous parameters.
		lstBus.clear();
		hmParams.clear();
		params.clear();
		
		state = LIST;
		BitmapManager.INSTANCE.setContext(BusinessActivity.this);
		lstBusinessView.setCacheColorHint(Color.TRANSPARENT);
		// whereId is -1 when the extra is missing, and that value is still used for the database
		// lookup and the request.
		whereId = getIntent().getIntExtra("BusinessListById", -1);
		boolean isNetWork = Utils.netIsAvailable(BusinessActivity.this);
		// The cached rows decide the branch: offline with rows shows them, offline without rows
		// opens the no-network dialog, and online shows any rows before starting the refresh.
		lstBus = sqlUtil.findAllNotOutOfDate(whereId);
		if(!isNetWork) {
			/*
			 * 网络不可用
			 */
			if(lstBus.size()>0) {
				/*
				 * 数据库有缓存则显示缓存
				 */
				businessHandler.sendEmptyMessage(UPDATELIST);
				
			}else {
				/*
				 * 数据库无缓存
				 */
				businessHandler.sendEmptyMessage(NONETWORK);
				
			}
			
		}else {
			/*
			 * 网络可用
			 */
			if(lstBus.size()>0) {
				/*
				 * 数据库有缓存则先显示缓存
				 */
				businessHandler.sendEmptyMessage(UPDATELIST);
			}
			
			/*
			 * 更新网络数据
			 */
			Thread t = new Thread() {
				// Runs off the main thread and touches no views; every result reaches the screen
				// through businessHandler.
				@Override
				public void run() {
					
					/*
					 * 获取手机基础信息
					 */
					Map<String, String> infomap = Utils.getPhoneBaseInfo(BusinessActivity.this);
					
					/*
					 * 进行请求参数设定
					 */
					hmParams.put("id", String.valueOf(whereId));
					hmParams.put("mobile_screen", infomap.get("mobile_screen"));
					// The system parameter is always sent as "1".
					hmParams.put("system", String.valueOf(1));
					// size is read once and used both for the couponid list and for the empty
					// check after the reply.
					int size = lstBus.size();
					// For cached ids 3 and 7, couponid becomes "[3,7]"; with no cache it is "[]".
					JSONArray jsonArray = new JSONArray();
					if(size>0) {
						for (int i = 0; i < size; i++) {
							jsonArray.put(lstBus.get(i).id);
						}
					}
					hmParams.put("couponid", jsonArray.toString());
					
					/*
					 * 设定参数
					 */
					for (int i = 0; i < listInfo.length; i++) {
						// Parameters are added in listInfo order (id, mobile_screen, system,
						// couponid), and each value is looked up in hmParams.
						params.add(new BasicNameValuePair(listInfo[i], hmParams.get(listInfo[i])));
					}
					
					
					try {
						
						// A null or blank reply falls through to UPDATEERROR below.
						String data = Utils.getData("http://api.coupon-service.example/yoquan/Coupon/Baseinfo", params);
						
						if(data != null && data.trim().length() > 0) {
							
							JSONObject jsonObject = new JSONObject(data);
							// Only status "ok" leads to parsing rows. "fail", any other status and
							// any exception thrown while parsing all send the same UPDATEERROR,
							// which opens the retry dialog.
							if(jsonObject.getString("status").trim().equals("ok")) {
								
								JSONArray json = new JSONArray(jsonObject.getString("result"));
								int length = json.length();
								// If the server sends 0 rows and the cache holds 3, the list is
								// still refreshed with those 3; only 0 and 0 leads to the no-data
								// image.
								if(length != 0 || size != 0) {
									
									final LinkedList<Business> fresh = new LinkedList<Business>(lstBus);
									for(int i=0; i<length; i++) {
										
										JSONObject jo = new JSONObject(json.getString(i));
										Business bu = new Business();
										bu.id = jo.getInt("id");
										Log.v(" id ", "id:"+bu.id);
										bu.title = jo.getString("title");
										bu.small = jo.getString("small");
										Log.v(" 小图 url ", bu.small);
										bu.big = jo.getString("big");
										bu.price = jo.getString("price");
										bu.expiry = jo.getString("expiry");
										bu.explains = jo.getString("explains");
										bu.whereId = whereId;
										// For id 42 the cache names are
										// screenshot_42_SmallImage.png and
										// screenshot_42_BigImage.png.
										bu.cacheSmallUrl = "screenshot_"+bu.id+"_SmallImage.png";
										bu.cacheBigUrl = "screenshot_"+bu.id+"_BigImage.png";
										// Server rows are appended after the cached rows in a
										// copy, which the main thread puts in place of the list
										// that both adapters read.
										fresh.add(bu);
										
									}
									
									/*
									 * 将数据放入数据库
									 */
									Utils.checkAndDeleteGuoQiQuanByWhereId(BusinessActivity.this, fresh, sqlUtil, whereId);
									// The merged list is turned into ContentValues and written
									// with addAllQuan before the screen is told to redraw.
									ArrayList<ContentValues> lstCv = Utils.coverListBusinessToListContenValueBusiness(fresh);
									sqlUtil.addAllQuan(lstCv);
									
									// post and sendEmptyMessage queue on the same handler in
									// order, so lstBus already holds the merged list when
									// UPDATELIST redraws.
									businessHandler.post(new Runnable() {
										public void run() {
											lstBus = fresh;
										}
									});
									businessHandler.sendEmptyMessage(UPDATELIST);
									
								}else {
									/*
									 * 如果都无网络数据
									 */
									businessHandler.sendEmptyMessage(NOINFO);
								}
							}else if(jsonObject.getString("status").trim().equals("fail")) {
								businessHandler.sendEmptyMessage(UPDATEERROR);
								
							}else {
								businessHandler.sendEmptyMessage(UPDATEERROR);
								
							}
						}else {
							businessHandler.sendEmptyMessage(UPDATEERROR);
							
						}
						
					} catch (Exception e) {
						businessHandler.sendEmptyMessage(UPDATEERROR);
						e.printStackTrace();
					}
				}
			};
			t.start();
			
		}
		
	}
	
	/**
	 * 处理后台线程消息的Handler
	 */
	private Handler businessHandler = new Handler() {
		// A Handler built without a looper binds to the thread that builds it, and the activity is
		// constructed on the main thread, so this code may touch views.
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case NONETWORK:
				/*
				 * 网络未连接
				 */
				hideLoadingBar();
				networkErrorSet();
				break;
			// GUOQIQUAN and UPDATEGALLERYERROR are accepted but change nothing.
			case GUOQIQUAN:
				
				break;
			case UPDATEGALLERY:
				hideLoadingBar();
				// The gallery opens at the tapped row and does not wrap from the last item to the
				// first.
				fGallery.setAdapter(bussinessGalleryAdapter, position);
				fGallery.setIsGalleryCircular(false);
				try {
					// The 300 ms pause blocks this handler's thread before the gallery and its
					// arrows are shown.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				showBottom();
				
				break;
			case UPDATEGALLERYERROR:
				
				break;
			case UPDATEERROR:
				// Views stay as they are; the dialog offers a retry that runs init again.
				networkErrorReload();
				break;
			// The NOINFO state constant doubles here as a message code.
			case NOINFO:
				/*
				 * 无数据集
				 */
				hideLoadingBar();
				ivNoInfo.setBackgroundResource(R.drawable.image_weifabu);
				lstBusinessView.setVisibility(View.GONE);
				fGallery.setVisibility(View.GONE);
				showNoInfo();
				break;
			case UPDATELIST:
				hideLoadingBar();
				// The list is hidden while the adapter is attached or invalidated and then shown
				// again. The first update creates the adapter, and later updates call
				// notifyDataSetInvalidated so the rows are read again from lstBus.
				lstBusinessView.setVisibility(View.GONE);
				if(bussinessListAdapter == null) {
					bussinessListAdapter = new BussinessListAdapter();
					lstBusinessView.setAdapter(bussinessListAdapter);
					
				}else {
					
					BusinessActivity.this.runOnUiThread(new Runnable() {
						
						public void run() {
							bussinessListAdapter.notifyDataSetInvalidated();
							
						}
					});
					
				}
				lstBusinessView.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
			
		}
	};
	
	/**
	 * 初始监听器
	 */
	private void initListener() {
		// This activity handles the back, previous and next clicks itself and tells them apart by
		// view id in onClick.
		btnBack.setOnClickListener(this);
		lstBusinessView.setOnItemClickListener(this);
		iButtonNext.setOnClickListener(this);
		iButtonPrevious.setOnClickListener(this);
		// The gallery reports each position change to onCurrentPositionChange, which keeps the
		// arrow buttons in step.
		fGallery.setOnMoveCurrentPositionChangeListener(this);
		
	}
	
	/**
	 * findView
	 */
	private void findView() {
		
		lstBusinessView = (ListView) findViewById(R.id.lv_business);
		btnBack = (Button) findViewById(R.id.btn__businesslist_back);
		llGalleryBottom = (LinearLayout) findViewById(R.id.ll_gallery_bussiness_bottom);
		rlLoading = (RelativeLayout) findViewById(R.id.re_loading_bar);
		fGallery = (FlingGallery) findViewById(R.id.gallery_bussiness);
		iButtonNext = (ImageButton) findViewById(R.id.ib_gallery_next);
		iButtonPrevious = (ImageButton) findViewById(R.id.ib_gallery_previous);
		ivNoInfo = (ImageView) findViewById(R.id.iv_no_info_bg);
		tvBussinessTitle = (TextView) findViewById(R.id.tv_bussiness_title);
		
	}
	
	
	/**
	 * 设定标题
	 */
	private void setTitle(String title) {
		tvBussinessTitle.setText(title);
	}
	
	/**
	 * 隐藏loading条
	 */
	private void hideLoadingBar() {
		rlLoading.setVisibility(View.GONE);
	}
	
	/**
	 * 显示loading条
	 */
	private void showLoadingBar() {
		// Hides every content view so only the loading area shows while a retry runs.
		llGalleryBottom.setVisibility(View.GONE);
		lstBusinessView.setVisibility(View.GONE);
		fGallery.setVisibility(View.GONE);
		ivNoInfo.setVisibility(View.GONE);
		rlLoading.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Touches not consumed by child views are handed to the gallery so it can be swiped.
		return fGallery.onGalleryTouchEvent(event);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		// The position is kept so UPDATEGALLERY can open the gallery at this row.
		this.position = position;
		state = GALLERY;
		
		// With 5 rows, tapping row 0 disables previous and tapping row 4 (4+1 == 5) disables next;
		// a single row disables both. They stay disabled until resetGButtonState runs or the
		// position changes.
		if(position == 0) {
			
			iButtonPrevious.setEnabled(false);
			iButtonPrevious.setBackgroundResource(R.drawable.btn_right_enable);
		}
		if(position+1 == lstBus.size()) {
			iButtonNext.setBackgroundResource(R.drawable.btn_left_enable);
			iButtonNext.setEnabled(false);
		}
		
		businessHandler.sendEmptyMessage(UPDATEGALLERY);
		
			
	}
	
	
	/**
	 * 隐藏图廊底部
	 */
	private void hideBottom() {
		
		// Returns from the gallery to the list.
		llGalleryBottom.setVisibility(View.GONE);
		fGallery.setVisibility(View.GONE);
		lstBusinessView.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * 显示图廊底部
	 */
	private void showBottom() {
		
		llGalleryBottom.setVisibility(View.VISIBLE);
		fGallery.setVisibility(View.VISIBLE);
		lstBusinessView.setVisibility(View.GONE);
		// Showing the gallery also hides the no-data image.
		hideNoInfo();
		
	}
	
	/**
	 * 隐藏无数据背景
	 */
	private void hideNoInfo() {
		
		ivNoInfo.setVisibility(View.GONE);
		
	}
	
	/**
	 * 显示无数据背景
	 */
	private void showNoInfo() {
		
		ivNoInfo.setVisibility(View.VISIBLE);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn__businesslist_back:
			
			// Mirrors the back key: in LIST it finishes, and in GALLERY it returns to the list and
			// re-enables both arrows. Either way the state ends as LIST.
			switch (state) {
			case LIST:
				finish();
				
				break;
				
			case GALLERY:
				
				hideBottom();
				resetGButtonState();
				break;
				
			default:
				break;
				
			}
			state = LIST;
			
			break;
			
		// Each arrow moves the gallery one item, and the new position arrives in
		// onCurrentPositionChange.
		case R.id.ib_gallery_previous:
			/*
			 * 向前移动
			 */
			fGallery.movePrevious();
			break;
			
		case R.id.ib_gallery_next:
			/*
			 * 向后移动
			 */
			fGallery.moveNext();
			break;

		default:
			break;
		}
		
	}
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean ret = true;
		// This override replaces BaseActivity's exit confirmation. Back finishes directly in LIST
		// and returns true; in GALLERY it returns to the list and returns false. Other keys go
		// through BaseActivity.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			ret = false;
			switch (state) {
			case LIST:
				ret = true;
				finish();
				
				break;
				
			case GALLERY:
				
				hideBottom();
				resetGButtonState();
				break;
				
			default:
				break;
				
			}
			state = LIST;
			
		}else {
			
			ret = super.onKeyDown(keyCode, event);
			
		}
		
		return ret;
	}
	
	
	/**
	 * 重置按钮状态
	 */
	private void resetGButtonState() {
		
		// Puts back the normal arrow images and enables both arrows.
		iButtonNext.setBackgroundResource(R.drawable.btn_next);
		iButtonNext.setEnabled(true);
		
		iButtonPrevious.setBackgroundResource(R.drawable.btn_previous);
		iButtonPrevious.setEnabled(true);
		
	}

	
	/**
	 * 滑动监听
	 */
	public void onCurrentPositionChange(int position) {
		
		// Each edge is checked on its own. With 5 items, position 0 disables previous, position 4
		// disables next, and position 2 enables both.
		if(position == 0) {
			
			iButtonPrevious.setEnabled(false);
			iButtonPrevious.setBackgroundResource(R.drawable.btn_right_enable);
			
		}else {
			
			iButtonPrevious.setBackgroundResource(R.drawable.btn_previous);
			iButtonPrevious.setEnabled(true);
			
		}
		
		if(position+1 == lstBus.size()) {
			
			iButtonNext.setBackgroundResource(R.drawable.btn_left_enable);
			iButtonNext.setEnabled(false);
			
		}else {
			
			iButtonNext.setBackgroundResource(R.drawable.btn_next);
			iButtonNext.setEnabled(true);
			
		}
		
		// For a middle position both arrows are reset once more to their normal images.
		if(!(position == 0 || position+1 == lstBus.size())) {
			
			resetGButtonState();
			
		}
		
	}
	
	/**
	 * Row holder for the list; the gallery adapter declares its own smaller viewHolder, which
	 * hides this one inside that adapter.
	 */
	private class viewHolder {
		private ImageView app_icon;
		private TextView tvTitle;
		private TextView tvPrice;
		private TextView tvExpiry;
		private TextView tvExplains;
		private LinearLayout llPb;
		
	}
	
	/**
	 * 商圈listView的Adapter
	 * 
	 */
	private class BussinessListAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// lstBus is swapped for a new list rather than changed in place, so counts come from
			// whichever list is current.
			return lstBus == null ? 0 : lstBus.size();
		}

		@Override
		public Object getItem(int position) {

			return lstBus == null ? null : lstBus.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled convertView carries its holder as a tag, so findViewById runs only for
			// newly inflated rows.
			LayoutInflater inflater = LayoutInflater.from(BusinessActivity.this);
			viewHolder holder;
			if (convertView == null) {

				holder = new viewHolder();
				convertView = inflater.inflate(R.layout.bussiness_list_item, null);
				holder.app_icon = (ImageView) convertView.findViewById(R.id.iv_bussiness_img);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_bussiness_title);
				holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_bussiness_price);
				holder.tvExpiry = (TextView) convertView.findViewById(R.id.tv_bussiness_expiry);
				holder.tvExplains = (TextView) convertView.findViewById(R.id.tv_bussiness_explains);
				holder.llPb = (LinearLayout) convertView.findViewById(R.id.ll_bussiness_pb);
				convertView.setTag(holder);

			} else {

				holder = (viewHolder) convertView.getTag();
			}

			Business bu = lstBus.get(position);
			holder.tvTitle.setText(bu.title);
			// The price font is loaded from assets on every getView call.
			Typeface t = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");
			holder.tvPrice.setTypeface(t);
			// A null or blank price is written back into the Business as "0", which hides the
			// price; "12.5" shows as "￥12.5".
			if(bu.price == null || bu.price.trim().length() <=0 ) {
				bu.price = "0";
			}
			if(Double.valueOf(bu.price) <= 0) {
				holder.tvPrice.setVisibility(View.GONE);
			}else {
				holder.tvPrice.setVisibility(View.VISIBLE);
				holder.tvPrice.setText("￥"+bu.price);
			}
			
			holder.tvExpiry.setText("有效期至:" + bu.expiry);
			holder.tvExplains.setText(bu.explains);
			// Describes the small image for BitmapManager by id, title, URL, type tag and row
			// position, with LIST passed as the last argument.
			Screenshot screenshot = new Screenshot();
			screenshot.id = bu.id;
			screenshot.name = bu.title;
			screenshot.url = bu.small;
			screenshot.type = "SmallImage";
			screenshot.position = position;
			BitmapManager.INSTANCE.loadBitmap(screenshot, holder.app_icon, holder.llPb, LIST);
			return convertView;
		}

	}

	
	
	/**
	 * 商圈画廊的Adapter
	 * 
	 */
	private class BussinessGalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return lstBus == null ? 0 : lstBus.size();
		}

		@Override
		public Object getItem(int position) {

			return lstBus == null ? null : lstBus.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = LayoutInflater.from(BusinessActivity.this);
			viewHolder holder;
			if (convertView == null) {

				holder = new viewHolder();
				convertView = inflater.inflate(R.layout.bussiness_gallery_item, null);
				holder.app_icon = (ImageView) convertView.findViewById(R.id.iv_bussiness_img_gallery);
				holder.llPb = (LinearLayout) convertView.findViewById(R.id.ll_bussiness_pb_gallery);
				convertView.setTag(holder);

			} else {

				holder = (viewHolder) convertView.getTag();
			}

			Business bu = lstBus.get(position);
			Screenshot screenshot = new Screenshot();
			screenshot.id = bu.id;
			// The gallery loads the big image with type tag BigImage and passes GALLERY as the
			// last argument.
			screenshot.url = bu.big;
			screenshot.name = bu.title;
			screenshot.type = "BigImage";
			screenshot.position = position;
			// Builds a fresh item view if the recycled view carried no holder tag.
			if(holder == null) {
				
				holder = new viewHolder();
				convertView = inflater.inflate(R.layout.bussiness_gallery_item, null);
				holder.app_icon = (ImageView) convertView.findViewById(R.id.iv_bussiness_img_gallery);
				holder.llPb = (LinearLayout) convertView.findViewById(R.id.ll_bussiness_pb_gallery);
				convertView.setTag(holder);
				
			}
			BitmapManager.INSTANCE.loadBitmap(screenshot, holder.app_icon, holder.llPb, GALLERY);
			return convertView;
		}

		class viewHolder {
			private ImageView app_icon;
			private LinearLayout llPb;
		}

	}
	
	/**
	 * 
	 * 设定网络网络错误提示框 
	 *
	 */
	private void networkErrorSet() {

		AlertDialog.Builder tap = new AlertDialog.Builder(BusinessActivity.this);
		tap.setIcon(R.drawable.alert_dialog_icon);
		tap.setTitle(R.string.network_nowork_msg);

		tap.setPositiveButton(R.string.network_error_set, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent();
				// Opens the Wi-Fi settings screen through an explicit component in the
				// com.android.settings package.
				ComponentName com = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
				intent.setComponent(com);
				intent.setAction("android.intent.action.VIEW");
				startActivity(intent);

			}
		});
		tap.setNegativeButton(R.string.network_error_cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		tap.show();

	}
	
	
	/**
	 * 
	 * 网络错误提示框
	 */
	private void networkErrorReload() {

		AlertDialog.Builder tap = new AlertDialog.Builder(BusinessActivity.this);
		tap.setIcon(R.drawable.alert_dialog_icon);
		tap.setTitle(R.string.network_error_msg);
		tap.setPositiveButton(R.string.network_error_retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// A retry shows the loading area and runs init again, which rereads the cache and
				// sends a new request.
				showLoadingBar();
				init();

			}
		});
		tap.setNegativeButton(R.string.network_error_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}

		});

		tap.show();
	}
	
}
