/*
 * Response for a paged list of Message entries: getData gives a Data with a count and the list,
 * both readable only through getters.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.Message;

import java.util.List;

public class MessageListResponse extends BaseResponse {
    public class Data {
        private int count;
        private List<Message> list;
        public List<Message> getList() {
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
