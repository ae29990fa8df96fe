/*
 * Response for a paged list of TakePic entries: getData gives a Data with a count and the list,
 * both readable only through getters.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.TakePic;

import java.util.List;

public class TakepicListResponse extends BaseResponse {

    public class Data {
        private int count;
        private List<TakePic> list;

        public List<TakePic> getList() {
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
