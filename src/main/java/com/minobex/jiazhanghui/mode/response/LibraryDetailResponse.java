package com.minobex.jiazhanghui.mode.response;

public class LibraryDetailResponse extends BaseResponse {
	private Data data;

	public Data getData() {
		return data;
	}
    /**
     * fileType is a String, so compare it against "1", not the int 1.
     */
    public class  Data{
   
    	//摘要
    	public String summary;
    	/**
    	 * createTime is a plain string; no date type is used.
    	 */
    	public String createTime;
    	//图片文件key
    	public String imgIdxName;
    	//点赞数
    	public int praiseNum;
		//是否点风阿
		//0 不收藏
		//1 收藏
		public int isPraise;
		//阅读数
		public int accessNum;
		//分享链接
		public String shareUrl;
		//文件标题
		public String title;
		//文件类型1 是doc
		public String fileType;
		//doc文件Id
		public int docId;
		//文件大小
		public String fileSize;
    } 
}
