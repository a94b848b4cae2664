/*
 * Holds a new-task notice in two short-named string fields, each read and written through a
 * matching getter and setter.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

/**
 * 新任务通知：n 为记录 id，m 为通知栏显示的消息。
 */
public class NewTask implements Serializable {

    /**
     * 记录id
     */
    private String n;
    /**
     * 通知栏显示的消息
     */
    private String m;

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }
}
