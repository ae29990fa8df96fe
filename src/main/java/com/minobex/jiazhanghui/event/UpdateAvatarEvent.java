/*
 * Plain holder of three public strings: type, filePath and name.
 */
package com.minobex.jiazhanghui.event;

//头像修改
public class UpdateAvatarEvent
{
	public String type; //标识是哪个field
	public String filePath;
	public String name;
}
