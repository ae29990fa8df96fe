package com.minobex.jiazhanghui.event;

/**
 * Receivers tell senders apart by the name field.
 */
public class UpdateLoginStatusEvent
{
	/**use this field to judge who send this event*/
	public String name;
}
