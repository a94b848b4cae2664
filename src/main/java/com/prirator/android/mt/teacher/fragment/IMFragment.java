/*
 * Lists chat conversations from the app-wide IMModel through a shared ConversationListAdapter.
 * Tapping a row makes that conversation current, loads its local messages, and opens the chat
 * screen or, for a system conversation, the friend-request screen. Event-bus notices about
 * conversation or friend changes redraw the list, and a contacts link in the layout opens the
 * contact list.
 */
package com.prirator.android.mt.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.AddFriendProvingMessageActivity;
import com.prirator.android.mt.teacher.activity.ChatActivity;
import com.prirator.android.mt.teacher.activity.ContactListActivity;
import com.prirator.android.mt.teacher.adapter.ConversationListAdapter;
import com.prirator.android.mt.teacher.biz.ChatService;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.IMConversation;
import com.prirator.android.mt.teacher.model.IMModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class IMFragment extends AbstractBaseListFragment implements AdapterView.OnItemClickListener {

    /**
     * Static and taken from ConversationListAdapter.getInstance, and fetched again in both
     * onCreateView and onStart with the context available at that point.
     */
    private static ConversationListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = ConversationListAdapter.getInstance(container.getContext());
        setListAdapter(adapter);
        return inflater.inflate(R.layout.fragment_im_conversation_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        adapter = ConversationListAdapter.getInstance(this.getActivity());
        setListAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnItemClickListener(this);
        // The two true flags pause image loading while the list scrolls and while it flings.
        getListView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        view.findViewById(R.id.im_contacts_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ContactListActivity.class));
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            // The row position indexes the model's conversation list directly, so the adapter's
            // rows must follow that list's order.
            IMConversation conversation = (IMConversation) model.getConversations().get(position);
            model.setCurrentConversation(conversation);
            // Runs after setCurrentConversation, since loadLocalMessageList is given no
            // conversation.
            ChatService.getInstance().loadLocalMessageList();
            // 如果不处于系统会话列表中 , 则进入ChatActivity ; 否则进入AddFriendProvingMessageActivity
            if (!(conversation.getData().isSystem())) {
                startActivity(new Intent(getActivity(), ChatActivity.class));
            } else if (conversation.getData().isSystem()) {
                startActivity(new Intent(getActivity(), AddFriendProvingMessageActivity.class));
            }
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        // All three events do the same thing: they redraw rows from the shared adapter's data.
        switch (event) {
            case CONVERSATION_CHANGED:
                adapter.notifyDataSetChanged();
                break;
            case FRIEND_INFO_CHANGED:
                adapter.notifyDataSetChanged();
                break;
            case FRIEND_GROUPS_CHANGED:
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public String getName() {
        return "聊天" ;
    }
}
