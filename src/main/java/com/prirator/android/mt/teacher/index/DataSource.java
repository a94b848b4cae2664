/*
 * Where loaded data came from, recorded alongside each NotifyModel change.
 */
package com.prirator.android.mt.teacher.index;

public enum DataSource {

    NETWORK,
    DATABASE,
    TIMER,
    NONE
}
