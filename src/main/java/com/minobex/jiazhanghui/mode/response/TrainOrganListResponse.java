/*
 * Response for a paged list of TrainOrgan entries that also carries page-level shareUrl, trainUrl
 * and title strings beside the count and list.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.TrainOrgan;

import java.util.List;

public class TrainOrganListResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        private int count;
        public String shareUrl;
        public String trainUrl;
        public String title;
        private List<TrainOrgan> list;

        public List<TrainOrgan> getList() {
            return list;
        }

        public int getCount() {
            return count;
        }
    }
}
