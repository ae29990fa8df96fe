/*
 * A TextView that paints border strips over its text and can report a width computed from its text
 * plus padding. The XML constructor reads the BorderTextView attributes; the constructor taking a
 * colour resource id turns every side on and centres the text but leaves mBorderWidth at 0, so the
 * border stays invisible until that public field is set.
 */
package com.minobex.jiazhanghui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseApplication;

@SuppressLint({"Recycle",  "DrawAllocation" })
public class BorderTextView extends TextView {

	/** 边框的颜色 */
	public int mBorderColor;

	/** 边框宽度，单位为像素 */
	public int mBorderWidth;

	/** 四个边框的位置，全显示，只显示上下左右中的一个或者多个 */
	boolean mBorderLeft;
	boolean mBorderTop;
	boolean mBorderRight;
	boolean mBorderBottom;

		public BorderTextView(Context context,int bg) {
			super(context);
			mBorderColor=BaseApplication.getResColor(bg);
			mBorderLeft = true;
			mBorderTop = true;
			mBorderRight = true;
			mBorderBottom = true;
			// 居中显示
			this.setGravity(Gravity.CENTER);
		}

		public BorderTextView(Context context, AttributeSet attrs) {
			super(context, attrs);
			TypedArray a =	context.obtainStyledAttributes(attrs,R.styleable.BorderTextView);
			mBorderColor=a.getColor(R.styleable.BorderTextView_borderColor, 0);
			mBorderLeft=a.getBoolean(R.styleable.BorderTextView_borderLeft, true);
			mBorderTop=a.getBoolean(R.styleable.BorderTextView_borderTop, true);
			mBorderRight=a.getBoolean(R.styleable.BorderTextView_borderRight, true);
			mBorderBottom=a.getBoolean(R.styleable.BorderTextView_borderBottom, true);
			mBorderWidth=(int) a.getDimension(R.styleable.BorderTextView_borderWidth, 0);
			
		}

		public BorderTextView(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
		}
		
		// Strips are drawn after the text, on top of it, each inside the bounds in the same way as
		// in the border layouts.
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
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

		// Holds the width from setCustomText or setViewWidth, not the laid-out width of the view.
		int width;
		
		public void setCustomText(CharSequence text,int padding){
			TextPaint paint = getPaint();
			// The measured text width is truncated before the padding is added, e.g. 48.7 px with
			// padding 20 gives 68; null or empty text gives 0.
			width=text==null?0:(int) Layout.getDesiredWidth(text, paint)+padding;
			if(text==null || text.length()<=0){
				width=0;
			}
			setText(text);
		}
		
		public int getViewWidth() {
			return width;
		}
		
		public void setViewWidth(int w){
			width = w;
		}
}
