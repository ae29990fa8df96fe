/*
 * List paging and filter parameters, with an added seId field.
 */
package com.minobex.jiazhanghui.mode.request;

public class TakePicListParams extends CommonListParams {
	public int seId;
}
