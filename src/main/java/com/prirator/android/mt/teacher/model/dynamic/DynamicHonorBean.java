/*
 * Wraps a single honors string as a serializable value; the text is stored and returned unchanged.
 */
package com.prirator.android.mt.teacher.model.dynamic;

import java.io.Serializable;

public class DynamicHonorBean  implements Serializable {

    /**
     *  班级荣誉
     */
    private String honors;

    /**
     * Leaves honors null until setHonors is called.
     */
    public DynamicHonorBean() {
    }

    public DynamicHonorBean(String honors) {
        this.honors = honors;
    }

    public String getHonors() {
        return honors;
    }

    public void setHonors(String honors) {
        this.honors = honors;
    }
}
