/*
 * Shows meeting confirmation entries in a RecyclerView and lets the user confirm or cancel the
 * ones still awaiting a reply. onBindViewHolder fills the text fields and uses each entry's meet
 * state to show either a state label or the confirm and cancel buttons. The buttons send an
 * asynchronous PUT or DELETE through OkHttpManager with the user's token and the entry's
 * meetingComfirmId. Responses either set the entry's status locally and lower the workbench unread
 * meeting count, or post MEETING_REFRESH on the default EventBus so other code reloads the list;
 * outcome messages appear through showStringDialog. The list is held by reference, shared with
 * whoever supplied it, and read through getItem.
 */
package com.prirator.android.mt.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.MeetingInfo;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.GeneralUtils;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.prirator.android.mt.teacher.util.TimeHelper;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.view.dialog.SFAlertDialog;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MeetingInfoAdapter extends RecyclerView.Adapter<MeetingInfoAdapter.ViewHolder> {
    /**
     * The constructor replaces this empty list with its argument, so the adapter works on the
     * caller's list object; anything appended through addDataAfter shows up in the caller's list
     * too.
     */
    private List<MeetingInfo> mMeetingInfos = new ArrayList<MeetingInfo>();
    private Context mContext;

    /**
     * meetingInfos must not be null, since getItemCount calls size() on it. The context must be an
     * Activity, because the click handlers cast it to one to show and hide the progress message.
     */
    public MeetingInfoAdapter(Context context, List<MeetingInfo> meetingInfos){
        mContext = context;
        mMeetingInfos = meetingInfos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, because RecyclerView attaches the item
        // view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_meeting_info, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Every field is rebuilt from getItem(position) on each bind, because a holder is reused
        // for different entries.
        holder.mRecTimeTv.setText(TimeHelper.formatSfTimeShow(getItem(position).getRecTime()));
        holder.mMeetingThemeTv.setText(String.format(mContext.getString(R.string.meeting_theme_label), getItem(position).getMeetTheme()));
        holder.mMeetingTimeTv.setText(String.format(mContext.getString(R.string.meeting_time_label), TimeHelper.formatTwoTimeSfShow(getItem(position).getMeetTimeStart(), getItem(position).getEndTime())));
        holder.mMeetingRoomTv.setText(String.format(mContext.getString(R.string.meeting_room_label), getItem(position).getMeetRoom()));
        // The state label and the button row are both hidden first, so a recycled holder never
        // keeps the previous entry's choice; a meet state other than 1 to 4 leaves both hidden.
        holder.mMeetingStateTv.setVisibility(View.GONE);
        holder.mMakeSureLl.setVisibility(View.GONE);
        // States 1, 2 and 4 show only the label with their own text; state 3 shows the confirm and
        // cancel buttons and gives them new listeners on each bind.
        switch(getItem(position).getMeetState()){
            case 1 : holder.mMeetingStateTv.setVisibility(View.VISIBLE); holder.mMeetingStateTv.setText(R.string.meeting_cancel_state);
                break;
            case 4 : holder.mMeetingStateTv.setVisibility(View.VISIBLE); holder.mMeetingStateTv.setText(R.string.system_cancel);
                break;
            case 2 :  holder.mMeetingStateTv.setVisibility(View.VISIBLE); holder.mMeetingStateTv.setText(R.string.meeting_sure_state);
                break;
            case 3 : holder.mMakeSureLl.setVisibility(View.VISIBLE);
                    // The handler captures the position given at bind time. It reads the token and
                    // the entry's id when clicked and looks the entry up again by that position
                    // when the response arrives.
                    holder.mSureMeetingTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a network nothing is sent and only a failure toast appears;
                            // otherwise a progress message is shown, and each of the four response
                            // callbacks below hides it again.
                            if(!NetworkUtil.isNetworkConnected(mContext)){
                                DialogMessage.showToastFail(mContext, R.string.common_net_error);
                            }else{
                                TurnMessageUtil.showTurnMessage(R.string.common_submiting, (Activity) mContext);
                                OkHttpManager.getInstance().requestAsyncPut(
                                        APPConfiguration.getMeetingComfirmComfirm(),
                                        new OkHttpManager.IRequestResult() {
                                            @Override
                                            public void onSuccessful(String value) {
                                                // A successful confirm records status 2 on the
                                                // entry, redraws the list, hides the progress
                                                // message and lowers the workbench unread meeting
                                                // count by one.
                                                getItem(position).setStatus(2);
                                                MeetingInfoAdapter.this.notifyDataSetChanged();
                                                TurnMessageUtil.hideTurnMessage((Activity) mContext);
                                                FTWorkbenchManager.getInstance().unMeetingReadDec();
                                            }

                                            @Override
                                            public void onFailure(Request request, IOException e) {
                                                DialogMessage.showToastFail(mContext, R.string.common_net_error);
                                                TurnMessageUtil.hideTurnMessage((Activity) mContext);
                                            }

                                            @Override
                                            public void httpCodeError(int statusCode) {
                                                TurnMessageUtil.hideTurnMessage((Activity) mContext);
                                            }

                                            @Override
                                            public void otherCodeWithValue(int errorCode, String value) {
                                                TurnMessageUtil.hideTurnMessage((Activity) mContext);
                                                // Codes 40040 and 40046 to 40049 post
                                                // MEETING_REFRESH for a full reload. 40045 and 40050
                                                // only set the local status, to 2 and 1
                                                // respectively, and redraw. Each listed code ends
                                                // with a one-button dialog, and none of them changes
                                                // the unread count; unknown codes do nothing beyond
                                                // hiding the progress message.
                                                switch (errorCode) {
                                                    case 40040:
                                                        EventBus.getDefault().post(Event.MEETING_REFRESH);
                                                        showStringDialog(R.string.meeting_had_del);
                                                        break;
                                                    case 40045:
                                                        getItem(position).setStatus(2);
                                                        MeetingInfoAdapter.this.notifyDataSetChanged();
                                                        showStringDialog(R.string.meeting_info_had_deal);
                                                        break;
                                                    case 40046:
                                                        EventBus.getDefault().post(Event.MEETING_REFRESH);
                                                        showStringDialog(R.string.meeting_room_had_del);
                                                        break;
                                                    case 40047:
                                                        EventBus.getDefault().post(Event.MEETING_REFRESH);
                                                        showStringDialog(R.string.meeting_had_cancel);
                                                        break;
                                                    case 40048:
                                                        EventBus.getDefault().post(Event.MEETING_REFRESH);
                                                        showStringDialog(R.string.meeting_info_had_del);
                                                        break;
                                                    case 40049:
                                                        EventBus.getDefault().post(Event.MEETING_REFRESH);
                                                        showStringDialog(R.string.meeting_info_had_mod);
                                                        break;
                                                    case 40050:
                                                        getItem(position).setStatus(1);
                                                        MeetingInfoAdapter.this.notifyDataSetChanged();
                                                        showStringDialog(R.string.meeting_info_had_deal);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        },
                                        new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()),
                                        new OkHttpManager.Param("meetingComfirmId", getItem(position).getMeetingComfirmId()));
                            }
                        }
                    });
                // Cancel mirrors confirm, but sends a DELETE to the cancel endpoint and records
                // status 1 instead of 2 on success.
                holder.mCancelMeetingTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!NetworkUtil.isNetworkConnected(mContext)){
                            DialogMessage.showToastFail(mContext, R.string.common_net_error);
                        }else{
                            TurnMessageUtil.showTurnMessage(R.string.common_submiting, (Activity) mContext);
                            OkHttpManager.getInstance().requestAsyncDelete(
                                    APPConfiguration.getMeetingComfirmCancel(),
                                    new OkHttpManager.IRequestResult() {
                                        @Override
                                        public void onSuccessful(String value) {
                                            // A successful cancel records status 1, redraws the
                                            // list, hides progress and lowers the unread meeting
                                            // count by one, as confirm does.
                                            getItem(position).setStatus(1);
                                            MeetingInfoAdapter.this.notifyDataSetChanged();
                                            TurnMessageUtil.hideTurnMessage((Activity) mContext);
                                            FTWorkbenchManager.getInstance().unMeetingReadDec();
                                        }

                                        @Override
                                        public void onFailure(Request request, IOException e) {
                                            DialogMessage.showToastFail(mContext, R.string.common_net_error);
                                            TurnMessageUtil.hideTurnMessage((Activity) mContext);
                                        }

                                        @Override
                                        public void httpCodeError(int statusCode) {
                                            TurnMessageUtil.hideTurnMessage((Activity) mContext);
                                        }

                                        @Override
                                        public void otherCodeWithValue(int errorCode, String value) {
                                            TurnMessageUtil.hideTurnMessage((Activity) mContext);
                                            // Same mapping as for confirm: 40045 still sets status
                                            // 2 and 40050 sets status 1, whichever button was
                                            // pressed.
                                            switch (errorCode) {
                                                case 40040:
                                                    EventBus.getDefault().post(Event.MEETING_REFRESH);
                                                    showStringDialog(R.string.meeting_had_del);
                                                    break;
                                                case 40045:
                                                    getItem(position).setStatus(2);
                                                    MeetingInfoAdapter.this.notifyDataSetChanged();
                                                    showStringDialog(R.string.meeting_info_had_deal);
                                                    break;
                                                case 40046:
                                                    EventBus.getDefault().post(Event.MEETING_REFRESH);
                                                    showStringDialog(R.string.meeting_room_had_del);
                                                    break;
                                                case 40047:
                                                    EventBus.getDefault().post(Event.MEETING_REFRESH);
                                                    showStringDialog(R.string.meeting_had_cancel);
                                                    break;
                                                case 40048:
                                                    EventBus.getDefault().post(Event.MEETING_REFRESH);
                                                    showStringDialog(R.string.meeting_info_had_del);
                                                    break;
                                                case 40049:
                                                    EventBus.getDefault().post(Event.MEETING_REFRESH);
                                                    showStringDialog(R.string.meeting_info_had_mod);
                                                    break;
                                                case 40050:
                                                    getItem(position).setStatus(1);
                                                    MeetingInfoAdapter.this.notifyDataSetChanged();
                                                    showStringDialog(R.string.meeting_info_had_deal);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    },
                                    new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()),
                                    new OkHttpManager.Param("meetingComfirmId", getItem(position).getMeetingComfirmId()));
                        }
                    }
                });
            break;
        }
    }

    /**
     * Shows the string resource i in a no-title, one-button dialog that a touch outside cannot
     * close; the OK label is set only after show().
     */
    public void showStringDialog(int i) {
        final SFAlertDialog sfAlertDialog = new SFAlertDialog(mContext,mContext.getString(i),
                SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        sfAlertDialog.setCanceledOnTouchOutside(false);
        sfAlertDialog.show();
        sfAlertDialog.setOKText(mContext.getString(R.string.sure));
    }

    /**
     * Returns the id of the last entry, or "0" when the list is null or empty; e.g. entries with
     * ids 7, 8, 9 give "9".
     */
    public String getLastId(){
        return GeneralUtils.isNullOrZeroSize(mMeetingInfos) ? "0" : mMeetingInfos.get(mMeetingInfos.size() - 1).getMeetingComfirmId();
    }

    /**
     * Returns the id of the first entry, or "0" when the list is null or empty; e.g. entries with
     * ids 7, 8, 9 give "7".
     */
    public String getFirstId(){
        return GeneralUtils.isNullOrZeroSize(mMeetingInfos) ? "0" : mMeetingInfos.get(0).getMeetingComfirmId();
    }

    /**
     * Swaps in the given list object without copying it; later addDataAfter calls append to this
     * new list.
     */
    public void replaceData(List<MeetingInfo> meetingInfos){
        mMeetingInfos = meetingInfos;
        notifyDataSetChanged();
    }

    /**
     * Appends to the end of the current list in place, so the list object passed in earlier grows
     * as well.
     */
    public void addDataAfter(List<MeetingInfo> meetingInfos){
        mMeetingInfos.addAll(meetingInfos);
        notifyDataSetChanged();
    }

    /**
     * Positions outside 0 to size-1 throw IndexOutOfBoundsException, as List.get does.
     */
    public MeetingInfo getItem(int postion){
        return mMeetingInfos.get(postion);
    }

    @Override
    public int getItemCount() {
        return mMeetingInfos.size();
    }

    /**
     * Looks up the eight child views once per holder, so each bind only sets their contents.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mRecTimeTv;
        private TextView mMeetingThemeTv;
        private TextView mMeetingTimeTv;
        private TextView mMeetingRoomTv;
        private TextView mMeetingStateTv;
        private LinearLayout mMakeSureLl;
        private TextView mCancelMeetingTv;
        private TextView mSureMeetingTv;

        public ViewHolder(View itemView) {
            super(itemView);
            mRecTimeTv = (TextView) itemView.findViewById(R.id.rec_time_tv);
            mMeetingThemeTv = (TextView) itemView.findViewById(R.id.meeting_theme_tv);
            mMeetingTimeTv = (TextView) itemView.findViewById(R.id.meeting_time_tv);
            mMeetingRoomTv = (TextView) itemView.findViewById(R.id.meeting_room_tv);
            mMeetingStateTv = (TextView) itemView.findViewById(R.id.meeting_state_tv);
            mMakeSureLl = (LinearLayout) itemView.findViewById(R.id.make_sure_ll);
            mCancelMeetingTv = (TextView) itemView.findViewById(R.id.cancel_meeting_tv);
            mSureMeetingTv = (TextView) itemView.findViewById(R.id.sure_meeting_tv);
        }
    }
}
