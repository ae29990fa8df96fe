package com.minobex.jiazhanghui.event;

/**
 * 
 * 更新用户信息
 * 
 */
public class UpdateContactEvent
{
	/**更新类型**/
	public String name ;
	/**更新值**/
	public String value ;
}
