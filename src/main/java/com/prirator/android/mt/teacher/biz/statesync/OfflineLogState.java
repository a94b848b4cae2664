/*
 * Maps the integer state codes carried in offline logs to named states and back.
 */
package com.prirator.android.mt.teacher.biz.statesync;

public enum OfflineLogState {
	
	HASREAD(1),				// 标记已读
	BACK(2),				// 标记撤回，仅限于作业类型
	FINISH(3),				// 标记完成，仅限于作业类型
	UN_FINISH(4);			// 标记作业未完成状态
	
	int value;

	private OfflineLogState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	/**
	 * Linear scan over values(); returns null when no constant has the code (for example 0 or 5),
	 * so callers must check the result.
	 */
	public static OfflineLogState getStateByValue(int value) {
		OfflineLogState state = null;		
		for (OfflineLogState value2 : OfflineLogState.values()) {
			if (value2.getValue() == value) {
				state = value2;
				break;
			}
		}
		
		return state;
	}
}
