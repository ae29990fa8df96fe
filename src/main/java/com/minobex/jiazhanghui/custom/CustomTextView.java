/*
 * A single-line, centred, white text view that stores how wide its text would draw plus a
 * caller-given padding, so a caller can size it from getViewWidth.
 */
package com.minobex.jiazhanghui.custom;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextPaint;
import android.view.Gravity;
import android.widget.TextView;

public class CustomTextView extends TextView {

	private int width;

	public CustomTextView(Context context) {
		super(context);
		setSingleLine(true);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
	}

	public void setCustomText(CharSequence text, int padding) {
		TextPaint paint = getPaint();
		// Width is the text's unwrapped width under this view's own paint, truncated to int, plus
		// padding; e.g. text measuring 52.7 px with padding 20 gives 72.
		width = text == null ? 0 : (int) Layout.getDesiredWidth(text, paint) + padding;
		// Null or empty text reports width 0, dropping the extra added through padding.
		if (text == null || text.length() <= 0) {
			width = 0;
		}
		setText(text);
	}

	public int getViewWidth() {
		return width;
	}

}
