package com.minobex.jiazhanghui.custom;

/**
 * Supplies the wheel's items by index; getItem may return null, as its own doc states.
 */
public interface WheelAdapter {
	/**
	 * Gets items count
	 * @return the count of wheel items 滚轮项目 的个数
	 */
	public int getItemsCount();
	
	/**
	 * Gets a wheel item by index.
	 * @param index the item index
	 * @return the wheel item text or null ,根据索引获取item内容
	 */
	public String getItem(int index);
	
	/**
	 * Gets maximum item length.
	 * @return the maximum item length
	 * 获取最长的item值
	 */
	public int getMaximumLength();
}
