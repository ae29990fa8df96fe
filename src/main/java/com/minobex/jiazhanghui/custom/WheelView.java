package com.minobex.jiazhanghui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the current item in the middle with two neighbours above and below. A
 * vertical drag moves one item for each item height dragged; a cyclic wheel wraps at the ends.
 */
public class WheelView extends View {

	/** Text size of the items in pixels. */
	public int TEXT_SIZE = 24;

	static final int NEIGHBOURS = 2;

	WheelAdapter mAdapter;
	int mCurrentItem;
	boolean mCyclic;
	String mLabel;
	float mLastY;
	List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	/**
	 * Text drawn after the current item, e.g. a unit.
	 */
	public void setLabel(String label) {
		mLabel = label;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * An index outside the items wraps on a cyclic wheel and is clamped otherwise. The changing
	 * listeners are told when the item changes.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (mCyclic) {
			index = (index % count + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize(getItemHeight() * (NEIGHBOURS * 2 + 1), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		mPaint.setTextSize(TEXT_SIZE);
		float x = getWidth() / 2f;
		float centerY = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2;
		for (int i = -NEIGHBOURS; i <= NEIGHBOURS; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = (index % count + count) % count;
			}
			String text = mAdapter.getItem(index);
			if (text == null) {
				continue;
			}
			if (i == 0) {
				mPaint.setColor(Color.BLACK);
				if (mLabel != null) {
					text = text + mLabel;
				}
			} else {
				mPaint.setColor(Color.GRAY);
			}
			canvas.drawText(text, x, centerY + i * itemHeight, mPaint);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging down brings the earlier items into the middle.
			int steps = (int) ((event.getY() - mLastY) / getItemHeight());
			if (steps != 0) {
				mLastY += steps * getItemHeight();
				setCurrentItem(mCurrentItem - steps);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
