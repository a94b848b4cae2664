/*
 * Backs the score grid with a list of string labels and remembers one chosen position. getView
 * marks the chosen row's text as selected. setChooseIndex moves that position and invalidates the
 * grid so every row is redrawn. getChooseScore turns the position back into its label.
 */
package com.prirator.android.mt.teacher.view.moralevaluate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;

import java.util.List;

public class ScoreAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * -1 means no label is chosen.
     */
    private int chooseIndex = -1;
    private List<String> mScoreData;

    public ScoreAdapter(Context context,List<String> scoreData) {
        mContext = context;
        // The list is kept as given, not copied, and getCount reads its size, so it must not be
        // null.
        mScoreData = scoreData;
    }

    @Override
    public int getCount() {
        return mScoreData.size();
    }

    @Override
    public String getItem(int position) {
        return mScoreData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getChooseIndex() {
        return chooseIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh row, so the selected state is set explicitly on both
        // branches below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_score,parent,false);
        TextView mScoreTv = (TextView) view.findViewById(R.id.tv_score);
        mScoreTv.setText(getItem(position));
        if(chooseIndex == position) {
            mScoreTv.setSelected(true);
        } else {
            mScoreTv.setSelected(false);
        }

        return view;
    }

    public String getChooseScore() {
        // An index outside the list is caught and logged, and null is returned; e.g. index 7 with
        // five labels gives null, as does -1.
        if(chooseIndex != -1) {
            try {
                return mScoreData.get(chooseIndex);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    public void setChooseIndex(int index) {
        this.chooseIndex = index;
        // The grid is told its data is invalid, so it redraws all rows and the highlight moves to
        // the new position.
        notifyDataSetInvalidated();
    }
}
