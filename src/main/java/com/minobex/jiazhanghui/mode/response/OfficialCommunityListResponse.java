/*
 * Response for a paged list of official communities, each reduced to a CommunityDetail with just
 * an id and a title.
 */
package com.minobex.jiazhanghui.mode.response;

import java.util.List;

public class OfficialCommunityListResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Both count and list are public here and also have getters, so callers may use either way.
     */
    public class Data {
        public class CommunityDetail {
            public int tcId;
            public String title;
        }

        public int count;
        public List<CommunityDetail> list;

        public int getCount() {
            return count;
        }

        public List<CommunityDetail> getList() {
            return list;
        }
    }
}
