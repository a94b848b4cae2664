/*
 * Constants naming four custom permissions, each prefixed with the app's package, for messaging
 * and push receipt, grouped in the nested permission class.
 */
package com.prirator.android.mt.teacher;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.prirator.android.mt.teacher.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.prirator.android.mt.teacher.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.prirator.android.mt.teacher.permission.MIPUSH_RECEIVE";
        public static final String JPUSH_MESSAGE = "com.prirator.android.mt.teacher.permission.JPUSH_MESSAGE";
    }
}
