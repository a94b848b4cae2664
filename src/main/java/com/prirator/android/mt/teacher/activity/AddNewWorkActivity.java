/*
 * Lets a teacher assign homework from receivers, a subject, body text and photos, and sends it
 * through AddNewWorkBiz, which also holds receiver state, drafts and per-photo uploads. The
 * subject is picked in ChooseSubjectActivity and kept in mSubject, which serves as the homework
 * title for both sending and the send check. Photos come from a restored draft, the album result
 * in the FocusTeachData singleton, or the camera broadcast; each goes into the grid and is
 * uploaded at once. Every content, receiver, subject or photo change ends in refreshSendEnable.
 * The draft keeps content and images only, so a reopened page starts without a subject.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.activity.camera.BroadcastCallback;
import com.prirator.android.mt.teacher.activity.camera.CameraFileBroadcast;
import com.prirator.android.mt.teacher.biz.AddNewWorkBiz;
import com.prirator.android.mt.teacher.chooseRec.ui.ChooseRecActivity;
import com.prirator.android.mt.teacher.model.FocusTeachData;
import com.prirator.android.mt.teacher.model.HomeworkDraft;
import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.model.constants.IntentAction;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.UserBaseUtil;
import com.prirator.android.mt.teacher.view.selectedphotoview.SelectedPhotoGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 布置作业：选择接收人、科目（ChooseSubjectActivity）、作业内容和图片（相册或拍照，选中即预上传）。
 * 发送由 AddNewWorkBiz 完成，成功后它以 RESULT_OK 关闭本页；未发送就返回时保存草稿（内容和图片）。
 */
