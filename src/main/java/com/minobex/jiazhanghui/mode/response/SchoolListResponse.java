/*
 * Response for a paged list of School entries: getData gives a Data with a count and the list,
 * both readable through getters.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.School;

import java.util.List;

public class SchoolListResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        private int count;
        private List<School> list;

        public List<School> getList() {
            return list;
        }

        public int getCount() {
            return count;
        }
    }
}
