/*
 * Declares no members of its own; all of its fields come from CommonListParams.
 */
package com.minobex.jiazhanghui.mode.request;

public class MessageListParams extends CommonListParams {
	
}
