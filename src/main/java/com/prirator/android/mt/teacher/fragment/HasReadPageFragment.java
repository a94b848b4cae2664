/*
 * Shows the receivers of a notice in a three-column grid, or an empty-state message when there are
 * none. The first list, the notice id and a "from" code come in as fragment arguments, and the
 * "from" code picks which empty message to show. Later ChangeReceiverEvent posts swap the grid
 * contents; the first non-empty list builds the adapter.
 */
package com.prirator.android.mt.teacher.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.adapter.NoticedStuAdapter;
import com.prirator.android.mt.teacher.event.ChangeReceiverEvent;
import com.prirator.android.mt.teacher.model.NoticeReceiverInfo;
import com.prirator.android.mt.teacher.view.CustomView;

import java.util.ArrayList;
import java.util.List;

public class HasReadPageFragment extends AbstractBaseFragment
    implements View.OnClickListener{

    private RecyclerView mRecyclerView;
    private LinearLayout layoutMessage;
    private NoticedStuAdapter mAdapter;
    private List<NoticeReceiverInfo> receiverInfos;
    private String noticeId;
    private int from;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_receive_statistic, null);
        // Views are looked up in onCreateView, so they exist before initData runs in
        // onViewCreated.
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    @Override
    public void onClick(View v) {

    }

    private void initView(View view){
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutMessage = (LinearLayout) view.findViewById(R.id.layout_message);
    }

    private void initData(){
        Bundle bundle = getArguments();
        if (bundle != null){
            // The cast assumes the sender put an ArrayList of NoticeReceiverInfo under
            // "receivers". Without arguments, nothing is set up and mAdapter stays null until a
            // later event brings receivers.
            receiverInfos = (ArrayList<NoticeReceiverInfo>) bundle.getSerializable("receivers");
            noticeId = bundle.getString("noticeId");
            from = bundle.getInt("from");
            setupView(receiverInfos, noticeId);
        }
    }


    /**
     * With no receivers, the grid is hidden and a message view is added: from 1 means no student
     * has read it, and from 2 means no reply. Any other value adds no message but still shows the
     * container. With receivers, a new adapter is built each time this runs.
     */
    private void setupView(List<NoticeReceiverInfo> receivers, final String noticeId){
        if (receivers == null || receivers.size() ==0){
            mRecyclerView.setVisibility(View.GONE);
            if (from == 1){
                layoutMessage.addView(CustomView.addDataNullView(getContext(),layoutMessage,
                        getString(R.string.notice_no_stu_read)));
            }else if (from == 2){
                layoutMessage.addView(CustomView.addDataNullView(getContext(),layoutMessage,
                        getString(R.string.notice_ques_no_reply)));
            }
            layoutMessage.setVisibility(View.VISIBLE);
            return;
        }
        mRecyclerView.setVisibility(View.VISIBLE);
        layoutMessage.setVisibility(View.GONE);
        // Three receivers per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mAdapter = new NoticedStuAdapter(receivers, getContext());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
    }

    @Override
    public String getName() {
        return null;
    }

    public void onEventMainThread(ChangeReceiverEvent event){
        // A non-empty list builds the grid through setupView on first use and otherwise swaps the
        // data in the existing adapter. An empty or null list always shows the no-one-read
        // message, whatever the "from" value is.
        if(event.getHasReadReceivers() != null && event.getHasReadReceivers().size() !=0){
            if (mAdapter == null){
                setupView(event.getHasReadReceivers(), noticeId);
                return;
            }
            mAdapter.setReceiverInfos(event.getHasReadReceivers());
            mRecyclerView.setVisibility(View.VISIBLE);
            layoutMessage.setVisibility(View.GONE);
        }else{
            //没人阅读
            mRecyclerView.setVisibility(View.GONE);
            String message = getString(R.string.notice_no_stu_read);
            layoutMessage.addView(CustomView.addDataNullView(getContext(),layoutMessage,message));
            layoutMessage.setVisibility(View.VISIBLE);
        }

    }
}
