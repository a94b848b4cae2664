/*
 * Tests the visitor module through LeaveManagerTest's H5Page and row helpers. The list test opens
 * one visit's detail page, checks its URL carries the session's edu token, and checks that loading
 * it marks the visit read by t1 in the store. The two form tests call page methods by name and
 * read the answer for the returned id: a whole class chosen in ChooseRecActivity, and a time taken
 * from the wheel picker, which must keep its position when shown again.
 */
package com.prirator.android.mt.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.LeaveManagerTest.H5Page;
import com.prirator.android.mt.teacher.chooseRec.ui.ChooseRecActivity;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.host.Host;
import com.prirator.android.mt.teacher.view.pickerview.lib.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;

/** Visitors announced to the teacher: the list, a visit's H5 detail page and the H5 invitation form. */
@RunWith(RobolectricTestRunner.class)
public class VisitManagerTest {

    @Test
    public void workbenchListsTheVisitsAndOpensOneWithTheToken() throws Exception {
        Activity list = open();
        // Waits for one visit's row, while a second named visit must not be listed at all.
        LeaveManagerTest.waitForRow(list, "赵小明爸爸来访");
        assertTrue(LeaveManagerTest.rowWith(list, "郑好家长来访") == null);

        LeaveManagerTest.tapRow(list, "赵小明爸爸来访");
        Activity detail = Host.followNext(10000);
        assertEquals(VisitDetailActivity.class, detail.getClass());
        H5Page page = new H5Page(detail);
        // Expected address: the configured visit-detail URL for v1 with the model's edu token as
        // the only query parameter.
        assertEquals(APPConfiguration.getVisitDetail("v1") + "?token=" + MTApplication.getModel().getEduToken(), page.url());
        page.load();
        // Loading the detail page must record t1 as a reader of visitor v1 in the store.
        assertTrue(LeaveManagerTest.readBy(StandInServer.start().store().find("visitors", "accessId", "v1"), "t1"));
    }

    @Test
    public void theClassPickedAsVisitorsIsReturnedToThePage() throws Exception {
        Activity list = open();
        list.findViewById(R.id.tv_right).performClick();
        Activity form = Host.followNext(10000);
        assertEquals(AddNewVisitActivity.class, form.getClass());
        H5Page page = new H5Page(form);
        assertEquals(APPConfiguration.getInvitedNew() + "?token=" + MTApplication.getModel().getEduToken(), page.url());
        page.load();

        // The returned id is the key later used with responseTo to read what the page was sent.
        String id = page.call("newSelectVisitor", "");
        Activity pick = Host.followNext(10000);
        assertEquals(ChooseRecActivity.class, pick.getClass());
        assertTrue(Host.runUntil(() -> LeaveManagerTest.visibleText(pick.getWindow().getDecorView(), "一年级1班") != null, 15000));
        // the whole class 一年级1班 is chosen, then 完成
        View name = LeaveManagerTest.visibleText(pick.getWindow().getDecorView(), "一年级1班");
        // Climbs from the class-name text through its parents until one contains the choose_iv_rl
        // selector, so the tap hits that row's selector. If no parent has it, the climb runs out
        // at the root and fails.
        while (name.findViewById(R.id.choose_iv_rl) == null) {
            name = (View) name.getParent();
        }
        name.findViewById(R.id.choose_iv_rl).performClick();
        Host.advance(10);
        pick.findViewById(R.id.tv_right).performClick();
        Host.back();

        JSONObject chosen = JSONObject.parseObject(page.responseTo(id));
        // The answer must name the class with an opening parenthesis after it and carry only its
        // group C_c1, not C_c2.
        assertTrue(chosen.toJSONString(), chosen.getString("userName").startsWith("一年级1班("));
        JSONArray groups = chosen.getJSONObject("userId").getJSONArray("groupDtos");
        assertTrue(chosen.toJSONString(), groups.toJSONString().contains("C_c1"));
        assertTrue(!groups.toJSONString().contains("C_c2"));
    }

    @Test
    public void theVisitTimePickedIsTheMinuteTheWheelShows() throws Exception {
        Activity list = open();
        list.findViewById(R.id.tv_right).performClick();
        H5Page page = new H5Page(Host.followNext(10000));
        page.load();

        String id = page.call("selectTimeRange", "");
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        WheelView minutes = (WheelView) picker.findViewById(R.id.to_min);
        // The answer is built from the wheels' current items: hour item 14 with minute item 3 must
        // come back as "14:30".
        minutes.setCurrentItem(3);
        ((WheelView) picker.findViewById(R.id.to_hour)).setCurrentItem(14);
        picker.findViewById(R.id.btnSubmit).performClick();
        Host.advance(50);
        assertEquals("14:30", page.responseTo(id));

        // opened again, the wheel stands where it was left
        page.call("selectTimeRange", "");
        // The same Dialog object is checked again, so the second call must show the earlier picker
        // again with the minute wheel still on item 3.
        assertTrue(picker.isShowing());
        assertEquals(3, minutes.getCurrentItem());
    }

    private static Activity open() throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        Activity list = Host.openWorkbenchModule(menu, "访客邀请", 20000);
        assertEquals(VisitManagerActivity.class, list.getClass());
        return list;
    }
}
