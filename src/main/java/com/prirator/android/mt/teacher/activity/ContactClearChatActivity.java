/*
 * Shows the clear-chat-history screen. createInit inflates the layout, and initViews sets the
 * header title and registers this activity as click listener for the back control and the five
 * history image buttons. onClick finishes the activity when the back control is tapped.
 */
package com.prirator.android.mt.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;

/**
 * 清理聊天记录
 */
public class ContactClearChatActivity extends AbstractBaseActivity implements View.OnClickListener {

    private LinearLayout leftMenuBtn;
    private TextView headerTitle;

    private ImageView contactHistoryFirst;
    private ImageView contactHistoryPrevious;
    private ImageView contactHistoryNext;
    private ImageView contactHistoryEnd;
    private ImageView contactHistoryDelete;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contact_clear_chat);

        initViews();
    }

    private void initViews() {
        leftMenuBtn = (LinearLayout) findViewById(R.id.left_back);
        leftMenuBtn.setOnClickListener(this);
        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(R.string.contact_history_title);

        contactHistoryFirst = (ImageView) findViewById(R.id.contact_history_first);
        contactHistoryPrevious = (ImageView) findViewById(R.id.contact_history_previous);
        contactHistoryNext = (ImageView) findViewById(R.id.contact_history_next);
        contactHistoryEnd = (ImageView) findViewById(R.id.contact_history_end);
        contactHistoryDelete = (ImageView) findViewById(R.id.contact_history_delete);

        contactHistoryFirst.setOnClickListener(this);
        contactHistoryPrevious.setOnClickListener(this);
        contactHistoryNext.setOnClickListener(this);
        contactHistoryEnd.setOnClickListener(this);
        contactHistoryDelete.setOnClickListener(this);
    }

    @Override
    public String getName() {
        return "清理聊天记录";
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The back control closes the screen without setting
        // a result.
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;

            default:
                break;
        }
    }

}
