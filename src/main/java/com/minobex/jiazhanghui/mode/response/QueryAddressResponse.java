/*
 * Response for a paged list of Dictionary entries used by the address query, with a count and the
 * list behind getters.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.Dictionary;

import java.util.List;

public class QueryAddressResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        private int count;
        private List<Dictionary> list;

        public List<Dictionary> getList() {
            return list;
        }

        public int getCount() {
            return count;
        }
    }
}
