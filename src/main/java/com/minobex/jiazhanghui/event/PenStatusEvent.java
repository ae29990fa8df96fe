/*
 * Public mutable holder pairing an integer status with a text string.
 */
package com.minobex.jiazhanghui.event;

/**
 * 钢笔状态事件通知
 */
public class PenStatusEvent {
	public int status;
	public String text;
}
