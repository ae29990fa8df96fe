/*
 * Shared database manager for BindInfo records. bindAction marks a record as bound to the current
 * user, makes it the app-wide current binding, and flattens its dictionary fields with allDicStr
 * before saving. getBindInfo reverses that with parseAllDicMap after loading.
 */
package com.minobex.jiazhanghui.manager;

import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.db.DBManagerImpl;
import com.minobex.jiazhanghui.mode.BindInfo;

import java.util.List;

public class BindInfoManager extends DBManagerImpl {
	public static BindInfoManager instance = new BindInfoManager(BindInfo.class);

	private BindInfoManager() {

	}

	private BindInfoManager(Class<BindInfo> clazz) {
		super(clazz);
	}

	public static BindInfoManager getInstance() {
		return instance;
	}

	/**
	 * Any exception, including one from the save, is printed and swallowed.
	 */
	public void bindAction(BindInfo bindInfo) {
		try {
			bindInfo.isBind = 1;
			bindInfo.userNo = BaseApplication.mUserNo;
			BaseApplication.mCurrentBindInfo = bindInfo;
			bindInfo.allDicStr();
			insertOrUpdate(bindInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each item goes through bindAction in list order, so the last item ends up as
	 * BaseApplication.mCurrentBindInfo. A null or empty list does nothing.
	 */
	public void saveBindInfo(List<BindInfo> bindInfos) {
		if (bindInfos != null && bindInfos.size() > 0) {
			final int length = bindInfos.size();
			for (int i = 0; i < length; i++) {
				BindInfo bindInfo = bindInfos.get(i);
				bindAction(bindInfo);
			}
		} else {
			return;
		}
	}

	/**
	 * Returns the first row whose userNo matches, with its dictionary map rebuilt, or null when
	 * there is none.
	 */
	public BindInfo getBindInfo(String userNo) {
		BindInfo bindInfo = (BindInfo) queryByFieldFirst("userNo", userNo);
		if (bindInfo != null) {
			bindInfo.parseAllDicMap();
		}
		return bindInfo;
	}

}
