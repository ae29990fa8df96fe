/*
 * Holds the counts remindTimes, trialTimesNum and usedTimes plus a payment detail string. It
 * implements BaseModel rather than extending BaseParams.
 */
package com.minobex.jiazhanghui.mode.request;

import com.minobex.jiazhanghui.mode.BaseModel;

public class Pic implements BaseModel {
		//剩余次数
		public int remindTimes;
		public int trialTimesNum;
		//已使用的次数
		public int usedTimes;
		//缴费信息
		public String detail;
}
