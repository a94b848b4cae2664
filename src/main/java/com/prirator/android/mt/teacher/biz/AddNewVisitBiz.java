/*
 * Only stores the Context passed to its constructor.
 */
package com.prirator.android.mt.teacher.biz;

import android.content.Context;

public class AddNewVisitBiz {

    private Context mContext;

    public AddNewVisitBiz(Context cxt) {
        mContext = cxt;
    }

}
