package com.minobex.jiazhanghui.event;

/**
 * 
 * 更新用户信息
 * 
 */
public class UpdateInfoEvent
{
}
