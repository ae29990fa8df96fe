/*
 * Response whose data is a single Subscribe, exposed through getData with no setter.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.Subscribe;

public class SubscribeDetailResponse extends BaseResponse {

    public Subscribe getData() {
        return data;
    }
    private Subscribe data;
}
