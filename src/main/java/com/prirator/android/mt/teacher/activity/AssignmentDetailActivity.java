/*
 * Shows one assignment's details. The activity builds its views, wraps an EmbeddedWebView in a
 * WebAudioService, and shows a loading view until the first onStart asks AssignmentDetailBiz to
 * fill in the subject, receiver, send time, attachments and web content. The Runnable handed to
 * updateView swaps the loading view for the data container. The right title button opens
 * ChooseRecActivity to forward the homework, and results coming back from forwarding or from the
 * attachment detail screen are relayed to the caller before this screen closes. Audio is stopped
 * in onStop, and the web view is detached and destroyed in onDestroy.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.biz.AssignmentDetailBiz;
import com.prirator.android.mt.teacher.biz.BaseAudioService;
import com.prirator.android.mt.teacher.biz.WebAudioService;
import com.prirator.android.mt.teacher.chooseRec.ui.ChooseRecActivity;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.support.webcontent.EmbeddedWebView;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.FTPermissionUtil;
import com.prirator.android.mt.teacher.util.UserBaseUtil;
import com.prirator.android.mt.teacher.view.CustomView;

public class AssignmentDetailActivity extends AbstractBaseActivity implements View.OnClickListener{
    private LinearLayout llBack;
    private TextView tvRight;
    private TextView tvTitle;
    private TextView tvSubject;
    private TextView tvReceiver;
    private TextView tvSendTime;
    private LinearLayout llAnnexFiles;
    private TextView tvAnnexFiles;
    private TextView tvCheck;
    private LinearLayout llLayoutMessage;
    private LinearLayout llDataContainer;
    private LinearLayout containerAnnexDetail;

    private LinearLayout containerWebInfo;
    private EmbeddedWebView webInfo;
    private AssignmentDetailBiz assignmentInfoBiz;
    /**
     * Lets updateView run only on the first onStart, so coming back from the forwarding or
     * attachment screens keeps the loaded content instead of requesting it again.
     */
    private boolean isFirst = true;
    private boolean stopPlayer = false;
    private WebAudioService audioService;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_assignment_detail);
        initView();
        // webInfo is created inside initView, so initView must run before init() and before the
        // WebAudioService below is built around the same web view.
        webInfo.init();
        initTitle();
        initListener();
        audioService = new WebAudioService(webInfo);
        audioService.setStatusChangedListener(new BaseAudioService.OnStatusChangedListener() {
            @Override
            public void onStatusChanged(Integer status, String statusStr) {
                // Whatever thread reports the status change, processCallback is posted to the main
                // thread, where web view work has to happen.
                AssignmentDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        audioService.processCallback();
                    }
                });
            }
        });
        assignmentInfoBiz = new AssignmentDetailBiz(this);
        // This placeholder stays until the Runnable passed to updateView in onStart removes it.
        llLayoutMessage.addView(CustomView.addLoaddingView(this, llLayoutMessage));
        llLayoutMessage.setVisibility(View.VISIBLE);
    }

    private void initView(){
        llLayoutMessage = (LinearLayout)findViewById(R.id.layout_message);
        llDataContainer = (LinearLayout)findViewById(R.id.ll_data_container);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSubject = (TextView) findViewById(R.id.tv_subject);
        tvReceiver = (TextView) findViewById(R.id.tv_assignment_receiver);
        tvSendTime = (TextView) findViewById(R.id.tv_assignment_send_time);
        llAnnexFiles = (LinearLayout) findViewById(R.id.ll_assignment_annex_files);
        tvAnnexFiles = (TextView) findViewById(R.id.tv_assignment_annex_files);
        tvCheck = (TextView) findViewById(R.id.tv_check_assignment_receiver);

        containerWebInfo = (LinearLayout) findViewById(R.id.container_web_view);
        containerAnnexDetail = (LinearLayout) findViewById(R.id.ll_annex_files_detail);
        // The web view is created in code and added to container_web_view, and releaseWebResource
        // later removes it from this same container.
        webInfo = new EmbeddedWebView(this);
        containerWebInfo.addView(webInfo);
    }

    private void initTitle(){
        tvTitle.setText(getString(R.string.assignment));
        tvRight.setText(getString(R.string.forward_string));
        // Visibility depends on the send-homework permission and is recomputed when a
        // CHANGE_FT_PERMISSION event arrives.
        setRightBtnVisibility();
    }

    private void initListener() {
        llBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvCheck.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        // Stopping here means playback ends whenever the screen is no longer visible, including
        // while the forwarding screen covers it.
        stopAudioWhenExit();
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isFirst){
            // Besides the views and the audio service, updateView gets a Runnable that hides the
            // loading layout and shows llDataContainer when it is run.
            assignmentInfoBiz.updateView(
                    this, tvSubject, tvReceiver, tvSendTime, llAnnexFiles,
                    tvAnnexFiles, webInfo, audioService, new Runnable() {
                        @Override
                        public void run() {
                            llLayoutMessage.removeAllViews();
                            llLayoutMessage.setVisibility(View.GONE);
                            llDataContainer.setVisibility(View.VISIBLE);
                        }
                    }, containerAnnexDetail);
            // The flag is cleared as soon as the request is made, not when the data arrives, so a
            // second onStart never starts a duplicate load.
            isFirst = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.REQUEST_FORWARD_HOMEWORK:
                // 转发完成后传递回-1，结束当前Activity
                switch (resultCode) {
                    case RESULT_OK:
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
                break;
            // The attachment detail screen's result code 5 is passed on unchanged to this screen's
            // caller before it closes, and any other code leaves it open.
            case Constants.REQUEST_CODE_OPEN_ANNEX_DETAIL:
                if(resultCode == 5){
                    setResult(5);
                    finish();
                }
                break;
        }
    }

    private void startForward(){

    }

    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
        switch (event) {
            // Deleting the assignment closes the screen through the same path as the back button.
            case ASSIGNMENT_INFO_DELETE:
                back();
                break;
            case CHANGE_FT_PERMISSION:
                setRightBtnVisibility();
                break;
        }

    }

    @Override
    public String getName() {
        return "作业详情";
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check_assignment_receiver:
                //回执：老师查看接收者列表
                assignmentInfoBiz.startReceiverActivity(this);
                break;
            case R.id.ll_back:
                // isFastClick drops rapid repeat taps, which would otherwise call finish twice or
                // open the forwarding screen twice.
                if (!ActivityUtil.isFastClick()) {
                    back();
                }
                break;
            case R.id.tv_right:
                if (!ActivityUtil.isFastClick()) {
                    forwardingOperation();
                }
                break;
            default:
                break;
        }
    }

    private void back(){
        stopPlayer = true;
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume key is reported to the audio service along with the current media file id,
        // and the event still goes to super for normal handling.
        audioService.monitorVolumeChange(this, keyCode, event, assignmentInfoBiz.getMediaFileId());
        return super.onKeyDown(keyCode, event);
    }

    // Pauses the audio if it is currently playing (status 2)
    private void pauseAudioWhenExit(){
        if (assignmentInfoBiz != null
                && assignmentInfoBiz.getMediaFileId() != null
                && audioService != null
                && audioService.getCurrentStatus().intValue() == 2) {
            audioService.playOrPauseAudio(this, assignmentInfoBiz.getMediaFileId());
        }
    }

    /**
     * Stops the player only when both helpers exist and an audio file id is known, so assignments
     * without audio skip the call.
     */
    private void stopAudioWhenExit(){
        if (assignmentInfoBiz != null
                && assignmentInfoBiz.getMediaFileId() != null
                && audioService != null) {
            audioService.stopAudioPlayer();
        }
    }

    private void setRightBtnVisibility() {
        // INVISIBLE rather than GONE keeps the button's space in the title bar when the user lacks
        // the send-homework permission.
        if (FTPermissionUtil.getInstance().authSendHomework())
            tvRight.setVisibility(View.VISIBLE);
        else
            tvRight.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts ChooseRecActivity to forward this homework. teacher_type is 1 when the school owns
     * "postSendHomeWork" and 0 otherwise, the other extras are fixed values, and the homework id
     * comes from the biz object. The result returns under REQUEST_FORWARD_HOMEWORK.
     */
    private void forwardingOperation() {
        Intent intent = new Intent();
        intent.setClass(this, ChooseRecActivity.class);

        if (UserBaseUtil.OwnBySchool("postSendHomeWork")) {
            intent.putExtra("teacher_type", 1);
        } else {
            intent.putExtra("teacher_type", 0);
        }

        intent.putExtra("rec_choose_type", false);
        intent.putExtra("use_type", 3);
        intent.putExtra("rec_forward_data", assignmentInfoBiz.getHomeworkId());
        intent.putExtra("rec_service_type", 2);
        startActivityForResult(intent, Constants.REQUEST_FORWARD_HOMEWORK);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onDestroy() {
        // The web view is released before super.onDestroy while the container and webInfo
        // references are still set.
        releaseWebResource();
        super.onDestroy();
    }

    private void releaseWebResource(){
        if (webInfo != null){
            // A WebView is meant to be removed from the view hierarchy before destroy() is called,
            // which is why the removal comes first.
            containerWebInfo.removeView(webInfo);
            webInfo.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        back();
    }
}
