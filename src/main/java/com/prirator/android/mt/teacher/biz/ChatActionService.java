/*
 * Handles user actions on a chat ListView. Tapping an audio message starts or stops it, tapping a
 * failed message's view offers to resend it, and pulling down loads older local messages. Audio
 * from a local file is routed to the earpiece in call mode before it plays, and the player
 * callbacks restore speaker and normal mode when playback ends or fails. Before a pull-down load,
 * the conversation's first message is remembered in last, and resetSelection later scrolls back
 * near it. The constructor registers this instance with the adapter.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageMeta;
import com.prirator.android.components.mt.sdk.support.audio.AudioPlayerCallback;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.adapter.ChatItemAdapter;
import com.prirator.android.mt.teacher.model.IMConversation;
import com.prirator.android.mt.teacher.model.IMModel;
import com.prirator.android.mt.teacher.util.AlertUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ChatItemAdapter操作服务.
 */
public class ChatActionService implements AdapterView.OnItemClickListener, AudioPlayerCallback, View.OnClickListener, AlertUtil.AlertCallback, PtrHandler {

    private ChatItemAdapter adapter;
    private Context context;
    private ChatOpSwitchService opSwitchService;
    /**
     * Maps each view that showed a failed message to that message; registering the same view again
     * replaces its entry.
     */
    private Map<View, MessageData> failedData = new HashMap<View, MessageData>();
    private AudioManager audioManager;
    /**
     * Holds the conversation's first message at the moment the last refresh began; it is null
     * before any refresh or when the list was empty.
     */
    private MessageData last;
    private ListView listView;

