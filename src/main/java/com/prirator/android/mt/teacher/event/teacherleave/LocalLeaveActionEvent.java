/*
 * Carries a leave record id and an action code from the ACTION_ constants, so the sender can tell
 * listeners what happened to a locally held leave record.
 */
package com.prirator.android.mt.teacher.event.teacherleave;

import java.io.Serializable;

/**
 * 针对已读、删除本地事件
 */
public class LocalLeaveActionEvent implements Serializable{
	//1已删除   2已读   3流转
	public static final int ACTION_DELETE = 1;
	public static final int ACTION_READED = 2;
	public static final int ACTION_IN_APPROVAL = 3;
	private String leaveId;
	/**
	 * Holds one of the ACTION_ constants. Nothing checks the value, and the no-argument
	 * constructor leaves it 0, which matches none of them.
	 */
	private int action;

	public LocalLeaveActionEvent(){}
	public LocalLeaveActionEvent(String leaveId, int action){
		super();
		this.leaveId = leaveId;
		this.action = action;
	}
	public String getLeaveId() {
		return leaveId;
	}
	public void setLeaveId(String leaveId) {
		this.leaveId = leaveId;
	}
	public int getAction() {
		return action;
	}
	public void setAction(int action) {
		this.action = action;
	}
}
