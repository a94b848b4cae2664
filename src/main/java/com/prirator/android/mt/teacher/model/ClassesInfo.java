/*
 * Plain holder for a class list, a rate kept as text, and two student lists split into read and
 * not read. It only stores what its setters receive and computes nothing.
 */
package com.prirator.android.mt.teacher.model;

import java.util.List;

public class ClassesInfo {

    private List<ClassInfo> clazzes;

    /**
     * Nothing here derives rate from the two student lists; it holds whatever string was set.
     */
    private String rate;

    private List<Student> allNoReads;

    private List<Student> allReads;

    public List<ClassInfo> getClazzes() {
        return clazzes;
    }

    public void setClazzes(List<ClassInfo> clazzes) {
        this.clazzes = clazzes;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public List<Student> getAllNoReads() {
        return allNoReads;
    }

    public void setAllNoReads(List<Student> allNoReads) {
        this.allNoReads = allNoReads;
    }

    public List<Student> getAllReads() {
        return allReads;
    }

    public void setAllReads(List<Student> allReads) {
        this.allReads = allReads;
    }
}
