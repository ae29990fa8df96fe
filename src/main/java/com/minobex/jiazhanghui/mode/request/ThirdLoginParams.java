/*
 * Third-party login request giving the source, sourceId, tsUserId and role. buildUser fills the
 * nested user profile.
 */
package com.minobex.jiazhanghui.mode.request;

public class ThirdLoginParams extends BaseParams {

	public int source;
	//open id
	public String sourceId;
	public String tsUserId;
	//1=家长 2=老师 3=外单
	public int role;
	public LoginUser user;
	
	/**
	 * Replaces any existing user with a new LoginUser, so a second call keeps only the last nick,
	 * sex and url.
	 */
	public void buildUser(String nick,int sex,String url){
		user=new LoginUser();
		user.nick=nick;
		user.sex=sex;
		user.url=url;
	}
	
	static class LoginUser{
		String nick;
		int sex;
		String url;
	}
}