    public ChatActionService(ChatItemAdapter adapter, Context context, ChatOpSwitchService opSwitchService, ListView listView) {
        this.adapter = adapter;
        this.adapter.setActionService(this);
        this.context = context;
        this.opSwitchService = opSwitchService;
        this.listView = listView;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = this.adapter.getItem(position);
        // Items of type Long in the adapter are not messages, so clicks on them are ignored.
        if (obj instanceof Long) {
            return;
        }
        MessageData data = (MessageData) obj;

        if (null != data && data.getMsgMeta() != null && !data.getMsgMeta().isText()) {
            MessageMeta meta = data.getMsgMeta();
            if (meta.isAudio()) {
                // Only the first media descriptor is used, so an audio message must carry at least
                // one.
                MessageMeta.MultiMediaDescriptor md = (MessageMeta.MultiMediaDescriptor) meta.getCustomMeta().getMultiMedias().get(0);
                if (md.getFile() != null) {
                    String fileId = md.getFile();

                    // Tapping the clip that is playing stops it; any other tap starts this file.
                    if (MTApplication.getAudioPlayer().isPlaying(fileId)) {
                        MTApplication.getAudioPlayer().stop(fileId);
                    } else {

                        try {
                            // Speaker off, voice-call stream and in-call mode are set, then the
                            // click thread waits 200 ms before playback starts; if any step
                            // throws, speaker and normal mode are restored.
                            this.audioManager.setSpeakerphoneOn(false);
                            ((Activity) this.context).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                            this.audioManager.setMode(AudioManager.MODE_IN_CALL);
                            Thread.sleep(200);
                            MTApplication.getAudioPlayer().start(fileId, md.getFile(), false, 0, this);
                        } catch (Exception e) {
                            this.audioManager.setSpeakerphoneOn(true);
                            this.audioManager.setMode(AudioManager.MODE_NORMAL);
                        }
                    }
                } else {
                    // Without a local file, any playing audio is stopped. Otherwise the download
                    // URL is fetched synchronously from the SDK and played, failures are ignored,
                    // and the audio routing is left unchanged.
                    if (MTApplication.getAudioPlayer().isPlaying()) {
                        MTApplication.getAudioPlayer().stop();
                    } else {

                        try {
                            String url = MTApplication.getSdkService().syncGetAudioImageDownloadURL(md.getFileId());
                            MTApplication.getAudioPlayer().start(url, false, 0, this);
                        } catch (Exception e) {

                        }
                    }

                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only views added through addFailAction react; the message travels as the alert's data
        // and comes back in onOKClicked.
        MessageData data = this.failedData.get(v);
        if (data != null) {
            opSwitchService.hiddenSoftKeyboard();
            AlertUtil.alertOKAndCancel(context, this.context.getString(R.string.msg_recent), this, data);
        }
    }

    @Override
    public void onOKClicked() {
        // Reads the message from the alert options set in onClick, so it belongs to the alert that
        // was shown last.
        MessageData data = (MessageData) AlertUtil.getOptions().getData();
        ChatService.getInstance().resend(data);
    }

    @Override
    public void onCancelClicked() {

    }

    //Audio接口实现.
    @Override
    public void onAudioBufferingUpdated(String mediaId, int percent) {

    }

    @Override
    public void onAudioPlayStart(String mediaId) {
    }

    @Override
    public void onAudioPlayCompleted(String mediaId) {
        // Undoes the earpiece routing set on click; onError does the same.
        this.audioManager.setSpeakerphoneOn(true);
        this.audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    @Override
    public void onAudioSeekCompleted(String mediaId) {

    }

    @Override
    public void onError(String mediaId, int errorCode, int errorSubCode, String errorDesc) {
        this.audioManager.setSpeakerphoneOn(true);
        this.audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    @Override
    public void onInfo(String mediaId, int infoCode, int infoSubCode, String infoDesc) {
        // Any info event switches to in-call mode, even for audio that was started from a URL
        // without earpiece routing.
        this.audioManager.setMode(AudioManager.MODE_IN_CALL);
    }

    public void addFailAction(View view, MessageData data) {
        this.failedData.put(view, data);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-to-refresh is allowed only when the list is scrolled to its first item.
        Boolean checkRefresh = this.checkCanRefresh(this.listView);
        Log.d("checkRefresh", checkRefresh + "");

        return checkRefresh;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        IMModel model = MTApplication.getModel();
        IMConversation conv = model.getCurrentConversation();
        // Requires a current conversation; its first message is kept before older ones load, so it
        // can still be found after the list changes.
        List<MessageData> source = model.getConversationMessageList(conv.getType(), conv.getContactId());
        this.last = source.size() > 0 ? source.get(0) : null;

        ChatService.getInstance().loadLocalMessageList();
    }

    public void resetSelection() {
        if (this.last != null) {

            IMModel model = MTApplication.getModel();
            IMConversation conv = model.getCurrentConversation();
            List<MessageData> source = model.getConversationMessageList(conv.getType(), conv.getContactId());

            // indexOf finds the remembered message by equals; if it is no longer in the list,
            // nothing scrolls.
            int index =   source.indexOf(last);

            int lastVisiblePostion =  listView.getLastVisiblePosition();
            int firstVisiblePostion=   listView.getFirstVisiblePosition();
            Log.d("chataction-lastVisiblePostion",lastVisiblePostion+"");
            Log.d("chataction-firstVisiblePostion",firstVisiblePostion+"");
            if (index != -1) {
                //当前屏幕可见条数
                int count = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1;
                // Half the visible row count, rounded down, is taken off the index, which is
                // floored at 0 and then doubled for the scroll target: index 10 with 7 rows
                // visible gives 10 - 3 = 7 and scrolls to position 14.
                if(count % 2 ==0){
                    count = count / 2;
                }else {
                    count = (count-1) / 2;
                }
                index = index - count;
                if(index < 0){
                    index = 0;
                }
                int listCount = listView.getCount();
                Log.d("chataction-listCount",listCount+"");
                listView.smoothScrollToPosition(index * 2);
            }
        }
    }

    public void scrollToBottom() {
        int listButtom =  listView.getBottom();
        Log.d("chataction-listButtom",listButtom+"");
        listView.setSelection(listView.getBottom());
    }

    public Boolean checkCanRefresh(ListView listView) {
        // INVALID_POSITION and any negative value give false, so only a first visible position of
        // exactly 0 allows a refresh.
        int selectedItemPos = listView.getFirstVisiblePosition();
        Log.d("selectedItemPos", selectedItemPos + "");
        if (selectedItemPos != AdapterView.INVALID_POSITION && selectedItemPos >= 0) {
            return  selectedItemPos == 0 ? true : false;
        } else {
            return  false;
        }
    }
}
