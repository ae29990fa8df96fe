/*
 * Response for a paged list of Order entries: getData gives a Data with a count and the list, both
 * readable only through getters.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.Order;

import java.util.List;

public class OrderListResponse extends BaseResponse {
    public class Data {
        private int count;
        private List<Order> list;
        public List<Order> getList() {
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
