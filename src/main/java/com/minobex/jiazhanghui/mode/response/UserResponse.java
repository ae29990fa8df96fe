/*
 * Response whose data is the User record, exposed through getData only.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.User;

public class UserResponse extends BaseResponse {

    private User data;

    public User getData() {
        return data;
    }
}
