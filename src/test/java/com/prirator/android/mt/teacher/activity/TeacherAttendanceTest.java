/*
 * Tests the teacher's attendance screen against the StandInServer's attendance records for t1.
 * open logs in and opens the module, daysOf reads the records newest first, listOf finds a
 * fragment's ListView by tag, and rows counts its data rows. The second test opens the calendar
 * dialog and picks the oldest day through pickDay, which calls the CalendarView's date-change
 * listener directly. It then checks what DayAttendanceFragment shows, runs two pull-to-refreshes
 * and leaves the day view.
 */
package com.prirator.android.mt.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.util.TimeHelper;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.StandInServer;

/** The teacher's own clock-ins: the list of days from the workbench, and one chosen day. */
@RunWith(RobolectricTestRunner.class)
public class TeacherAttendanceTest {

    @Test
    public void workbenchShowsTheTeachersClockInDays() throws Exception {
        Activity screen = open();
        List<JSONObject> days = daysOf("t1");
        ListView list = listOf(screen, "AttendanceFragment");
        // Waits until the list holds as many rows as the server has records, so every day is
        // loaded before any text is checked.
        assertTrue(Host.runUntil(() -> rows(list) == days.size(), 15000));
        List<String> texts = Host.visibleTexts(screen);
        for (JSONObject d : days) {
            // Each record's date is expected in the text TimeHelper.getAttenDateShowText makes
            // from its uploadTime.
            assertTrue(texts.toString(), texts.contains(TimeHelper.getAttenDateShowText(d.getLongValue("uploadTime"))));
        }
        // the seeded abnormal day: arrived late (action 4), left (action 3)
        assertTrue(texts.toString(), texts.contains("迟到"));
        assertTrue(texts.contains("离"));
    }

    @Test
    public void aDayChosenInTheCalendarShowsThatDayAndEarlierOnly() throws Exception {
        Activity screen = open();
        List<JSONObject> days = daysOf("t1");
        ListView list = listOf(screen, "AttendanceFragment");
        assertTrue(Host.runUntil(() -> rows(list) == days.size(), 15000));
        // the oldest day (the seed's is two days back, the others are on later days)
        long chosen = days.get(days.size() - 1).getLongValue("uploadTime");
        // Counts records whose calendar day is on or before the chosen one. Comparing day starts
        // makes the time of day irrelevant. For example, with records two days back, yesterday and
        // today and the oldest chosen, expected is 1, and more if several records share that day.
        int expected = 0;
        for (JSONObject d : days) {
            expected += startOfDay(d.getLongValue("uploadTime")) <= startOfDay(chosen) ? 1 : 0;
        }

        screen.findViewById(R.id.cal_fab).performClick();
        Host.advance(100);
        // The calendar has no id to look up, so the latest shown dialog's decor view is searched
        // for it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the calendar is shown", dialog);
        pickDay(findCalendar(dialog.getWindow().getDecorView()), chosen);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.advance(100);

        ListView day = listOf(screen, "DayAttendanceFragment");
        // The lambda needs an effectively final value, and expected is changed inside the loop
        // above, so it is copied first.
        final int count = expected;
        assertTrue(Host.runUntil(() -> day.getAdapter() != null && rows(day) == count, 15000));
        // Guards the test's premise: if every record fell on the chosen day, the filtered list and
        // the whole list could not differ.
        assertTrue("fewer days than the whole list", count < days.size());
        List<String> texts = Host.visibleTexts(screen);
        assertTrue(texts.toString(), texts.contains(TimeHelper.getAttenDateShowText(chosen)));

        // a refresh brings the later days on top; the next one, with nothing newer, ends too
        PtrFrameLayout pull = (PtrFrameLayout) day.getParent().getParent();
        // The first refresh must bring the list to all records. The second, with nothing newer,
        // must still stop refreshing within 10 s and leave the count as it was.
        for (int i = 0; i < 2; i++) {
            pull.autoRefresh();
            assertTrue("refresh " + i + " ends", Host.runUntil(() -> !pull.isRefreshing(), 10000));
            assertEquals(days.size(), rows(day));
        }

        // its leave button goes back to the whole list
        screen.findViewById(R.id.quit_fab).performClick();
        Host.advance(100);
        // Leaving must remove the day fragment from the support fragment manager while the
        // activity stays open.
        assertEquals(null, ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("DayAttendanceFragment"));
        assertFalse(screen.isFinishing());
    }

    /**
     * Also checks that the title view reads the same module name that was tapped on the workbench.
     */
    private static Activity open() throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        Activity screen = Host.openWorkbenchModule(menu, "我的考勤", 20000);
        assertEquals(TeacherAttendanceActivity.class, screen.getClass());
        assertEquals("named for what it shows", "我的考勤",
                ((android.widget.TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        return screen;
    }

    /** The clock-in days of a teacher in the stand-in, newest first. */
    private static List<JSONObject> daysOf(String userId) {
        List<JSONObject> days = new ArrayList<>(StandInServer.start().store().filter("attendance", "userId", userId));
        days.sort((a, b) -> Long.compare(b.getLongValue("uploadTime"), a.getLongValue("uploadTime")));
        return days;
    }

    /**
     * The fragment must already have its view, since getView() is dereferenced; the list is looked
     * up by android.R.id.list.
     */
    private static ListView listOf(Activity screen, String tag) {
        Fragment f = ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        return (ListView) f.getView().findViewById(android.R.id.list);
    }

    /**
     * Unwraps a HeaderViewListAdapter so header and footer rows are not counted, and otherwise
     * uses the adapter's own count. The adapter must be non-null.
     */
    private static int rows(ListView list) {
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : list.getAdapter().getCount();
    }

    /**
     * Local midnight in the JVM's default time zone. For example, 14:35:10.250 on a day becomes
     * 00:00:00.000 of that day, so any two times on one calendar day compare equal.
     */
    private static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Depth-first search of the view tree that returns the first CalendarView found, or null if
     * there is none.
     */
    private static CalendarView findCalendar(View v) {
        if (v instanceof CalendarView) {
            return (CalendarView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CalendarView c = findCalendar(((ViewGroup) v).getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Taps a day of the calendar: the calendar hands the day to its date-change listener. */
    private static void pickDay(CalendarView calendar, long day) throws Exception {
        // CalendarView keeps its implementation in the private mDelegate field. The listener field
        // may be declared on the delegate's class or any superclass, so the loop climbs until it
        // finds it. If no class has the field, listenerField stays null and the line after the
        // loop throws.
        Field delegateField = CalendarView.class.getDeclaredField("mDelegate");
        delegateField.setAccessible(true);
        Object delegate = delegateField.get(calendar);
        Field listenerField = null;
        for (Class<?> c = delegate.getClass(); listenerField == null && c != null; c = c.getSuperclass()) {
            try {
                listenerField = c.getDeclaredField("mOnDateChangeListener");
            } catch (NoSuchFieldException e) {
                // in a superclass
            }
        }
        listenerField.setAccessible(true);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        // setDate moves the shown date, then the listener gets the year, zero-based month and day
        // of month from the same Calendar, as a tap would give them.
        calendar.setDate(day);
        ((CalendarView.OnDateChangeListener) listenerField.get(delegate)).onSelectedDayChange(calendar,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }
}
