/*
 * Shows friend-request notifications from a conversation as list rows, newest entry first, each
 * with the request text, the sender's nickname, the time, a date header and an agree button.
 * getView parses each entry's notify JSON into an AddFriendNotify and looks up the sender through
 * the application model. It hides the date header and divider when the row above falls on the same
 * day. The answer state lives in the current conversation's attributes, keyed by sender user name;
 * it decides the button's look and is written when the user agrees. After a successful send, the
 * click handler fetches the list again and puts a new adapter on the stored ListView.
 */
package com.prirator.android.mt.teacher.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendAnswer;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AddFriendProvingMessageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Raw list of ConversationData entries in stored order; rows show it reversed, so the last
     * entry becomes row 0.
     */
    private List showMessageList;
    /**
     * Kept so the agree handler can install a fresh adapter on the same list view.
     */
    private ListView lvAddFriendMessage;
    private Activity activity;

    public AddFriendProvingMessageAdapter(Activity activity,
            List showMessageList, ListView lvAddFriendMessage) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.showMessageList = showMessageList;
        this.lvAddFriendMessage = lvAddFriendMessage;
    }

    @Override
    public int getCount() {
        return showMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each row's listeners
        // and visibility are set from scratch.
        View view = inflater.inflate(R.layout.item_add_friend_proving_message, null);
        final ViewHolder holder = new ViewHolder();

        // Rows are read back to front: with five entries, position 0 reads index 4 and position 3
        // reads index 1.
        ConversationData currentData = (ConversationData) showMessageList.get(showMessageList.size() - 1 - position);
        holder.currentNotify = JSONObject.parseObject(currentData.getNotify(), AddFriendNotify.class);
        //解析extmsg
        String extInfo = holder.currentNotify.getExt().split("-")[0];
        // Only the text before the first '-' in ext is parsed as JSON, and its message field
        // becomes the request text.
        String extMessage = JSONObject.parseObject(extInfo).getString("message");
        TextView tvExtMessage = (TextView) view.findViewById(R.id.tv_ext_message);
        tvExtMessage.setText(extMessage);

        UserBase user = MTApplication.getModel().getUser(
                holder.currentNotify.getSrcUserId());
        TextView tvNickName = (TextView) view.findViewById(R.id.tv_nick_name);
        tvNickName.setText(user.getUserNickName());
        TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
        View vLine = view.findViewById(R.id.v_line);
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sTimeFormat = new SimpleDateFormat("HH:mm");
        Date systemDate = new Date();
        long currentTime = holder.currentNotify.getTimestamp();
        Date currentDate = new Date(currentTime);
        tvTime.setText(sTimeFormat.format(currentDate));
        String currentSystemDate = sDateFormat.format(systemDate);
        String currentDateStr = sDateFormat.format(currentDate);
        // Both dates go through the same yyyy-MM-dd format, so a request stamped earlier today
        // shows the today string instead of a date.
        if(currentSystemDate.equals(currentDateStr)){
            tvDate.setText(R.string.add_friend_proving_message_today);
        }else{
            tvDate.setText(sDateFormat.format(currentDate));
        }
        if(0 != position){
            // 与上一条显示的消息比较日期，同一天则隐藏日期
            ConversationData lastData = (ConversationData) showMessageList.get(showMessageList.size() - position);
            AddFriendNotify lastNotify = JSONObject.parseObject(lastData.getNotify(), AddFriendNotify.class);
            long lastTime = lastNotify.getTimestamp();
            Date lastDate = new Date(lastTime);
            String lastDateStr = sDateFormat.format(lastDate);
            if(currentDateStr.equals(lastDateStr)){
                tvDate.setVisibility(View.GONE);
                vLine.setVisibility(View.GONE);
            }else{
                tvDate.setVisibility(View.VISIBLE);
                vLine.setVisibility(View.VISIBLE);
            }
        }
        holder.tvAgree = (TextView) view.findViewById(R.id.tv_agree);
        // A null attribute means the request has not been answered yet, and only that case gets a
        // click handler.
        holder.attr = (String) MTApplication.getModel().getCurrentConversation().getAttr(holder.currentNotify.getSrcUserName());
        if(holder.attr==null){
            holder.tvAgree.setBackgroundResource(R.drawable.common_bt_gray_pressed);
            holder.tvAgree.setText(R.string.add_friend_agree);
            holder.tvAgree.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AddFriendAnswer answer = new AddFriendAnswer();
                    answer.setSrcFriendGroupId(holder.currentNotify.getSrcFriendGroupId());
                    answer.setExt(holder.currentNotify.getExt());
                    answer.setSrcFriendUserId(holder.currentNotify.getSrcUserId());
                    answer.setSvrMsgId(holder.currentNotify.getSvrMsgId());
                    answer.setSelfFriendGroupId("J4ruyYXpC9w");
                    answer.setAnswer(Messages.FriendAnswer.AGREE);
                    //回复请求
                    try {
                        // If sending throws, the handler returns before the attribute is recorded,
                        // so the button stays active for another try.
                        MTApplication.getSdkService().asyncAddFriendAnswer(JSONObject.toJSONString(answer));
                    } catch (Exception e) {
                        return;
                    }
                    //添加一个attr，标明是否已同意，避免刷新时反复请求
                    MTApplication.getModel().getCurrentConversation().addAttr(holder.currentNotify.getSrcUserName(), "agree");
                    //刷新
                    showMessageList = MTApplication.getModel().getConversationMessageList(null, MTApplication.getModel().getUserId());
                    AddFriendProvingMessageAdapter adapter=new AddFriendProvingMessageAdapter(activity, showMessageList, lvAddFriendMessage);
                    lvAddFriendMessage.setAdapter(adapter);
                }
            });
        }else if("agree".equals(holder.attr)){
            holder.tvAgree.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.tvAgree.setTextColor(Color.parseColor("#9da49f"));
            holder.tvAgree.setText(R.string.has_agree);
        }else if("refuse".equals(holder.attr)){
            holder.tvAgree.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.tvAgree.setTextColor(Color.parseColor("#9da49f"));
            holder.tvAgree.setText(R.string.has_refuse);
        }
        return view;
    }

    /**
     * Per-row state captured by the click listener; a fresh holder is made in each getView call
     * and is never stored as a view tag.
     */
    class ViewHolder {
        AddFriendNotify currentNotify;
        TextView tvAgree;
        String attr;
    }
}
