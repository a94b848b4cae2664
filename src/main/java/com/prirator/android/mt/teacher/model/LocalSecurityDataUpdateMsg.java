/*
 * Carries one local data update as three values: the SystemNoticeType it concerns, the
 * LocalDataOperation applied (read, withdrawn, join, overdue and so on), and a payload of any
 * type. The no-argument constructor leaves all three null for setter-based filling; the
 * three-argument one sets them together.
 */
package com.prirator.android.mt.teacher.model;

import com.prirator.android.mt.teacher.index.Systemnotice.SystemNoticeType;

import java.io.Serializable;

public class LocalSecurityDataUpdateMsg implements Serializable {
    private SystemNoticeType type;
    private LocalDataOperation operation;
    /**
     * Untyped payload, so the receiver must cast it; Java serialization of this message fails with
     * NotSerializableException if the object placed here is not itself Serializable.
     */
    private Object msg;

    public LocalSecurityDataUpdateMsg() {

    }

    public LocalSecurityDataUpdateMsg(SystemNoticeType type, LocalDataOperation operation, Object msg) {
        this.type = type;
        this.operation = operation;
        this.msg = msg;
    }

    public SystemNoticeType getType() {
        return type;
    }

    public void setType(SystemNoticeType type) {
        this.type = type;
    }

    public LocalDataOperation getOperation() {
        return operation;
    }

    public void setOperation(LocalDataOperation operation) {
        this.operation = operation;
    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }
}
