/*
 * Keeps only the resultStatus of the raw answer and skips the other items.
 */
package com.minobex.jiazhanghui.utils;

import android.text.TextUtils;

/**
 * The Alipay answer "resultStatus={9000};memo={...};result={...}". "9000" means paid, "8000"
 * means the result is still being confirmed.
 */
public class PayResult {

	private String mResultStatus;

	public PayResult(String rawResult) {
		// Null or empty input leaves the status null.
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus")) {
				mResultStatus = getValue(item, "resultStatus");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Example: "resultStatus={9000}" gives a prefix length of 14 and an end of 18, so the
		// value is "9000".
		int end = content.lastIndexOf("}");
		// A wrong prefix or a missing closing brace gives null.
		if (!content.startsWith(prefix) || end < prefix.length()) {
			return null;
		}
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return mResultStatus;
	}
}
