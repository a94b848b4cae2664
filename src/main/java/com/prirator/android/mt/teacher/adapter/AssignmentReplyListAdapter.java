/*
 * Binds a list of student assignment replies to list rows, each showing the reply's sender, time,
 * text, images and a voice clip, followed by the teacher's comment, the comment and excellent
 * markers and the controls to change them. getView always rebinds a row through initWorkInfo and
 * then initTeacherComment. Outside calls either replace the whole list with setData or patch one
 * reply by answerId; a patch edits the model item and then redraws only that row's comment
 * section, and only if the row is on screen. Voice clips go through the shared
 * AssignmentReplyAudioManager, and AudioPlayCallBack instances pass its events to the matching
 * voice layout. The adapter-wide mPlayIv and animation fields track the clip currently animating,
 * so one playing clip replaces the previous one.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.DownloadImgActivity;
import com.prirator.android.mt.teacher.biz.AssignmentReplyAudioManager;
import com.prirator.android.mt.teacher.biz.interfaces.AudioManagerCallback;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.CommonResourceFile;
import com.prirator.android.mt.teacher.model.WorkReplyInfo;
import com.prirator.android.mt.teacher.util.GeneralUtils;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;
import com.prirator.android.mt.teacher.util.TimeHelper;
import com.prirator.android.mt.teacher.view.MImageView;
import com.prirator.android.mt.teacher.view.audio.NetVoicePlayLayout;
import com.prirator.android.mt.teacher.view.excelentwork.DealCommentView;
import com.prirator.android.mt.teacher.view.excelentwork.DealExcellentView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AssignmentReplyListAdapter extends BaseAdapter {

    /**
     * Update modes passed to updateSingleView; all three end in the same redraw of the row's
     * comment section.
     */
    public static final int SET_EXCELLENT_ASSIGNMENT     = 1;
    public static final int CANCEL_EXCELLENT_ASSIGNMENT  = 2;
    public static final int SET_ASSIGNMENT_COMMENT       = 3;

    private LayoutInflater inflater;
    private ListView mListView;
    private List<WorkReplyInfo> workReplyInfos = new ArrayList<>();
    private Context context;

    /**
     * Play icon and its frame animation for the clip last reported as playing; they are shared by
     * every row so that a new clip can stop and reset the previous one.
     */
    private ImageView mPlayIv;
    private AnimationDrawable animation ;

    /**
     * Obtained through getInstance, so every adapter made with the same context may share one
     * playback state.
     */
    private AssignmentReplyAudioManager mAudioManager;
    private DealExcellentView.OnDealClickListener mDealListener;
    private DealCommentView.ClickCommentCallBack mCommentCallBack;

    public AssignmentReplyListAdapter(Context context, ListView listView, DealExcellentView.OnDealClickListener dealListener,  DealCommentView.ClickCommentCallBack commentCallBack){
        this.context = context;
        this.mListView = listView;
        this.inflater = LayoutInflater.from(context);
        mAudioManager = AssignmentReplyAudioManager.getInstance(context);
        mDealListener = dealListener;
        mCommentCallBack = commentCallBack;
    }

    /**
     * A null list is ignored and the old data stays. The list is kept by reference, not copied, so
     * deleteWorkReplyByAnswerId later removes items from the caller's own list.
     */
    public void setData(List<WorkReplyInfo> workReplyInfos){
        if(workReplyInfos != null) {
            this.workReplyInfos = workReplyInfos;
            this.notifyDataSetChanged();
        }
    }

    /** 设为优秀或者取消优秀*/
    public void setWorkReplyExcellent(boolean isExcellent, String answerId) {
        // For an answerId that is not in the current list, nothing changes.
        updateSingleView(answerId, isExcellent ? SET_EXCELLENT_ASSIGNMENT : CANCEL_EXCELLENT_ASSIGNMENT);
    }

    /** 删除作业回复*/
    public void deleteWorkReplyByAnswerId(String answerId){
        // Every entry with a matching id is removed, not just the first one. Removing through the
        // iterator avoids ConcurrentModificationException, and the list must support removal. The
        // list is redrawn only when at least one entry was actually removed.
        if(getCount() > 0){
            boolean refresh = false;
            Iterator<WorkReplyInfo> iterator = workReplyInfos.iterator();
            while(iterator.hasNext()){
                WorkReplyInfo info = iterator.next();
                if(answerId.equals(info.getAnswerId())){
                    iterator.remove();
                    refresh = true;
                }
            }

            if(refresh)
                this.notifyDataSetChanged();
        }
    }

    /** 设置点评内容*/
    public void setWorkReplyContent(List<WorkReplyInfo> newList, String answerId){
        // The new list is searched first. If the answerId is empty or missing from it, the whole
        // list is replaced. Otherwise only the five comment fields are copied onto the shown item
        // and its row is redrawn; if the shown list lacks that id, nothing happens.
        if(newList != null){
            int index = getAnswerIndex(newList, answerId);

            //刷新全部
            if(index < 0){
                setData(newList);

            } else {
                //刷新单条
                int showIndex = getAnswerIndex(workReplyInfos, answerId);
                if(showIndex >= 0){
                    WorkReplyInfo info = newList.get(index);
                    WorkReplyInfo showInfo = getItem(showIndex);
                    showInfo.setIscomment(info.iscomment());
                    showInfo.setCommetTeacher(info.getCommetTeacher());
                    showInfo.setCommentContent(info.getCommentContent());
                    showInfo.setCommentTime(info.getCommentTime());
                    showInfo.setCommentFileIds(info.getCommentFileIds());
                    updateSingleView(answerId, SET_ASSIGNMENT_COMMENT);
                }
            }
        }
    }

    /** answerId 所在的下标*/
    private int getAnswerIndex(List<WorkReplyInfo> workReplyInfos, String answerId){
        // Returns the first matching position, or -1 for an empty id, a null or empty list, or no
        // match. For example, with ids [a, b, b] and id b, the result is 1.
        if(GeneralUtils.isNullOrEmpty(answerId))
            return -1;

        if(workReplyInfos == null || workReplyInfos.isEmpty())
            return -1;

        for(int i=0; i<workReplyInfos.size(); i++){
            WorkReplyInfo info = workReplyInfos.get(i);
            if(answerId.equals(info.getAnswerId())){
                return i;
            }
        }

        return -1;
    }

    /**
     * The excellent flag is written into the model before redrawing. A row that is off screen then
     * picks up the new state the next time getView binds it. The comment mode changes nothing here
     * because setWorkReplyContent has already copied the fields.
     */
    private void updateSingleView(String answerId, int UPDATE_MODE){
        int index = getAnswerIndex(workReplyInfos, answerId);
        if(index >= 0){
           switch (UPDATE_MODE){
               case SET_EXCELLENT_ASSIGNMENT:
                   WorkReplyInfo info = getItem(index);
                   info.setIsexcellent(true);
                   updateSingleViewByIndex(info, index, UPDATE_MODE);
                   break;
               case CANCEL_EXCELLENT_ASSIGNMENT:
                   WorkReplyInfo info2 = getItem(index);
                   info2.setIsexcellent(false);
                   updateSingleViewByIndex(info2, index, UPDATE_MODE);
                   break;
               case SET_ASSIGNMENT_COMMENT:
                   WorkReplyInfo item = getItem(index);
                   updateSingleViewByIndex(item, index, UPDATE_MODE);
                   break;
           }
        }
    }

    private void updateSingleViewByIndex(WorkReplyInfo info, int index ,int UPDATE_MODE){
        // ListView children exist only for visible rows and are indexed from the first visible
        // position. For example, with first visible 10, last 15 and index 12, child 2 is redrawn;
        // with index 8 or 20, nothing is redrawn.
        int visibleFirstPos = mListView.getFirstVisiblePosition();
        int visibleLastPos = mListView.getLastVisiblePosition();
        if (index - visibleFirstPos >= 0 && index <= visibleLastPos) {
            View view = mListView.getChildAt(index - visibleFirstPos);
            if(view != null){
                ViewHolder holder = (ViewHolder)view.getTag();
                if(holder != null){
                    // The excellent and comment widgets both live in the section drawn by
                    // initTeacherComment, so every mode refreshes it as a whole.
                    switch (UPDATE_MODE){
                        case SET_EXCELLENT_ASSIGNMENT:
                        case CANCEL_EXCELLENT_ASSIGNMENT:
                        case SET_ASSIGNMENT_COMMENT:
                            initTeacherComment(holder, info);
                            break;
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return workReplyInfos.size();
    }

    @Override
    public WorkReplyInfo getItem(int position) {
        return workReplyInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a reply is deleted.
        return position;
    }

    /**
     * The holder is stored as the row's tag on inflation and read back when the row is recycled.
     * Both init methods rebind every widget because a recycled row still shows the previous reply.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_assignment_reply, null);
            holder.tvReplySenderAndTime = (TextView) convertView.findViewById(R.id.tv_reply_sender_and_time);
            holder.tvReplyMsg = (TextView) convertView.findViewById(R.id.tv_reply_message);
            holder.netStudentAudio = (NetVoicePlayLayout) convertView.findViewById(R.id.net_student_voice_layout);
            holder.llImageGroup = (ViewGroup) convertView.findViewById(R.id.ll_image_group);

            holder.mIvComment        = (ImageView) convertView.findViewById(R.id.iv_comment);
            holder.mIvExcellent      = (ImageView) convertView.findViewById(R.id.iv_excellent_reply);
            holder.mCommentContainer = (LinearLayout) convertView.findViewById(R.id.ll_comment_container);
            holder.mCommentTime      = (TextView) convertView.findViewById(R.id.tv_comment_time);
            holder.mCommentMsg       = (TextView) convertView.findViewById(R.id.tv_comment_message);
            holder.mCommentAudio     = (NetVoicePlayLayout) convertView.findViewById(R.id.net_teacher_voice_layout);
            holder.mDealComment      = (DealCommentView)convertView.findViewById(R.id.view_deal_comment);
            holder.mDealExcellent    = (DealExcellentView) convertView.findViewById(R.id.view_deal_excellent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WorkReplyInfo info = getItem(position);

        initWorkInfo(holder, info);
        initTeacherComment(holder, info);
        return convertView;
    }

    private void initWorkInfo(final ViewHolder holder, WorkReplyInfo info){
        // Images and the student voice layout are hidden and cleared first so a recycled row does
        // not keep the previous reply's attachments; the switch below shows them again only if
        // this reply has them.
        holder.llImageGroup.removeAllViews();
        holder.llImageGroup.setVisibility(View.GONE);
        holder.netStudentAudio.setVisibility(View.GONE);

        // publishTime must be a decimal long string, since Long.parseLong throws
        // NumberFormatException otherwise.
        holder.tvReplySenderAndTime.setText(info.getAnswerName()
                + ' '
                + TimeHelper.getFormateTimeThree(Long.parseLong(info.getPublishTime())) + ' '
                + context.getString(R.string.reply));

        if (info.getAnswerContent() != null && info.getAnswerContent().length() > 0) {
            holder.tvReplyMsg.setText(info.getAnswerContent());
            holder.tvReplyMsg.setVisibility(View.VISIBLE);
        } else {
            holder.tvReplyMsg.setVisibility(View.GONE);
        }

        if (info.getFileIds() != null && info.getFileIds().size() > 0) {
            for (int i = 0; i < info.getFileIds().size(); i++) {
                final CommonResourceFile resourceFile = info.getFileIds().get(i);
                // File type 1 is drawn as an image and type 2 as a voice clip; other types are
                // skipped.
                switch (resourceFile.getFileType()) {
                    case 1:
                        final String imgId = info.getFileIds().get(i).getFileId();
                        final MImageView image = new MImageView(context);
                        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        // The image's URL is kept as its tag. The load listener below applies the
                        // bitmap only when the view's tag still equals the loaded URI.
                        image.setTag(APPConfiguration.getDownloadImgURL() + "/" + imgId);
                        ImgLoaderUtil.display(APPConfiguration.getDownloadImgURL() + "/" + imgId, image, true,
                                new SimpleImageLoadingListener(){
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        String tag = (String)view.getTag();
                                        if(tag != null && tag.equals(imageUri))
                                            image.setImageBitmap(loadedImage);
                                    }
                                }
                        );
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Playback stops before the viewer opens. The viewer gets the
                                // clicked id plus the image ids of every reply in the list, not
                                // just this one.
                                stopAudio();
                                Intent intent = new Intent();
                                Bundle bd = new Bundle();
                                bd.putString("firstFileId", imgId);
                                bd.putStringArrayList("fileIds", getImgIds());
                                bd.putBoolean("showOriginal", true);
                                intent.putExtras(bd);
                                intent.setClass(context, DownloadImgActivity.class);
                                context.startActivity(intent);
                            }
                        });
                        holder.llImageGroup.addView(image);
                        holder.llImageGroup.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        final String audioId = resourceFile.getFileId();
                        final int duration = resourceFile.getSecond();

                        // There is one student voice layout per row. Each type-2 file rebinds it,
                        // so when a reply has several clips the last one in fileIds stays bound.
                        holder.netStudentAudio.setVisibility(View.VISIBLE);
                        mAudioManager.loadAudioByFieldId(holder, duration, audioId, new AudioPlayCallBack(audioId, holder.netStudentAudio));
                        holder.netStudentAudio.setTag(holder);
                        holder.netStudentAudio.setListener(new NetVoicePlayLayout.ClickListener() {
                            @Override
                            public void onCLick() {
                                // Each click builds a new callback bound to the same clip id and
                                // layout.
                                mAudioManager.clickAudioView(holder, duration, audioId, new AudioPlayCallBack(audioId, holder.netStudentAudio));
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void initTeacherComment(final ViewHolder holder, final WorkReplyInfo info){
        // Carries the comment clip's length and id to the comment control; it stays freshly
        // constructed when there is no comment or no comment audio.
        CommonResourceFile res = new CommonResourceFile();

        if(info.iscomment()){

            holder.mIvComment.setVisibility(View.VISIBLE);
            holder.mCommentContainer.setVisibility(View.VISIBLE);
            // commentTime must also parse as a long, and it is read only when the reply is
            // commented.
            holder.mCommentTime.setText(TimeHelper.getFormateTimeThree(Long.parseLong(info.getCommentTime())) + ' ' + context.getString(R.string.evaluate));

            if(GeneralUtils.isNullOrEmpty(info.getCommentContent())){
                holder.mCommentMsg.setVisibility(View.GONE);
            }
            else {
                holder.mCommentMsg.setVisibility(View.VISIBLE);
                holder.mCommentMsg.setText(info.getCommentContent());
            }

            if(info.getCommentFileIds() != null && !info.getCommentFileIds().isEmpty()){
                // Only the first comment file is used, and it is always treated as audio.
                final CommonResourceFile resourceFile = info.getCommentFileIds().get(0);
                final String audioId = resourceFile.getFileId() ;
                final int duration = resourceFile.getSecond();

                res.setSecond(resourceFile.getSecond());
                res.setFileId(audioId);

                holder.mCommentAudio.setVisibility(View.VISIBLE);
                mAudioManager.loadAudioByFieldId(holder, duration, audioId, new AudioPlayCallBack(audioId, holder.mCommentAudio));
                holder.mCommentAudio.setTag(holder);
                holder.mCommentAudio.setListener(new NetVoicePlayLayout.ClickListener() {
                    @Override
                    public void onCLick() {
                        mAudioManager.clickAudioView(holder, duration, audioId, new AudioPlayCallBack(audioId, holder.mCommentAudio));
                    }
                });
            } else {
                holder.mCommentAudio.setVisibility(View.GONE);
            }
        } else {
            // The comment audio's own visibility is left unchanged here; hiding the container
            // hides it as well.
            holder.mIvComment.setVisibility(View.GONE);
            holder.mCommentContainer.setVisibility(View.GONE);
        }

        // The comment control always gets the current state, so it can offer adding or editing a
        // comment and reports back through mCommentCallBack.
        holder.mDealComment.setCommented(info.iscomment(), info.getAnswerId(), info.getCommentContent(), res.getSecond(), res.getFileId(), mCommentCallBack);

        if(info.isexcellent())
            holder.mIvExcellent.setVisibility(View.VISIBLE);
        else
            holder.mIvExcellent.setVisibility(View.GONE);

        holder.mDealExcellent.setExcellent(info.isexcellent() , info.getAnswerId(), mDealListener);
    }

    /**
     * Collects the ids of type-1 files across all replies in list order, skipping replies with no
     * files. For example, replies with images [x] and [y, z] give [x, y, z].
     */
    private ArrayList<String> getImgIds() {
        ArrayList<String> ids = new ArrayList<String>();
        for (WorkReplyInfo workReplyInfo : workReplyInfos) {
            if (workReplyInfo.getFileIds() == null) {
                continue;
            }
            for (CommonResourceFile commonResourceFile : workReplyInfo.getFileIds()) {
                if (commonResourceFile.getFileType() == 1) {
                    ids.add(commonResourceFile.getFileId());
                }
            }
        }
        return ids;
    }

    /**
     * Unlike stopAudio, this leaves the last play icon showing its current frame.
     */
    public void clearAudio() {

        mAudioManager.stopAudioPlaying();
        stopAnimation();
    }

    public void stopAudio() {

        mAudioManager.stopAudioPlaying();
        // The icon is reset to the static play image so it does not stay on an animation frame
        // after playback stops.
        if (mPlayIv != null) {
            mPlayIv.setImageResource(R.drawable.assignment_vioce_play_black_third);
        }
        stopAnimation();
    }

    /**
     * Both arguments are ignored; any key event passed in just stops playback.
     */
    public void monitorVolumeChange(Context context, int keyCode, KeyEvent event) {

        mAudioManager.stopAudioPlaying();
        stopAnimation();
    }

    private void startAnimation() {

        if (animation != null) {
            animation.start();
        }
    }

    private void stopAnimation() {

        if (animation != null) {
            animation.stop();
        }
    }

    /**
     * Filled once per inflated row, then passed to the audio manager and handed back through each
     * callback.
     */
    public static class ViewHolder {
        TextView tvReplySenderAndTime;
        TextView tvReplyMsg;
        NetVoicePlayLayout netStudentAudio;
        ViewGroup llImageGroup;

        ImageView mIvComment;
        ImageView mIvExcellent;
        TextView mCommentTime;
        TextView mCommentMsg;
        LinearLayout mCommentContainer;
        NetVoicePlayLayout mCommentAudio;
        DealCommentView mDealComment;
        DealExcellentView mDealExcellent;

    }

    /**
     * Each instance is tied to one clip id and one voice layout. Events for any other id are
     * ignored, so a callback left over from a recycled row does not update the wrong layout.
     */
    class AudioPlayCallBack implements AudioManagerCallback{

        private String fileId ;
        private NetVoicePlayLayout commentAudio;

        public AudioPlayCallBack(String fileId , NetVoicePlayLayout commentAudio){
            this.fileId = fileId ;
            this.commentAudio = commentAudio ;
        }

        @Override
        public void onAudioDownloading(ViewHolder holder, int duration, String fieldId, String filePath) {

            if(fieldId.equals(fileId)){
                this.commentAudio.onAudioDownloading(duration, fieldId, filePath);

            }
        }

        @Override
        public void onAudioNormal(ViewHolder holder, int duration, String fieldId, String filePath) {
            if(fieldId.equals(fileId)){
                this.commentAudio.onAudioNormal(duration, fieldId, filePath);
            }
        }

        @Override
        public void onAudioPlaying(ViewHolder holder, int duration, String fieldId, String filePath) {

            // Order matters here. The previous icon is reset and its animation stopped before this
            // layout's drawable replaces it, so only one clip animates. The drawable must be an
            // AnimationDrawable or the cast throws ClassCastException.
            if(fieldId.equals(fileId)){

                if (mPlayIv != null)
                    mPlayIv.setImageResource(R.drawable.assignment_vioce_play_black_third);

                this.commentAudio.onAudioPlaying(duration, fieldId, filePath);
                if (animation != null) {
                    animation.stop();
                }
                animation = (AnimationDrawable) this.commentAudio.ivPlay.getDrawable();
                startAnimation();
                mPlayIv = this.commentAudio.ivPlay;
            }
        }

        @Override
        public void onAudioPause(ViewHolder holder, int duration, String fieldId, String filePath) {
            // Pause, stop and error all return the current icon to the static play image after
            // forwarding the event to the layout.
            if(fieldId.equals(fileId)){
                this.commentAudio.onAudioPause(duration, fieldId, filePath);
                stopAnimation();
                if (mPlayIv != null)
                    mPlayIv.setImageResource(R.drawable.assignment_vioce_play_black_third);
            }
        }

        @Override
        public void onAudioStop(ViewHolder holder, int duration, String fieldId, String filePath) {
            if(fieldId.equals(fileId)){
                this.commentAudio.onAudioStop(duration, fieldId, filePath);
                stopAnimation();
                if (mPlayIv != null)
                    mPlayIv.setImageResource(R.drawable.assignment_vioce_play_black_third);
            }
        }

        @Override
        public void onAudioError(ViewHolder holder, int duration, String fieldId, String filePath) {

            if(fieldId.equals(fileId)){
                this.commentAudio.onAudioError(duration, fieldId, filePath);
                if (mPlayIv != null)
                    mPlayIv.setImageResource(R.drawable.assignment_vioce_play_black_third);
            }
        }

        @Override
        public void onAudioPlayingProgressUpdate(ViewHolder holder, int duration, long currProgress, String fieldId, String filePath) {

        }
    }
}
