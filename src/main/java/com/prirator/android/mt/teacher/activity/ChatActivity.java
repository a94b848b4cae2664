/*
 * Runs the chat screen for the conversation the application model marks as current, showing its
 * messages in a list and sending text, voice and pictures into it. Setup in createInit creates
 * helper services and shares this activity's views with them: the switch service moves between the
 * keyboard, emotion and multimedia panels, the action service handles item taps and
 * pull-to-refresh, and the audio service handles the hold-to-talk field. The conversation is
 * marked active with the SDK in onStart and inactive in onStop, and onDestroy drops the in-memory
 * message list. Events delivered on the main thread refresh the list or redraw the voice-level
 * prompt.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseListActivity;
import com.prirator.android.mt.teacher.adapter.ChatEmotionAdapter;
import com.prirator.android.mt.teacher.adapter.ChatEmotionIndicatorsAdapter;
import com.prirator.android.mt.teacher.adapter.ChatItemAdapter;
import com.prirator.android.mt.teacher.biz.ChatActionService;
import com.prirator.android.mt.teacher.biz.ChatAudioService;
import com.prirator.android.mt.teacher.biz.ChatEmotionService;
import com.prirator.android.mt.teacher.biz.ChatOpSwitchService;
import com.prirator.android.mt.teacher.biz.ChatPicService;
import com.prirator.android.mt.teacher.biz.ChatService;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.IMConversation;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.view.toast.FreedomToast;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.taptwo.android.widget.ViewFlow;

/**
 * One activity implements both the click and text-change callbacks, so each view's id selects the
 * branch in onClick and the edit field's changes drive the send-versus-audio button swap.
 */
public class ChatActivity extends AbstractBaseListActivity implements View.OnClickListener, TextWatcher {
    /**
     * Request code for the album picker; CAMERA is the other code, and onActivityResult tells the
     * two results apart by these values.
     */
    public static final int PIC = 1;
    private static final int CAMERA = 0;
    private static final ChatService CHAT_SERVICE = ChatService.getInstance();
    /**
     * Static, so the adapter instance stays in a class field across activity instances; createInit
     * replaces it each time with what ChatItemAdapter.getInstance returns for the new activity.
     */
    private static ChatItemAdapter adapter;
    private static ChatEmotionAdapter emotionAdapter;
    private static ChatEmotionIndicatorsAdapter emotionIndicatorsAdapter;
    private ChatAudioService audioService;
    private ChatOpSwitchService opSwitchService;
    private ChatActionService actionService;
    private ChatPicService chatPicService = ChatPicService.INSTANCE;
    private ChatEmotionService emotionService;
    private View opBack;
    private TextView chatName;
    private TextView opSend;
    private ImageView opMultiMedia;
    private ImageView opEmotion;
    private TextView opSetting;
    private EditText inputText;
    private TextView inputAudio;
    private ImageView opAudio;
    private View opCamera;
    private View opPhoto;
    private ViewGroup viewGroupMultiMedia;
    private ViewGroup viewGroupEmotion;
    private PtrFrameLayout opRefresh;
    private ViewFlow emotionViewForHorizontalSliding;
    private GridView emotionViewForIndicator;
    private View audioPromptView;
    private ImageView audioPromptLeft;
    private ImageView audioPromptRight;
    /**
     * True while the send button is showing in place of the audio button; it lets afterTextChanged
     * swap the buttons only on the first change after a reset.
     */
    private boolean sendEnable;

