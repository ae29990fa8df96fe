package com.minobex.jiazhanghui.share;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

/**
 * An email field that offers the common mail domains for the name typed before "@".
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

	private static final String[] DOMAINS = { "@qq.com", "@163.com", "@126.com", "@sina.com", "@sohu.com",
			"@gmail.com", "@hotmail.com" };

	private ArrayAdapter<String> mAdapter;

	public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line);
		setAdapter(mAdapter);
		setThreshold(1);
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		String str = text.toString();
		int at = str.indexOf('@');
		String name = at < 0 ? str : str.substring(0, at);
		mAdapter.setNotifyOnChange(false);
		mAdapter.clear();
		if (name.length() > 0) {
			for (String domain : DOMAINS) {
				mAdapter.add(name + domain);
			}
		}
		mAdapter.notifyDataSetChanged();
		// The adapter's filter then keeps the entries that start with the whole text.
		super.performFiltering(text, keyCode);
	}
}
