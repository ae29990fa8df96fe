/*
 * Fetches one library document by its int docId for a userNo.
 */
package com.minobex.jiazhanghui.mode.request;

public class LibraryDetailParams extends BaseParams {
	public String userNo;
	public int docId;
	
}
