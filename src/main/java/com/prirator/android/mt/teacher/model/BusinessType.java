package com.prirator.android.mt.teacher.model;

public enum BusinessType {
    ADD(1),             //添加
    MODIFY(2),          //修改
    DELETE(3),          //删除
    QUERY(4),           //查询
    RECOVER(5),         //恢复
    TRANSFER(6),        //转移
    READ(7),            //阅读
    COMPLETE(8),        //完成
    UNCOMPLETE(9);      //未完成
    /**
     * The numbers start at 1 and follow declaration order; they must not be changed because they
     * are the values sent in data.
     */
    private int value;

    BusinessType(int value) {
        this.value = value;
    }

    /**
     * Returns the numeric code, which is not the ordinal; ADD is 1 here but has ordinal 0.
     */
    public int value() {
        return value;
    }
}
