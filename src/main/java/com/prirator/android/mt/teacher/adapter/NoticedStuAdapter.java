/*
 * Lays out receiver names as a three-column grid. Each bind clears the row's container and adds a
 * fresh name TextView with a column-specific margin, plus a 25dp spacer below it. The column is
 * the position modulo 3, so the layout only lines up in a grid with three spans. setReceiverInfos
 * swaps the list inside a posted task, so the swap and the notify happen together.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.NoticeReceiverInfo;
import com.prirator.android.mt.teacher.util.ActivityUtil;

import java.util.List;

/**
 * 三列的样式
 * 学生通知状态Adapter
 */

public class NoticedStuAdapter extends RecyclerView.Adapter<NoticedStuAdapter.NoticedStuVieHolder> {

    private List<NoticeReceiverInfo> receiverInfos;
    private Context context;

    public NoticedStuAdapter(List<NoticeReceiverInfo> receiverInfos, Context context) {
        this.receiverInfos = receiverInfos;
        this.context = context;
    }

    @Override
    public NoticedStuVieHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NoticedStuVieHolder holder = new NoticedStuVieHolder(LayoutInflater.from(context).inflate(R.layout.item_noticed_student, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(NoticedStuVieHolder holder, int position) {
        // Clearing is needed because views are created on every bind; without it a recycled row
        // would stack the names of earlier items.
        holder.nameContainer.removeAllViews();
        TextView tvName = new TextView(context);
        View view = new View(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Column 0 gets 15dp on the left, column 1 gets 34dp on the left, and column 2 gets 15dp
        // on the right with end-aligned text. For example, position 7 gives 7 % 3 = 1, the middle
        // column.
        if (position % 3 == 0) {
            lp.leftMargin = (int)ActivityUtil.dip2px(context,15);
        } else if (position % 3 ==1) {
            lp.leftMargin = (int)ActivityUtil.dip2px(context,34);
        } else if (position % 3==2) {
            lp.rightMargin = (int)ActivityUtil.dip2px(context,15);
            tvName.setGravity(Gravity.END);
        }
        tvName.setTextColor(ContextCompat.getColor(context, R.color.text_333333));
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvName.setText(receiverInfos.get(position).getUserRealName());
        holder.nameContainer.addView(tvName, lp);
        // A 25dp spacer under the name that makes the gap between grid rows.
        LinearLayout.LayoutParams viewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ActivityUtil.dip2px(context, 25));
        holder.nameContainer.addView(view, viewLp);

    }

    @Override
    public long getItemId(int position) {
        // Returns the base adapter's value, which is RecyclerView.NO_ID.
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return receiverInfos.size();
    }

    class NoticedStuVieHolder extends RecyclerView.ViewHolder {
        LinearLayout nameContainer;

        public NoticedStuVieHolder(View itemView) {
            super(itemView);
            nameContainer = (LinearLayout) itemView.findViewById(R.id.ll_name_container);
        }
    }

    public void setReceiverInfos(final List<NoticeReceiverInfo> receiverInfos) {
        // Needs a thread with a Looper; getItemCount keeps reporting the old list until the posted
        // task runs.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                NoticedStuAdapter.this.receiverInfos = receiverInfos;
                notifyDataSetChanged();
            }
        });
    }
}
