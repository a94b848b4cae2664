/*
 * Holds a batch of meeting messages as a MeetingInfo list, an unread count and an EOF flag, each
 * with a plain getter and setter.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;
import java.util.List;

public class MeetingEntity implements Serializable {

	/**
	 * Starts false and unreadCount starts 0; messages stays null until setMessages is called.
	 */
	private boolean EOF;

	public boolean isEOF() {
		return EOF;
	}

	public void setEOF(boolean eOF) {
		EOF = eOF;
	}

	private List<MeetingInfo> messages;

	private int unreadCount;

	public List<MeetingInfo> getMessages() {
		return messages;
	}

	public void setMessages(List<MeetingInfo> messages) {
		this.messages = messages;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

}