public class AddNewWorkActivity extends AbstractBaseActivity implements View.OnClickListener, BroadcastCallback,
        SelectedPhotoGridView.OnPhotoItemClickListener {

    /**
     * Must differ from Constants.REQUEST_CODE_CHOOSE_SUBJECT and Constants.REQUEST_CODE_PHOTO,
     * which share the switch in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE_REC = 261;

    private AddNewWorkBiz mBiz;
    /**
     * Registered in createInit and unregistered in onDestroy; camera results arrive in onReceive
     * through it.
     */
    private CameraFileBroadcast mCameraBroadcast;

    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private TextView mSendTv;
    private TextView mReceiverTv;
    private TextView mSubjectTv;
    /** 选中的科目，作为作业标题发送 */
    private String mSubject = "";
    private EditText mContentEt;
    private TextView mAlbumTv;
    private TextView mCameraTv;
    private SelectedPhotoGridView mPhotoGv;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_new_work);
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mSendTv = (TextView) findViewById(R.id.tv_right);
        mReceiverTv = (TextView) findViewById(R.id.add_work_receiver_tv);
        mSubjectTv = (TextView) findViewById(R.id.add_work_subject_tv);
        mContentEt = (EditText) findViewById(R.id.add_work_content_et);
        mAlbumTv = (TextView) findViewById(R.id.add_work_album_tv);
        mCameraTv = (TextView) findViewById(R.id.add_work_camera_tv);
        mPhotoGv = (SelectedPhotoGridView) findViewById(R.id.add_work_photo_gv);

        mTitleTv.setText(getName());
        mSendTv.setText(R.string.act_send);
        mSendTv.setVisibility(View.VISIBLE);

        mBackLl.setOnClickListener(this);
        mSendTv.setOnClickListener(this);
        mReceiverTv.setOnClickListener(this);
        mAlbumTv.setOnClickListener(this);
        mCameraTv.setOnClickListener(this);
        mPhotoGv.setListener(this);

        // Used only by the content field; the subject is not typed, so subject changes refresh in
        // onActivityResult instead.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSendEnable();
            }
        };
        mSubjectTv.setOnClickListener(this);
        mContentEt.addTextChangedListener(watcher);

        IntentFilter filter = new IntentFilter();
        filter.addAction(IntentAction.CAMERA_ACTION);
        mCameraBroadcast = new CameraFileBroadcast(this);
        registerReceiver(mCameraBroadcast, filter);

        // Created before restoreDraft, because setting the draft content fires the watcher, which
        // calls refreshSendEnable and reads mBiz.
        mBiz = new AddNewWorkBiz();
        restoreDraft();
        // Needed when there is no draft, since then the watcher never fires.
        refreshSendEnable();
    }

    /**
     * 恢复上次未发送的草稿（本地图片仍存在时才恢复）
     */
    private void restoreDraft() {
        HomeworkDraft draft = mBiz.getDraft();
        if (draft == null) {
            return;
        }
        // Only content is restored; the subject stays empty until chosen again.
        if (draft.getWorkContent() != null) {
            mContentEt.setText(draft.getWorkContent());
        }
        if (draft.getImages() != null) {
            List<ReplyFile> images = new ArrayList<ReplyFile>();
            for (ReplyFile file : draft.getImages()) {
                // Entries whose local file is gone are dropped; three saved images with one
                // deleted file restore two.
                if (file != null && file.getFilePath() != null && new File(file.getFilePath()).exists()) {
                    images.add(file);
                }
            }
            if (!images.isEmpty()) {
                mPhotoGv.addPhotos(images);
                // Restored images are uploaded again like newly picked ones.
                mBiz.uploadResources(images);
            }
        }
    }

    private void refreshSendEnable() {
        // mSubject starts as "" and only ever takes non-null results, so the isEmpty check below
        // never sees null; it is not trimmed.
        String title = mSubject;
        String content = mContentEt.getText().toString().trim();
        // Enabled when a subject is chosen, there is trimmed content or at least one photo, and
        // receivers exist. Example: subject "Math" with empty content and no photos gives false
        // until a photo is added.
        boolean enable = !title.isEmpty() && (!content.isEmpty() || !mPhotoGv.getmFiles().isEmpty())
                && mBiz.hasReceivers();
        mBiz.setSendEnable(mSendTv, enable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // Skips the tap when ActivityUtil.isFastClick returns true, so a double tap does
                // not post the homework twice.
                if (!ActivityUtil.isFastClick()) {
                    hideInputSoft(mContentEt);
                    // The subject goes out as the title, with trimmed content and the grid's file
                    // list.
                    mBiz.postNewWork(this, mSubject,
                            mContentEt.getText().toString().trim(), mPhotoGv.getmFiles());
                }
                break;
            case R.id.add_work_subject_tv:
                Bundle bundle = new Bundle();
                // The current subject goes out under "ChooseSubject"; the chosen one comes back
                // under "subjectName".
                bundle.putString("ChooseSubject", mSubject);
                openActivityForResult(ChooseSubjectActivity.class, bundle, Constants.REQUEST_CODE_CHOOSE_SUBJECT);
                break;
            case R.id.add_work_receiver_tv:
                openChooseRec();
                break;
            case R.id.add_work_album_tv:
                mBiz.callAlbum(this, mPhotoGv.getmFiles().size());
                break;
            case R.id.add_work_camera_tv:
                mBiz.callCamera(this, mPhotoGv.getmFiles().size());
                break;
            default:
                break;
        }
    }

    /**
     * 选择接收人
     */
    private void openChooseRec() {
        hideInputSoft(mContentEt);
        Intent intent = new Intent(this, ChooseRecActivity.class);
        // Teacher type is 1 when UserBaseUtil.OwnBySchool passes for "postSendHomeWork", otherwise
        // 0.
        intent.putExtra(Constants.Extra.TEACHER_TYPE, UserBaseUtil.OwnBySchool("postSendHomeWork") ? 1 : 0);
        intent.putExtra(Constants.Extra.REC_CHOOSE_TYPE, false);
        // Current selections are passed as new ArrayList copies so they travel as Serializable
        // extras.
        intent.putExtra(Constants.Extra.REC_GROUP_ENTITY, new ArrayList(mBiz.getRecGroupEntities()));
        intent.putExtra(Constants.Extra.REC_TEACH_ENTITY, new ArrayList(mBiz.getRecTeachEntities()));
        intent.putExtra(Constants.Extra.REC_SERVICE_TYPE, Constants.REC_SERVICE.HOMEWORK);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_REC);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * 公开：照片选择页在文件夹中确认时直接回调本方法（请求码 260）
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_REC:
                if (resultCode == RESULT_OK && data != null) {
                    // Each list is applied only when present; a missing one keeps the earlier
                    // value.
                    if (data.getSerializableExtra(Constants.REC_CHOOSE_RESULT) != null) {
                        mBiz.setRecResult((List) data.getSerializableExtra(Constants.REC_CHOOSE_RESULT));
                    }
                    if (data.getSerializableExtra(Constants.Extra.REC_TEACH_ENTITY) != null) {
                        mBiz.setRecTeachEntities((List) data.getSerializableExtra(Constants.Extra.REC_TEACH_ENTITY));
                    }
                    mBiz.showReceivers(mReceiverTv);
                    refreshSendEnable();
                }
                break;
            case Constants.REQUEST_CODE_CHOOSE_SUBJECT:
                // A cancelled result or one without "subjectName" keeps the previous subject.
                if (resultCode == RESULT_OK && data != null && data.getStringExtra("subjectName") != null) {
                    mSubject = data.getStringExtra("subjectName");
                    mSubjectTv.setText(mSubject);
                    refreshSendEnable();
                }
                break;
            case Constants.REQUEST_CODE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // Photos arrive through FocusTeachData, not through data, which is why data is
                    // not checked.
                    List<ReplyFile> files = takeSelectedPhotos();
                    // An empty pick changes nothing.
                    if (!files.isEmpty()) {
                        mPhotoGv.addPhotos(files);
                        mBiz.uploadResources(files);
                        refreshSendEnable();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 照片选择页通过 FocusTeachData 传回选中的图片
     */
    private List<ReplyFile> takeSelectedPhotos() {
        List<ReplyFile> files = new ArrayList<ReplyFile>();
        Object obj = FocusTeachData.getInstance().get_Obj();
        // Anything but a Map, including null, gives an empty list.
        if (obj instanceof Map) {
            Map<Object, Object> filesMap = (Map<Object, Object>) obj;
            for (Iterator<Object> it = filesMap.keySet().iterator(); it.hasNext(); ) {
                // Order follows the map's key iteration; a value that is not a ReplyFile throws
                // ClassCastException.
                files.add((ReplyFile) filesMap.get(it.next()));
            }
        }
        // Cleared every time so the next result cannot read a stale selection.
        FocusTeachData.getInstance().clearAllData();
        return files;
    }

    /**
     * 拍照完成
     */
    @Override
    public void onReceive(Intent intent) {
        String path = intent.getStringExtra(Constants.Extra.CAMERA_PATH);
        // Broadcasts without a path are ignored.
        if (path != null) {
            ReplyFile file = mBiz.getCameraPhoto(path);
            mPhotoGv.addPhoto(file);
            mBiz.uploadResource(file);
            refreshSendEnable();
        }
    }

    @Override
    public void onPhotoItemClick(int position, ReplyFile file) {
        Bundle bundle = new Bundle();
        // The viewer receives a copy of all grid files and the tapped position as a string under
        // "picId".
        bundle.putParcelableArrayList("replyfile", new ArrayList<ReplyFile>(mPhotoGv.getmFiles()));
        bundle.putString("picId", String.valueOf(position));
        openActivity(ShowPhotoActivity.class, bundle);
    }

    @Override
    public void onPhotoItemDelete(int position, ReplyFile file) {
        // Stops the removed photo's pending upload.
        mBiz.cancelUpload(file);
        // Posted so the refresh runs after this callback returns and reads the grid's updated
        // list.
        mContentEt.post(new Runnable() {
            @Override
            public void run() {
                refreshSendEnable();
            }
        });
    }

    @Override
    public void onBackPressed() {
        hideInputSoft(mContentEt);
        String content = mContentEt.getText().toString();
        List<ReplyFile> images = mPhotoGv.getmFiles();
        // 有内容时保存草稿，没有则清掉旧草稿
        if (!content.trim().isEmpty() || !images.isEmpty()) {
            // The untrimmed content and a copy of the grid list are saved.
            mBiz.restoreDraft(content, null, new ArrayList<ReplyFile>(images));
        } else {
            mBiz.clearDraft();
        }
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        // Null only if createInit ended before registering; unregistering a receiver that was
        // never registered throws.
        if (mCameraBroadcast != null) {
            unregisterReceiver(mCameraBroadcast);
        }
        super.onDestroy();
    }

    @Override
    public String getName() {
        return getString(R.string.act_add_work_title);
    }
}
