/*
 * Holds one purchase of a service: ids, order number, times as strings, price as a float, purchase
 * count, payment status and the Subscribe entry the order refers to.
 */
package com.minobex.jiazhanghui.mode;

import com.j256.ormlite.table.DatabaseTable;

/**
 *
 * 订单周期实体类
 *
 */
@DatabaseTable
public class Order implements BaseModel {
	private static final long serialVersionUID = 6079788363862247150L;

	public int orId;// 购买服务id 3
	public String orderNo;// 订单号 1234567489
	public String toOrderTime;// 下单时间 2:32:24
	public float price;// 价格 10
	public String expireTime;// 到期时间 2:32:24
	public int num;// 购买次数 1
	public int payStatus;// 是否付款 1
	public Subscribe service;// 服务
}
