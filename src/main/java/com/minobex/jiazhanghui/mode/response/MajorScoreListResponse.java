/*
 * Response for a paged list of MajorScore entries: getData gives a Data with a count and the list,
 * read only through getters since neither field has a setter.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.MajorScore;

import java.util.List;

public class MajorScoreListResponse extends BaseResponse {
    public class Data {
        private int count;
        private List<MajorScore> list;
        public List<MajorScore> getList() {
            return list;
        }
        public int getCount() {
            return this.count;
        }
    }

    public Data getData() {
        return data;
    }
    private Data data;
}
