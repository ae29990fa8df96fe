/*
 * Response for a paged list of News entries: getData gives a Data with a count and the list, both
 * readable only through getters.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.News;

import java.util.List;

public class NewsListResponse extends BaseResponse {
    public class Data {
        private int count;
        private List<News> list;
        public List<News> getList() {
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
