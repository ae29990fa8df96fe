/*
 * General request that carries just userNo with the BaseParams defaults.
 */
package com.minobex.jiazhanghui.mode.request;

public class UserNoParams extends BaseParams {
	public String userNo;
}
