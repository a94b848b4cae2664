/*
 * Feeds an expandable list with a fixed set of three groups and their child names, held in two
 * string arrays inside the class instead of data passed in. Group rows show the group label and
 * child rows a name, and several views in each row get a MyOnClickListener that remembers the
 * group and child position. On click the view id picks which ExpandlistviewInClickListener method
 * runs, so expanding, choosing all and name taps are all left to the listener set through
 * setmExpandlistviewInClickListener.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;

public class RecevierListAdapter extends BaseExpandableListAdapter{

	private Context mContext;

	public RecevierListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Group labels; index i matches row i of generals, so both arrays must keep the same number of
	 * entries.
	 */
	private String generalsTypes[] = { "魏", "蜀", "吴" };

	/**
	 * Rows may differ in length (six, six and five here); getChildrenCount reads each row's own
	 * length.
	 */
	private String generals[][] = {
			{ "夏侯惇", "甄姬", "许褚", "郭嘉", "司马懿", "杨修" },
			{ "马超", "张飞", "刘备", "诸葛亮", "黄月英", "赵云" },
			{ "吕蒙", "陆逊", "孙权", "周瑜", "孙尚香" } };

	@Override
	public int getGroupCount() {

		return generalsTypes.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return generals[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the whole child row of the group, not the label that getGroupView shows.
		return generals[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return generals[groupPosition][childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in every group, so an id is unique only together with its group
		// position.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled group rows are reused as they are; each bind resets the text and replaces
			// all four click listeners with ones for the new group.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recevier_parent, parent, false);
		}

		RelativeLayout classNameRl = (RelativeLayout) convertView.findViewById(R.id.class_name_rl);
		TextView className = (TextView) convertView.findViewById(R.id.parent_clazz_tv);
		ImageView chooseAll = (ImageView) convertView.findViewById(R.id.choose_all_iv);
		ImageView expandCollapse = (ImageView) convertView.findViewById(R.id.expand_collapse_iv);

		className.setText(generalsTypes[groupPosition]);

		// Child position -1 marks a group-level click; the row layout's id has no case in onClick,
		// so a tap on the row background reaches no callback.
		classNameRl.setOnClickListener(new MyOnClickListener(groupPosition, -1));
		className.setOnClickListener(new MyOnClickListener(groupPosition, -1));
		chooseAll.setOnClickListener(new MyOnClickListener(groupPosition, -1));
		expandCollapse.setOnClickListener(new MyOnClickListener(groupPosition, -1));

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recevier_children, parent,false);
		}

		TextView childrenName = (TextView) convertView.findViewById(R.id.children_name_tv);
		ImageView stuIv = (ImageView) convertView.findViewById(R.id.children_iv);

		childrenName.setText(generals[groupPosition][childPosition]);

		// Both child views get fresh listeners on every bind, so a recycled row reports its
		// current group and child.
		childrenName.setOnClickListener(new MyOnClickListener(groupPosition, childPosition));
		stuIv.setOnClickListener(new MyOnClickListener(groupPosition, childPosition));

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Target for every row click; onClick calls it without a check, so it must be set before the
	 * list can be tapped.
	 */
	private ExpandlistviewInClickListener mExpandlistviewInClickListener = null;

	public interface ExpandlistviewInClickListener {
		public void parentNameClick(int groupPosition, View v);
		public void parentExpclpClick(int groupPosition, View v);
		public void parentChooseAllClick(int groupPosition, View v);

		public void childrenNameClick(int groupPosition, int childPosition, View v);
		public void childrenChooseClick(int groupPosition, int childPosition, View v);
	}

	public void setmExpandlistviewInClickListener(ExpandlistviewInClickListener mExpandlistviewInClickListener) {
		this.mExpandlistviewInClickListener = mExpandlistviewInClickListener;
	}

	class MyOnClickListener implements View.OnClickListener {
		int groupPosition, childPosition;

		MyOnClickListener(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View v) {

			// Dispatch is by the clicked view's id, so one listener class serves group and child
			// views; ids without a case do nothing.
			switch (v.getId()) {
			case R.id.expand_collapse_iv:
				mExpandlistviewInClickListener.parentExpclpClick(groupPosition, v);
				break;
			case R.id.children_name_tv:
				mExpandlistviewInClickListener.childrenNameClick(groupPosition, childPosition, v);
				break;
			case R.id.children_iv:
				mExpandlistviewInClickListener.childrenChooseClick(groupPosition, childPosition, v);
				break;
			case R.id.choose_all_iv:
				mExpandlistviewInClickListener.parentChooseAllClick(groupPosition, v);
				break;
			case R.id.parent_clazz_tv:
				mExpandlistviewInClickListener.parentNameClick(groupPosition, v);
				break;
			}
		}
	}
}
