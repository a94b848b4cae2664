/*
 * Sends a friend request to the user whose id arrives in the "userId" extra. The "validateRule"
 * extra decides whether the message field is shown. A text watcher keeps a clear button and a
 * character counter in step with the field. On send, an AddFriendAction is filled with the
 * message, the target id and a fixed source group id and passed to AddFriendBiz. The success toast
 * and finish follow straight after that call.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendAction;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.biz.AddFriendBiz;
import com.prirator.android.mt.teacher.util.DialogMessage;

/**
 * 
 * 添加好友
 */
public class AddFriendActivity extends AbstractBaseActivity implements View.OnClickListener {
    private TextView       headerTitle;                 // 中间标题
    private EditText       addFriendEt;                 // 要求
    private TextView       addFriendTxtCount;           // 描述中剩余字数
    private TextView       tvAddFriendName;             // 分组
    private LinearLayout   leftMenuBtn;                 // 左菜单
    private Button         rightMenuBtn;                // 发送
    private AddFriendBiz   biz;
    private ImageView      cacleEdit;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_friend);
        initViews();

    }

    private void initViews() {
        // Created before the listeners are set, so the send handler always has a biz to use.
        biz = new AddFriendBiz();
        // 返回按钮
        leftMenuBtn = (LinearLayout) findViewById(R.id.left_back);
        leftMenuBtn.setOnClickListener(this);
        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(R.string.add_friend_title);
        addFriendEt = (EditText) findViewById(R.id.add_friend_et);
        cacleEdit = (ImageView) findViewById(R.id.cacle_edit);
        addFriendTxtCount = (TextView) findViewById(R.id.add_friend_txt_count);
        tvAddFriendName = (TextView) findViewById(R.id.tv_add_friend_name);
        tvAddFriendName.setOnClickListener(this);
        rightMenuBtn = (Button) findViewById(R.id.right_menu_btn);
        rightMenuBtn.setOnClickListener(this);
        rightMenuBtn.setVisibility(View.VISIBLE);
        rightMenuBtn.setTextColor(getResources().getColor(R.color.white));
        rightMenuBtn.setText(R.string.add_friend_send);

        cacleEdit.setOnClickListener(this);
        addFriendEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Gets the whole current text on every change, so the counter always reflects the
                // full length.
                changeEditSize(s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Defaults to 0 when the extra is absent; 0 or any value other than 1 or 2 leaves the
        // field's visibility as the layout defines it.
        int validateRule = getIntent().getIntExtra("validateRule", 0);
        switch (validateRule) {// 验证规则 1直接通过 2需要验证
        case 1:
            addFriendEt.setVisibility(View.GONE);
            break;
        case 2:
            addFriendEt.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }

    }

    /**
     * 
     * 显示字数动态
     * 
     * @param content
     */
    private void changeEditSize(String content) {
        // The clear button and the counter appear only when the text is non-empty; INVISIBLE keeps
        // their space so the layout does not jump.
        if (content.length() > 0) {
            cacleEdit.setVisibility(View.VISIBLE);
            addFriendTxtCount.setVisibility(View.VISIBLE);
        } else {
            cacleEdit.setVisibility(View.INVISIBLE);
            addFriendTxtCount.setVisibility(View.INVISIBLE);
        }
        // The length is not capped here; it is only coloured. For example, 101 characters shows
        // "101/100" in red, while exactly 100 stays black.
        if (content.length() > 100) {
            addFriendTxtCount.setTextColor(getResources().getColor(R.color.red));
        } else {
            addFriendTxtCount.setTextColor(getResources().getColor(R.color.black));
        }
        addFriendTxtCount.setText(content.length() + "/100");// 设置字数动态提示
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 返回按钮
        case R.id.left_back:
            finish();
            break;
        case R.id.cacle_edit:// 清空
            // Setting empty text fires the watcher, which hides the clear button and the counter
            // again.
            addFriendEt.setText("");
            break;
        // 分组选择
        case R.id.tv_add_friend_name:
            // Opens the verification-message screen with request code 0.
            Intent intent = new Intent();
            intent.setClass(this, AddFriendProvingMessageActivity.class);
            startActivityForResult(intent, 0);
            break;
        // 发送
        case R.id.right_menu_btn:
            // getStringExtra returns null when the extra is missing, and that null is passed on as
            // the target id.
            String userId = getIntent().getStringExtra("userId");
            // 添加好友请求对象
            AddFriendAction addfriendaction = new AddFriendAction();

            // 填写拓展字段
            addfriendaction.setExt(addFriendEt.getText().toString());

            addfriendaction.setTargetFriendUserId(userId);
            // The same fixed source group id is sent with every request.
            addfriendaction.setSrcFriendGroupId("VPc-ReyY7MM");
            biz.addFriend(addfriendaction);
            // 发送成功后,返回上一级
            DialogMessage.showToast(this, R.string.send_success);

            finish();
            break;

        default:
            break;
        }
    }

    @Override
    public String getName() {

        return "添加好友";
    }

}
