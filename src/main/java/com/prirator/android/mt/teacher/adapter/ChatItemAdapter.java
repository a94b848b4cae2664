/*
 * Turns the current conversation's messages, read from the application model, into list rows, two
 * per message. An even position is the message's timestamp, shown as a time label, and the next
 * odd position is the message itself. getView dispatches on the item's type and inflates a text,
 * picture or audio layout, mirrored for own or other messages. It then fills in the content, send
 * status for own messages, the sender name for group messages, and an avatar. Messages are fetched
 * from the model again on each getCount and getItem call rather than cached.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageMeta;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.biz.ChatActionService;
import com.prirator.android.mt.teacher.model.IMConversation;
import com.prirator.android.mt.teacher.model.IMModel;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.ChatTimeUtil;
import com.prirator.android.mt.teacher.util.GIFSpannableUtil;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.List;

public class ChatItemAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * Has to be set through setActionService before a failed own message is drawn, because
	 * processStatus calls it in the SEND_FAIL case.
	 */
	private ChatActionService actionService;
	private static ChatItemAdapter instance = null;

	private ChatItemAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	public static ChatItemAdapter getInstance(Context context) {
		if (instance == null) {
			return new ChatItemAdapter(context);
		}
		return instance;
	}

	public void setActionService(ChatActionService actionService) {
		this.actionService = actionService;
	}

	@Override
	public int getCount() {
		List<MessageData> messages = null;

		IMModel model = MTApplication.getModel();

		IMConversation conversation = model.getCurrentConversation();

		if (model != null) {
			messages = model.getConversationMessageList(conversation.getType(), conversation.getContactId());
		}

		// Each message contributes a time row and a content row, so 5 messages give a count of 10.
		int count = messages == null ? 0 : messages.size() * 2;
		Log.d("adapter-count", count + "");
		return messages == null ? 0 : messages.size() * 2;
	}

	@Override
	public Object getItem(int position) {
		List<MessageData> messages = null;

		IMModel model = MTApplication.getModel();

		IMConversation conversation = model.getCurrentConversation();

		if (model != null) {
			messages = model.getConversationMessageList(conversation.getType(), conversation.getContactId());
		}

		Object o = null;
		if (messages != null) {
			// For position 6 this yields the timestamp of message 3; for position 7, (7 + 1) / 2 -
			// 1 = 3 yields message 3 itself, so each odd row follows its own time row.
			if (position % 2 == 0) {
				o = messages.get(position / 2).getTimestamp();
			} else {
				o = messages.get((position + 1) / 2 - 1);
			}
		}
		return messages != null && position < messages.size() * 2 ? o : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object o = getItem(position);
		// getItem gives null when the model returns no message list, and no view is built in that
		// case.
		if (o == null) {
			return null;
		}
		// Time rows are recognised by getItem having boxed the timestamp as a Long.
		if (o instanceof Long) {
			convertView = layoutInflater.inflate(R.layout.item_chat_time, parent, false);
			TextView chatTimeText = convertView.findViewById(R.id.chat_time_text);
			Long time = (Long) o;
			// INVISIBLE rather than GONE hides a merged label but keeps the row's height.
			if (combined(position, time)) {
				chatTimeText.setVisibility(View.INVISIBLE);
			} else {
				chatTimeText.setText(ChatTimeUtil.getDisplayTime(time, true));
			}
			return convertView;
		}

		MessageData data = (MessageData) o;

		// Comparing the sender id with the logged-in user id decides the mirrored layout, whether
		// send status is shown and whose avatar is loaded.
		boolean self = data.getFromUserId().equals(MTApplication.getModel().getUserId());

		MessageMeta meta = data.getMsgMeta();

		int layout = getLayout(meta, self);

		// File messages and unknown types have no layout and yield an empty placeholder view.
		if (-1 == layout) {
			return new View(parent.getContext());
		}

		convertView = layoutInflater.inflate(layout, parent, false);
		if (meta.isText()) {
			processText(convertView, data);
		} else if (meta.isAudio()) {
			processAudio(convertView, data);
		} else if (meta.isFile()) {
		} else if (meta.isPic()) {
			processPic(convertView, data);
		}

		if (self) {
			processStatus(convertView, data);
		}

		// 设置群消息显示发言人
		if (!self && data.getContactType() != 0L) {
			TextView groupUserName = convertView.findViewById(R.id.chat_group_name);

			UserBase user = MTApplication.getModel().getUser(data.getFromUserId());
			if (user.isInfoComplete()) {
				groupUserName.setText(user.getDisplayName());
			} else {
				groupUserName.setText(data.getFromUserName());
			}
		}

		// 显示头像
		ImageView img = convertView.findViewById(R.id.img_chat_thumbnail);
		// A non-SYSTEM head image is resolved to a URL through a synchronous SDK call; a SYSTEM
		// head type, a null user or incomplete info gets the default head image. On
		// RemoteException the view keeps whatever the inflated layout shows.
		UserBase user;
		if (self) {
			user = MTApplication.getModel().getAccount();
		} else {
			user = MTApplication.getModel().getUser(data.getFromUserId());
		}
		if (user != null && user.isInfoComplete()) {
			if (user.getUserHeadType() != Messages.HeadType.SYSTEM) {
				try {
					String imgURL = MTApplication.getSdkService().syncGetHeadImageDownloadURL(user.getUserHeadId());

					ImgLoaderUtil.load(imgURL, img, true);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				img.setImageResource(R.drawable.common_default_head_sculpture_students);
			}
		} else {
			img.setImageResource(R.drawable.common_default_head_sculpture_students);
		}

		return convertView;
	}

	/**
	 * Toggles the pending and failure marks for own messages. On failure, the failure view and
	 * message are registered with the action service, which also becomes the click listener, so a
	 * tap on the failure mark reaches it.
	 */
	private void processStatus(View convertView, MessageData data) {
		switch (data.getSendStatus()) {
		case PRE_SEND:
			convertView.findViewById(R.id.chat_status_fail).setVisibility(View.GONE);
			convertView.findViewById(R.id.chat_status_pre).setVisibility(View.VISIBLE);
			break;
		case SEND_SUCCESSFUL:
			convertView.findViewById(R.id.chat_status_fail).setVisibility(View.GONE);
			convertView.findViewById(R.id.chat_status_pre).setVisibility(View.GONE);
			break;
		case SEND_FAIL:
			View failView = convertView.findViewById(R.id.chat_status_fail);
			failView.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.chat_status_pre).setVisibility(View.GONE);
			actionService.addFailAction(failView, data);

			failView.setOnClickListener(actionService);
			break;
		}
	}

	private void processPic(View convertView, MessageData data) {

		// The first multimedia descriptor is taken as the picture. A local file is shown through
		// its file URI; otherwise a download URL is fetched, and if that call throws
		// RemoteException, imgURL stays null when passed to the loader.
		MessageMeta.MultiMediaDescriptor md = (MessageMeta.MultiMediaDescriptor) data.getMsgMeta().getCustomMeta().getMultiMedias().get(0);

		String imgURL = null;

		if (md.getFile() != null) {
			imgURL = ImgLoaderUtil.getFileURI(md.getFile());
		} else {
			try {
				imgURL = MTApplication.getSdkService().syncGetChatImageDownloadURL(md.getFileId());
			} catch (RemoteException e) {
			}
		}

		ImageView img = convertView.findViewById(R.id.chat_msg_img);
		ImgLoaderUtil.load(imgURL, img, true);
	}

	private void processAudio(View convertView, MessageData data) {
		TextView audioLengthView = convertView.findViewById(R.id.chat_msg_audio);
		MessageMeta.MultiMediaDescriptor md = (MessageMeta.MultiMediaDescriptor) data.getMsgMeta().getCustomMeta().getMultiMedias().get(0);
		// The length in seconds is followed by a double-quote mark, so 12 seconds shows as 12".
		audioLengthView.setText(md.getSecond() + "\"");
	}

	private void processText(View convertView, MessageData data) {
		TextView chat = convertView.findViewById(R.id.chat_msg_text);

		if (data != null) {
			// The message is built into spannable text with emotion images, then padded by 16dp
			// horizontally and 8dp vertically, converted to pixels for the current screen.
			chat.setText(GIFSpannableUtil.buildEmotion(data), TextView.BufferType.EDITABLE);
			int paddingLeft = (int) ActivityUtil.dip2px(convertView.getContext(), 16);
			int paddingTop = (int) ActivityUtil.dip2px(convertView.getContext(), 8);
			int paddingRight = (int) ActivityUtil.dip2px(convertView.getContext(), 16);
			int paddingBottom = (int) ActivityUtil.dip2px(convertView.getContext(), 8);
			chat.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
	}

	/**
	 * Returns -1 for message types with no layout, which getView shows as an empty placeholder row.
	 */
	public int getLayout(MessageMeta data, boolean self) {
		// Chooses the layout from the message kind and side: text, picture and audio each have a
		// self and a friend variant, and any other kind keeps -1.
		int res = -1;
		if (data.isText()) {
			if (self) {
				res = R.layout.item_chat_self_text;
			} else {
				res = R.layout.item_chat_friend_text;
			}

		} else if (data.isPic()) {
			if (self) {
				res = R.layout.item_chat_self_img;
			} else {
				res = R.layout.item_chat_friend_img;
			}
		} else if (data.isAudio()) {
			if (self) {
				res = R.layout.item_chat_self_audio;
			} else {
				res = R.layout.item_chat_friend_audio;
			}
		} else if (data.isFile()) {
		}
		return res;
	}

	/**
	 * 相邻时间1分钟内合并
	 */
	private boolean combined(int position, long time) {
		boolean combine = false;
		// The previous message's timestamp sits two positions back, so position 0 is never merged.
		// For example, 10:00:00 followed by 10:00:45 differs by 45000 ms, which is at most 60000,
		// so the second label is hidden. Each label is compared only with the one message before
		// it, so a chain of messages each under a minute apart shows just the first label.
		int prePosition = position - 2;
		if (prePosition >= 0) {
			long preTime = (long) getItem(prePosition);
			combine = Math.abs(time - preTime) <= 60 * 1000;
		}
		return combine;
	}
}
