/*
 * Response model that adds one share URL, held in a nested Data object, to the base response
 * fields.
 */
package com.minobex.zjhxjzd.mode.response;

import com.minobex.jiazhanghui.mode.response.BaseResponse;

public class KnownPointShareUrlResponse extends BaseResponse{

    public class Data{
        public String shareUrl;
    }

    private Data data;

    /**
     * Returns null until something assigns the field, since this class never sets it.
     */
    public Data getData() {
        return data;
    }

}
