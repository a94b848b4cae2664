/*
 * Events sent to the express screen: locate an express, or refresh.
 */
package com.prirator.android.mt.teacher.biz.interfaces;

public interface IExpressIntentEvent {
    void locateExpress(String extra);
    void notifyDoRefresh();
}
