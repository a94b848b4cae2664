/*
 * Named foreground display states, such as loading, network error, empty and failure.
 */
package com.prirator.android.mt.teacher.index;

public enum ForegroundType {

    LOADING,NETERROR,EMPTY,NULL,RESET,FAIL
}
