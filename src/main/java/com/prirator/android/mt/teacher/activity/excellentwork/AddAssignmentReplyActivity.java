/*
 * Edits the teacher's comment on one answer, made of text and an optional voice clip that was
 * uploaded earlier. createInit reads the extras, fills the text and voice row, builds the
 * presenter with the answer id and voice file id, and lists quick replies from
 * QuickReplyDataManager. submit checks the input, wraps any voice as a ReplyFile and calls
 * postNewReply. The presenter reports back through the IAddAssignmentReplyView methods: progress,
 * success, a toast or the answer-deleted dialog. Deleting the voice clears it both here and in the
 * presenter, so both stay in step.
 */
package com.prirator.android.mt.teacher.activity.excellentwork;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.biz.excellentwork.AddAssignmentReplyPresenter;
import com.prirator.android.mt.teacher.biz.excellentwork.IAddAssignmentReplyView;
import com.prirator.android.mt.teacher.biz.excellentwork.QuickReplyDataManager;
import com.prirator.android.mt.teacher.event.AssignmentEvent;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.model.excellentwork.QuickReply;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.view.dialog.SFAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 老师点评一条学生作业回答。额外参数：key_answer_id、key_reply_content（已有点评）、
 * fileId 与 key_audio_duration（已有点评语音）、homeworkId、key_user_id、clazz_id。
 * 可点选常用回复填入内容，“管理”进入常用回复管理。提交成功后发出 AssignmentEvent 让回复列表刷新该条。
 */
