/*
 * Tests the class-brand message module reached from the workbench, reusing LeaveManagerTest's row
 * helpers and its H5Page, which plays the platform page inside the screen's WebView. One test
 * checks which messages are listed and that tapping one opens the detail screen at the detail
 * address with the teacher's token. It also checks that loading that page marks the message as
 * read in the server store. The other test opens the form, enables and presses submit, stores a
 * message as the page would, and answers the app's createMessage call. Returning to the list must
 * then show the new row.
 */
package com.prirator.android.mt.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.LeaveManagerTest.H5Page;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/** Messages left at the class brands: the list, a message's H5 page and the H5 form for a new one. */
@RunWith(RobolectricTestRunner.class)
public class ElectronMsgManagerTest {

    @Test
    public void workbenchListsTheClassBrandMessagesAndOpensOneWithTheToken() throws Exception {
        Activity list = open();
        LeaveManagerTest.waitForRow(list, "孙悦的留言");
        // Checked only after the first row has appeared, so the absence is not merely a list that
        // has not loaded yet.
        assertTrue(LeaveManagerTest.rowWith(list, "冯雪的留言") == null);

        LeaveManagerTest.tapRow(list, "孙悦的留言");
        Activity detail = Host.followNext(10000);
        assertEquals(ElectronMsgDetailActivity.class, detail.getClass());
        H5Page page = new H5Page(detail);
        // Expected address: the configured detail base, the message id as a path segment, then the
        // token as the only query parameter.
        assertEquals(APPConfiguration.getElectronMessageDetail() + "/em1?token=" + MTApplication.getModel().getEduToken(), page.url());
        page.load();
        // load fetches the page over HTTP. The store then records the reader, and readBy looks for
        // the user id in that record.
        assertTrue(LeaveManagerTest.readBy(StandInServer.start().store().find("electronMessages", "id", "em1"), "t1"));
    }

    @Test
    public void aMessageSentByTheFormReturnsToARefreshedList() throws Exception {
        Activity list = open();
        LeaveManagerTest.waitForRow(list, "孙悦的留言");
        View create = list.findViewById(R.id.tv_right);
        assertEquals("a teacher of a class with a brand may write", View.VISIBLE, create.getVisibility());
        create.performClick();
        Activity form = Host.followNext(10000);
        assertEquals(AddNewElectronMsgActivity.class, form.getClass());
        H5Page page = new H5Page(form);
        assertEquals(APPConfiguration.getCreateElectronMessage() + "?token=" + MTApplication.getModel().getEduToken(), page.url());
        page.load();
        // submitHighlight is the page's call that enables the screen's submit button. Without it,
        // the click below would hit a disabled button.
        page.call("submitHighlight", "");
        form.findViewById(R.id.tv_right).performClick();
        // the page posts the message to the platform, then answers the app's createMessage call
        StandInServer.start().store().addBrandMessage("c1", "王老师的留言", "明天春游，请同学们带好水壶。");
        // The message is stored before the answer, so the list the app reloads after the form
        // closes already contains it. answer fails unless the app's latest call to the page was
        // createMessage.
        page.answer("createMessage", "{\"result\":\"success\"}");
        assertTrue(form.isFinishing());

        Host.back();
        LeaveManagerTest.waitForRow(list, "王老师的留言");
    }

    /**
     * Logs in and opens the module by its workbench label, failing unless the list activity is
     * what opens.
     */
    private static Activity open() throws Exception {
        Activity menu = Host.loginAs("wanglin", "teach001");
        Activity list = Host.openWorkbenchModule(menu, "班牌留言", 20000);
        assertEquals(ElectronMsgManagerActivity.class, list.getClass());
        return list;
    }
}
