/*
 * Single public boolean isTakeList, false by default, with no methods.
 */
package com.minobex.jiazhanghui.event;

public class takePhotoEvent {
	public boolean isTakeList;
	
}
