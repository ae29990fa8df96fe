package com.minobex.jiazhanghui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.minobex.jiazhanghui.R;

/**
 * A round badge: a filled circle with a number in its middle. The fill colour comes from the
 * bgColor attribute or setBackgroundColor.
 */
public class CircleView extends View {

	int mBgColor;
	String mText = "";
	Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBgColor = a.getColor(R.styleable.CircleImageView_bgColor, Color.RED);
		a.recycle();
	}

	public void setNotifiText(int count) {
		mText = String.valueOf(count);
		invalidate();
	}

	/**
	 * Sets the circle's fill colour; the rest of the view stays clear.
	 */
	@Override
	public void setBackgroundColor(int color) {
		mBgColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mPaint.setColor(mBgColor);
		canvas.drawCircle(cx, cy, Math.min(cx, cy), mPaint);

		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(Math.min(cx, cy));
		// Baseline placed so the text's middle sits on the centre.
		canvas.drawText(mText, cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
