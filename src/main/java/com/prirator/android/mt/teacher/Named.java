/*
 * Contract for a named component that opens activities by class, optionally with a bundle or
 * request code.
 */
package com.prirator.android.mt.teacher;

import android.os.Bundle;
import android.support.annotation.Nullable;

public interface Named {

    String getName();

    void openActivity(Class<?> clazz, @Nullable Bundle bundle);

    void openActivityForResult(Class<?> clazz, @Nullable Bundle bundle, int requestCode);

}
