/*
 * Binds one row per NoticeReceiverInfo with the receiver's name, an optional status line and a
 * remind button. The button's color, enabled state and text come from the mode in from (1 or 2)
 * and from the item's SMS, read, reply, remind and overdue flags. Clicking an enabled button
 * checks the network, greys the button and passes the position to the OnNoticeButtonListener. The
 * host then marks the item through the setters, which change the shared list and trigger a rebind.
 * The bulk setters and setReceiverInfos post their notify through a Handler, so the view catches
 * up only after that task runs.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.model.NoticeReceiverInfo;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.TimeHelper;

import java.util.List;

/**
 * 学生未通知的适配器
 */
public class NoticeUnreadStuAdapter extends RecyclerView.Adapter<NoticeUnreadStuAdapter.MyViewHolder> {

    private List<NoticeReceiverInfo> receiverInfos;
    private Context context;
    /**
     * Display mode that picks the rules in onBindViewHolder; any value other than 1 or 2 leaves a
     * row with only its name set.
     */
    private int from;
    /**
     * Must be set through setOnNoticeButtonListener before any remind button can be clicked,
     * because the click handler calls it without a check.
     */
    private OnNoticeButtonListener listener;

    public NoticeUnreadStuAdapter(Context context, List<NoticeReceiverInfo> receiverInfos, int from) {
        this.context = context;
        this.receiverInfos = receiverInfos;
        this.from = from;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_unnoticed_student, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tvName.setText(receiverInfos.get(position).getUserRealName());
        // Mode 1 rules, checked in order: an SMS-delivered item shows the SMS status with a grey
        // disabled button; otherwise a read item gets a grey button; otherwise remind 0 gives the
        // green clickable button and any other value the grey already-reminded text. For example,
        // isdx false, isRead false and remind 0 give green remind; after a click and
        // setReadStatus, remind is 1 and the rebind shows has_remind_parent.
        if (from == 1) {
            if (receiverInfos.get(position).isdx()) {
                holder.tvRemind.setTextColor(ContextCompat.getColor(context,R.color.app_gray_txt));
                // A recycled holder may still carry a click listener from an earlier bind, but a
                // disabled view does not deliver clicks, so the stale listener cannot send a
                // reminder.
                holder.tvRemind.setEnabled(false);
                holder.tvRemind.setText(context.getString(R.string.remind));//提醒
                holder.tvNoticeWay.setText(context.getString(R.string.sms_receive));//短信已接收
                holder.tvNoticeWay.setVisibility(View.VISIBLE);
            } else {
                // Hidden explicitly because a recycled holder may still show the SMS line of an
                // item it was bound to before.
                holder.tvNoticeWay.setVisibility(View.GONE);
                if (receiverInfos.get(position).isRead()) {//已阅读
                    holder.tvRemind.setTextColor(ContextCompat.getColor(context,R.color.app_gray_txt));
                    holder.tvRemind.setEnabled(false);
                    holder.tvRemind.setText(context.getString(R.string.remind));//提醒
                } else {
                    if (receiverInfos.get(position).getRemind() == 0) {
                        holder.tvRemind.setEnabled(true);
                        holder.tvRemind.setTextColor(ContextCompat.getColor(context,R.color.app_green_txt));
                        holder.tvRemind.setText(context.getString(R.string.remind));//提醒
                        holder.tvRemind.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!NetworkUtil.isNetworkConnected(context)) {
                                    DialogMessage.showToast(context, R.string.common_net_error);
                                } else {
                                    // Disabling the button before the request stops a second tap
                                    // from sending the same reminder; it stays grey until the host
                                    // changes the item and the row is rebound.
                                    holder.tvRemind.setEnabled(false);
                                    holder.tvRemind.setTextColor(ContextCompat.getColor(context,R.color.app_gray_txt));
                                    holder.tvRemind.setText(context.getString(R.string.reminding));
                                    // Uses the position captured at bind time, which matches the
                                    // item only while the list keeps its order until the click.
                                    listener.notice(position);//for request
                                }

                            }
                        });
                    } else {
                        holder.tvRemind.setEnabled(false);
                        holder.tvRemind.setTextColor(ContextCompat.getColor(context,R.color.app_gray_txt));
                        holder.tvRemind.setText(context.getString(R.string.has_remind_parent));
                    }
                }
            }
        } else if (from == 2) {
            // Mode 2 greys the button on the reply receipt instead of the read flag. A read but
            // unreplied item also shows when it was read, while its button stays usable.
            if (receiverInfos.get(position).isdx()) {
                holder.tvRemind.setTextColor(ContextCompat.getColor(context,R.color.app_gray_txt));
                holder.tvRemind.setEnabled(false);
                holder.tvRemind.setText(context.getString(R.string.remind));//提醒
                holder.tvNoticeWay.setText(context.getString(R.string.sms_receive));//短信已接收
                holder.tvNoticeWay.setVisibility(View.VISIBLE);
            } else {
                holder.tvNoticeWay.setVisibility(View.GONE);
                if (receiverInfos.get(position).isReply()) {//已读回执
                    holder.tvRemind.setTextColor(ContextCompat.getColor(context,R.color.app_gray_txt));
                    holder.tvRemind.setEnabled(false);
                    holder.tvRemind.setText(context.getString(R.string.remind));//提醒
                } else {
                    if (receiverInfos.get(position).isRead()) {//已阅读
                        // Formatted read time followed by the checked text; an unread item keeps
                        // the status line hidden as set just above.
                        holder.tvNoticeWay.setText(TimeHelper.getFormateTimeThree(receiverInfos.get(position).getTime())+context.getString(R.string.homework_has_checked));
                        holder.tvNoticeWay.setVisibility(View.VISIBLE);
                    }
                    if (receiverInfos.get(position).getRemind() == 0) {
                        holder.tvRemind.setEnabled(true);
                        holder.tvRemind.setTextColor(ContextCompat.getColor(context,R.color.app_green_txt));
                        holder.tvRemind.setText(context.getString(R.string.remind));//提醒
                        holder.tvRemind.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!NetworkUtil.isNetworkConnected(context)) {
                                    DialogMessage.showToast(context, R.string.common_net_error);
                                } else {
                                    holder.tvRemind.setEnabled(false);
                                    holder.tvRemind.setTextColor(ContextCompat.getColor(context,R.color.app_gray_txt));
                                    holder.tvRemind.setText(context.getString(R.string.reminding));
                                    listener.notice(position);
                                }

                            }
                        });
                    } else {
                        holder.tvRemind.setEnabled(false);
                        holder.tvRemind.setTextColor(ContextCompat.getColor(context,R.color.app_gray_txt));
                        holder.tvRemind.setText(context.getString(R.string.has_remind_parent));
                    }
                }
            }
            // Applied last, so an overdue item always ends with a grey disabled remind button,
            // overriding even the clickable case chosen above.
            if (receiverInfos.get(position).isOverDue()) {
                holder.tvRemind.setTextColor(ContextCompat.getColor(context,R.color.app_gray_txt));
                holder.tvRemind.setEnabled(false);
                holder.tvRemind.setText(context.getString(R.string.remind));//提醒
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the index rather than the item, so they shift when items are inserted or
        // removed.
        return position;
    }

    @Override
    public int getItemCount() {
        // Reads the field each time, so the count changes together with the list swapped in by
        // setReceiverInfos.
        return receiverInfos.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvRemind;
        TextView tvNoticeWay;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_student_name);
            tvRemind = (TextView) itemView.findViewById(R.id.tv_remind);
            tvNoticeWay = (TextView) itemView.findViewById(R.id.tv_notice_way);
        }
    }

    public void setOnNoticeButtonListener(OnNoticeButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to send the reminder for the item at the given position.
     */
    public interface OnNoticeButtonListener {
        void notice(int position);
    }

    @Override
    public int getItemViewType(int position) {
        //这里可以在position中做区分 返回不同的type，可以在onCreateViewHolder中对应的填充不同类型的view
        return super.getItemViewType(position);
    }

    //标记该项已提醒
    public void setReadStatus(int position) {
        // The full notify rebinds every row, so this one turns to the already-reminded text unless
        // it is read, replied, SMS-delivered or overdue.
        receiverInfos.get(position).setRemind(1);
        notifyDataSetChanged();
    }

    /**
     * Flags change at once, but the rows redraw only when the posted notify runs.
     */
    public void setAllRead() {
        for(NoticeReceiverInfo info : receiverInfos) {
            info.setRead(true);
        }
        // A Handler built here uses the calling thread's Looper, so this must run on a thread that
        // has one; the notify runs after the current message finishes.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void setIsReadStatus(int position) {
        receiverInfos.get(position).setRead(true);
        // Unlike the bulk setters, this notifies immediately and only for the one row, so it must
        // be called on the main thread.
        notifyItemChanged(position);
    }

    public void setIsReplyStatus(int position) {
        receiverInfos.get(position).setReply(true);
        // In mode 2 a replied item gets a grey disabled button on the rebind.
        notifyItemChanged(position);
    }

    /**
     * In mode 2 an all-replied list turns every remind button grey after the posted rebind.
     */
    public void setAllReply() {
        for(NoticeReceiverInfo info : receiverInfos) {
            info.setReply(true);
        }
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Remind 1 on every item makes each unread, non-SMS row show the already-reminded text after
     * the posted rebind.
     */
    public void setAllNoticed() {
        for(NoticeReceiverInfo info : receiverInfos) {
            info.setRemind(1);
        }
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void setReceiverInfos (final List<NoticeReceiverInfo> receiverInfos) {
        // The new list replaces the old one together with the deferred notify, so the view never
        // sees a count that does not match the list it binds from.
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                NoticeUnreadStuAdapter.this.receiverInfos = receiverInfos;
                notifyDataSetChanged();
            }
        });
    }

    public List<NoticeReceiverInfo> getReceiverInfos () {
        // Returns the list currently held, so a call made before a posted setReceiverInfos task
        // runs still gets the old list; edits to it show on the next rebind.
        return receiverInfos;
    }


}
