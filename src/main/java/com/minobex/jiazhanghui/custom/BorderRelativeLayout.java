/*
 * A RelativeLayout with the same border drawing as BorderLinearLayout, plus setters for sides,
 * width and colour and a second, integer width attribute. Only the two-argument constructor reads
 * XML attributes; the other two leave every side off, the width at 0 and the colour transparent.
 */
package com.minobex.jiazhanghui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.minobex.jiazhanghui.R;

@SuppressLint({"Recycle",  "DrawAllocation" })
public class BorderRelativeLayout extends RelativeLayout {
 
	/** 边框的颜色 */
	int mBorderColor;

	/** 边框宽度，单位为像素 */
	int mBorderWidth;

	/** 四个边框的位置，全显示，只显示上下左右中的一个或者多个 */
	boolean mBorderLeft;
	boolean mBorderTop;
	boolean mBorderRight;
	boolean mBorderBottom;

		public BorderRelativeLayout (Context context) {
			super(context);

		}

		public BorderRelativeLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			TypedArray a =	context.obtainStyledAttributes(attrs,R.styleable.BorderTextView);
			mBorderColor=a.getColor(R.styleable.BorderTextView_borderColor, 0);
			mBorderLeft=a.getBoolean(R.styleable.BorderTextView_borderLeft, true);
			mBorderTop=a.getBoolean(R.styleable.BorderTextView_borderTop, true);
			mBorderRight=a.getBoolean(R.styleable.BorderTextView_borderRight, true);
			mBorderBottom=a.getBoolean(R.styleable.BorderTextView_borderBottom, true);
			// An integer width in borderWidthPx wins. Only when it is 0 or absent does the dimension
			// in borderWidth apply, converted to pixels.
			mBorderWidth=a.getInteger(R.styleable.BorderTextView_borderWidthPx, 0);
			if(mBorderWidth==0){
			mBorderWidth=(int) a.getDimension(R.styleable.BorderTextView_borderWidth, 0);
			}
			
		}
		
		// Only stores the flags; the change appears the next time the view is drawn, for example
		// after invalidate. The same holds for setBorderWidth and setBorderColor.
		public void setBorder(boolean left, boolean top, boolean right, boolean bottom){
			mBorderLeft = left;
			mBorderTop = top;
			mBorderRight = right;
			mBorderBottom = bottom;
		}
		
		// Width is in pixels; a value above half the view's width makes the left and right strips
		// overlap.
		public void setBorderWidth(int width){
			mBorderWidth = width;
		}
		
		public void setBorderColor(int color){
			mBorderColor = color;
		}

		public BorderRelativeLayout(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
		}
		
		// Painted after the children, so the strips cover any child reaching an edge; a width of 0
		// or a transparent colour draws nothing visible.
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
