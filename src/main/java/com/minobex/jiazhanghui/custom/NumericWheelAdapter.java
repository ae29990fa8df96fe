/*
 * Serves the whole numbers from mMin to mMax as text, made on demand. setDate must come first,
 * because both ends start at 0, which gives the single item "0".
 */
package com.minobex.jiazhanghui.custom;

/**
 * Wheel items for the whole numbers from min to max, both included.
 */
public class NumericWheelAdapter implements WheelAdapter {

	int mMin;
	int mMax;

	public NumericWheelAdapter() {
	}

	public void setDate(int min, int max) {
		mMin = min;
		mMax = max;
	}

	@Override
	public int getItemsCount() {
		return mMax - mMin + 1;
	}

	@Override
	public String getItem(int index) {
		// An index out of range gives null, and WheelView skips null items when it draws.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.valueOf(mMin + index);
	}

	@Override
	public int getMaximumLength() {
		return Math.max(String.valueOf(mMin).length(), String.valueOf(mMax).length());
	}
}
