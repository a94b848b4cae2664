package com.prirator.android.mt.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendAnswer;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendNotify;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.List;

@SuppressWarnings("all")
public class VerificationMessageActivity extends AbstractBaseActivity implements View.OnClickListener {

    private TextView verificationMsg;
    private int position;
    private List showMessageList;
    private AddFriendNotify currentNotify;

    private ImageView profileImage;

    private TextView contactUserName;
    private LinearLayout leftMenuBtn;
    private TextView headerTitle;
    private LinearLayout verificationMsgBtnOk;
    private LinearLayout verificationMsgRefuse;


    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_verification_message);
        initViews();
    }

    private void initViews() {
        // Position counts back from the newest message, so 0 selects the last element of the
        // conversation list.
        position = getIntent().getIntExtra("position", 0);
        showMessageList = MTApplication.getModel().getCurrentConversation().getListMessage();
        // With a list of 5 messages and position 1, this reads index 5 - 1 - 1 = 3.
        ConversationData currentData = (ConversationData) showMessageList.get(showMessageList.size() - 1 - position);
        currentNotify = JSONObject.parseObject(currentData.getNotify(), AddFriendNotify.class);

        leftMenuBtn = (LinearLayout) findViewById(R.id.left_back);
        leftMenuBtn.setOnClickListener(this);
        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(R.string.verification_msg_title);
        profileImage = (ImageView) findViewById(R.id.profile_image);
        contactUserName = (TextView) findViewById(R.id.contact_user_name);
        verificationMsg = (TextView) findViewById(R.id.verification_msg);
        verificationMsgBtnOk = (LinearLayout) findViewById(R.id.verification_msg_btn_ok);
        verificationMsgRefuse = (LinearLayout) findViewById(R.id.verification_msg_refuse);
        contactUserName.setText(MTApplication.getModel().getUser(currentNotify.getSrcUserId())
                .getUserNickName());
        // The extension text holds JSON objects joined by "-"; empty pieces, such as those from a
        // leading "-", are skipped.
        String[] message = currentNotify.getExt().split("-");
        String extMessage = "";
        for (int i = 0; i < message.length; i++) {
            if (!message[i].isEmpty()) {
                // Each piece must parse as a JSON object; its "message" value is appended with a
                // newline.
                extMessage += JSONObject.parseObject(message[i]).getString("message") + "\n";
            }
        }
        // drop the trailing line break
        if (!extMessage.isEmpty()) {
            // Removes only the one newline added after the last message.
            extMessage = extMessage.substring(0, extMessage.length() - 1);
        }
        verificationMsg.setText(extMessage);
        verificationMsgBtnOk.setOnClickListener(this);
        verificationMsgRefuse.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;
            case R.id.verification_msg_btn_ok:
                AddFriendAnswer answerOk = new AddFriendAnswer();
                answerOk.setSrcFriendGroupId(currentNotify.getSrcFriendGroupId());
                answerOk.setExt(currentNotify.getExt());
                answerOk.setSrcFriendUserId(currentNotify.getSrcUserId());
                answerOk.setSvrMsgId(currentNotify.getSvrMsgId());
                // Both answers use the same fixed self friend group id.
                answerOk.setSelfFriendGroupId("J4ruyYXpC9w");
                answerOk.setAnswer(Messages.FriendAnswer.AGREE_AND_ADD);
                addFriendAnswer(answerOk, 100);
                break;
            case R.id.verification_msg_refuse:
                AddFriendAnswer answerRefuse = new AddFriendAnswer();
                answerRefuse.setSrcFriendGroupId(currentNotify.getSrcFriendGroupId());
                answerRefuse.setExt(currentNotify.getExt());
                answerRefuse.setSrcFriendUserId(currentNotify.getSrcUserId());
                answerRefuse.setSvrMsgId(currentNotify.getSvrMsgId());
                answerRefuse.setSelfFriendGroupId("J4ruyYXpC9w");
                answerRefuse.setAnswer(Messages.FriendAnswer.REFUSE);
                // The result code 200 here, like 100 for agree, is what addFriendAnswer branches
                // on and what the caller receives.
                addFriendAnswer(answerRefuse, 200);
                break;
        }
    }

    public void addFriendAnswer(AddFriendAnswer answer, int resultCode) {
        // The conversation attribute is recorded before sending, so it stays set even if the send
        // below throws.
        if (resultCode == 100) {
            MTApplication.getModel().getCurrentConversation()
                    .addAttr(currentNotify.getSrcUserName(), "agree");
        } else if (resultCode == 200) {
            MTApplication.getModel().getCurrentConversation()
                    .addAttr(currentNotify.getSrcUserName(), "refuse");
        }
        try {
            MTApplication.getSdkService().asyncAddFriendAnswer(JSONObject.toJSONString(answer));
        } catch (Exception e) {
            return;
        }
        // Only reached when the asynchronous send call returned without throwing.
        setResult(resultCode);
        finish();
    }

    @Override
    public String getName() {
        return "其他";
    }

}
