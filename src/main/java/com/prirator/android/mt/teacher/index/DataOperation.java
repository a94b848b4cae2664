/*
 * The kinds of list change that a NotifyModel reports to its listeners.
 */
package com.prirator.android.mt.teacher.index;

public enum DataOperation {

    ADD,
    REPLACE,
    DELETE,
    CLEAR,
    UPDATE
}
