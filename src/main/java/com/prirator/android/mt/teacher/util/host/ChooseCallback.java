/*
 * Receives the outcome of one host probe round: success or total failure.
 */
package com.prirator.android.mt.teacher.util.host;

public interface ChooseCallback {

    public void complete();
    public void netError();
}
