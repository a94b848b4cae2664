/*
 * Shows the settings for one contact. It takes the contact id from the "userId" extra, or from the
 * current conversation if that extra is missing, binds the views, and hands them to
 * ContactDetailBiz, which fills in the name, remark, picture and the two toggles. The back,
 * view-history and clear-history rows go through one onClick handler. The clear-history row and
 * the Menu key each open a modal dialog that its own buttons dismiss.
 */
package com.prirator.android.mt.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.biz.ContactDetailBiz;
import com.prirator.android.mt.teacher.event.Event;

public class ContactSettingActivity extends AbstractBaseActivity implements View.OnClickListener {
    private LinearLayout leftMenuBtn;
    private TextView headerTitle;
    private String userId;
    private RelativeLayout contactSettingSeeChat;
    private RelativeLayout contactSettingRequestGroupchat;
    private RelativeLayout contactSettingClearChat;
    private ToggleButton contactSettingMsgNonotic;
    private ToggleButton contactSettingMsgTop;
    private ImageView contactSettingPic;
    private TextView contactDetailNickname;
    private TextView contactDetailRemark;
    /**
     * Both dialogs are kept in fields so the button listeners can dismiss them and each show
     * method can tell whether an earlier dialog is still on screen.
     */
    private Dialog confirmDialog;
    private Dialog menuDialog;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contact_setting);
        userId = getIntent().getStringExtra("userId");
        // With no "userId" extra, the id of the contact in the model's current conversation is
        // used instead.
        if (userId == null) {
            userId = MTApplication.getModel().getCurrentConversation().getContactId();
        }
        // Must run before ContactDetailBiz is built, because the view fields passed to it are null
        // until initViews assigns them.
        initViews();
        ContactDetailBiz contactDetailBiz = new ContactDetailBiz(this, userId,1, contactDetailNickname, 
        contactDetailRemark,null,null,contactSettingPic,
        contactSettingMsgNonotic,contactSettingMsgTop,null);
        // The contact's detail data and the top-message setting are loaded through the same biz
        // instance, in this order, right after it is constructed.
        contactDetailBiz.initContactDetailData();
        contactDetailBiz.initTopContactSettingMsg();
    }

    private void initViews() {
        leftMenuBtn = (LinearLayout) findViewById(R.id.left_back);
        leftMenuBtn.setOnClickListener(this);
        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(R.string.contact_setting_title);
        contactSettingSeeChat = (RelativeLayout) findViewById(R.id.contact_setting_see_chat);
        contactSettingSeeChat.setOnClickListener(this);
        contactSettingClearChat = (RelativeLayout) findViewById(R.id.contact_setting_clear_chat);
        contactSettingClearChat.setOnClickListener(this);
        contactSettingRequestGroupchat = (RelativeLayout) findViewById(R.id.contact_setting_request_groupchat);
        contactSettingRequestGroupchat.setOnClickListener(this);
        contactSettingPic = (ImageView)findViewById(R.id.profile_image);
        contactDetailNickname  = (TextView)findViewById(R.id.contact_detail_nickname);
        contactDetailRemark = (TextView)findViewById(R.id.contact_detail_remark);
        contactSettingMsgTop = (ToggleButton)findViewById(R.id.contact_setting_msg_top);
        contactSettingMsgNonotic = (ToggleButton)findViewById(R.id.contact_setting_msg_nonotic);
    }

    @Override
    public void onClick(View v) {
        // One Intent is built for every click, but only the view-history branch uses it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.left_back:// 退出
                this.finish();
                break;
            case R.id.contact_setting_see_chat: //查看聊天记录
                intent.setClass(this, ContactClearChatActivity.class);
                startActivity(intent);
                break;
            case R.id.contact_setting_clear_chat:
                showConfirmClearChat();
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Menu key opens the clear-history menu, and the key event is still passed to super
        // afterwards, so default handling also runs.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMenuClearChat();
    }
    return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public String getName() {
        return "联系人设置";
    }

    @Override
    public void onEventMainThread(Event event) {
        // Every event falls to the default branch, so no event changes this screen.
        switch (event) {
            default:
                break;
        }

    }
    
    private void showConfirmClearChat(){
        // A fresh layout is inflated on each call. The listeners read the confirmDialog field only
        // when clicked, and by then it points to the dialog shown below.
        View layout = getLayoutInflater().inflate(R.layout.activity_confirm_clear_chat, null);
        TextView confirmClearChatCacle = (TextView)layout.findViewById(R.id.confirm_clear_chat_cacle);
        TextView confirmClearChatOk = (TextView)layout.findViewById(R.id.confirm_clear_chat_ok);
        
        confirmClearChatCacle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
            
        });
        confirmClearChatOk.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
            
        });
        
        // A new dialog is built only when none exists or the last one is no longer showing. If one
        // is visible, the layout just inflated is dropped, so repeated taps never stack dialogs.
        // Touches outside do not close it; only its two buttons do.
        if (confirmDialog == null || (confirmDialog != null && !confirmDialog.isShowing())) {
            confirmDialog = new Dialog(this, R.style.contact_dialog_style);
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setContentView(layout);
            confirmDialog.show();
        }
    }
    
    private void showMenuClearChat(){
        View layout = getLayoutInflater().inflate(R.layout.menu_contact_clear, null);
        LinearLayout contactChatClear = (LinearLayout)layout.findViewById(R.id.contact_chat_clear);
        LinearLayout contactChatCancle = (LinearLayout)layout.findViewById(R.id.contact_chat_cancle);
        
        contactChatClear.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                menuDialog.dismiss();
            }
            
        });
        contactChatCancle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                menuDialog.dismiss();
            }
            
        });
        
        // Uses the same guard as the confirm dialog: a visible menu is left as it is and the new
        // layout is discarded.
        if (menuDialog == null || (menuDialog != null && !menuDialog.isShowing())) {
            menuDialog = new Dialog(this, R.style.contact_dialog_style);
            menuDialog.setCanceledOnTouchOutside(false);
            menuDialog.setContentView(layout);
            menuDialog.show();
        }
    }
}
