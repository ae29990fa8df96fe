/*
 * Describes an order to save: the item seId and seName, a start and expire time, unit, quantity,
 * unit and total price, and an image.
 */
package com.minobex.jiazhanghui.mode.request;

public class OrderSaveParams extends BaseParams {
	public String userNo;
	public int seId;
	public String expireTime;
	public String startTime;
	public String unit;
	/**
	 * 购买数量
	 */
	public int buyNum;
	/**
	 * 商品价格
	 */
	public float price;
	/**
	 * 总价格
	 */
	public float totalPrice;
	public String img;
	public String seName;
	
}
