/*
 * Shows group members, with the viewer's own role, passed in as userStatus, deciding the row kind.
 * For a group master or manager, every row after the first is wrapped in a sliding SlideView with
 * left and right action holders; plain members and the first row get an ordinary inflated row.
 * getView picks or recycles the view and stores its ViewHolder in the shared holder field, and
 * initData and initListener then bind that holder, so they must run after it is set. The hosting
 * context serves as the slide and click listener, and the callback is told for each row whether it
 * slides.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.GroupMember;
import com.prirator.android.mt.teacher.view.slidelistview.SlideView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class GroupMemberAdapter extends BaseAdapter{
    private Context context;
    /**
     * These role codes are compared both with the viewer's status and with each member's type.
     */
    private static final int GROUP_MASTER = 1; // 群主
    private static final int GROUP_MANAGER = 2; // 管理员
    private static final int GROUP_MEMBER = 3; // 组成员
    /**
     * Holds the row currently being bound; getView sets it, and initData, initView and
     * initListener read it during the same call.
     */
    private ViewHolder holder;
    private ArrayList<GroupMember> list = new ArrayList<GroupMember>();
    private LayoutInflater inflater;
    private int mUserStatus = GROUP_MEMBER;
    private GMCallBack mCallback = null;

    public GroupMemberAdapter(Context context, int userStatus, ArrayList<GroupMember> list, GMCallBack callBack){
        this.context = context;
        this.mUserStatus = userStatus;
        this.list = list;
        this.mCallback = callBack;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks slide rows and type 0 plain rows; for a manager, positions 0, 1 and 2 give
        // 0, 1 and 1, while a plain member sees 0 everywhere. Keeping the two apart means the list
        // hands back only recycled views of the matching kind.
        return (mUserStatus == GROUP_MASTER || mUserStatus == GROUP_MANAGER) && position != 0 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = null;
        SlideView slideView = null;

        switch (mUserStatus) {
            case GROUP_MASTER:
            case GROUP_MANAGER:
                // The first row is never slidable for masters and managers.
                if(position == 0){
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.item_groupmember, parent, false);
                        holder = new ViewHolder(convertView, false);
                        convertView.setTag(holder);
                    }else{
                        holder = (ViewHolder)convertView.getTag();
                    }
                    mCallback.resetSlide(false);
                    itemView = convertView;
                    break;
                }else{
                    // A recycled view at a position above 0 is always a SlideView, since
                    // getItemViewType keeps plain rows and slide rows apart.
                    slideView = (SlideView)convertView;
                    if(slideView == null){
                        // The row layout is inflated without a parent because SlideView wraps it
                        // as its content.
                        View itemLayout = inflater.inflate(R.layout.item_groupmember, null);
                        slideView = new SlideView(context);
                        slideView.setContentView(itemLayout);
                        holder = new ViewHolder(slideView, true);
                        // The context must implement SlideView.OnSlideListener, or this cast
                        // throws ClassCastException.
                        slideView.setOnSlideListener((SlideView.OnSlideListener)context);
                        slideView.setTag(holder);
                    }else{
                        holder = (ViewHolder)slideView.getTag();
                    }
                    // The callback hears true for slide rows and false for plain rows on every
                    // bind.
                    mCallback.resetSlide(true);
                    itemView = slideView;
                    break;
                }

            case GROUP_MEMBER:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_groupmember, parent, false);
                    holder = new ViewHolder(convertView, false);
                    convertView.setTag(holder);
                }else{
                    holder = (ViewHolder)convertView.getTag();
                }
                mCallback.resetSlide(false);
                itemView = convertView;
                break;
            default:
                break;
        }

        // get data
        initData(position, slideView);
        initListener(position);
        return itemView;
    }

    private void initData(int position, SlideView slideView){
        GroupMember groupMember = list.get(position);
        // A slide row is linked to its member, and reset() is called on it each time it is bound.
        if(slideView != null){
            groupMember.slideView = slideView;
            groupMember.slideView.reset();
        }

        holder.iv_group_memb_icon.setImageResource(groupMember.getMemberIcon());
        holder.tv_group_memb_name.setText(groupMember.getMemberName());
        int memberType = groupMember.getMemberType();
        // Member types other than the master and manager codes, unknown ones included, show as
        // ordinary members with an empty label.
        if(memberType == GROUP_MASTER){
            initView(GROUP_MASTER);
        }else if(memberType == GROUP_MANAGER){
            initView(GROUP_MANAGER);
        }else{
            initView(GROUP_MEMBER);
        }
    }

    private void initView(int groupStatus){
        switch (groupStatus) {
            case GROUP_MASTER:
                holder.tv_group_memb_type.setText("\u7fa4\u4e3b");
                break;
            case GROUP_MANAGER:
                holder.tv_group_memb_type.setText("\u7ba1\u7406\u5458");
                break;
            case GROUP_MEMBER:
                holder.tv_group_memb_type.setText("");
                break;
            default:
                break;
        }
    }

    private void initListener(int position){
        // Listeners are attached only where the holder looked up the left and right holders, that
        // is, on slide rows for a viewer who is not a plain member; the context must implement
        // View.OnClickListener.
        if(mUserStatus != GROUP_MEMBER){
            if(position != 0){ //not the first item
                this.holder.leftHolder.setOnClickListener((View.OnClickListener) context);
                this.holder.rightHolder.setOnClickListener((View.OnClickListener) context);
            }
        }

    }

    private static class ViewHolder{
        public CircleImageView iv_group_memb_icon;
        public TextView tv_group_memb_name;
        public TextView tv_group_memb_type;
        public ViewGroup leftHolder;
        public ViewGroup rightHolder;

        /**
         * The two action holders are looked up only for slide rows and stay null otherwise.
         */
        ViewHolder(View view, boolean slide){
            if(slide){
                leftHolder = (ViewGroup) view.findViewById(R.id.left_holder);
                rightHolder = (ViewGroup) view.findViewById(R.id.right_holder);
            }
            iv_group_memb_icon = (CircleImageView)view.findViewById(R.id.iv_group_memb_icon);
            tv_group_memb_name = (TextView)view.findViewById(R.id.tv_group_memb_name);
            tv_group_memb_type = (TextView)view.findViewById(R.id.tv_group_memb_type);
        }
    }

    /**
     * Told on each bind whether the row just built is slidable.
     */
    public interface GMCallBack{
        public void resetSlide(boolean slide);
    }
}
