/*
 * Holds a single file path and a list of paths, both null until set.
 */
package com.minobex.jiazhanghui.event;

import java.util.List;

//拍照以后获取路径
public class SelectPictureEvent
{
	public String filePath ;
	public List<String> filePaths;
}
