/*
 * Data holder with one public boolean field, successs, false by default.
 */
package com.minobex.jiazhanghui.event;

public class PayEvent {
	public boolean successs;
}
