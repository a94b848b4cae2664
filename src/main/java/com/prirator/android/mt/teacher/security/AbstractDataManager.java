/*
 * Sends security messages to registered java.util.Observable observers; subclasses call the helper
 * that matches the message type, and the message object becomes the update argument each observer
 * receives.
 */
package com.prirator.android.mt.teacher.security;

import com.prirator.android.mt.teacher.model.LocalSecurityDataUpdateMsg;
import com.prirator.android.mt.teacher.model.SecurityTypeMsg;

import java.util.Observable;

/**
 * 安全数据管理抽象类,负责通知观察者
 * 
 */
public abstract class AbstractDataManager<T> extends Observable {

    protected void notifyMyObserver(SecurityTypeMsg msg) {
        // Setting the changed flag first is required, because notifyObservers delivers nothing
        // while it is clear.
        setChanged();
        notifyObservers(msg);
        clearChanged();
    }
    
    protected void notifyLocalObserver(LocalSecurityDataUpdateMsg msg) {
        setChanged();
        notifyObservers(msg);
        clearChanged();
    }
}
