package com.minobex.jiazhanghui.camera;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Builds one text from runs that each have their own size (px) and colour; a run may also be
 * clickable. parse puts the result on a TextView.
 */
public class TextParser {
	private SpannableStringBuilder mBuilder = new SpannableStringBuilder();
	private boolean mHasClick;

	public void append(String text, int sizePx, int color) {
		int start = mBuilder.length();
		mBuilder.append(text);
		mBuilder.setSpan(new AbsoluteSizeSpan(sizePx), start, mBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mBuilder.setSpan(new ForegroundColorSpan(color), start, mBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	public void append(String text, int sizePx, final int color, final View.OnClickListener listener) {
		int start = mBuilder.length();
		append(text, sizePx, color);
		mBuilder.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				listener.onClick(widget);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// Keeps the run's own colour instead of the link colour; the underline stays.
				super.updateDrawState(ds);
				ds.setColor(color);
			}
		}, start, mBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mHasClick = true;
	}

	/**
	 * A clickable run only receives touches through LinkMovementMethod.
	 */
	public void parse(TextView textView) {
		textView.setText(mBuilder);
		if (mHasClick) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
}
