/*
 * Renders a RecyclerView list of task items grouped by their formatted publish time. The date
 * label appears only on the first item of a run that shares the same formatted time, and a divider
 * shows only between items of the same run. onBindViewHolder compares each item with its
 * neighbours in the shared list and fills the holder through initText, setStatus and setDivider.
 * It then loads an optional snapshot and reports a positive overdue delay to the overdue listener.
 * Each holder receives the click listener when it is created, so setOnItemClickListener must be
 * called before holders are made for clicks to reach it.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.adapter.interfaces.OnItemClickListener;
import com.prirator.android.mt.teacher.adapter.interfaces.OnItemOverDueListener;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.TaskItemBase;
import com.prirator.android.mt.teacher.model.TaskItemStatus;
import com.prirator.android.mt.teacher.util.GeneralUtils;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;
import com.prirator.android.mt.teacher.util.TimeHelper;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class NewIndexAdapter extends RecyclerView.Adapter<NewIndexAdapter.ViewHolder> {

    private List<? extends TaskItemBase> mList;
    private Context context;
    private OnItemClickListener mListener;
    private OnItemOverDueListener overdueListener;
    /**
     * Pixel size of R.dimen.space_8, read once in the constructor and passed to setStatus on each
     * bind.
     */
    private int _8dp;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setOnItemOverDueListener(OnItemOverDueListener listener) {
        overdueListener = listener;
    }

    public NewIndexAdapter(List<? extends TaskItemBase> mList, Context context) {
        this.mList = mList;
        this.context = context;
        // getDimension returns a float in pixels, and the cast truncates it, so 16.5 becomes 16.
        _8dp = (int) context.getResources().getDimension(R.dimen.space_8);
    }

    @Override
    public NewIndexAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_task_common_item, parent, false);
        // The holder keeps the listener it gets here, so a listener set later does not reach
        // holders already created.
        ViewHolder holder = new ViewHolder(view, mListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(NewIndexAdapter.ViewHolder holder, int position) {
        // Example with formatted times A, A, B: position 0 shows date A with a divider, position 1
        // hides both its date and its divider, and position 2 shows date B with no divider because
        // it is last.
        TaskItemBase item = mList.get(position);
        String thisItemTime = TimeHelper.getCommonFormatTime(item.getPublishTime());

        //first, check if this is the last item
        boolean isLastOne = position == mList.size() - 1;

        // second ,check the time if the same day and when to show dividerLine
        boolean hasNext = false;
        // The last item has no following item, so it gets no divider; this branch also keeps
        // position + 1 inside the list.
        if (isLastOne) {
            hasNext = false;
        } else {
            //if not, check if has next
            String nextItemTime = TimeHelper.getCommonFormatTime(mList.get(position + 1).getPublishTime());

            // An empty formatted time never counts as a match, so items without a usable time are
            // not grouped.
            if (StringUtils.isNotEmpty(thisItemTime) && thisItemTime.equals(nextItemTime)) {
                //next item is on the same day
                hasNext = true;
            }
        }

        //Third,divide the view between isLasOne or hasNext
        holder.setDivider(hasNext, isLastOne);

        //hide the date when the previous item has the same date
        String lastItemTime = null;
        // The first item has no previous item, so lastItemTime stays null and its date is shown
        // whenever it is non-empty.
        if (mList.size() > 1 && position > 0) {
            lastItemTime = TimeHelper.getCommonFormatTime(mList.get(position - 1).getPublishTime());
        }
        // The divider check above must run before this step, because thisItemTime may become null
        // here and would then never match the next item's time.
        if (StringUtils.isNotEmpty(thisItemTime) &&
                thisItemTime.equals(lastItemTime)) {
            // A null date makes setDate hide the label.
            thisItemTime = null;
        }

        String content;
        // Null or empty content becomes "", because setContent wraps it in a StringBuffer, whose
        // constructor throws on null.
        if (StringUtils.isNotEmpty(item.getContent())) {
            content = item.getContent();
        } else {
            content = "";
        }
        holder.initText(thisItemTime, item.getTitle(), content, item.getHasAudio(),
                item.getHasFile(), item.getReceiverName());

        holder.setStatus(item.getReadStatus(), item.getCompleteStatus(), _8dp);

        String imageURL;
        // Without a snapshot the image view is hidden, so a recycled holder does not keep showing
        // the previous item's picture.
        if (StringUtils.isNotEmpty(item.getSnapshot())) {
            holder.ivSnapshot.setVisibility(View.VISIBLE);
            // The URL is the configured download base, a slash, then the snapshot value; it is
            // stored as the view's tag before loading starts.
            imageURL = APPConfiguration.getDownloadImgURL() + "/" + item.getSnapshot();
            holder.ivSnapshot.setTag(imageURL);
            ImgLoaderUtil.displayTaskPostProcess(imageURL, holder.ivSnapshot, true, false);
        } else {
            holder.ivSnapshot.setVisibility(View.GONE);
        }

        // An overdue time of zero or less means nothing is reported for this item.
        if (item.getOverDueTime() > 0) {
            String rec_id = item.getRecId();
            String main_id = item.getMainId();
            long systemTime;
            // The current time comes from System.currentTimeMillis when MTRuntime.isPublish() is
            // false, and from TimeHelper.currentTimeMillis otherwise.
            if(!MTRuntime.isPublish()){
                systemTime = System.currentTimeMillis();
            }else{
                systemTime = TimeHelper.currentTimeMillis();
            }

            // Remaining time in milliseconds, with a passed deadline reported as 1000 ms. For
            // example, a deadline 5000 ms ahead gives 5000, and one 2000 ms past gives 1000. This
            // runs on every bind, so an item scrolled back into view is reported again.
            long overDueTime = item.getOverDueTime() - systemTime;
            if (overDueTime <= 0) {
                overDueTime = 1000;
            }
            if (overDueTime > 0 && overdueListener != null) {
                overdueListener.overdue(rec_id, main_id, overDueTime);
            }
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {

        return mList.size();
    }

    /**
     * Holds the views of one task row and forwards row clicks to the listener with the row's
     * adapter position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {
        OnItemClickListener listener;

        TextView tvDate;
        ImageView ivUnread;
        TextView tvTitle;
        TextView tvContent;
        TextView tvSender;
        ImageView ivSnapshot;
        View dividerLine;

        public ViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            tvDate = (TextView) itemView.findViewById(R.id.task_tv_date);
            ivUnread = (ImageView) itemView.findViewById(R.id.task_iv_unread);
            tvTitle = (TextView) itemView.findViewById(R.id.task_tv_title);
            tvContent = (TextView) itemView.findViewById(R.id.task_tv_content);
            tvSender = (TextView) itemView.findViewById(R.id.task_tv_sender);
            ivSnapshot = (ImageView) itemView.findViewById(R.id.task_iv_picture);
            dividerLine = itemView.findViewById(R.id.task_view_divider_line);
            itemView.setOnClickListener(this);
        }

        public void initText(@Nullable String date, String title, String content, boolean
                hasAudio, boolean hasFile, String sender) {
            setDate(date);
            setContent(content, hasAudio, hasFile);
            setReceiver(sender);
            setTitle(title);
        }

        /**
         * Null hides the date label; any other value, including "", is shown.
         */
        private void setDate(@Nullable String date) {
            if (date == null) {
                tvDate.setVisibility(View.GONE);
                return;
            }
            tvDate.setVisibility(View.VISIBLE);
            tvDate.setText(date);
        }

        /**
         * Prefixes are inserted at index 0, so the audio marker ends up before the file marker:
         * with both flags set and content "x", the text is "[语音] [文件]x".
         */
        private void setContent(String content, boolean hasAudio, boolean hasFile) {
            StringBuffer strBuffer = new StringBuffer(content);
            if (hasFile) {
                strBuffer.insert(0, "[文件]");
            }
            if (hasAudio) {
                strBuffer.insert(0, "[语音] ");
            }
            tvContent.setText(strBuffer.toString());
        }

        private void setReceiver(String sender) {
            if (GeneralUtils.isNotNullOrEmpty(sender)) {
                tvSender.setVisibility(View.VISIBLE);
                tvSender.setText(sender);
            } else {
                tvSender.setVisibility(View.GONE);
            }
        }

        private void setTitle(String title) {
            tvTitle.setText(title);
        }

        /**
         * True readStatus hides the unread marker. A non-null completeStatus hides it whatever
         * readStatus is, so the marker shows only for unread items with no completion status.
         */
        public void setStatus(Boolean readStatus, TaskItemStatus completeStatus, int padding) {
            if (readStatus) {
                ivUnread.setVisibility(View.GONE);
            } else {
                ivUnread.setVisibility(View.VISIBLE);
            }

            //执行状态比已读状态优先级高
            if (completeStatus != null) {
                ivUnread.setVisibility(View.GONE);
            }
        }

        /**
         * The divider is visible exactly when hasNext is true; isLastOne leads to the same hidden
         * state as the other branch.
         */
        private void setDivider(boolean hasNext, boolean isLastOne) {
            if (hasNext) {
                dividerLine.setVisibility(View.VISIBLE);
            } else {
                if (isLastOne) {
                    // 如果是最后一条记录，则不显示间隔栏
                    dividerLine.setVisibility(View.GONE);
                } else {
                    // 不属于上述两种情况之外的均不显示间隔栏
                    dividerLine.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the row is being
            // removed or its position is not yet known, and such clicks are dropped.
            if (listener != null && getAdapterPosition() != -1) {
                listener.onItemClick(v, getAdapterPosition());
            }

        }

    }

}
