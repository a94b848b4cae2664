package com.prirator.android.mt.teacher.activity.moralevaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.util.ActivityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubserver.StandInServer;
import stubserver.Store;

/**
 * Moral evaluation of a class (job 24) from the workbench's "德育评价": class, item, sub item,
 * score, remark and a photo; the stand-in stores the evaluation.
 */
@RunWith(RobolectricTestRunner.class)
public class MoralEvaluationTest {

    @Before
    public void freshProcess() {
        // a static of the app that outlives a test in the same sandbox, where each test is a new
        // process: the clock starts again, so the last tap's time would make every tap "too fast"
        ReflectionHelpers.setStaticField(ActivityUtil.class, "lastClickTime", 0L);
        // the phone's storage is mounted (the camera path needs it)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void scoringAClassItemStoresTheScoreAndTheItemListShowsIt() throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        assertNotNull(menu);
        // The confirmation below is read from a toast, and the app shows no toast in its first
        // seconds.
        Host.advance(6000);
        Activity eva = Host.openWorkbenchModule(menu, "德育评价", 15000);
        assertEquals(EvaluateDetailActivity.class, eva.getClass());
        assertTrue("the school's items are loaded", Host.runUntil(() -> Host.visibleTexts(eva).contains("卫生"), 10000));
        // The enabled state of the title bar's right button is the screen's readiness check,
        // tested after each choice.
        View submit = eva.findViewById(R.id.tv_right);

        GridView scores = (GridView) eva.findViewById(R.id.score_gv);
        // A score tapped before any class is chosen leaves submit disabled.
        tapRow(scores, "2");
        assertFalse("no class chosen yet: no submit", submit.isEnabled());

        // the class: 一年级 2班 (its scheme shows afresh: first item, no score)
        tap(eva.findViewById(R.id.choose_clazz_rl));
        Activity classes = Host.followNext(5000);
        assertEquals(ChooseClazzsActivity.class, classes.getClass());
        ExpandableListView tree = (ExpandableListView) classes.findViewById(R.id.receiver_cstv);
        assertTrue(Host.runUntil(() -> tree.isShown() && tree.getExpandableListAdapter().getGroupCount() > 0, 10000));
        tree.expandGroup(0);
        Host.advance(100);
        // The packed position of child 1 in group 0 is turned into a flat list position;
        // getChildAt then needs it relative to the first visible row.
        int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        tree.performItemClick(tree.getChildAt(flat - tree.getFirstVisiblePosition()), flat, tree.getItemIdAtPosition(flat));
        assertTrue(classes.isFinishing());
        assertEquals(eva, Host.back());
        assertEquals("一年级2班", ((TextView) eva.findViewById(R.id.choose_clazz_tv)).getText().toString());
        // Choosing the class drops the score tapped earlier, so submit stays disabled.
        assertFalse("no score yet: no submit", submit.isEnabled());

        // the item: 纪律, from the item list; its sub item 迟到; the score 5
        tap(eva.findViewById(R.id.rl_evaluate_item));
        Activity items = Host.followNext(5000);
        assertEquals(EvaluateItemListActivity.class, items.getClass());
        tapRow((ListView) items.findViewById(R.id.lv_evaluate_item), "纪律");
        assertEquals(eva, Host.back());
        assertTrue(Host.visibleTexts(eva).contains("迟到"));
        tap(findText(eva.getWindow().getDecorView(), "迟到"));
        tapRow(scores, "5");
        // Submit turns on only once a class, a sub item and a score are all set.
        assertTrue(submit.isEnabled());

        ((EditText) eva.findViewById(R.id.input_evaluate_content)).setText("课堂秩序良好，个别同学迟到");
        takePhoto(eva);
        tap(submit);
        // The toast text joins the class name, the item name and the score, for example "一年级2班 纪律
        // 5".
        assertTrue("the score is confirmed", Host.runUntil(() -> "一年级2班 纪律 5".equals(Host.latestToast()), 15000));

        JSONObject stored = newestScoreOf("c2");
        assertEquals("t1", stored.getString("userId"));
        assertEquals("5", stored.getString("actionScore"));
        assertEquals("课堂秩序良好，个别同学迟到", stored.getString("content"));
        // The stored record nests the chosen item, and inside it the chosen sub item, by their
        // ids.
        JSONObject item = stored.getJSONArray("items").getJSONObject(0);
        assertEquals("ev2", item.getString("evaluateId"));
        assertEquals("ev2b", item.getJSONArray("subItems").getJSONObject(0).getString("subEvaluateId"));
        JSONArray files = stored.getJSONArray("files");
        assertEquals(1, files.size());
        // The file id in the record must resolve in the store, which shows the photo was uploaded
        // and not only referenced.
        assertNotNull("the photo went through the upload", store().file(files.getJSONObject(0).getString("fileId")));

        // ready for the next class: score, remark and photo cleared, the item kept
        assertFalse(submit.isEnabled());
        assertEquals("", ((EditText) eva.findViewById(R.id.input_evaluate_content)).getText().toString());
        tap(eva.findViewById(R.id.rl_evaluate_item));
        Activity itemsAgain = Host.followNext(5000);
        // After a submit the item list marks the scored item by its text colour.
        TextView current = rowText((ListView) itemsAgain.findViewById(R.id.lv_evaluate_item), "纪律");
        assertEquals("the item list marks the scored item", ContextCompat.getColor(eva, R.color.app_green_txt),
                current.getCurrentTextColor());
    }

    // ------------------------------------------------------------------ steps

    /**
     * 拍照: the app opens its camera screen; the camera is a device, so the photo it takes is
     * written here and handed back as the camera screen does (its broadcast with the path).
     */
    private static void takePhoto(Activity eva) throws Exception {
        tap(eva.findViewById(R.id.ll_camera));
        // Writes an image in the given colour and hands its path back to the screen, as the camera
        // screen does.
        Host.cameraTakes("evaluate", Color.rgb(40, 140, 90));
    }

    /**
     * Matches rows by String.valueOf of the adapter item, so it only finds rows whose item's
     * string form is the shown text. The click passes a freshly made row view, with the position
     * also used as the id.
     */
    private static void tapRow(android.widget.AbsListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                Host.advance(1000);
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Host.advance(100);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static TextView rowText(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // Returns a newly built row view, not the one on screen, and assumes the row
                // itself is a TextView.
                return (TextView) list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void tap(View v) {
        Host.advance(1000);
        View target = v;
        // Climbs to the nearest ancestor with a click listener; unlike the reply tests' tap it has
        // no list-item case.
        while (target != null && !target.hasOnClickListeners()) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        assertNotNull("something to tap at " + v, target);
        target.performClick();
        Host.advance(100);
    }

    private static View findText(View v, String text) {
        // A hidden view cuts off its whole subtree, so text only in hidden views is never found;
        // among visible views the first match in child order wins.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static Store store() {
        return StandInServer.start().store();
    }

    private static JSONObject newestScoreOf(String clazzId) {
        List<JSONObject> scores = store().filter("moralScores", "clazzId", clazzId);
        assertFalse("a score of " + clazzId, scores.isEmpty());
        // The last record in the filtered list is taken as the newest one.
        return scores.get(scores.size() - 1);
    }
}
