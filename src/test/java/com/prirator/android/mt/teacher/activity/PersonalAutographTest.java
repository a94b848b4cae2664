package com.prirator.android.mt.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.util.ActivityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

import java.lang.reflect.Field;

/** The signature is edited from the profile, kept by the IM server and shown when the profile is opened again. */
@RunWith(RobolectricTestRunner.class)
public class PersonalAutographTest {

    /** ActivityUtil's last click time outlives a test, while the app's clock starts again with each one. */
    @Before
    public void forgetTheLastClick() throws Exception {
        Field last = ActivityUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Zero lies before any time the new clock can report, so this test's first click is not
        // taken as too soon after a click from another test.
        last.setLong(null, 0L);
    }

    @Test
    public void editedSignatureShowsOnTheProfileAfterReload() throws Exception {
        Activity menu = Host.loginAs("liqiang", "teach002");
        Activity data = openProfile(menu);
        tapUp(data.findViewById(R.id.ll_autograph));
        Activity edit = Host.followNext(5000);
        assertEquals(PersonalAutographActivity.class, edit.getClass());
        ((EditText) edit.findViewById(R.id.et_input)).setText("教学相长");
        edit.findViewById(R.id.tv_right).performClick();
        // The confirmation comes back from the IM server, so the wait is longer than for a plain
        // screen change.
        assertTrue("the IM server confirms the signature", Host.runUntil(edit::isFinishing, 20000));
        Host.returnTo(data);
        assertEquals("教学相长", signatureOn(data));
        // the signature and the title are drawn white: each on a colour that white reads on
        TextView signature = (TextView) data.findViewById(R.id.tv_autograph);
        // 4.5 is the WCAG minimum ratio for normal-size text; white on black would give 21.
        assertTrue(contrast(signature.getCurrentTextColor(), backgroundOf(data, R.id.ll_autograph)) >= 4.5);
        TextView title = (TextView) data.findViewById(R.id.tv_title);
        assertTrue(contrast(title.getCurrentTextColor(), backgroundOf(data, R.id.common_title_container)) >= 4.5);
        // The kept value is on teacher t2, the account logged in above.
        assertEquals("教学相长", StandInServer.start().store().teacher("t2").getString("signature"));

        // the profile is left and opened again: it shows what was kept
        data.findViewById(R.id.ll_back).performClick();
        Host.returnTo(menu);
        Host.advance(1000);
        Activity again = openProfile(menu);
        assertEquals("教学相长", signatureOn(again));
    }

    @Test
    public void signatureIsCutAtItsWeightedLengthAndLosesEmoji() throws Exception {
        Host.loginAs("zhangmin", "teach003");
        Activity edit = Host.launch(PersonalAutographActivity.class,
                new Intent(Host.app(), PersonalAutographActivity.class).putExtra("autograph", ""));
        EditText input = (EditText) edit.findViewById(R.id.et_input);
        TextView length = (TextView) edit.findViewById(R.id.tv_input_length);

        // a Chinese character weighs 3, the limit is 120: 40 of them fit, the 41st is cut
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 41; i++) {
            text.append('字');
        }
        input.setText(text);
        // 41 characters were typed, but only 40 stay.
        assertEquals(40, input.getText().length());
        // 40 characters × 3 = 120, exactly the limit.
        assertEquals("120", length.getText().toString());

        input.setText("ab字");
        // An ASCII letter weighs 1, so "ab字" is 1 + 1 + 3 = 5.
        assertEquals("5", length.getText().toString());

        // The surrogate pair between the two characters is one emoji; it is dropped and its
        // neighbours are kept.
        input.setText("好\uD83D\uDE00课");
        assertEquals("好课", input.getText().toString());
    }

    private static Activity openProfile(Activity menu) throws Exception {
        menu.findViewById(R.id.menu_tab_me).performClick();
        Host.advance(1000);
        menu.findViewById(R.id.setting_my_profile_rl).performClick();
        Activity data = Host.followNext(5000);
        assertEquals(PersonalDataActivity.class, data.getClass());
        // the profile fills in from the server's personal info
        Host.runUntil(() -> !((TextView) data.findViewById(R.id.tv_account_number)).getText().toString().isEmpty(), 10000);
        return data;
    }

    private static String signatureOn(Activity data) {
        return ((TextView) data.findViewById(R.id.tv_autograph)).getText().toString();
    }

    private static int backgroundOf(Activity activity, int id) {
        // The background must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    /** The contrast ratio of two colours, as WCAG reckons it (1 to 21). */
    private static double contrast(int a, int b) {
        double la = luminance(a);
        double lb = luminance(b);
        // The 0.05 added to each side caps the ratio: equal colours give 1, and black against
        // white gives 1.05 / 0.05 = 21.
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    private static double luminance(int color) {
        double[] c = {Color.red(color) / 255.0, Color.green(color) / 255.0, Color.blue(color) / 255.0};
        for (int i = 0; i < 3; i++) {
            // Each sRGB channel is linearised by the WCAG formula: the low range is linear, the
            // rest a 2.4 power curve.
            c[i] = c[i] <= 0.03928 ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
        }
        // The weights sum to 1, so white has luminance 1 and black 0.
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }

    /** The signature row opens its editor when the finger is lifted. */
    private static void tapUp(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
