/*
 * Reads a sent homework's details from the launching activity's intent extras once, at
 * construction, and then fills the detail screen from them. It sets the title, the receiving
 * classes, the formatted send time, the attachment count and item list, and loads the HTML body
 * into an embedded web view along with its media and file ids. It also builds the intent that
 * opens the receiver chooser from the same class list. Lists of receiving groups and teachers are
 * held for callers through getters and setters.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.chooseRec.ChooseRecDataUtil;
import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;
import com.prirator.android.mt.teacher.chooseRec.ui.ChooseRecActivity;
import com.prirator.android.mt.teacher.model.AnnexFile;
import com.prirator.android.mt.teacher.model.Clazz;
import com.prirator.android.mt.teacher.support.webcontent.EmbeddedWebView;
import com.prirator.android.mt.teacher.util.LogUtils;
import com.prirator.android.mt.teacher.util.TimeHelper;
import com.prirator.android.mt.teacher.util.UserBaseUtil;
import com.prirator.android.mt.teacher.view.AnnexItemView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssignmentDetailBiz {

    private static Logger logger = LoggerFactory.getLogger(AssignmentDetailBiz.class);
    public static final String TAG = AssignmentDetailBiz.class.getSimpleName();

    private String subject;// 标题

    private ArrayList<Clazz> receiver;// 接收者
    private long sendTime;// 发送时间
    private String homeworkHtml;
    private int second;
    private String mediaFileId;
    private ArrayList<String> fileIds;
    private String homeworkId;
    private List<RecGroupEntity> mRecGroupEntities = new ArrayList<>();
    private List<RecPersonEntity> mRecTeachEntities = new ArrayList<>();
    private ArrayList<AnnexFile> annexFiles;//附件集合

    public AssignmentDetailBiz(Activity activity) {
        initData(activity);
    }

    /**
     * 数据初始化
     *
     * @param activity activity
     */
    private void initData(Activity activity) {
        // Every field comes from this bundle, which must be non-null. Missing extras leave object
        // fields null and numeric fields zero.
        Bundle bundle = activity.getIntent().getExtras();
        if (logger.isDebugEnabled()) {
            logger.info("Bundle:" + bundle.toString());
        }
        subject = bundle.getString("subject");
        receiver = bundle.getParcelableArrayList("clazzs");
        sendTime = bundle.getLong("publishTime");
        homeworkHtml = bundle.getString("homeworkHtml");
        second = bundle.getInt("second");
        mediaFileId = bundle.getString("mediaFileId");
        fileIds = bundle.getStringArrayList("fileIds");
        homeworkId = bundle.getString("homeworkId");
        annexFiles = bundle.getParcelableArrayList("annexFiles");
    }

    /**
     * 更新控件
     *
     * @param tvSubject        tvSubject
     * @param tvReceiver       tvReceiver
     * @param tvSendTime       tvSendTime
     * @param webInfo          webInfo
     * @param audioService     audioService
     * @param pageFinishedTask pageFinishedTask
     */
    public void updateView(Activity activity, TextView tvSubject, TextView tvReceiver,
                           TextView tvSendTime, LinearLayout llAnnexFiles, TextView tvAnnexFiles, EmbeddedWebView webInfo,
                           WebAudioService audioService, Runnable pageFinishedTask, LinearLayout containerAnnexDetail) {
        // 更新标题
        if (StringUtils.isNotEmpty(subject)) {
            tvSubject.setText(subject);
        }
        // 班级
        String groupName =  initClazzsString(receiver);
        tvReceiver.setText(groupName);
        // 发送时间
        tvSendTime.setText(TimeHelper.getFormateTimeTwo(sendTime));
        // The attachment row is shown only when there is at least one file, and its label is the
        // count plus a suffix, for example "3个" for three files.
        if (annexFiles != null && annexFiles.size() != 0) {
            llAnnexFiles.setVisibility(View.VISIBLE);
            tvAnnexFiles.setText(annexFiles.size() + "个");
        } else {
            llAnnexFiles.setVisibility(View.GONE);
        }
        // 内容
        loadWebContent(webInfo, audioService, pageFinishedTask);
        loadAnnexFile(activity, containerAnnexDetail, annexFiles);
    }

    private void loadAnnexFile(Activity activity, LinearLayout containerAnnexDetail, ArrayList<AnnexFile> annexFiles) {
        // Returns before clearing, so the container keeps what it held when there are no
        // attachments.
        if (annexFiles == null || annexFiles.size() == 0) {
            return;
        }
        // Clearing first keeps repeated calls from stacking duplicate item views.
        containerAnnexDetail.removeAllViews();
        for (int i = 0; i < annexFiles.size(); i++) {
            AnnexFile annexFile = annexFiles.get(i);
            AnnexItemView itemView = new AnnexItemView(activity);
            // The item view is attached before its name, size and type are set.
            containerAnnexDetail.addView(itemView);
            itemView.setFileName(annexFile.getFileName());
            itemView.setFileSize(annexFile.getFileSize());
            itemView.setFileType(annexFile.getSuffix());
        }
    }

    /**
     * 加载web内容
     *
     * @param viewNoticeContent viewNoticeContent
     * @param audioService      audioService
     * @param pageFinishTask    pageFinishTask
     */
    public void loadWebContent(EmbeddedWebView viewNoticeContent, WebAudioService audioService,
                               Runnable pageFinishTask) {
        String contentJson;
        contentJson = homeworkHtml;
        LogUtils.LOGI(TAG, "load data:" + contentJson);
        // The raw HTML is passed on together with the media id, file ids and the task to run when
        // the page finishes.
        viewNoticeContent.load(contentJson, getMediaFileId(), audioService, getFileIds(),
                pageFinishTask);
    }

    public List<RecGroupEntity> getRecGroupEntities() {
        return mRecGroupEntities;
    }

    public void setRecGroupEntities(List<RecGroupEntity> recGroupEntities) {
        mRecGroupEntities = recGroupEntities;
    }

    public List<RecPersonEntity> getRecTeachEntities() {
        return mRecTeachEntities;
    }

    public void setRecTeachEntities(List<RecPersonEntity> recTeachEntities) {
        mRecTeachEntities = recTeachEntities;
    }

    public String getSubject() {
        return subject;
    }

    public List<Clazz> getReceiver() {
        return receiver;
    }

    public long getSendTime() {
        return sendTime;
    }

    public String getHomeworkHtml() {
        return homeworkHtml;
    }

    public int getSecond() {
        return second;
    }

    public String getMediaFileId() {
        return mediaFileId;
    }

    public List<String> getFileIds() {
        return fileIds;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    /**
     * 从组装的clazz拼装名称和人数信息.
     * 
     * @param clazzs 班级
     * @return 班级信息
     */
    public String initClazzsString(List<Clazz> clazzs) {
        StringBuilder nameString = new StringBuilder("");
        if (clazzs != null && clazzs.size() > 0) {
            Clazz temp = null;
            for (int i = 0; i < clazzs.size(); i++) {
                temp = clazzs.get(i);
                nameString.append(temp.getGradeName());
                nameString.append(temp.getClassName());
                nameString.append("(");
                nameString.append(temp.getTotal());
                nameString.append("人)");
                if (i + 1 < clazzs.size()) {
                    nameString.append("　");
                }
            }
        }
        return nameString.toString();
    }

    public void startReceiverActivity(Activity activity) {
        Intent it = new Intent();
        it.setClass(activity, ChooseRecActivity.class);
        // teacher_type is 1 when UserBaseUtil.OwnBySchool("postSendHomeWork") is true, otherwise
        // 0.
        if (UserBaseUtil.OwnBySchool("postSendHomeWork")) {
            it.putExtra("teacher_type", 1);
        } else {
            it.putExtra("teacher_type", 0);
        }
        it.putExtra("rec_choose_type", false);
        it.putExtra("use_type", 2);
        // The converted list is cast to ArrayList for putExtra, so the conversion must return an
        // ArrayList or this cast throws.
        it.putExtra("rec_group_entity", (ArrayList<RecGroupEntity>)ChooseRecDataUtil.conRecGroupByClazz(receiver));
        it.putExtra("rec_service_type", 2);
        // The chooser's result comes back to the activity's onActivityResult with request code
        // 273.
        activity.startActivityForResult(it, 273);
        activity.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

}
