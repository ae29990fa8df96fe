package com.minobex.jiazhanghui.share;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Keeps an EditText to at most maxLen characters and shows "typed/maxLen" in the counter.
 */
public class EditChangedListener implements TextWatcher {

	private Context mContext;
	private int mMaxLen;
	private TextView mCounter;
	private EditText mEditText;

	public EditChangedListener(Context context, int maxLen, TextView counter, EditText editText) {
		mContext = context;
		mMaxLen = maxLen;
		mCounter = counter;
		mEditText = editText;
		mCounter.setText(mEditText.length() + "/" + mMaxLen);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > mMaxLen) {
			// Deleting calls this watcher again with the cut text.
			s.delete(mMaxLen, s.length());
			Toast.makeText(mContext, "最多输入" + mMaxLen + "个字", Toast.LENGTH_SHORT).show();
			return;
		}
		mCounter.setText(s.length() + "/" + mMaxLen);
	}
}
