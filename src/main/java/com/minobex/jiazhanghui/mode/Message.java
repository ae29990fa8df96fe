package com.minobex.jiazhanghui.mode;

import com.j256.ormlite.table.DatabaseTable;

/**
 *
 * 系统消息实体类
 *
 */
@DatabaseTable
public class Message implements BaseModel {
	private static final long serialVersionUID = 1L;

	public String createTime;// 记录创建时间 2:32:24
	//	消息分组
	public String groupId;
	public int sysMesId;// 消息id 3
	public String title;// 消息标题 标题.jpg
	public String content;// 消息内容 消息名
	public String url;// 消息中的链接
	public DicMap type;// 来源类型
	/**
	 * isRead is an int flag, and the example value 1 marks a message as read.
	 */
	public int isRead;// 是否读取 1
}
