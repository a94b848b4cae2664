/*
 * Lists a group's members in a SlideListView backed by GroupMemberAdapter, using the viewer's role
 * from the userStatus extra. initData fills five placeholder members and passes this activity to
 * the adapter as its GMCallBack. resetSlide stores the flag that onItemClick and onSlide both
 * check before acting. onSlide shrinks the previously recorded row when a different one slides,
 * and onItemClick closes a row before treating a tap as a click. onClick confirms deletion for
 * left_holder and right_holder taps, then removes the entry at the list view's current position.
 */
package com.prirator.android.mt.teacher.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.adapter.GroupMemberAdapter;
import com.prirator.android.mt.teacher.model.GroupMember;
import com.prirator.android.mt.teacher.view.slidelistview.SlideListView;
import com.prirator.android.mt.teacher.view.slidelistview.SlideView;

import java.util.ArrayList;

public class GroupMemberActivity extends AbstractBaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, SlideView.OnSlideListener, GroupMemberAdapter.GMCallBack {
    private SlideListView               lv_group_members;
    private ArrayList<GroupMember>      list            = new ArrayList<GroupMember>();
    private GroupMemberAdapter          adapter         = null;
    /**
     * Row most recently reported to onSlide with status 2; null until the first such report.
     */
    private SlideView                   mLastSlideViewWithStatusOn;
    /**
     * Changed only through resetSlide. While it is false, onItemClick and onSlide ignore every
     * event.
     */
    private boolean                     mSlideVisible   = false;

    private static final int            GROUP_MASTER    = 1;                                 // 群主
    private static final int            GROUP_MANAGER   = 2;                                 // 群经理
    private static final int            GROUP_MEMBER    = 3;                                 // 普通群成员

    /**
     * Kept when the activity is started with no extras at all.
     */
    private int                         mUserStatus     = GROUP_MEMBER;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_groupmember);
        lv_group_members = (SlideListView) findViewById(R.id.lv_group_members);
        initData();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If extras exist without a userStatus key, getInt returns 0, which matches none of
            // the role constants.
            mUserStatus = bundle.getInt("userStatus");
        }
        // Cleared before refilling, so calling initData again yields the same five entries, not
        // ten.
        list.clear();
        GroupMember groupMember1 = new GroupMember();
        groupMember1.setMemberIcon(R.mipmap.launcher_logo);
        groupMember1.setMemberName("第一个测试成员");
        groupMember1.setMemberType(1);
        list.add(groupMember1);

        GroupMember groupMember2 = new GroupMember();
        groupMember2.setMemberIcon(R.mipmap.launcher_logo);
        groupMember2.setMemberName("第二个测试成员");
        groupMember2.setMemberType(2);
        list.add(groupMember2);

        GroupMember groupMember3 = new GroupMember();
        groupMember3.setMemberIcon(R.mipmap.ic_launcher);
        groupMember3.setMemberName("第三个测试成员");
        groupMember3.setMemberType(3);
        list.add(groupMember3);

        GroupMember groupMember4 = new GroupMember();
        groupMember4.setMemberIcon(R.mipmap.ic_launcher);
        groupMember4.setMemberName("第四个测试成员");
        groupMember4.setMemberType(3);
        list.add(groupMember4);

        GroupMember groupMember5 = new GroupMember();
        groupMember5.setMemberIcon(R.mipmap.ic_launcher);
        groupMember5.setMemberName("第五个测试成员");
        groupMember5.setMemberType(3);
        list.add(groupMember5);

        // The adapter gets the role, the list and this activity as its GMCallBack argument.
        adapter = new GroupMemberAdapter(GroupMemberActivity.this, mUserStatus, list, this);
        lv_group_members.setAdapter(adapter);
        lv_group_members.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Row 0 is ignored, and so is any tap while sliding is off. If ismIsMoveClick is false,
        // close() is tried first; a false result ends the tap. The toast fires only when the
        // tapped row and the last recorded row both sit at scrollX 0.
        if (mSlideVisible && position != 0) {
            SlideView slideView = list.get(position).slideView;
            if (!slideView.ismIsMoveClick()) {
                if (!slideView.close()) {
                    return;
                }
                if (slideView.getScrollX() == 0
                        && (mLastSlideViewWithStatusOn == null || mLastSlideViewWithStatusOn.getScrollX() == 0)) {
                    Toast.makeText(GroupMemberActivity.this, "onItemClick position=" + (position), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    @Override
    public void onSlide(View view, int status) {
        if (mSlideVisible) {
            // A different row sliding shrinks the one recorded before it; the same row sliding
            // again is left alone.
            if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                mLastSlideViewWithStatusOn.shrink();
            }

            // Only status 2 replaces the recorded row; any other status keeps the old reference.
            if (status == 2) {
                mLastSlideViewWithStatusOn = (SlideView) view;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both holders show the same confirm dialog. The cancel button has a null listener, so it
        // only dismisses the dialog.
        if (v.getId() == R.id.left_holder) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示").setIcon(R.drawable.ic_launcher).setMessage("确定删此条目？")
                    .setNegativeButton("取消", null);
            builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The position is read when Delete is pressed, not when the dialog was opened.
                    list.remove(lv_group_members.getPosition());
                    adapter.notifyDataSetChanged();
                }
            });
            builder.show();
        }

        else if (v.getId() == R.id.right_holder) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示").setIcon(R.drawable.ic_launcher).setMessage("确定删此条目？")
                    .setNegativeButton("取消", null);
            builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    list.remove(lv_group_members.getPosition());
                    adapter.notifyDataSetChanged();
                }
            });
            builder.show();
        }
    }

    @Override
    public void resetSlide(boolean visible) {
        mSlideVisible = visible;
    }

    @Override
    public String getName() {
        return "群成员";
    }

}
