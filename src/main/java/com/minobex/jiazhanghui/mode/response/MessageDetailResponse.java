/*
 * Response whose data field carries a single Message, read directly as a public field.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.Message;

public class MessageDetailResponse extends BaseResponse {
    public Message data;
}
