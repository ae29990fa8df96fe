/*
 * Response for a paged list of Subscribe entries: getData gives a Data with a count and the list,
 * both readable only through getters.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.Subscribe;

import java.util.List;

public class SubscribeListResponse extends BaseResponse {
    public class Data {
        private int count;
        private List<Subscribe> list;
        public List<Subscribe> getList() {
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
