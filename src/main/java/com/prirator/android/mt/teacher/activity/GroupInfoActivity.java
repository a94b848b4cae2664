/*
 * Shows a group's details and adapts the screen to the viewer's role: group master, manager or
 * plain member. createInit binds every view, registers this activity as the click listener for all
 * of them, and then calls initData with GROUP_MEMBER. initData rebuilds the member-icon strip with
 * five placeholder avatars and hands the role to initView. initView sets which rows can be edited,
 * adds an add-member tile for master and manager, and picks the exit button text. onClick routes
 * each tap: edit rows open EdittingActivity, the icon strip opens GroupMemberActivity with the
 * current role, and the group icon toggles between the master and member layouts.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The activity is its own View.OnClickListener, so a single onClick serves all twelve views wired
 * in initListener and dispatches on the view id.
 */
public class GroupInfoActivity extends AbstractBaseActivity implements View.OnClickListener {
    private RelativeLayout                layout_group_name_edit;
    private LinearLayout                  layout_group_nickname, layout_group_remark, layout_member_icons, layout_group_intro;
    private RelativeLayout                layout_group_key, layout_group_checkhistory, layout_group_cleanhistory;

    private ImageButton                   ib_group_msgtop, ib_group_msgdnd;
    private Button                        btn_group_exit;

    private ImageView                     iv_group_edit, ib_group_intro_icon;
    private CircleImageView               iv_group_icon;

    /**
     * Toggle states for ib_group_msgdnd and ib_group_msgtop. Only onClick reads or changes them,
     * and no view is updated from them.
     */
    private int                           indexDnd   = 0;
    private int                           indexTop   = 0;

    /**
     * Scratch bundle and intent. Each navigating branch of onClick builds a fresh pair before
     * calling startActivity, so earlier extras never carry over to the next screen.
     */
    private Bundle                        mBundle;
    private Intent                        mIntent;

    private static final int              GROUP_MASTER  = 1;    // 群主
    private static final int              GROUP_MANAGER = 2;    // 群经理
    private static final int              GROUP_MEMBER  = 3;    // 普通群成员

    /**
     * Sent to PopupActivity as the value under "tag" when the clean-history row is tapped.
     */
    private final int                     POPUP_GROUPINFO = 0;

    /**
     * Role last applied by initView, and forwarded as userStatus when the member strip is tapped.
     * It starts at GROUP_MASTER, but createInit overwrites it with GROUP_MEMBER through initData
     * before any tap can read it.
     */
    private int                           mUserStatus     = GROUP_MASTER;

