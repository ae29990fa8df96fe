/*
 * Response for a paged list of members who gave praise; each PraiseMember carries nick, image
 * name, age, creation time, user number and a sex value.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.DicMap;

import java.util.List;

public class PraiseMemberListResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        /**
         * Age and createTime are kept as strings, while sex is a DicMap rather than a plain value.
         */
        public class PraiseMember {
            public String nick;
            public String imgIdxName;
            public String age;
            public String createTime;
            public String userNo;
            public DicMap sex;
        }

        private int count;
        private List<PraiseMember> list;

        public int getCount() {
            return count;
        }

        public List<PraiseMember> getList() {
            return list;
        }
    }
}
