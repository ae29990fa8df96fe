/*
 * Plain event object with one public boolean flag, isBind, and no behavior.
 */
package com.minobex.jiazhanghui.event;

public class BindEvent
{
	public boolean isBind ;
}