    /**
     * Flips between 0 and 1 on each tap of the group icon. 0 matches the member layout shown at
     * startup, so the first tap switches to the master layout and sets the value to 1.
     */
    private int                           tag             = 0;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_groupinfo);

        iv_group_icon = (CircleImageView) findViewById(R.id.iv_group_icon);
        layout_group_name_edit = (RelativeLayout) findViewById(R.id.layout_group_name_edit);
        iv_group_edit = (ImageView) findViewById(R.id.iv_group_edit);
        layout_group_nickname = (LinearLayout) findViewById(R.id.layout_group_nickname);
        layout_group_remark = (LinearLayout) findViewById(R.id.layout_group_remark);
        layout_member_icons = (LinearLayout) findViewById(R.id.layout_member_icons);
        ib_group_intro_icon = (ImageView) findViewById(R.id.ib_group_intro_icon);
        layout_group_intro = (LinearLayout) findViewById(R.id.layout_group_intro);
        layout_group_key = (RelativeLayout) findViewById(R.id.layout_group_key);
        ib_group_msgtop = (ImageButton) findViewById(R.id.ib_group_msgtop);
        ib_group_msgdnd = (ImageButton) findViewById(R.id.ib_group_msgdnd);
        layout_group_checkhistory = (RelativeLayout) findViewById(R.id.layout_group_checkhistory);
        layout_group_cleanhistory = (RelativeLayout) findViewById(R.id.layout_group_cleanhistory);
        btn_group_exit = (Button) findViewById(R.id.btn_group_exit);
        // initListener must run before initData. setOnClickListener marks a view clickable, and
        // the member case in initView only keeps its rows unclickable because its
        // setClickable(false) calls come afterwards.
        initListener();
        initData(GROUP_MEMBER);
    }

    /**
     * Records the role in mUserStatus and applies its rules. Master and manager get the same
     * editing rights and both append an add-member tile after the avatars; they differ only in the
     * exit button text. Any other value is still stored, but the views stay as they were. The
     * method must run after the strip has been refilled, because the tile is appended to whatever
     * the strip already holds.
     */
    private void initView(int memberValue) {
        mUserStatus = memberValue;
        switch (memberValue) {
            case GROUP_MASTER:
                iv_group_edit.setVisibility(View.VISIBLE);
                layout_group_name_edit.setClickable(true);
                layout_group_name_edit.setFocusable(true);
                ib_group_intro_icon.setVisibility(View.VISIBLE);
                layout_group_intro.setClickable(true);
                layout_group_intro.setFocusable(true);
                layout_group_intro.setEnabled(true);
                // attachToRoot is false, so the tile takes the strip's layout params but joins the
                // strip only through the explicit addView below, which places it at the end.
                View inflate = LayoutInflater.from(this).inflate(R.layout.view_group_addphoto, layout_member_icons,
                        false);
                CircleImageView ivHead = (CircleImageView) inflate.findViewById(R.id.iv_addphoto);
                ivHead.setImageDrawable(getResources().getDrawable(R.drawable.selector_iv_groupinfo_addmember));
                // The tile has its own listener, so a tap on it opens AddGroupMemberActivity
                // instead of reaching the strip's listener, which opens the member list.
                ivHead.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mIntent = new Intent();
                        mIntent.setClass(GroupInfoActivity.this, AddGroupMemberActivity.class);
                        startActivity(mIntent);
                    }
                });
                layout_member_icons.addView(inflate);

                layout_group_key.setClickable(true);
                layout_group_key.setFocusable(true);
                // Only the master gets the group_info_break label; manager and member both show
                // group_info_exit.
                btn_group_exit.setText(getResources().getString(R.string.group_info_break));
                break;
            case GROUP_MANAGER:
                iv_group_edit.setVisibility(View.VISIBLE);
                layout_group_name_edit.setClickable(true);
                layout_group_name_edit.setFocusable(true);
                ib_group_intro_icon.setVisibility(View.VISIBLE);
                layout_group_intro.setClickable(true);
                layout_group_intro.setFocusable(true);
                layout_group_intro.setEnabled(true);

                // Builds the same add-member tile as the master case, with the same target
                // activity.
                View inflate2 = LayoutInflater.from(this).inflate(R.layout.view_group_addphoto, layout_member_icons,
                        false);
                CircleImageView ivHead2 = (CircleImageView) inflate2.findViewById(R.id.iv_addphoto);
                ivHead2.setImageDrawable(getResources().getDrawable(R.drawable.selector_iv_groupinfo_addmember));
                ivHead2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mIntent = new Intent();
                        mIntent.setClass(GroupInfoActivity.this, AddGroupMemberActivity.class);
                        startActivity(mIntent);
                    }
                });
                layout_member_icons.addView(inflate2);

                layout_group_key.setClickable(true);
                layout_group_key.setFocusable(true);
                btn_group_exit.setText(getResources().getString(R.string.group_info_exit));
                break;
            case GROUP_MEMBER:
                // Members cannot edit here: the edit marks become GONE, and the name, intro and
                // key rows stop taking clicks and focus.
                iv_group_edit.setVisibility(View.GONE);
                layout_group_name_edit.setClickable(false);
                layout_group_name_edit.setFocusable(false);
                ib_group_intro_icon.setVisibility(View.GONE);
                layout_group_intro.setClickable(false);
                // Only the member case disables the intro row. The master and manager cases call
                // setEnabled(true), so after switching from member to master the row is enabled
                // again.
                layout_group_intro.setEnabled(false);
                layout_group_intro.setFocusable(false);
                layout_group_key.setClickable(false);
                layout_group_key.setFocusable(false);
                btn_group_exit.setText(getResources().getString(R.string.group_info_exit));
                break;
            default:
                break;
        }
    }

    /**
     * Clears the strip first, so repeated calls never stack avatars or tiles. For example, the
     * master layout ends with 5 avatars plus 1 tile, which is 6 children; switching back to member
     * leaves exactly 5.
     */
    private void initData(int memberValue) {
        layout_member_icons.removeAllViews();
        // addView
        View inflate1 = LayoutInflater.from(this).inflate(R.layout.view_group_addphoto, layout_member_icons, false);
        CircleImageView ivHead1 = (CircleImageView) inflate1.findViewById(R.id.iv_addphoto);
        ivHead1.setImageResource(R.drawable.ic_launcher);
        layout_member_icons.addView(inflate1);

        View inflate2 = LayoutInflater.from(this).inflate(R.layout.view_group_addphoto, layout_member_icons, false);
        CircleImageView ivHead2 = (CircleImageView) inflate2.findViewById(R.id.iv_addphoto);
        ivHead2.setImageResource(R.drawable.ic_launcher);
        layout_member_icons.addView(inflate2);

        View inflate3 = LayoutInflater.from(this).inflate(R.layout.view_group_addphoto, layout_member_icons, false);
        CircleImageView ivHead3 = (CircleImageView) inflate3.findViewById(R.id.iv_addphoto);
        ivHead3.setImageResource(R.mipmap.ic_launcher);
        layout_member_icons.addView(inflate3);

        View inflate4 = LayoutInflater.from(this).inflate(R.layout.view_group_addphoto, layout_member_icons, false);
        CircleImageView ivHead4 = (CircleImageView) inflate4.findViewById(R.id.iv_addphoto);
        ivHead4.setImageResource(R.mipmap.ic_launcher);
        layout_member_icons.addView(inflate4);

        View inflate5 = LayoutInflater.from(this).inflate(R.layout.view_group_addphoto, layout_member_icons, false);
        CircleImageView ivHead5 = (CircleImageView) inflate5.findViewById(R.id.iv_addphoto);
        ivHead5.setImageResource(R.mipmap.ic_launcher);
        layout_member_icons.addView(inflate5);

        // initView runs last, so a master or manager tile lands after the five avatars.
        initView(memberValue);
    }

    /**
     * Registration does not depend on the role. It runs once, and the listeners stay in place
     * through every later layout switch, since initData only replaces the children of the strip.
     */
    private void initListener() {
        iv_group_icon.setOnClickListener(this);
        layout_group_name_edit.setOnClickListener(this);
        layout_group_nickname.setOnClickListener(this);
        layout_group_remark.setOnClickListener(this);
        layout_member_icons.setOnClickListener(this);
        layout_group_intro.setOnClickListener(this);

        layout_group_key.setOnClickListener(this);
        ib_group_msgtop.setOnClickListener(this);
        ib_group_msgdnd.setOnClickListener(this);
        layout_group_checkhistory.setOnClickListener(this);
        layout_group_cleanhistory.setOnClickListener(this);
        btn_group_exit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each case is keyed by view id; an id with no case falls to default and nothing happens.
        switch (v.getId()) {
            case R.id.iv_group_icon:
                // With tag 0, it sets 1 and rebuilds as master; with tag 1, it sets 0 and rebuilds
                // as member. Each switch reruns initData, which also resets the strip.
                if (tag == 0) {
                    tag = 1;
                    initData(GROUP_MASTER);
                } else {
                    tag = 0;
                    initData(GROUP_MEMBER);
                }
                break;
            case R.id.layout_group_name_edit:
                Toast.makeText(this, "修改群名字", Toast.LENGTH_SHORT).show();
                // Every edit row opens EdittingActivity with an editContent label and an editTag
                // that tells the rows apart: 0x000 for layout_group_name_edit, 0x005 nickname,
                // 0x004 remark, 0x002 intro and 0x003 key.
                mBundle = new Bundle();
                mBundle.putString("editContent", "群名字");
                mBundle.putInt("editTag", 0x000);
                mIntent = new Intent();
                mIntent.setClass(this, EdittingActivity.class);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                break;
            case R.id.layout_group_nickname:
                Toast.makeText(this, "修改群昵称", Toast.LENGTH_SHORT).show();
                mBundle = new Bundle();
                mBundle.putString("editContent", "群昵称");
                mBundle.putInt("editTag", 0x005);
                mIntent = new Intent();
                mIntent.setClass(this, EdittingActivity.class);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                break;
            case R.id.layout_group_remark:
                Toast.makeText(this, "修改群备注", Toast.LENGTH_SHORT).show();
                mBundle = new Bundle();
                mBundle.putString("editContent", "群备注");
                mBundle.putInt("editTag", 0x004);
                mIntent = new Intent();
                mIntent.setClass(this, EdittingActivity.class);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                break;
            case R.id.layout_member_icons:
                // Passes the role last applied by initView, so the member list opens with the same
                // role this screen is showing.
                mBundle = new Bundle();
                mBundle.putInt("userStatus", mUserStatus);
                mIntent = new Intent();
                mIntent.setClass(this, GroupMemberActivity.class);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                break;
            case R.id.layout_group_intro:
                Toast.makeText(this, "修改群简介", Toast.LENGTH_SHORT).show();
                mBundle = new Bundle();
                mBundle.putString("editContent", "群简介");
                mBundle.putInt("editTag", 0x002);
                mIntent = new Intent();
                mIntent.setClass(this, EdittingActivity.class);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                break;
            case R.id.layout_group_key:
                Toast.makeText(this, "修改群关键字", Toast.LENGTH_SHORT).show();
                mBundle = new Bundle();
                mBundle.putString("editContent", "群关键字");
                mBundle.putInt("editTag", 0x003);
                mIntent = new Intent();
                mIntent.setClass(this, EdittingActivity.class);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                break;

            case R.id.ib_group_msgtop:
                // indexTop starts at 0, so the first tap shows the else-branch toast and sets it
                // to 1. The next tap shows the other toast and resets it to 0.
                if (indexTop == 1) {
                    Toast.makeText(this, "群消息置顶", Toast.LENGTH_SHORT).show();
                    indexTop = 0;
                } else {
                    Toast.makeText(this, "群消息不置顶", Toast.LENGTH_SHORT).show();
                    indexTop = 1;
                }
                break;
            case R.id.ib_group_msgdnd:
                // This works the same way as the pin toggle above: it starts at 0, so the first
                // tap takes the else branch.
                if (indexDnd == 1) {
                    Toast.makeText(this, "群消息免打扰", Toast.LENGTH_SHORT).show();
                    indexDnd = 0;
                } else {
                    Toast.makeText(this, "群消息提醒", Toast.LENGTH_SHORT).show();
                    indexDnd = 1;
                }
                break;

            case R.id.layout_group_checkhistory:
                // Shows a toast only; no activity is started.
                Toast.makeText(this, "查看群聊天记录", Toast.LENGTH_SHORT).show();
                break;
            case R.id.layout_group_cleanhistory:
                // mBundle is filled here and attached to mIntent, so PopupActivity receives
                // "tag".
                mBundle = new Bundle();
                mBundle.putInt("tag", POPUP_GROUPINFO);
                mIntent = new Intent();
                mIntent.setClass(this, PopupActivity.class);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public String getName() {
        return "群信息";
    }

}
