/*
 * Unlike the other list responses, data holds only shareUrl. That field is public, yet it also has
 * a getter and a setter.
 */
package com.minobex.jiazhanghui.mode.response;

public class KnowledgePointList1Response extends BaseResponse {
	private Data data;

	public Data getData() {
		return data;
	}
    public class Data{
    		public String shareUrl;

			public String getShareUrl() {
				return shareUrl;
			}

			public void setShareUrl(String shareUrl) {
				this.shareUrl = shareUrl;
			}
    }
}
