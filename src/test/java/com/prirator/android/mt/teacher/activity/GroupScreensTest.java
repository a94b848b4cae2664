/*
 * Walks the local group screens after login. The group list is launched directly, and its first
 * row's icon opens the group information screen. From that one info activity, the name editor, the
 * member list and the clear-history popup are opened in turn. The add-member screen is also
 * launched directly, and selecting one candidate must show the selection bar holding one entry.
 * The expected counts (2 groups, 5 members, 10 candidates) come from the data these screens show
 * without any server request.
 */
package com.prirator.android.mt.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The group screens are local only (the IM protocol has no group requests): the group list, the
 * group's information and what it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

    @Test
    public void groupListOpensTheGroupInformationAndItsEditors() throws Exception {
        Host.loginAs("wanglin", "teach001");
        // UserGroupActivity has no opener in the tree: started as the system would
        Activity groups = Host.launch(UserGroupActivity.class, new Intent(Host.app(), UserGroupActivity.class));
        ListView list = (ListView) groups.findViewById(R.id.lv_group);
        assertEquals(2, list.getCount());
        assertTrue(Host.visibleTexts(groups).contains("第一个测试群"));

        // getChildAt(0) is the first laid-out row, which here is the first group.
        list.getChildAt(0).findViewById(R.id.iv_group_icon).performClick();
        Activity info = Host.followNext(5000);
        assertEquals(GroupInfoActivity.class, info.getClass());

        info.findViewById(R.id.layout_group_name_edit).performClick();
        Activity editor = Host.followNext(5000);
        assertEquals(EdittingActivity.class, editor.getClass());
        EditText edit = (EditText) editor.findViewById(R.id.et_edit);
        edit.setText("三年级语文组");
        // Example: the six-character name must show 6. The expected value comes from String.length
        // on the same text rather than being written out.
        assertEquals(String.valueOf("三年级语文组".length()),
                ((TextView) editor.findViewById(R.id.tv_edit_count_current)).getText().toString());

        // Clicked on info, not on the editor: each follow-on screen starts from the info activity,
        // which is still alive beneath the screens it opened.
        info.findViewById(R.id.layout_member_icons).performClick();
        Activity members = Host.followNext(5000);
        assertEquals(GroupMemberActivity.class, members.getClass());
        assertEquals(5, ((ListView) members.findViewById(R.id.lv_group_members)).getCount());

        info.findViewById(R.id.layout_group_cleanhistory).performClick();
        Activity popup = Host.followNext(5000);
        assertEquals(PopupActivity.class, popup.getClass());
        // Cancel must finish the popup without clearing anything.
        popup.findViewById(R.id.btn_popup_cancle).performClick();
        assertTrue(popup.isFinishing());

        // a group's master adds members from here (GroupInfoActivity offers it to masters only)
        Activity add = Host.launch(AddGroupMemberActivity.class, new Intent(Host.app(), AddGroupMemberActivity.class));
        ListView candidates = (ListView) add.findViewById(R.id.lv_addgroupmember_list);
        assertEquals(10, candidates.getCount());
        // Ticking the first candidate's box must add exactly one entry to the selection bar and
        // make the bar visible.
        candidates.getChildAt(0).findViewById(R.id.cb_addgroupmember).performClick();
        assertEquals(android.view.View.VISIBLE, add.findViewById(R.id.layout_selector).getVisibility());
        assertEquals(1, ((android.view.ViewGroup) add.findViewById(R.id.layout_selector_contain)).getChildCount());
    }
}
