/*
 * Feeds a ListView with announcement rows from one list, mList, and keeps each row's read, joined,
 * overdue and withdrawn flags in step with what is drawn. The bulk methods setDataList, addToHead
 * and addToTail first drop held rows whose recId repeats, then add and sort the new rows, reapply
 * the known withdrawn notice ids and notify the list. The single-item setters find a row by recId,
 * change a flag on the held bean and redraw only that row if it is on screen. Both getView and
 * updateSingleView go through initData, which fills a row from its bean and from its neighbours'
 * publish times, so date headers and dividers depend on the row's index in mList.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.db.gen.TeacherSchoolAnnouncement;
import com.prirator.android.mt.teacher.model.NoticeType;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;
import com.prirator.android.mt.teacher.util.LogUtils;
import com.prirator.android.mt.teacher.util.TimeHelper;
import com.prirator.android.mt.teacher.view.ListTagTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * the common announce list view
 */
public class AnnouncementManagerAdapter extends BaseAdapter {
	/**
	 * Log tag for the not-found message in updateSingleView.
	 */
	private static String TAG = AnnouncementManagerAdapter.class.getSimpleName();
	/**
	 * Notice ids reported as withdrawn; refresh marks every row whose noticeId is in it.
	 * setWithDrawnNoticeIdList replaces the whole list and may set it to null, which refresh
	 * tolerates.
	 */
	private List<String> mNoticeIdList = new ArrayList<String>();
	/**
	 * Backing rows in display order, sorted by TeacherSchoolAnnouncement's natural ordering after
	 * each bulk change, so getView positions index straight into it.
	 */
	private List<TeacherSchoolAnnouncement> mList;
	private LayoutInflater mInflater;
	/**
	 * List this adapter draws into; updateSingleView reads its visible range and children from it,
	 * so setmListview must be called before any single-item setter finds a matching recId.
	 */
	private ListView mListView;
	private Context mContext;
	private int _8dp;

	public AnnouncementManagerAdapter(Context cxt) {
		this.mContext = cxt;
		this.mList = new ArrayList<TeacherSchoolAnnouncement>();
		this.mInflater = LayoutInflater.from(mContext);
		_8dp = (int) cxt.getResources().getDimension(R.dimen.space_8);
	}

	public void setmListview(ListView mListview) {
		this.mListView = mListview;
	}

	/**
	 * remove items whose recId also appears in the given list
	 * 
	 * @param list
	 */
	private void dropOldDataIfExist(List<TeacherSchoolAnnouncement> list) {
		// With nothing held there is nothing to drop. Otherwise the incoming recIds are gathered
		// first and then every held row with one of them is removed, so the add that follows
		// leaves one copy of each recId, the incoming one. Lookups use List.contains, so the cost
		// grows with both list sizes.
		if (!mList.isEmpty()) {
			List<String> recIdList = new ArrayList<String>();
			for (TeacherSchoolAnnouncement ann : list) {
				String recId = ann.getRecId();
				recIdList.add(recId);
			}
			Iterator<TeacherSchoolAnnouncement> it = mList.iterator();
			while (it.hasNext()) {
				TeacherSchoolAnnouncement ann = it.next();
				if (recIdList.contains(ann.getRecId())) {
					it.remove();
				}
			}
		}
	}

	/**
	 * Replaces the contents. mList is emptied first, so dropOldDataIfExist finds nothing to drop
	 * and the result is exactly the given rows, sorted. A null or empty argument leaves the
	 * current rows untouched; removeAllData is the way to empty the list.
	 */
	public void setDataList(List<TeacherSchoolAnnouncement> list) {
		if (list != null && !list.isEmpty()) {
			mList.clear();
			dropOldDataIfExist(list);
			mList.addAll(list);
			Collections.sort(mList);
			refresh();
			notifyDataSetChanged();
		}
	}

	/**
	 * Inserts at index 0, but the sort that follows decides the final order. Collections.sort is
	 * stable, so head placement only shows among rows that compare equal. A held row with the same
	 * recId is dropped first, so a refreshed announcement replaces its old copy.
	 */
	public void addToHead(List<TeacherSchoolAnnouncement> list) {
		if (list != null && !list.isEmpty()) {
			dropOldDataIfExist(list);
			mList.addAll(0, list);
			Collections.sort(mList);
			refresh();
			notifyDataSetChanged();
		}
	}

