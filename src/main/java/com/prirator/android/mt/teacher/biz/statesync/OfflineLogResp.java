/*
 * Holds the offline state log list returned by the announcement sync request, as a Serializable
 * bean.
 */
package com.prirator.android.mt.teacher.biz.statesync;

import java.io.Serializable;
import java.util.ArrayList;

public class OfflineLogResp implements Serializable {

	ArrayList<OfflineLog> log;

	public ArrayList<OfflineLog> getLog() {
		return log;
	}

	public void setLog(ArrayList<OfflineLog> log) {
		this.log = log;
	}

}
