/*
 * Response to an image upload; getData returns the Pic describing the uploaded picture.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.request.Pic;

public class PictureUploadResponse extends BaseResponse {

    private Pic data;

    public Pic getData() {
        return data;
    }
}
