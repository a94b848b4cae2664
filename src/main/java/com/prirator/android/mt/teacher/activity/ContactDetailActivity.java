/*
 * Shows a contact's details for the user id passed in the intent, handing the display views to
 * ContactDetailBiz to fill. When a "businessCard" extra is present, the screen shows a business
 * card with every action hidden; otherwise only remove and send-message are offered. Each action
 * records a result code with setResult: 101 for send message, 103 for add, 102 for remove.
 * ContactListActivity reloads its list when it gets any of these codes.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.biz.ChatService;
import com.prirator.android.mt.teacher.biz.ContactDetailBiz;

public class ContactDetailActivity extends AbstractBaseActivity implements View.OnClickListener {

    private String userId;
    private String busiCard;
    private LinearLayout leftMenuBtn;
    private LinearLayout contactDetailAdd;
    private LinearLayout contactDetailRemove;
    private LinearLayout contactDetailSendmsg;
    private TextView contactDetailNickname;
    private TextView contactDetailRemark;
    private TextView contactDetailPhone;
    private ImageView contactIcon;
    private TextView headerTitle;
    /**
     * Last result code recorded. 0 means no action was taken, and then back sets no result.
     */
    private int backForResult = 0;
    private ListView contactDetailListView;
    private ScrollView contactDetailScrollview;
    private ContactDetailBiz contactDetailBiz;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contact_detail);

        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        busiCard = intent.getStringExtra("businessCard");
        initViews();

        // initViews has already bound the views because the biz receives them here.
        // initContactDetailData and getPersonalInfo are called only after construction.
        contactDetailBiz = new ContactDetailBiz(this, userId, 0,
                contactDetailNickname, contactDetailRemark, contactDetailListView,
                contactDetailPhone,contactIcon,null,null,contactDetailScrollview);
        contactDetailBiz.initContactDetailData();
        contactDetailBiz.getPersonalInfo();
    }

    private void initViews() {
        leftMenuBtn = (LinearLayout) findViewById(R.id.left_back);
        contactDetailAdd = (LinearLayout) findViewById(R.id.contact_detail_add);
        contactDetailRemove = (LinearLayout) findViewById(R.id.contact_detail_remove);
        contactDetailSendmsg = (LinearLayout) findViewById(R.id.contact_detail_sendmsg);
        contactDetailNickname = (TextView) findViewById(R.id.contact_detail_nickname);
        contactDetailRemark = (TextView) findViewById(R.id.contact_detail_remark);
        contactDetailPhone = (TextView) findViewById(R.id.contact_detail_phone);
        contactDetailListView = (ListView) findViewById(R.id.contact_detail_listview);
        contactDetailScrollview = (ScrollView) findViewById(R.id.contact_detail_scrollview);

        contactIcon = (ImageView) findViewById(R.id.profile_image);
        headerTitle = (TextView) findViewById(R.id.header_title);
        leftMenuBtn.setOnClickListener(this);
        contactDetailAdd.setOnClickListener(this);
        contactDetailRemove.setOnClickListener(this);
        contactDetailSendmsg.setOnClickListener(this);
        contactIcon.setOnClickListener(this);

        // Only null matters here: any businessCard value, even an empty one, hides all three
        // action rows.
        if (busiCard != null) {
            contactDetailRemove.setVisibility(View.GONE);
            contactDetailSendmsg.setVisibility(View.GONE);
            contactDetailAdd.setVisibility(View.GONE);
            headerTitle.setText(R.string.contact_detail_bizcard);
        } else {
            // Add starts hidden in both modes and only appears after remove is tapped.
            contactDetailAdd.setVisibility(View.GONE);
            headerTitle.setText(R.string.contact_detail_data);
        }
    }

    @Override
    public String getName() {
        return "联系人详情";
    }

    @Override
    public void onClick(View v) {
        // One Intent serves whichever branch starts another activity; the other branches leave it
        // unused.
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.contact_detail_sendmsg:
            backForResult = 101;
            setResult(backForResult);
            // Sets this user as the current conversation and loads local messages before
            // ChatActivity is started. This activity is not finished and stays beneath it.
            MTApplication.getModel().setCurrentConversation(userId);
            ChatService.getInstance().loadLocalMessageList();
            intent.setClass(this, ChatActivity.class);
            startActivity(intent);
            break;
        case R.id.contact_detail_add:// 添加
            // Add and remove swap visibility so only one shows at a time. Add also opens
            // AddFriendActivity for this user.
            contactDetailAdd.setVisibility(View.GONE);
            contactDetailRemove.setVisibility(View.VISIBLE);
            backForResult = 103;
            setResult(backForResult);

            intent.setClass(this, AddFriendActivity.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
            break;
        case R.id.contact_detail_remove:// 移除
            contactDetailAdd.setVisibility(View.VISIBLE);
            contactDetailRemove.setVisibility(View.GONE);
            // Remove only changes the buttons and the result code; this method makes no request.
            backForResult = 102;
            setResult(backForResult);
            break;
        case R.id.profile_image:// 联系人设置
            intent.setClass(this, ContactSettingActivity.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
            break;
        case R.id.left_back:
            // setResult was already called when the code was recorded, so this repeats the same
            // code before finishing.
            if (backForResult != 0) {
                setResult(backForResult);
            }
            this.finish();
            break;
        default:
            break;
        }
    }
}
