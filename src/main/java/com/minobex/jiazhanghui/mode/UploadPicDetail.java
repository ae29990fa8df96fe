/*
 * Holds one uploaded photo set's review tip, status, creation time and array of image urls.
 */
package com.minobex.jiazhanghui.mode;

public class UploadPicDetail implements BaseModel {
    private static final long serialVersionUID = 1L;

    public String tip;// 点评信息，为空表示正在点评中
    public String status;// 状态
    public String createTime;// 创建时间
    public String[] imgUrl;// 图片地址列表
}
