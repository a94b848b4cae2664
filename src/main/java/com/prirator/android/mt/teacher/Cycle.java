/*
 * Interface with one creation-time initialization callback that receives the saved-instance-state
 * bundle.
 */
package com.prirator.android.mt.teacher;

import android.os.Bundle;

public interface Cycle {

    void createInit(Bundle savedInstanceState);

}
