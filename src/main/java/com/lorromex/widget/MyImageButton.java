/*
 * Draws an ImageButton with a red circular count badge near its top centre; refresh sets the count
 * text and requests a redraw.
 */
package com.lorromex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class MyImageButton extends ImageButton{

	public static int radius = 6;
	public static float xDistance = 5.0f;
	public static float yDistance = 6.0f;
	private Paint paint;
	private String number;

	public MyImageButton(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	/**
	 * Takes effect on the next onDraw, which invalidate schedules.
	 */
	public void refresh(String number){
		this.number = number;
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Created once and reused on every later draw.
		if(paint == null){
			paint = new Paint();
			paint.setAntiAlias(true);
		}
		int width = getWidth();
		// A null or "0" count draws no badge.
		if(number != null && !number.equals("0")){
			// Counts of 100 or more become "99+" and are stored back, so later draws skip the
			// parse. number must be decimal digits or "99+", or valueOf throws
			// NumberFormatException.
			if(!"99+".equals(number) && Integer.valueOf(number) >= 100){
				number = "99+";
			}
			paint.setColor(Color.RED);
			// With radius 6, the circle of radius 15 is centred at (width/2+25, 31). The text, at
			// size 18, starts at (width/2+20, 36).
			canvas.drawCircle(width/2+25, radius+25, 15, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(radius+12);
			canvas.drawText(number, width/2 + 20, radius+30, paint);
		}
	}

}
