/*
 * Feeds a ListView of chat conversations, reading the conversation list fresh from the
 * application-wide model on every count, item and bind call rather than keeping its own copy.
 * getView inflates a row once, caches its five child views in a ViewsHolder tag, then binds the
 * name and unread badge, the last message, the time and the avatar in turn through the process
 * helpers. When the model is null the list is empty and avatars are left as they are.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.os.RemoteException;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.IMConversation;
import com.prirator.android.mt.teacher.model.IMModel;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class ConversationListAdapter extends BaseAdapter {

    /**
     * Read by getInstance; while it holds null, each getInstance call builds a new adapter.
     */
    private static ConversationListAdapter instance = null;

    private LayoutInflater layoutInflater;

    /**
     * Private, so instances come from getInstance; only the inflater is taken from the context.
     */
    private ConversationListAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public static ConversationListAdapter getInstance(Context context) {
        return instance != null ? instance : new ConversationListAdapter(context);

    }

    @Override
    public int getCount() {
        // The count follows the model's current list, and a null model yields zero rows, so the
        // list shows empty until the model exists.
        IMModel model = MTApplication.getModel();
        return model == null ? 0: model.getConversations().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than throwing when the model is missing or the position is past the
        // end, for example position 5 on a list of 5 conversations; getView checks for this null.
        IMModel model = MTApplication.getModel();
        return model != null && position < model.getConversations().size() ? model.getConversations().get(position): null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow positions rather than conversations.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child lookups run once per inflated row; recycled rows reuse the holder stored in the
        // tag.
        if ( null == convertView ) {
            convertView = layoutInflater.inflate(R.layout.item_conversation, parent, false);
            ImageView img = (ImageView) convertView.findViewById(R.id.img_conversation_thumbnail);
            TextView name = (TextView) convertView.findViewById(R.id.text_conversation_layout_name); // 联系人名字
            TextView time = (TextView) convertView.findViewById(R.id.text_conversation_layout_time);
            TextView count = (TextView) convertView.findViewById(R.id.text_conversation_layout_count);
            TextView msg = (TextView) convertView.findViewById(R.id.text_conversation_layout_msg);
            convertView.setTag(new ViewsHolder(name, count, time, msg, img));
        }

        ViewsHolder holder = (ViewsHolder)convertView.getTag();
        IMConversation conversation = (IMConversation)getItem(position);
        // With no conversation the row is returned without rebinding, so a recycled row keeps what
        // it last displayed.
        if(conversation != null && holder != null) {
            processName(holder, conversation);
            processMsg(holder, conversation);
            processTime(holder, conversation);
            processImg(holder, conversation);
        }
        return convertView;
    }

    private void processImg(ViewsHolder holder, IMConversation conversation) {
        IMModel model = MTApplication.getModel();
        if ( model != null) {
            // A person with missing or incomplete user info, or with a SYSTEM head type, gets the
            // default student head, and other persons load a downloaded head image. Groups and
            // discussions share one icon and system conversations get the verify icon. Any other
            // kind leaves the image as the recycled row had it.
            if (conversation.getData().isPerson()) {
                UserBase data = model.getUser(conversation.getContactId());
                if (data == null || !data.isInfoComplete()) {
                    holder.img.setImageResource(R.drawable.common_default_head_sculpture_students);
                    return;
                }

                if (data.getUserHeadType() == Messages.HeadType.SYSTEM) {
                    holder.img.setImageResource(R.drawable.common_default_head_sculpture_students);
                } else {
                    try {
                        // The URL comes from the SDK service by head id and is handed to
                        // ImgLoaderUtil; if the remote call fails, the stack trace is printed and
                        // the image view is left unchanged.
                        String imageURL = MTApplication.getSdkService().syncGetHeadImageDownloadURL(data.getUserHeadId());
                        ImgLoaderUtil.load(imageURL, holder.img, true);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if (conversation.getData().isGroup() || conversation.getData().isDiscussion()){
                holder.img.setImageResource(R.drawable.chat_icon_group); //group
            } else if (conversation.getData().isSystem()) {
                holder.img.setImageResource(R.drawable.chat_icon_verify); //system
            }
        }
    }

    private void processTime(ViewsHolder holder, IMConversation conversation) {
        holder.time.setText(conversation.getFormatDate()); //时间
    }

    private void processMsg(ViewsHolder holder, IMConversation conversation) {
        holder.msg.setText(conversation.getDisplayMsg(), TextView.BufferType.EDITABLE); //消息记录
    }

    private void processName(ViewsHolder holder, IMConversation conversation) {
        holder.name.setText(Html.fromHtml("<font style=\"font-size: 2131296276; " +
                "font-weight: bold; color: 2131492967\">" + conversation.getDisplayName() + "</font>"));
        // INVISIBLE rather than GONE keeps the badge's space in the layout when there is nothing
        // unread.
        if(conversation.hasUnread()) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(conversation.getUnreadCount());
        } else {
            holder.count.setVisibility(View.INVISIBLE); //invisible
        }
    }

    /**
     * Caches a row's child views so each bind skips findViewById; the fields are set once in the
     * constructor.
     */
    public static class ViewsHolder {
        private TextView name;
        private TextView count;
        private TextView time;
        private TextView msg;
        private ImageView img;

        public ViewsHolder(TextView name, TextView count, TextView time, TextView msg, ImageView img) {
            this.name = name;
            this.count = count;
            this.time = time;
            this.msg = msg;
            this.img = img;
        }
    }
}