    @Override
    public void createInit(Bundle savedInstanceState) {
        // Setup order matters: the input and op views must exist before the view-group and service
        // setup that receive them, and the action service must exist before it becomes the item
        // click listener on the last line.
        setContentView(R.layout.activity_chat);
        adapter = ChatItemAdapter.getInstance(this);
        setListAdapter(adapter);
        chatName = (TextView) findViewById(R.id.chat_name);
        initAboutInput();
        initAboutOp();
        initAboutViewGroup();
        initService();
        getListView().setOnItemClickListener(actionService);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any text change, even one that empties the field, shows the send button; resetInput is
        // what switches back to the audio button.
        if (sendEnable == false){
            opAudio.setVisibility(View.GONE);
            opSend.setVisibility(View.VISIBLE);
            sendEnable = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The current conversation is read without a null check here, while onStop does check it.
        IMConversation conversation = MTApplication.getModel().getCurrentConversation();
        chatName.setText(conversation.getTitleName());
        try {
            MTApplication.getSdkService().asyncActiveConversation(conversation.getType().name(), conversation.getContactId());
            // The unread count is reset only if the SDK call did not throw; a RemoteException
            // skips the reset and is otherwise ignored.
            conversation.resetUnread();
        } catch (RemoteException e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            IMConversation conversation = MTApplication.getModel().getCurrentConversation();
            if (conversation != null) {
                MTApplication.getSdkService().asyncInActiveConversation(conversation.getType().name(), conversation.getContactId());
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared ChatService message list so the next chat screen does not start with
        // this conversation's messages.
        ChatService.getInstance().clearMemoryMessageList();
    }

    @Override
    public void onClick(View v) {
        int resourceId = v.getId();
        switch (resourceId){
            case R.id.chat_op_back:
                // The keyboard is hidden before finishing so it does not stay open over the screen
                // that comes back.
                opSwitchService.hiddenSoftKeyboard();
                this.finish();
                break;
            case R.id.chat_op_setting:
                Intent chatSetting = new Intent(this,ContactSettingActivity.class);
                startActivity(chatSetting);
                break;
            case R.id.chat_op_multi_media:
                opSwitchService.opMultiMedia();
                break;
            case R.id.chat_input_text:
                // A tap on the text field opens the keyboard only when the switch service reports
                // the text input as the active mode.
                if (opSwitchService.isTextOp()){
                    opSwitchService.openSoftKeyboard();
                }
                break;
            case R.id.chat_op_emotion:
                opSwitchService.opEmotion();
                break;
            case R.id.chat_op_audio:
                audioService.opAudio();
                break;
            case R.id.chat_op_send:
                //发送消息
                String message = getInputValue();
                CHAT_SERVICE.sendTextMessage(message);
                // Clearing the field after sending also puts the audio button back in place of the
                // send button.
                resetInput();
                break;
            case R.id.chat_op_camera:
                // Implicit camera intent; its result comes back under request code CAMERA and is
                // passed to the picture service.
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                startActivityForResult(intent, CAMERA);
                break;
            case R.id.chat_op_pic:
                // the album ("recent" photos); one picture, back under request code PIC
                Intent album = new Intent(this, NewPhotosActivity.class);
                album.putExtra("pic_selector_type", -1);
                album.putExtra("pic_selector_start_from", "from_chat");
                album.putExtra(Constants.Extra.PIC_SELECTOR_MAX_COUNT, 1);
                startActivityForResult(album, PIC);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result goes to the picture service by request code, and the picture service gets
        // the result code and data to decide what to do.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case CAMERA:
                chatPicService.onCameraBack(resultCode, data);
                break;
            case PIC:
                chatPicService.onPicFolderBack(resultCode, data);
                break;
            default:
                break;
        }
        // Runs after every result, whatever its request or result code, the same call the
        // multimedia button makes.
        opSwitchService.opMultiMedia();
    }

    private void initAboutViewGroup() {
        viewGroupMultiMedia = (ViewGroup) findViewById(R.id.chat_view_group_multi_media);
        viewGroupEmotion = (ViewGroup) findViewById(R.id.chat_view_group_emotion);
        initAboutViewEmotion();
    }

    private void initAboutViewEmotion(){
        emotionViewForHorizontalSliding = (ViewFlow) findViewById(R.id.emotion_viewflow);
        emotionViewForIndicator = (GridView) findViewById(R.id.emotion_indicators);
        emotionAdapter = ChatEmotionAdapter.getInstance(this);
        emotionViewForHorizontalSliding.setAdapter(emotionAdapter);
        // The indicator grid gets one column per emotion page, so with 3 pages the indicators sit
        // side by side in one row of 3 cells.
        emotionIndicatorsAdapter = ChatEmotionIndicatorsAdapter.getInstance(this,emotionAdapter.getPageCount());
        emotionViewForIndicator.setNumColumns(emotionAdapter.getPageCount());
        emotionViewForIndicator.setAdapter(emotionIndicatorsAdapter);
        // The emotion service gets the text field so chosen emotions can go into the message, and
        // as the pager's view-switch listener it keeps the indicators in step with the current
        // page.
        emotionService = new ChatEmotionService(emotionIndicatorsAdapter,emotionAdapter,inputText);
        emotionService.initEmotionGrid();
        emotionViewForHorizontalSliding.setOnViewSwitchListener(emotionService);
    }

    private void initAboutOp() {
        opSend = (TextView) findViewById(R.id.chat_op_send);
        opMultiMedia = (ImageView) findViewById(R.id.chat_op_multi_media);
        opEmotion = (ImageView) findViewById(R.id.chat_op_emotion);
        opAudio = (ImageView) findViewById(R.id.chat_op_audio);
        opSetting = (TextView) findViewById(R.id.chat_op_setting);
        opCamera = findViewById(R.id.chat_op_camera);
        opPhoto = findViewById(R.id.chat_op_pic);
        opBack = findViewById(R.id.chat_op_back);
        opRefresh = (PtrFrameLayout) findViewById(R.id.chat_op_refresh);
        opSend.setOnClickListener(this);
        opMultiMedia.setOnClickListener(this);
        opEmotion.setOnClickListener(this);
        opAudio.setOnClickListener(this);
        opSetting.setOnClickListener(this);
        opCamera.setOnClickListener(this);
        opPhoto.setOnClickListener(this);
        opBack.setOnClickListener(this);
        // The pull-to-refresh header is inflated without a parent; the refresh handler is attached
        // later in initService.
        opRefresh.setHeaderView(LayoutInflater.from(this).inflate(R.layout.item_chat_refresh, null));
    }

    private void initAboutInput() {
        inputText = (EditText) findViewById(R.id.chat_input_text);
        inputAudio = (TextView) findViewById(R.id.chat_input_audio);
        inputText.setOnClickListener(this);
        inputText.addTextChangedListener(this);
    }

    private void initService(){
        // The switch service receives the text field, both panels, both toggle buttons and the
        // input method manager, so it can show one input mode at a time.
        opSwitchService = new ChatOpSwitchService(inputText,viewGroupEmotion,viewGroupMultiMedia,opMultiMedia,opEmotion
                ,(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        actionService = new ChatActionService(adapter, this, opSwitchService,getListView());
        // The voice-level prompt is inflated once here and shown through the toast; its two side
        // images are kept in fields so onEventMainThread can redraw them.
        audioPromptView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_chat_audio_prompt,null);
        audioPromptLeft = (ImageView) audioPromptView.findViewById(R.id.chat_audio_left);
        audioPromptRight = (ImageView) audioPromptView.findViewById(R.id.chat_audio_right);
        FreedomToast toast = FreedomToast.makeView(getApplicationContext(), audioPromptView, 60, Gravity.CENTER);
        audioService = new ChatAudioService(inputText,opEmotion,inputAudio,opAudio,audioPromptView,toast);
        // The audio service takes both touch and long-click on the hold-to-talk field, and its
        // constructor gets the views it switches between text and voice input.
        inputAudio.setOnTouchListener(audioService);
        inputAudio.setOnLongClickListener(audioService);
        opRefresh.setPtrHandler(actionService);
    }

    private void clearInput(){
        // setText fires the TextWatcher, so afterTextChanged runs here as well.
        inputText.setText("");
    }

    private void resetInput(){
        // The field is cleared while sendEnable is still true, so the watcher fired by setText
        // does nothing; setting the flag false first would make that callback bring the send
        // button straight back.
        clearInput();
        opAudio.setVisibility(View.VISIBLE);
        opSend.setVisibility(View.GONE);
        sendEnable = false;
    }

    private String getInputValue() {
        return inputText.getText().toString();
    }

    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
            case CONVERSATION_MESSAGE_LIST_CHANGED:
                boolean reset = false;
                // A list change while pull-to-refresh is running is taken as the end of that
                // refresh: the header is closed and the list position is reset rather than moved.
                if (opRefresh.isRefreshing()){
                    opRefresh.refreshComplete();
                    reset = true;
                }
                adapter.notifyDataSetChanged();
                if (reset){
                    actionService.resetSelection();
                }else {
                    // For any other change, such as a sent or received message, the list scrolls
                    // to the bottom so the newest message is visible.
                    actionService.scrollToBottom();
                }
                break;

            case FRIEND_INFO_CHANGED:
                adapter.notifyDataSetChanged();
                break;
            case FRIEND_GROUPS_CHANGED:
                adapter.notifyDataSetChanged();
                break;
            case AUDIO_DB_0:
                // Level 0 sets resource 0 on both sides, leaving the prompt with no level images;
                // levels 1 to 3 use the first, second and third images.
                audioPromptLeft.setImageResource(0);
                audioPromptRight.setImageResource(0);
                break;
            case AUDIO_DB_1:
                audioPromptLeft.setImageResource(R.drawable.common_icon_vioce_play_toast_left_first);
                audioPromptRight.setImageResource(R.drawable.common_icon_vioce_play_toast_right_first);
                break;
            case AUDIO_DB_2:
                audioPromptLeft.setImageResource(R.drawable.common_icon_vioce_play_toast_left_second);
                audioPromptRight.setImageResource(R.drawable.common_icon_vioce_play_toast_right_second);
                break;
            case AUDIO_DB_3:
                audioPromptLeft.setImageResource(R.drawable.common_icon_vioce_play_toast_left_third);
                audioPromptRight.setImageResource(R.drawable.common_icon_vioce_play_toast_right_third);
                break;

        }
    }

    @Override
    public String getName() {
        return "聊天";
    }
}
