/*
 * Serializable carrier for one flag, checkBrandClass, set through a constructor or setter.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

public class ExtendDto implements Serializable {

    /**
     * 是支持品牌班级
     */
    private boolean checkBrandClass;

    /**
     * Leaves checkBrandClass at its default of false.
     */
    public ExtendDto() {
    }

    public ExtendDto(boolean checkBrandClass) {
        this.checkBrandClass = checkBrandClass;
    }

    public boolean isCheckBrandClass() {
        return checkBrandClass;
    }

    public void setCheckBrandClass(boolean checkBrandClass) {
        this.checkBrandClass = checkBrandClass;
    }


}
