/*
 * Response for a paged list of EnterScore entries: getData gives a Data with a count and the list,
 * both readable only through getters.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.EnterScore;

import java.util.List;

public class ScoreListResponse1 extends BaseResponse {
    public class Data {
        private int count;
        private List<EnterScore> list;
        public List<EnterScore> getList() {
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
