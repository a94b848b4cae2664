/*
 * Lists group members with an avatar, a name and a checkbox, keeping each position's checked state
 * in a SparseBooleanArray so recycled rows show the right state. getView reuses row views through
 * a ViewHolder tag and points the shared holder field at the current row. It then fills the data
 * and wires the listeners, in that order. Each checkbox toggle is recorded and passed to the
 * Callback given to the constructor.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.ContactDetailActivity;
import com.prirator.android.mt.teacher.model.GroupMember;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AddGroupMemberAdapter extends BaseAdapter {
	 private ArrayList<GroupMember> list = new ArrayList<GroupMember>();
	 private Context context;    // 上下文 
	 private LayoutInflater inflater;
	 /**
	  * Shared across rows: getView points it at the current row's holder before initData and
	  * initListener, which read it instead of taking it as a parameter.
	  */
	 private ViewHolder holder = null;
	 private Callback mCallback;
	 private int mSelector = 0;
	 /**
	  * Checked state per position; a position that was never toggled reads as false.
	  */
	 private SparseBooleanArray mChecked = new SparseBooleanArray();
	 public AddGroupMemberAdapter(Context context, ArrayList<GroupMember> list,Callback pCallback){
	        this.context = context;
	        this.list = list;
	        mCallback=pCallback;
	        inflater = LayoutInflater.from(context);
	    }
	    public int getCount() {
	        return list.size();
	    }

	    /**
	     * Returns the position itself, boxed, rather than a GroupMember.
	     */
	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }
	    public View getView(int position, View convertView, ViewGroup parent) {
           // A fresh row gets new view lookups stored in its tag; a recycled row gets its holder
           // back from the tag.
           if(convertView == null){//如果为空才去初始化以及new Viewholder
              holder = new ViewHolder();
			  convertView = inflater.inflate(R.layout.item_addgroupmember, parent, false);//将item_addgroupmember.xml文件给View
			  holder.iv_addgroupmember_icon=(CircleImageView) convertView.findViewById(R.id.iv_addgroupmember_icon);//获取头像控件
			  holder.tv_addgroupmember_name=(TextView) convertView.findViewById(R.id.tv_addgroupmember_name);//获取名字控件
			  holder.cb_addgroupmember=(CheckBox) convertView.findViewById(R.id.cb_addgroupmember);//获取CheckBox控件
			  convertView.setTag(holder);//缓存viewholder
		   }else{//否则直接复用viewholder
			  holder = (ViewHolder) convertView.getTag();
		   }
           initData(position);//填充数据
           initListener(position);//监听
           return convertView;
       }
	    /**
	     * 初始化view数据
	     * @param position
	     */
	    private void initData(int position){
	    	GroupMember groupmember=list.get(position);//获取每个对象
	    	holder.iv_addgroupmember_icon.setImageResource(groupmember.getMemberIcon());//每个对象设置头像
	    	holder.tv_addgroupmember_name.setText(groupmember.getMemberName());//每个对象设置名字
	    }
	    /**
	     * 初始化监听
	     */
	    private void initListener(int position) {
	    	holder.iv_addgroupmember_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "进入联系人资料界面", Toast.LENGTH_SHORT).show();
					Intent it=new Intent();
					// Starts the contact detail screen with no extras attached, whichever row was
					// tapped.
					it.setClass(context, ContactDetailActivity.class);
					context.startActivity(it);
				}
			});
	    	holder.tv_addgroupmember_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "打开聊天窗口", Toast.LENGTH_SHORT).show();
				}
			});
	    	// A reused CheckBox is detached from its old listener and set to this row's stored
	    	// checked state before the new listener is attached.
	    	holder.cb_addgroupmember.setOnCheckedChangeListener(null);
	    	holder.cb_addgroupmember.setChecked(mChecked.get(position));
	    	holder.cb_addgroupmember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Recording the state here lets a recycled row restore it later; the callback
					// then receives the same value along with the checkbox and position.
					mChecked.put(position, isChecked);
					mCallback.click(holder.cb_addgroupmember, position, isChecked);
				}
			});
	    }
	
	    class ViewHolder {
	    	CircleImageView iv_addgroupmember_icon;
	    	TextView tv_addgroupmember_name;
	    	CheckBox cb_addgroupmember;
		}
	    
	    /**
	     * Implemented by the code that creates the adapter; click receives the checkbox, the row
	     * position and the new checked state on each toggle.
	     */
	    public interface Callback{
	    	void click(View v,int position,boolean isChecked);
	    }
}
