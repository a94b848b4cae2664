/*
 * Question kinds with numeric types 3, 2 and 1; value() returns the type as a decimal string, such
 * as "2" for MULTIPLE_CHOICE.
 */
package com.prirator.android.mt.teacher.model;

/**
 * 问题类型数据
 */
public enum QuestionType {
    QUESTION(3), MULTIPLE_CHOICE(2), SINGLE_CHOICE(1) ;

    int type;

    QuestionType(int type) {
        this.type = type;
    }

    public String value() {
        return String.valueOf(type);
    }

}
