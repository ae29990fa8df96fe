/*
 * Page of group members, with each entry giving userNo, nick, role, an image key and createTime.
 * The list and the count sit in data behind getters.
 */
package com.minobex.jiazhanghui.mode.response;

import java.util.List;

public class GroupMemberListResponse extends BaseResponse {
	private Data data;

	public Data getData() {
		return data;
	}
    public class Data{
    	private List<GroupMember> list;
    	private int count;
		public List<GroupMember> getList() {
			return list;
		}
		public int getCount() {
			return count;
		}
		/**
		 * As an inner class of Data, each GroupMember instance needs an enclosing Data instance.
		 */
		public class GroupMember{
			public String userNo;
			public String nick;
			//0 正常，1 申请退出，2禁入
			public int role;
			public String imgIdxName;
			public String createTime; 
		}
    }
}
