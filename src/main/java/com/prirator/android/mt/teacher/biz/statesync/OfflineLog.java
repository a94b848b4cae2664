package com.prirator.android.mt.teacher.biz.statesync;

import java.io.Serializable;

/**
 * One entry of the offline state log returned by the offline sync: which record (b) changed and
 * to which state (s, the value of an {@link OfflineLogState}).
 */
public class OfflineLog implements Serializable {

	/** 业务记录id，校园公告为recId */
	private String b;

	/** 状态值，对应 OfflineLogState 的 value */
	private int s;

	public String getB() {
		return b;
	}

	public void setB(String b) {
		this.b = b;
	}

	/**
	 * When never set this is 0, which is then read as an OfflineLogState value.
	 */
	public int getS() {
		return s;
	}

	public void setS(int s) {
		this.s = s;
	}

}
