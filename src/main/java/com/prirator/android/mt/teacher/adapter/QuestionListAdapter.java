/*
 * Shows the notice questions held in the static NoticeQuestionCache as swipeable rows, each
 * labelled with its number, type and title, with a delete button revealed by swiping. Views are
 * built once in generateView and rebound in fillValues, which also stores the row position in the
 * delete button's tag so a reused row deletes the question it currently shows. Adding (done
 * elsewhere, then onQuestionAdded) and removing both refresh the list and report the new count to
 * the optional OnSizeChangedListener. The adapter also records when a swipe last closed so callers
 * can reject an open that follows too soon.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.AddQuestionListActivity;
import com.prirator.android.mt.teacher.biz.NoticeQuestionCache;
import com.prirator.android.mt.teacher.model.NoticeQuestion;
import com.prirator.android.mt.teacher.util.AlertUtil;

public class QuestionListAdapter extends BaseSwipeAdapter {
    /**
     * Limit checked by allowAddQuestion; nothing in the adapter itself refuses questions beyond
     * it.
     */
    public static final int MAX_COUNT = 20;

    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
        this.onSizeChangedListener = onSizeChangedListener;
    }

    public QuestionListAdapter(Context mContext) {
        super();
        this.mContext = mContext;
    }

    /**
     * Called after a question has been put into the cache elsewhere; this only refreshes the list
     * and reports the new size.
     */
    public void onQuestionAdded(){
        this.notifyDataSetChanged();
        if(onSizeChangedListener != null){
            onSizeChangedListener.onSizeChanged(getCount());
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    private Context mContext;
    /**
     * Milliseconds of the most recent swipe close on any row, read by validOpenOperation; 0 until
     * the first close.
     */
    private long lastCloseTime;

    public void removeQuestion(int position){
        // The question and its attachments are removed at the same index so the two cache lists
        // stay aligned; the list is refreshed before the new size is reported.
        NoticeQuestionCache.removeQuestion(position);
        NoticeQuestionCache.removeAttachments(position);
        this.notifyDataSetChanged();
        if(onSizeChangedListener != null){
            onSizeChangedListener.onSizeChanged(getCount());
        }
    }

    public boolean allowAddQuestion(){
        // True while fewer than 20 questions are cached; at 20 it returns false.
        return NoticeQuestionCache.get().size() < MAX_COUNT;
    }

    @Override
    public View generateView(final int position, ViewGroup viewGroup) {
        // Position only picks the swipe layout id here; row-specific data is bound later in
        // fillValues, since this view may be reused for other rows.
        final View v = LayoutInflater.from(mContext).inflate(R.layout.item_question_list, null);
        SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }

            @Override
            public void onClose(SwipeLayout layout) {
                super.onClose(layout);
                // Stamps the close so validOpenOperation can ignore an open that follows within
                // 400 ms.
                lastCloseTime = System.currentTimeMillis();
            }
        });
        swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
            @Override
            public void onDoubleClick(SwipeLayout layout, boolean surface) {
            }
        });

        TextView tv = (TextView)v.findViewById(R.id.tv_remove);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertUtil.alertOKAndCancel(mContext, mContext.getString(R.string.are_you_sure_to_delete_this_question), mContext.getString(R.string.delete), mContext.getString(R.string.cancel), false, new AlertUtil.AlertCallback() {
                    @Override
                    public void onOKClicked() {
                        // Position is read from the tag at confirm time instead of being captured
                        // in generateView, because the view may since have been rebound to another
                        // row; a view with no tag removes nothing.
                        if(view.getTag() != null){
                            int position = (int)view.getTag();
                            // Open rows are closed first so that after removal shifts rows up, no
                            // row is left showing a delete button for another question.
                            closeAllItems();
                            // Afterwards the context is cast to AddQuestionListActivity, so this
                            // adapter must be created with that activity as its context.
                            removeQuestion(position);
                            ((AddQuestionListActivity)mContext).notifyQuestionRemoved();
                        }
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                }, null);
            }
        });
        return v;
    }

    @Override
    public void fillValues(int position, View convertView) {
        TextView tvPosition = (TextView)convertView.findViewById(R.id.position);
        TextView tvRemove = (TextView)convertView.findViewById(R.id.tv_remove);
        // The tag is refreshed on every bind, tying the delete button to the row's current
        // position.
        tvRemove.setTag(position);
        NoticeQuestion question = getItem(position);
        tvPosition.setText(formatString(position, getTypeName(question.getQuestionType()), question.getTitle()));
    }

    private String getTypeName(String questionType){
        // Types are numeric strings: "1", "2" and "3" map to single choice, multiple choice and
        // ask-and-answer; any other number, a non-numeric string or null ends in "Unknown".
        try {
            int type = Integer.parseInt(questionType);
            switch (type){
                case 1:
                    return mContext.getString(R.string.type_single_choice);
                case 2:
                    return mContext.getString(R.string.type_multi_choice);
                case 3:
                    return mContext.getString(R.string.type_ask_and_answer);
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "Unknown";
    }

    private String formatString(int position, String typeString, String title){
        // Numbering is one-based: position 0 with type text X and title T gives "1.(X)T".
        return (position + 1) + ".(" + typeString + ")" + title;
    }

    @Override
    public int getCount() {
        return NoticeQuestionCache.count();
    }

    @Override
    public NoticeQuestion getItem(int position) {
        // Each element of the cache list is cast to NoticeQuestion; getCount uses
        // NoticeQuestionCache.count(), which must match this list's size.
        return (NoticeQuestion) NoticeQuestionCache.get().get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    // ignores open gestures that follow a close too closely
    public boolean validOpenOperation(){
        // E.g. a close at 1000 ms checked at 1300 ms gives 300 and returns false; exactly 400 also
        // returns false because the test is strict.
        return System.currentTimeMillis() - lastCloseTime > 400;
    }

    private OnSizeChangedListener onSizeChangedListener;

    public interface OnSizeChangedListener{
        void onSizeChanged(int size);
    }
}
