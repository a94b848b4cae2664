/*
 * Callback reporting an item as overdue, with two ids and a time.
 */
package com.prirator.android.mt.teacher.adapter.interfaces;

public interface OnItemOverDueListener {
	public void overdue(String id,String itemId, long time);
}
