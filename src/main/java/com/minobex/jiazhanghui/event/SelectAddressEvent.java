/*
 * Holds two Dictionary columns plus a string naming which field asked.
 */
package com.minobex.jiazhanghui.event;

import com.minobex.jiazhanghui.mode.Dictionary;

public class SelectAddressEvent {
	public String selectType; //标识是哪个field
	public Dictionary firstCol;//省份项
	public Dictionary secondCol;//城市项
	
}
