package com.prirator.android.mt.teacher.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.SystemClock;
import android.widget.Scroller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;

/**
 * The host's part for android.widget.Scroller under Robolectric's paused clock: the clock stands
 * still while the main looper runs the tasks that are due, so a scroll stepped by a task that
 * posts itself again at once (ultra-ptr's ScrollChecker: computeScrollOffset, move, post(this);
 * the pull-to-refresh header's autoRefresh and refreshComplete) would never reach its end, and the
 * looper would never become idle. A step of a scroll that finds the clock where its previous step
 * left it moves the clock on by one frame (16 ms), the time a device spends drawing that frame.
 * Registered for every test in robolectric.properties.
 */
@Implements(Scroller.class)
public class ShadowFrameScroller {

    @RealObject
    private Scroller real;

    /**
     * -1 never equals an uptime, so the first step never moves the clock.
     */
    private long lastStep = -1;

    @Implementation
    protected boolean computeScrollOffset() {
        // A scroll that has finished leaves the clock alone even if it is asked again at the same
        // time.
        if (SystemClock.uptimeMillis() == lastStep && !real.isFinished()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
        // This is read after any advance: a step at 1000 records 1000, and a second step at 1000
        // moves the clock to 1016.
        lastStep = SystemClock.uptimeMillis();
        // @Direct runs the real Scroller code, not this shadow again.
        return reflector(ScrollerReflector.class, real).computeScrollOffset();
    }

    @ForType(Scroller.class)
    interface ScrollerReflector {
        @Direct
        boolean computeScrollOffset();
    }
}
