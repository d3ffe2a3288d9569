/*
 * A GridView that chooses a divider bitmap matching a few exact screen sizes, totals touch y
 * positions while dragging, and logs scroll changes, while leaving all real touch and scroll
 * handling to GridView.
 */
package com.lorromex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.GridView;

import com.lorromex.yoquan.R;

public class MainGridView extends GridView {

	private Context context;
	/**
	 * Stays null on any screen size not matched in the constructor.
	 */
	private Bitmap b;
	private Paint paint;
	//点击gridview当前的offset
	private float offsetHeight = 0;
	//屏幕宽长
	private int screenWidth = 0;  
	private int screenHeight = 0;  
	
	/**
	 * Passes null attributes and skips the screen check, so context and b stay null when this
	 * constructor is used.
	 */
	public MainGridView(Context context) {
		super(context, null);
	}

	public MainGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// 获取当前屏幕  
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
        Display display = windowManager.getDefaultDisplay();  
        screenWidth = display.getWidth();  
        screenHeight = display.getHeight();  
		
		
        
        // Matching is exact on width and height in pixels. 540×960 uses line_960; 480×800, 480×854
        // and 320×480 all use line_800.
        if(screenWidth == 540 && screenHeight == 960){
        	b = BitmapFactory.decodeResource(context.getResources(), R.drawable.line_960);
		}else if((screenWidth == 480 && screenHeight == 800)||
				(screenWidth == 480 && screenHeight == 854)){
			b = BitmapFactory.decodeResource(context.getResources(), R.drawable.line_800);
		}else if(screenWidth == 320 && screenHeight == 480){
			b = BitmapFactory.decodeResource(context.getResources(), R.drawable.line_800);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action  = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			offsetHeight = offsetHeight + ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			offsetHeight =  offsetHeight + ev.getY();
			break;
		default:
			break;
		}
		// Always delegates afterwards, so the grid still scrolls and delivers item clicks.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void offsetTopAndBottom(int offset) {
		 super.offsetTopAndBottom(offset);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		Log.v("gtrgtr", "oldl y===" + oldl);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public void scrollBy(int x, int y) {
		super.scrollBy(x, y);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		Log.v("gtrgtr", "scrollTo y===" + y);
	}

	
}