	/**
	 * Works like addToHead but appends before sorting. refresh runs after the sort, so new rows
	 * pick up withdrawn ids that are already known.
	 */
	public void addToTail(List<TeacherSchoolAnnouncement> list) {
		if (list != null && !list.isEmpty()) {
			dropOldDataIfExist(list);
			mList.addAll(list);
			Collections.sort(mList);
			refresh();
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes every row whose recId equals the argument and notifies even when none matched.
	 * equals is called on each row's recId, so held rows need a non-null recId.
	 */
	public void removeItemByRecId(String recId) {
		Iterator<TeacherSchoolAnnouncement> it = this.mList.iterator();
		while (it.hasNext()) {
			TeacherSchoolAnnouncement ann = it.next();
			if (ann.getRecId().equals(recId)) {
				it.remove();
			}
		}
		AnnouncementManagerAdapter.this.notifyDataSetChanged();
	}

	public void removeAllData() {
		this.mList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Stores the list by reference and applies it at once; later bulk adds reapply it through
	 * refresh. Rows only ever gain the withdrawn flag here, so dropping an id from the list does
	 * not unmark a row.
	 */
	public void setWithDrawnNoticeIdList(List<String> noticeIdList) {
		this.mNoticeIdList = noticeIdList;
		refresh();
		notifyDataSetChanged();
	}

	/**
	 * Walks all rows and sets withdrawn on those whose noticeId is listed. It does not notify, so
	 * each caller notifies afterwards.
	 */
	private void refresh() {
		if (mNoticeIdList != null && !mNoticeIdList.isEmpty()) {
			for (TeacherSchoolAnnouncement ann : mList) {
				String annNoticeId = ann.getNoticeId();
				if (mNoticeIdList.contains(annNoticeId)) {
					if (!ann.getWithdrawn()) {
						ann.setWithdrawn(true);
					}
				}
			}
		}
	}

	/**
	 * Linear search for the first row whose recId equals the argument; -1 when there is none,
	 * which the single-item setters use to skip.
	 */
	private int announceIndex(String recId) {
		int i;
		for (i = 0; i < mList.size(); i++) {
			TeacherSchoolAnnouncement notice = mList.get(i);
			if (notice.getRecId().equals(recId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Each single-item setter has this shape: find the row, set a flag on the held bean and redraw
	 * only that row rather than the whole list. The flag persists in mList, so a later full redraw
	 * shows it as well.
	 */
	public void setWithDrawn(String recId) {
		if (mList != null && !mList.isEmpty()) {
			int index = announceIndex(recId);
			if (index >= 0) {
				TeacherSchoolAnnouncement notice = mList.get(index);
				notice.setWithdrawn(true);
				updateSingleView(index, recId, notice);
			}
		}
	}

	public void setWithDrawnAndRead(String recId) {
		if (mList != null && !mList.isEmpty()) {
			int index = announceIndex(recId);
			if (index >= 0) {
				TeacherSchoolAnnouncement notice = mList.get(index);
				notice.setWithdrawn(true);
				notice.setRead(true);
				updateSingleView(index, recId, notice);
			}
		}
	}

	public void setOverDue(String recId) {
		if (mList != null && !mList.isEmpty()) {
			int index = announceIndex(recId);
			if (index >= 0) {
				TeacherSchoolAnnouncement notice = mList.get(index);
				notice.setOverDue(true);
				updateSingleView(index, recId, notice);
			}
		}
	}

	public void setJoin(String recId) {
		if (mList != null && !mList.isEmpty()) {
			int index = announceIndex(recId);
			if (index >= 0) {
				TeacherSchoolAnnouncement notice = mList.get(index);
				notice.setJoin(true);
				updateSingleView(index, recId, notice);
			}
		}
	}

	public void setRead(String recId) {
		if (mList != null && !mList.isEmpty()) {
			int index = announceIndex(recId);
			if (index >= 0) {
				TeacherSchoolAnnouncement notice = mList.get(index);
				notice.setRead(true);
				updateSingleView(index, recId, notice);
			}
		}
	}

	/**
	 * update single view item
	 * 
	 * @param recId
	 */
	protected void updateSingleView(int index, String recId, TeacherSchoolAnnouncement notice) {
		if (index < 0) {
			LogUtils.LOGD(TAG, "not find recId in adapter: " + recId);
			return;
		}
		// Children of the ListView are numbered from the first visible position. With first
		// visible 10 and last visible 15, index 12 is child 2, while index 9 or 16 is off screen
		// and skipped; getView draws it when it scrolls in.
		int visibleFirstPos = this.mListView.getFirstVisiblePosition();
		int visibleLastPos = this.mListView.getLastVisiblePosition();
		if (index - visibleFirstPos >= 0 && index <= visibleLastPos) {
			View view = mListView.getChildAt(index - visibleFirstPos);
			if (view != null) {
				// Reuses the holder that getView stored in the row's tag and refills it in place.
				ViewHolder holder = (ViewHolder) view.getTag();
				if (holder != null) {
					initData(holder, notice, index);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public TeacherSchoolAnnouncement getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A new row is inflated only when the list offers no recycled view. Its child views are
		// found once and kept in the tag; a recycled row may still show another row's data, so
		// initData resets every field.
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.item_new_task, parent, false);
			vh = new ViewHolder();
			vh.viewDateContainer = (LinearLayout) convertView.findViewById(R.id.view_task_date_container);
			vh.viewDate = (TextView) convertView.findViewById(R.id.view_task_date);
			vh.viewUnread = convertView.findViewById(R.id.view_task_unread);
			vh.viewTitle = (TextView) convertView.findViewById(R.id.view_task_title);
			vh.viewContent = (TextView) convertView.findViewById(R.id.view_task_content);
			vh.viewReceiver = (TextView) convertView.findViewById(R.id.view_task_receiver);
			vh.viewSnapshot = (ImageView) convertView.findViewById(R.id.view_task_snapshot);
			vh.viewDivider = convertView.findViewById(R.id.view_child_divider);
			vh.viewBottomLine = convertView.findViewById(R.id.view_bottom_line);
			vh.viewStatus = (ListTagTextView) convertView.findViewById(R.id.status_tag);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		TeacherSchoolAnnouncement bean = getItem(position);
		initData(vh, bean, position);
		return convertView;
	}

	private void initData(ViewHolder vh, TeacherSchoolAnnouncement bean, int position) {
		// The publish time is formatted once and passed to setDivider and setDate, which compare
		// it with the neighbouring rows in mList, so position must be the row's index in mList.
		String thisItemTime = TimeHelper.getCommonFormatTime(bean.getPublishTime());
		setDivider(vh, position, thisItemTime);
		setDate(vh, position, thisItemTime);

		setPicture(vh, bean.getDescImg());

		setContent(vh, bean.getNoticeText(), bean.getHasAudio());

		setReceiver(vh, bean.getSenderName());
		setTitle(vh, bean.getTitle());
		setStatus(vh, bean.getRead(), bean.getJoin(), bean.getOverDue(), bean.getWithdrawn(), bean.getNoticeType());
	}

	private void setDate(ViewHolder vh, int position, @Nullable String thisItemTime) {

		// The header shows only on the first row of a run with the same formatted time. Row 0 has
		// no previous row to compare with; if rows 3 and 4 format alike, only row 3 shows the
		// header.
		String lastItemTime = null;
		if (mList.size() > 1 && position > 0) {
			lastItemTime = TimeHelper.getCommonFormatTime(mList.get(position - 1).getPublishTime());
		}

		if (StringUtils.isNotEmpty(thisItemTime) && thisItemTime.equals(lastItemTime)) {
			thisItemTime = null;
		}

		if (thisItemTime == null) {
			vh.viewDateContainer.setVisibility(View.GONE);
		} else {
			vh.viewDateContainer.setVisibility(View.VISIBLE);
			vh.viewDate.setText(thisItemTime);
		}
	}

	private void setContent(ViewHolder vh, String content, boolean hasAudio) {
		// Audio notices get the msg_audio string and a space in front of their text.
		if (hasAudio) {
			vh.viewContent.setText(mContext.getString(R.string.msg_audio) + " " + content);
		} else {
			vh.viewContent.setText(content);
		}
	}

	private void setReceiver(ViewHolder vh, String sender) {
		vh.viewReceiver.setText(sender);
	}

	private void setTitle(ViewHolder vh, String title) {
		vh.viewTitle.setText(title);
	}

	/**
	 * <pre>
	 * !isRead -> 未读标记
	 * isWithDrawn -> 已撤回
	 * noticeType == NoticeType.QUESTIONNAIRE.code() && !isWithDrawn && !isJoin && isOverDue -> 已过期
	 * noticeType == NoticeType.QUESTIONNAIRE.code() && !isWithDrawn && isJoin && isRead -> 已参与
	 * noticeType == NoticeType.QUESTIONNAIRE.code() && !isWithDrawn && !isOverDue && !isJoin && isRead -> 未参与
	 * </pre>
	 * 
	 * @param vh
	 *            ViewHolder
	 * @param isRead
	 *            是否已读
	 * @param isJoin
	 *            是否已参与
	 * @param isOverDue
	 *            是否已过期
	 * @param isWithDrawn
	 *            是否已撤回
	 * @param noticeType
	 *            消息类型：问卷或普通消息
	 */
	public void setStatus(ViewHolder vh, boolean isRead, boolean isJoin, boolean isOverDue, boolean isWithDrawn,
			int noticeType) {
		// The unread dot follows isRead alone. Branch order sets the tag's precedence: withdrawn
		// wins for any type. For questionnaires the order is overdue and not joined, then joined
		// and read, then not joined and not overdue, which shows the orange not_finish tag only
		// once read. Any other case hides the tag, such as a questionnaire that is joined but
		// unread, or a plain notice that is not withdrawn.
		if (isRead) {
			vh.viewUnread.setVisibility(View.GONE);
		} else {
			vh.viewUnread.setVisibility(View.VISIBLE);
		}
		if (isWithDrawn) {// 已撤回
			vh.viewStatus.setVisibility(View.VISIBLE);
			vh.viewStatus.setText(R.string.has_withdrawn);
			vh.viewStatus.setType(ListTagTextView.Type.GRAY);
		} else if (noticeType == NoticeType.QUESTIONNAIRE.code() && !isWithDrawn && !isJoin && isOverDue) {// 问卷
			vh.viewStatus.setVisibility(View.VISIBLE);
			vh.viewStatus.setText(R.string.has_overdue);
			vh.viewStatus.setType(ListTagTextView.Type.GRAY);
		} else if (noticeType == NoticeType.QUESTIONNAIRE.code() && !isWithDrawn && isJoin && isRead) {// 问卷
			vh.viewStatus.setVisibility(View.VISIBLE);
			vh.viewStatus.setText(R.string.has_finish);
			vh.viewStatus.setType(ListTagTextView.Type.GRAY);
		} else if (noticeType == NoticeType.QUESTIONNAIRE.code() && !isWithDrawn && !isOverDue && !isJoin) {// 问卷
			if (isRead) {
				vh.viewStatus.setVisibility(View.VISIBLE);
				vh.viewStatus.setText(R.string.not_finish);
				vh.viewStatus.setType(ListTagTextView.Type.ORANGE);
			} else {
				vh.viewStatus.setVisibility(View.GONE);
			}
		} else {
			vh.viewStatus.setVisibility(View.GONE);
		}
	}

	private void setDivider(ViewHolder vh, int position, String thisItemTime) {
		// When the next row has the same formatted time, the inner divider shows and the bottom
		// line hides, so the two rows form one date block. In every other case, the last row
		// included, the bottom line closes the block. If rows 0 and 1 share a day and row 2 does
		// not, row 0 gets the divider and row 1 the bottom line.
		boolean isLastOne = position == mList.size() - 1;
		boolean hasNext = isLastOne ? false : false;
		if (!isLastOne) {
			String nextItemTime = TimeHelper.getCommonFormatTime(mList.get(position + 1).getPublishTime());
			if (StringUtils.isNotEmpty(thisItemTime) && thisItemTime.equals(nextItemTime)) {
				hasNext = true;
			} else {
				hasNext = false;
			}
		}
		if (hasNext) {
			vh.viewBottomLine.setVisibility(View.GONE);
			vh.viewDivider.setVisibility(View.VISIBLE);
		} else if (isLastOne) {
			vh.viewBottomLine.setVisibility(View.VISIBLE);
			vh.viewDivider.setVisibility(View.GONE);
		} else {
			vh.viewBottomLine.setVisibility(View.VISIBLE);
			vh.viewDivider.setVisibility(View.GONE);
		}
	}

	private void setPicture(ViewHolder vh, String descImg) {
		// Show picture,if it has photo
		if (StringUtils.isNotEmpty(descImg)) {
			vh.viewSnapshot.setVisibility(View.VISIBLE);
			// The URL is the configured download base, a slash, then descImg. It is set as the
			// view's tag and passed to ImgLoaderUtil with the view; a row without an image hides
			// the view, so a recycled row does not keep an old picture.
			String imageURL = APPConfiguration.getDownloadImgURL() + "/" + descImg;
			vh.viewSnapshot.setTag(imageURL);
			ImgLoaderUtil.displayTaskPostProcess(imageURL, vh.viewSnapshot, true, false);
		} else {
			vh.viewSnapshot.setVisibility(View.GONE);
		}
	}

	/**
	 * Child views of one row, found once in getView and kept in the row's tag; updateSingleView
	 * reads it back to redraw a visible row.
	 */
	class ViewHolder {
		LinearLayout viewDateContainer;
		TextView viewDate;
		View viewUnread;
		TextView viewTitle;
		TextView viewContent;
		TextView viewReceiver;
		ImageView viewSnapshot;
		View viewDivider;
		View viewBottomLine;
		ListTagTextView viewStatus;// 状态：未参与、已参与、已过期、已撤回
	}
	public Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};

}
