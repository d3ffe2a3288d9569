/*
 * Keeps at most one child. setAdapter stores the adapter and a start position, and each move
 * replaces the child with a fresh view from adapter.getView. The host must pass touch events to
 * onGalleryTouchEvent, where the detector turns mostly horizontal flings into moveNext or
 * movePrevious. moveTo bounds the index, wraps it only in circular mode, and tells the listener
 * each accepted position.
 */
package com.lorromex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one view of an adapter at a time; moveNext, movePrevious and horizontal flings step
 * through them.
 */
public class FlingGallery extends FrameLayout {

	public interface OnMoveCurrentPositionChangeListener {
		void onCurrentPositionChange(int position);
	}

	private Adapter adapter;
	private int currentPosition;
	private boolean isGalleryCircular = false;
	private OnMoveCurrentPositionChangeListener listener;
	private final GestureDetector gestureDetector;

	public FlingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only a fling faster sideways than vertically moves the gallery; equal speeds
				// count as vertical.
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				// 向左滑动显示下一个, 向右滑动显示上一个
				if (velocityX < 0) {
					moveNext();
				} else {
					movePrevious();
				}
				return true;
			}
		});
	}

	public void setAdapter(Adapter adapter, int position) {
		this.adapter = adapter;
		currentPosition = position;
		showCurrent();
	}

	public void setIsGalleryCircular(boolean isGalleryCircular) {
		this.isGalleryCircular = isGalleryCircular;
	}

	public void setOnMoveCurrentPositionChangeListener(OnMoveCurrentPositionChangeListener listener) {
		this.listener = listener;
	}

	public void moveNext() {
		moveTo(currentPosition + 1);
	}

	public void movePrevious() {
		moveTo(currentPosition - 1);
	}

	/**
	 * Turns a horizontal fling into a move; returns whether the event was used.
	 */
	public boolean onGalleryTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private void moveTo(int position) {
		int count = adapter == null ? 0 : adapter.getCount();
		// With an empty or missing adapter, every move does nothing.
		if (count == 0) {
			return;
		}
		if (position < 0 || position >= count) {
			if (!isGalleryCircular) {
				return;
			}
			// Wraps one step past either end: with 5 items, -1 becomes 4 and 5 becomes 0.
			position = (position + count) % count;
		}
		currentPosition = position;
		showCurrent();
		// The listener hears moves only, not the position given to setAdapter.
		if (listener != null) {
			listener.onCurrentPositionChange(currentPosition);
		}
	}

	private void showCurrent() {
		removeAllViews();
		addView(adapter.getView(currentPosition, null, this));
	}
}
