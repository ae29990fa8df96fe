/*
 * Response carrying a single Subscribe; unlike the other detail responses it also has a setter for
 * the data.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.Subscribe;

public class WeikeDetailResponse extends BaseResponse {
    private Subscribe data;

    public Subscribe getData() {
        return data;
    }

    public void setData(Subscribe data) {
        this.data = data;
    }
}
