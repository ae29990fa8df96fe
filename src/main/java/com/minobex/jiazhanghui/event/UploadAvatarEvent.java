/*
 * Plain holder of three public strings: type, name and filePath.
 */
package com.minobex.jiazhanghui.event;

public class UploadAvatarEvent
{
	public String type;
	public String name;
	public String filePath;
}
