/*
 * Shows the friend groups from a FriendGroups object as an expandable list, with one row per
 * friend. Each friend row looks up the user in the application's IMModel to get the display name
 * and head image. Tapping the icon opens ContactDetailActivity for that friend. Every data
 * accessor tolerates a null FriendGroups by reporting no rows.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendBase;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroup;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroups;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.ContactDetailActivity;
import com.prirator.android.mt.teacher.model.IMModel;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class ContactListAdapter extends BaseExpandableListAdapter {
    private LayoutInflater mInflater;
    FriendGroups mFriendGroupsData;
    private Context context;

    public ContactListAdapter(Context context, FriendGroups friendGroupsData) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mFriendGroupsData = friendGroupsData;
    }

    /**
     * Only swaps the data; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setDatas(FriendGroups friendGroupsData) {
        mFriendGroupsData = friendGroupsData;
    }

    @Override
    public int getGroupCount() {
        return null == mFriendGroupsData ? 0 : mFriendGroupsData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return null == mFriendGroupsData ? 0 : mFriendGroupsData.sizeOfFriends(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null == mFriendGroupsData ? null : mFriendGroupsData.getFriendGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null == mFriendGroupsData ? null : mFriendGroupsData.getFriendBase(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, and setDatas can replace the whole data set, so they are reported as
        // unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_contact_group, parent, false);
            holder = new GroupViewHolder();
            holder.groupItemName = (TextView) convertView.findViewById(R.id.group_item_name);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        if (null != mFriendGroupsData) {
            FriendGroup friendGroup = (FriendGroup) getGroup(groupPosition);
            if (null != friendGroup) {
                String groupName = friendGroup.getFriendGroupName();
                // The group names "default" and "stranger" are replaced by localized string
                // resources; any other name is shown as it is.
                if ("default".equals(groupName)) {
                    int rGroupName = R.string.contact_list_group_my_friends;
                    holder.groupItemName.setText(rGroupName);
                } else if ("stranger".equals(groupName)) {
                    int rGroupName = R.string.contact_list_group_my_stranger;
                    holder.groupItemName.setText(rGroupName);
                } else {
                    holder.groupItemName.setText(groupName);
                }
            }
            convertView.setClickable(true);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_contact_item, parent, false);
            holder = new ChildViewHolder();
            holder.friendItemName = (TextView) convertView.findViewById(R.id.friend_item_name);
            holder.friendItemIcon = (ImageView) convertView.findViewById(R.id.friend_item_icon);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // 子节点

        IMModel iMModel = MTApplication.getModel();
        FriendBase friendBase = null;
        if (null != iMModel) {
            friendBase = (FriendBase) getChild(groupPosition, childPosition);
            if (null != friendBase) {
                UserBase user = iMModel.getUser(friendBase.getFriendUserId());
                if (null != user) {
                    holder.friendItemName.setText(user.getDisplayName());
                    // A remote head image is used only when the user's info is complete and the
                    // head type is not SYSTEM. Otherwise, and in the SYSTEM case, the default head
                    // picture is set.
                    if (user.isInfoComplete()
                            && user.getUserHeadType() != Messages.HeadType.SYSTEM) {
                        try {
                            // The download URL comes from a synchronous SDK service call made
                            // while the row is being bound. A RemoteException is only printed, so
                            // the icon keeps its previous image.
                            String headUrl = MTApplication.getSdkService().syncGetHeadImageDownloadURL(user.getUserHeadId());
                            ImgLoaderUtil.display(headUrl, holder.friendItemIcon, true);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        holder.friendItemIcon
                                .setImageResource(R.drawable.common_default_head_sculpture_students);
                    }
                }
            }
        }
        final FriendBase finalFriendBase = friendBase;
        // The listener captures the friend for this bind. It is set even when the lookup failed;
        // the intent then carries no userId, but the businessCard extra is always added.
        holder.friendItemIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContactDetailActivity.class);
                if (finalFriendBase != null) {
                    intent.putExtra("userId", finalFriendBase.getFriendUserId());
                }
                intent.putExtra("businessCard", "businessCard");
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ChildViewHolder {
        TextView friendItemName;
        ImageView friendItemIcon;
    }

    class GroupViewHolder {
        TextView groupItemName;
    }

}
