/*
 * Plain field holder extending BaseParams with schId, seId, userNo and stuNo values.
 */
package com.minobex.zjhxjzd.mode.request;

import com.minobex.jiazhanghui.mode.request.BaseParams;

public class GetShareUrlParams extends BaseParams {
    public String schId;
    public int seId;
    public String userNo;
    public String stuNo;
}
