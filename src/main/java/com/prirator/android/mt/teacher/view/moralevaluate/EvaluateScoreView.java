/*
 * A compound LinearLayout that shows a grid of score labels and reports the label the user taps.
 * The caller must pass the labels to setScoreData, which builds a new ScoreAdapter for the grid;
 * before that the grid is empty and nothing can be chosen. A tap stores the position in the
 * adapter and hands that adapter's label to the OnSelectScoreListener. getChooseScore and
 * resetScore read and clear that same adapter selection.
 */
package com.prirator.android.mt.teacher.view.moralevaluate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.prirator.android.mt.teacher.R;

import java.util.List;

public class EvaluateScoreView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater mInflater;
    private View mRootView;

    private GridView mScoreGv;
    private ScoreAdapter mScoreAdapter;

    private OnSelectScoreListener mListener;

    private int mScoreIndex = -1;
    private int[] mScores = new int[] {1, 2, 3, 4, 5};
    private int mType = 1;

    public EvaluateScoreView(Context context) {
        super(context);
        initView(context);
        initData();
        initListener();
    }

    public EvaluateScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initData();
        initListener();
    }

    public EvaluateScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initData();
        initListener();
    }

    public void setmListener(OnSelectScoreListener mListener) {
        this.mListener = mListener;
    }

    private void initView(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Passing this as the root attaches the layout straight to this view, so mRootView is this
        // view and the grid is a direct descendant.
        mRootView = mInflater.inflate(R.layout.view_evaluate_score, this);
        mScoreGv = (GridView) mRootView.findViewById(R.id.score_gv);
    }

    private void initData() {
    }

    /**
     * Each call replaces the adapter, so any earlier choice is lost and the new labels start with
     * nothing chosen.
     */
    public void setScoreData(List<String> scoreData) {
        mScoreAdapter = new ScoreAdapter(getContext(),scoreData);
        mScoreGv.setAdapter(mScoreAdapter);
    }


    private void initListener() {

        mScoreGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener a tap neither highlights nor reports, so the selection only
                // changes while someone is listening.
                if (mScoreAdapter != null && mListener != null) {
                    mScoreAdapter.setChooseIndex(position);
                    // The label is read back from the adapter, e.g. tapping position 2 of
                    // ["1","2","3"] reports "3".
                    mListener.selectScore(mScoreAdapter.getChooseScore());
                }
            }
        });
    }

    public void reSetDataAndUi() {

        mScoreIndex = -1;
    }

    public String getChooseScore() {

        // Null either before setScoreData or while no label is chosen.
        return mScoreAdapter != null ? mScoreAdapter.getChooseScore() : null;
    }

    public void setData(int type) {
        mType = type;
        initData();
        // Only mScoreIndex is cleared here; the grid's highlight stays until resetScore runs.
        reSetDataAndUi();
    }

    @Override
    public void onClick(View v) {
    }

    public interface OnSelectScoreListener{

        void selectScore(String score);
    }

    /**
     * The adapter is used directly, so setScoreData must have run first.
     */
    public void resetScore() {
        mScoreAdapter.setChooseIndex(-1);
    }
}
