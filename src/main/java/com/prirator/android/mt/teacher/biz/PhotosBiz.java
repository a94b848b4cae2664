/*
 * Int constants only: two direction codes and two type codes, with the normal type at zero.
 */
package com.prirator.android.mt.teacher.biz;

public class PhotosBiz {
    public static final int TOLAST = 1;
    public static final int TOFIRST = 2;
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_RECENTLY = -1;
}
