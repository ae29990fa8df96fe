package com.minobex.jiazhanghui.mode.response;

public class InformationDetailResponse extends BaseResponse {
	private Data data;

	public Data getData() {
		return data;
	}
    /**
     * All fields are public; praiseNum, accessNum and isPraise are ints, so unset values hold 0.
     */
    public class  Data{
    	//新闻标题
    	public String title;
    	//新闻摘要
    	public String summary;
    	//静态文件地址（富文本静态文件地址）
    	public String detail;
    	//新闻新id
    	public int newsId;
    	//图片文件key
    	public String imgIdxName;
    	//点赞数
    	public int praiseNum;
		//是否点风阿
		//0 不关注
		//1 关注
		public int isPraise;
		//阅读数
		public int accessNum;
		//分享链接
		public String shareUrl;
    } 
}
