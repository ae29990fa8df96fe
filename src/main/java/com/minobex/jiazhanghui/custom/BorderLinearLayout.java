/*
 * A LinearLayout that paints a solid border over its children, one filled rectangle per enabled
 * side, each mBorderWidth pixels thick and drawn inside the view's bounds. Colour, sides and width
 * come from the BorderTextView XML attributes; the code-only constructor leaves every side off and
 * the width at 0, so nothing shows.
 */
package com.minobex.jiazhanghui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.minobex.jiazhanghui.R;

import org.androidannotations.annotations.EView;

@SuppressLint({"Recycle",  "DrawAllocation" })
@EView
public class BorderLinearLayout extends LinearLayout {

	/** 边框的颜色 */
	int mBorderColor;

	/** 边框宽度，单位为像素 */
	int mBorderWidth;

	/** 四个边框的位置，全显示，只显示上下左右中的一个或者多个 */
	boolean mBorderLeft;
	boolean mBorderTop;
	boolean mBorderRight;
	boolean mBorderBottom;


	public BorderLinearLayout(Context context) {
		super(context);
		
	}

	public BorderLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Uses the BorderTextView attributes. The side flags default on, the width is read as a
		// dimension, and the colour defaults to 0 (transparent).
		TypedArray a =  context.obtainStyledAttributes(attrs,R.styleable.BorderTextView);
		mBorderColor=a.getColor(R.styleable.BorderTextView_borderColor, 0);
		mBorderLeft=a.getBoolean(R.styleable.BorderTextView_borderLeft, true);
		mBorderTop=a.getBoolean(R.styleable.BorderTextView_borderTop, true);
		mBorderRight=a.getBoolean(R.styleable.BorderTextView_borderRight, true);
		mBorderBottom=a.getBoolean(R.styleable.BorderTextView_borderBottom, true);
		mBorderWidth=(int) a.getDimension(R.styleable.BorderTextView_borderWidth, 0);
		
	}
	
	// Drawing after super.dispatchDraw puts the border on top of the children. For a 100x40 view
	// with width 2, the right strip spans x 98 to 100 and the bottom strip y 38 to 40.
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Paint paint=new Paint();
		paint.setColor(mBorderColor);
		if(mBorderLeft){
			canvas.drawRect(0, 0, mBorderWidth, getHeight(), paint);
		}
		if(mBorderTop){
			canvas.drawRect(0, 0, getWidth(), mBorderWidth, paint);
		}
		if(mBorderRight){
			canvas.drawRect(getWidth()-mBorderWidth, 0, getWidth(), getHeight(),paint);
		}
		if(mBorderBottom){
			canvas.drawRect(0,getHeight()-mBorderWidth, getWidth(), getHeight(),paint);
		}
	}

}