public class AddAssignmentReplyActivity extends AbstractBaseActivity implements View.OnClickListener,
        IAddAssignmentReplyView {

    private AddAssignmentReplyPresenter mPresenter;

    /**
     * The ids are passed on unchanged to the presenter and the AssignmentEvent.
     */
    private String mAnswerId;
    private String mHomeworkId;
    private String mUserId;
    private String mClazzId;
    /** 已有的点评语音 */
    private String mAudioFileId;
    /**
     * Duration of that clip in seconds, 0 when absent. It fills both the voice label and the
     * ReplyFile.
     */
    private int mAudioDuration;

    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private TextView mSendTv;
    private EditText mContentEt;
    private LinearLayout mVoiceLl;
    private TextView mVoiceTv;
    private TextView mVoiceDeleteTv;
    private TextView mQuickManageTv;
    private LinearLayout mQuickContainerLl;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_assignment_reply);
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mSendTv = (TextView) findViewById(R.id.tv_right);
        mContentEt = (EditText) findViewById(R.id.add_reply_content_et);
        mVoiceLl = (LinearLayout) findViewById(R.id.add_reply_voice_ll);
        mVoiceTv = (TextView) findViewById(R.id.add_reply_voice_tv);
        mVoiceDeleteTv = (TextView) findViewById(R.id.add_reply_voice_delete_tv);
        mQuickManageTv = (TextView) findViewById(R.id.add_reply_quick_manage_tv);
        mQuickContainerLl = (LinearLayout) findViewById(R.id.add_reply_quick_container_ll);

        mTitleTv.setText(getName());
        mSendTv.setText(R.string.task_commit);
        mSendTv.setVisibility(View.VISIBLE);
        mBackLl.setOnClickListener(this);
        mSendTv.setOnClickListener(this);
        mVoiceDeleteTv.setOnClickListener(this);
        mQuickManageTv.setOnClickListener(this);

        // Without extras, every id stays null, the duration is 0, and no voice row is shown.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mAnswerId = bundle.getString(Constants.Extra.KEY_ANSWER_ID);
            mHomeworkId = bundle.getString(Constants.Extra.HOMEWORK_ID);
            mUserId = bundle.getString(Constants.Extra.KEY_USER_ID);
            mClazzId = bundle.getString(Constants.Extra.KEY_CLAZZ_ID);
            mAudioFileId = bundle.getString(Constants.Extra.FILE_ID);
            mAudioDuration = bundle.getInt(Constants.Extra.KEY_AUDIO_DURATION, 0);
            String content = bundle.getString(Constants.Extra.KEY_REPLY_CONTENT);
            if (content != null) {
                mContentEt.setText(content);
                // Places the cursor after the existing text so typing continues from there.
                mContentEt.setSelection(mContentEt.getText().length());
            }
        }
        showVoice();

        mPresenter = new AddAssignmentReplyPresenter(this);
        // The presenter keeps its own copy of the voice file id, so later changes must also go
        // through setFileId.
        mPresenter.initData(mAnswerId, mAudioFileId);
        showQuickReplies();
    }

    private boolean hasVoice() {
        // Null and empty are treated alike, so deleting by setting the id to "" counts as no
        // voice.
        return mAudioFileId != null && !mAudioFileId.isEmpty();
    }

    private void showVoice() {
        if (hasVoice()) {
            mVoiceLl.setVisibility(View.VISIBLE);
            mVoiceTv.setText(getString(R.string.act_voice_seconds, mAudioDuration));
        } else {
            mVoiceLl.setVisibility(View.GONE);
        }
    }

    /**
     * 常用回复，点选即填入点评内容
     */
    private void showQuickReplies() {
        // Cleared first so each call rebuilds the rows instead of adding duplicates.
        mQuickContainerLl.removeAllViews();
        List<QuickReply> replies = QuickReplyDataManager.getInstance().getReplyList();
        // With no list, the quick-reply area stays empty.
        if (replies == null) {
            return;
        }
        // The 15dp padding is converted to pixels. At density 2.0 that gives 30 px at the sides
        // and 15 px at the top and bottom.
        int padding = (int) ActivityUtil.dip2px(this, 15);
        for (final QuickReply reply : replies) {
            // Null or blank entries are skipped, so no empty tappable rows appear.
            if (reply == null || reply.getContent() == null || reply.getContent().isEmpty()) {
                continue;
            }
            TextView item = new TextView(this);
            item.setText(reply.getContent());
            item.setTextSize(15);
            item.setTextColor(getResources().getColor(R.color.act_text_main));
            item.setPadding(padding, padding / 2, padding, padding / 2);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a quick reply replaces the whole comment text; it does not append to
                    // it.
                    mContentEt.setText(reply.getContent());
                    mContentEt.setSelection(mContentEt.getText().length());
                }
            });
            mQuickContainerLl.addView(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // isFastClick drops quick repeat taps, so a double tap does not post the comment
                // twice.
                if (!ActivityUtil.isFastClick()) {
                    submit();
                }
                break;
            case R.id.add_reply_voice_delete_tv:
                // 不再保留原来的语音
                mAudioFileId = "";
                mPresenter.setFileId("");
                showVoice();
                break;
            case R.id.add_reply_quick_manage_tv:
                // No extras are needed. Whatever result comes back, onActivityResult rebuilds the
                // quick-reply rows.
                openActivityForResult(QuickReplyManagerActivity.class, null, Constants.REQUEST_CODE_MODIFY_QUICK_REPLY);
                break;
            default:
                break;
        }
    }

    private void submit() {
        // Trimmed, so a text of only spaces counts as empty.
        String content = mContentEt.getText().toString().trim();
        // At least one part is required. Voice alone is accepted with empty text.
        if (content.isEmpty() && !hasVoice()) {
            DialogMessage.showToast(this, R.string.content_is_empty);
            return;
        }
        hideInputSoft(mContentEt);
        ReplyFile voice = null;
        if (hasVoice()) {
            // 已上传过的语音，只需带上文件 id
            voice = new ReplyFile();
            voice.setFileType(ReplyFile.TYPE_VOICE);
            // The path is the file id with ".amr" appended; id abc becomes abc.amr.
            voice.setFilePath(mAudioFileId + ".amr");
            voice.setSecond(mAudioDuration);
            voice.setLocalFlag(ReplyFile.NET_FILE);
        }
        // The content may be an empty string when only voice is sent.
        mPresenter.postNewReply(content, voice);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_CODE_MODIFY_QUICK_REPLY) {
            // The rows are rebuilt whatever the result code, since the list may have changed.
            showQuickReplies();
        }
    }

    /**
     * 常用回复列表更新
     */
    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
        // This can run together with onActivityResult. That is harmless because showQuickReplies
        // clears the rows before rebuilding.
        if (event == Event.QUICK_REPLY_REFRESH) {
            showQuickReplies();
        }
    }

    @Override
    public void onBackPressed() {
        hideInputSoft(mContentEt);
        finish();
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }

    @Override
    protected void onDestroy() {
        // The presenter lets go of this view so results arriving after destruction do not reach
        // it.
        mPresenter.detachView();
        super.onDestroy();
    }

    // ------------------------------------------------------------------ IAddAssignmentReplyView

    @Override
    public void showTurning(int resId) {
        TurnMessageUtil.showTurnMessage(resId, this);
    }

    @Override
    public void hideTurning() {
        TurnMessageUtil.hideTurnMessage();
    }

    @Override
    public void showSubmitSuccess(int resId) {
        DialogMessage.showToastOK(this, resId);
        // The event carries the class, homework, answer and user ids, so the reply list can
        // refresh just this answer.
        EventBus.getDefault().post(new AssignmentEvent(mClazzId, mHomeworkId, mAnswerId, mUserId));
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }

    @Override
    public void showErrorToast(int resId) {
        DialogMessage.showToast(this, resId);
    }

    /**
     * 学生（家长）已删除这条回答
     */
    @Override
    public void showErrorDialog(int resId) {
        // Back and outside taps cannot dismiss the dialog, so the only way on is OK, which closes
        // the screen.
        SFAlertDialog dialog = new SFAlertDialog(this, getString(resId), SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setOKText(getString(R.string.sure));
        dialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
            @Override
            public void singleOk(String inputValue, int dialogId) {
                // Both OK callbacks close the screen in the same way.
                closeAfterDeleted();
            }

            @Override
            public void clickOk(String inputValue, int dialogId) {
                closeAfterDeleted();
            }

            @Override
            public void clickCancel(int dialogId) {
            }
        });
    }

    private void closeAfterDeleted() {
        // 回答已不存在，整条回复重新加载
        EventBus.getDefault().post(new AssignmentEvent(mClazzId, mHomeworkId, "", mUserId));
        finish();
    }

    @Override
    public String getName() {
        return getString(R.string.act_add_reply_title);
    }
}
