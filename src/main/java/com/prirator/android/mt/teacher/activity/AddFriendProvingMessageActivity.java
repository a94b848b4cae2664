/*
 * Lists friend-verification messages. It takes the system message list and the current
 * conversation's message list from the shared model, and lets AddFriendProvingMessageBiz remove
 * duplicate requests before the adapter displays showMessageList. Tapping a row whose button reads
 * "agree" opens VerificationMessageActivity with the row position, and a result of 100 or 200
 * refreshes the list. Leaving by the back button or the back key clears the current conversation's
 * message list. The clear button empties both lists and also drops the conversation.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.adapter.AddFriendProvingMessageAdapter;
import com.prirator.android.mt.teacher.biz.AddFriendProvingMessageBiz;

import java.util.List;

/**
 * 
 * 好友验证消息界面
 */
public class AddFriendProvingMessageActivity extends AbstractBaseActivity implements View.OnClickListener {
    private ListView     lvAddFriendMessage;    // 消息列表
    private TextView     tvRight;               // 清空
    private TextView     tvTitle;               // 顶部标题
    private LinearLayout llBack;                // 返回

    private List         systemMessageList;
    private List         showMessageList;
    /**
     * A single Intent is reused for every row tap, so each tap overwrites the previous "position"
     * extra.
     */
    private Intent       intent  = new Intent();
    private AddFriendProvingMessageBiz biz;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_friend_proving_message);
        lvAddFriendMessage = (ListView) findViewById(R.id.lv_add_friend_message);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        tvRight.setOnClickListener(this);
        llBack.setOnClickListener(this);
        tvTitle.setText(R.string.add_friend_proving_message_title);
        tvRight.setText(R.string.clear);
        // 拿到系统消息
        systemMessageList = MTApplication.getModel().getConversationMessageList(null, MTApplication.getModel().getUserId());
        // 拿到显示消息的集合
        showMessageList = MTApplication.getModel().getCurrentConversation().getListMessage();
        // The biz is given the same list objects that the adapter and the clear button use, so
        // changes made through either are seen by the other.
        biz = new AddFriendProvingMessageBiz(systemMessageList, showMessageList, lvAddFriendMessage, this);
        // 过滤掉所有的重复信息
        biz.filterRepeatAddFriend();
        AddFriendProvingMessageAdapter adapter = new AddFriendProvingMessageAdapter(this, showMessageList, lvAddFriendMessage);// 验证消息显示适配器
        lvAddFriendMessage.setAdapter(adapter);
        lvAddFriendMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tvAgree = (TextView) view.findViewById(R.id.tv_agree);
                // 根据显示按钮的不同区分状态,只有同意状态跳转详情
                if (tvAgree.getText().toString().equals(getString(R.string.add_friend_agree))) {// 同意状态
                    intent.setClass(AddFriendProvingMessageActivity.this, VerificationMessageActivity.class);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result codes 100 and 200 refresh the list; any other result, including a plain
        // back, leaves it as it is.
        if (resultCode == 100 || resultCode == 200) {
            biz.refurbishMessageList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_back:// 返回
            MTApplication.getModel().getCurrentConversation().clearListMessage();
            finish();
            break;
        case R.id.tv_right:// 清空
            // Both lists are emptied before the refresh so the list shows nothing before the
            // screen closes.
            systemMessageList.clear();
            showMessageList.clear();
            biz.refurbishMessageList();
            // 清空内存中此会话的信息并删除会话
            MTApplication.getModel().getCurrentConversation().clearAttr();
            // Removes whichever conversation sits at index 0 of the model's list.
            MTApplication.getModel().getConversations().remove(0);
            MTApplication.getModel().getCurrentConversation().clearListMessage();
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Does the same cleanup as the back button before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MTApplication.getModel().getCurrentConversation().clearListMessage();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getName() {
        return "好友验证消息";
    }

}
