/*
 * A ViewFlipper that feeds every touch it receives into a GestureDetector and turns two gestures
 * into FlipperCallBack calls: a fling reports its start and end points through flipperAction, and
 * a single tap calls imageFullScreen. The callback must be set with setFlipperCallBack before the
 * user touches the view, since both handlers call it directly.
 */
package com.minobex.jiazhanghui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.minobex.jiazhanghui.utils.LogUtil;

public class SwipeViewFlipper extends ViewFlipper implements OnGestureListener {

	public FlipperCallBack mCallBack;
	GestureDetector mGestureDetector;

	public SwipeViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, this);
	}

	public SwipeViewFlipper(Context context) {
		super(context);
		mGestureDetector = new GestureDetector(context, this);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		mCallBack.imageFullScreen();
		LogUtil.d("--execute SwipeViewFlipper onSingleTabIp");
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogUtil.d("--execute SwipeViewFlipper onTouchEvent");
		mGestureDetector.onTouchEvent(event);
		// Returning true claims the whole gesture, so later MOVE and UP events keep arriving and
		// the detector can still recognise flings and taps even though onDown returns false.
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only the raw coordinates are passed; the callback decides direction and distance, e.g.
		// startX 300 and endX 100 is a 200 px leftward swipe.
		mCallBack.flipperAction(e1.getX(), e1.getY(), e2.getX(), e2.getY());
		return false;
	}

	public void setFlipperCallBack(FlipperCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	public interface FlipperCallBack {
		void flipperAction(float startX, float startY, float endX, float endY);

		void imageFullScreen();
	}
}
