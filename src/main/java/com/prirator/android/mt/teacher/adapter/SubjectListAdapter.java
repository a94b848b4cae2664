/*
 * Shows a selectable list of subjects in which only the chosen row, tracked by mChooseIndex, shows
 * a check mark and a delete button. Selection changes through selectItem, setChooseIndex,
 * setOldChoose (match by subject name) and addSubject (which selects the new entry), and each of
 * these redraws the list. Deleting removes the row from the list, reports the position to the
 * ItemDelete listener and sets the selection to -1. chooseSubjName reads the subject at the
 * current index.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.Subject;

import java.util.ArrayList;
import java.util.List;

public class SubjectListAdapter extends BaseAdapter {
    private List<Subject> mSubjects = new ArrayList<Subject>();
    private Context mContext;
    /**
     * Index of the selected row; after a delete it is -1, no row is drawn as chosen, and
     * chooseSubjName needs a new selection before it can be called.
     */
    private int mChooseIndex = 0;
    private ItemDelete mItemDelete;

    public SubjectListAdapter(Context context, List<Subject> subjects) {
        this.mContext = context;
        this.mSubjects = subjects;
    }

    public int getChooseIndex() {
        return mChooseIndex;
    }

    public void setChooseIndex(int chooseIndex) {
        this.mChooseIndex = chooseIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSubjects.size();
    }

    @Override
    public Subject getItem(int position) {
        return mSubjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void selectItem(int position) {
        mChooseIndex = position;
        notifyDataSetChanged();

    }

    /**
     * 返回学科列表
     */
    public List<Subject> getDatas() {
        return mSubjects;
    }

    public void addSubject(Subject subject) {
        // Set before the add so it equals the new element's index, e.g. three existing subjects
        // make it 3.
        mChooseIndex = mSubjects.size();
        mSubjects.add(subject);
        notifyDataSetChanged();
    }

    /**
     * Picks the first subject whose name equals oldChooseSub; with no match the selection stays as
     * it was.
     */
    public void setOldChoose(String oldChooseSub) {
        for (int i = 0; i < mSubjects.size(); i++) {
            if (mSubjects.get(i).getSubject().equals(oldChooseSub)) {
                mChooseIndex = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SubjectViewHolder holder;
        if (convertView == null) {
            holder = new SubjectViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_subject, parent, false);
            holder.mSubjectNameTv = (TextView) convertView.findViewById(R.id.subject_tv);
            holder.mChooseIv = (ImageView) convertView.findViewById(R.id.choose_iv);
            holder.mDeleterIv = (ImageView) convertView.findViewById(R.id.delete_iv);

        } else {
            holder = (SubjectViewHolder) convertView.getTag();
        }
        if (mChooseIndex == position) {
            holder.mDeleterIv.setVisibility(View.VISIBLE);
            holder.mChooseIv.setVisibility(View.VISIBLE);
            // With one subject or fewer the delete button is shown disabled and faded, so the last
            // subject cannot be removed.
            if (mSubjects.size() <= 1) {
                holder.mDeleterIv.setEnabled(false);
                holder.mDeleterIv.setAlpha(0.3f);
            } else {
                holder.mDeleterIv.setAlpha(1.0f);
                holder.mDeleterIv.setEnabled(true);
                // The listener captures this row's position, so it is rebuilt on each bind to
                // match the row the view now shows.
                holder.mDeleterIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSubjects.remove(position);
                        // setItemDelListener must have been called before any delete click, as the
                        // listener is used without a check.
                        mItemDelete.deleteItem(position);
                        mChooseIndex = -1;
                        notifyDataSetChanged();
                    }
                });
            }
        } else {
            holder.mDeleterIv.setVisibility(View.GONE);
            holder.mChooseIv.setVisibility(View.INVISIBLE);
        }

        holder.mSubjectNameTv.setText(getItem(position).getSubject());
        convertView.setTag(holder);
        return convertView;
    }

    public String chooseSubjName() {
        return getItem(mChooseIndex).getSubject();
    }

    public void setItemDelListener(ItemDelete itemDelListener) {
        mItemDelete = itemDelListener;
    }


    public interface ItemDelete {
        void deleteItem(int pos);
    }

    class SubjectViewHolder {
        TextView mSubjectNameTv;
        ImageView mChooseIv, mDeleterIv;
    }
}
