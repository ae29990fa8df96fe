/*
 * Response detailing an uploaded picture set: a DicMap status, lists of image keys and image URLs,
 * a tip text and a report URL.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.DicMap;

import java.util.ArrayList;

public class UploadPicDetailResponse extends BaseResponse {

    public class Data {
        public DicMap status;
        public ArrayList<String> imgKeys;
        public ArrayList<String> imgUrls;
        public String tip;
        public String reportUrl;
    }

    public Data getData() {
        return data;
    }

    private Data data;
}
