/*
 * Backs an editable list of quick-reply templates, each row holding an EditText and a delete
 * control. The shared field index marks the row being edited: addReplyItem inserts a blank
 * template at the top and sets it to 0, row clicks and focus gains set it to the row position, and
 * removePosition resets it to -1. A single watcher, mWatcher, moves to whichever EditText gains
 * focus, writes emoji-filtered text back into that row's QuickReply and reports each change
 * through ModifyCallBack. Delete taps go to the listener given to the constructor, with the row
 * position stored in the delete image's tag.
 */
package com.prirator.android.mt.teacher.adapter.excellentwork;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.adapter.FilterEmojiTextWatcher;
import com.prirator.android.mt.teacher.model.excellentwork.QuickReply;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.EmojiFilter;
import com.prirator.android.mt.teacher.util.GeneralUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuickReplyManagerAdapter extends BaseAdapter {

    /**
     * Position of the row being edited, or -1 when there is none; getView opens the keyboard for
     * this row, and removeReplyById leaves it unchanged.
     */
    private int index = -1;

    private Context mContext;

    private LayoutInflater mInflater;

    private List<QuickReply> mList;

    private View.OnClickListener mListener;

    /**
     * Each focus change first removes this watcher from the EditText whose focus changed, so only
     * the newly attached watcher keeps writing into a model.
     */
    private myWatcher mWatcher;

    private ModifyCallBack mCallBack;

    public QuickReplyManagerAdapter(Context context, View.OnClickListener listener, ModifyCallBack callBack) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = new ArrayList<QuickReply>();
        mListener = listener;
        mCallBack = callBack;
    }

    /**
     * Copies the entries into the adapter's own list; the argument must not be null, because
     * addAll throws NullPointerException on null, and index is not reset here.
     */
    public void setData(List<QuickReply> list) {
        if (!mList.isEmpty()) {
            mList.clear();
        }
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 移除位置信息
     * 
     * @param position
     */
    public QuickReply removePosition(int position) {
        // Returns the removed entry, or null when the position is out of range; with three items,
        // position 3 returns null and leaves index as it was.
        QuickReply quickReply = null;
        if (position >= 0 && position < mList.size()) {
            if (!mList.isEmpty()) {
                quickReply = mList.get(position);
                mList.remove(position);
                notifyDataSetChanged();
                index = -1;
            }
        }
        return quickReply;
    }

    /**
     * 根据Id从集合中移除
     */
    public void removeReplyById(String replyId) {
        // Every entry whose id matches is removed, so duplicates all go in one call; a null or
        // empty id returns at once.
        if (GeneralUtils.isNullOrEmpty(replyId))
            return;

        if (!mList.isEmpty()) {
            Iterator<QuickReply> iterator = mList.iterator();
            while (iterator.hasNext()) {
                QuickReply quickReply = iterator.next();
                if (replyId.equals(quickReply.getId())) {
                    iterator.remove();
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 添加快速回复模板
     */
    public void addReplyItem() {
        // The blank template becomes row 0 and the other rows shift down by one; setting index to
        // 0 makes getView open the keyboard on it.
        mList.add(0, new QuickReply("", ""));
        index = 0;
        notifyDataSetChanged();
    }

    public List<QuickReply> getmList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public QuickReply getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_quick_reply_manager, parent, false);
            vh.mDeleteLl = (LinearLayout)convertView.findViewById(R.id.ll_content_delete);
            vh.mDeleteIv = (ImageView)convertView.findViewById(R.id.iv_content_delete);
            vh.mReplyEdt = (EditText)convertView.findViewById(R.id.edt_quick_reply);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder)convertView.getTag();
        }
        QuickReply quickReply = getItem(position);
        initData(vh, quickReply, position);
        return convertView;
    }

    /**
     * Runs on every getView, so listeners on a recycled row are replaced and capture the current
     * position and model.
     */
    private void initData(final ViewHolder vh, final QuickReply quickReply, final int position) {
        /** 点击时记录index值 ， 否则无法弹出键盘 **/
        vh.mReplyEdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording the position here lets the keyboard check in initData treat this row
                // as the active one on its next bind.
                index = position;
            }
        });

        /**
         * 1、获取焦点时输入框有值，则清楚输入框原先的值，重新进行插值 2、失去焦点处理输入框已经设置过的值
         */
        vh.mReplyEdt.clearFocus();
        // On focus gain the field's filtered text is first saved to the model; if no row or
        // another row is active, the text is reloaded with the caret at the end and this row
        // becomes active, otherwise only a fresh watcher is attached. On focus loss the filtered
        // text is saved again.
        vh.mReplyEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText et = (EditText)v;
                // 清楚上一次的
                if (mWatcher != null) {
                    et.removeTextChangedListener(mWatcher);
                }
                if (hasFocus) {
                    /** 过滤表情 **/
                    quickReply.setContent(EmojiFilter.filterEmoji(et.getText().toString()));

                    // Example: after addReplyItem sets index to 0, focusing row 0 takes the else
                    // branch with index equal to position and keeps the typed text.
                    if (index == -1) {
                        et.setText(quickReply.getContent());
                        et.setSelection(quickReply.getContent().length());
                        mWatcher = new myWatcher(et, quickReply);
                        et.addTextChangedListener(mWatcher);
                        index = position;
                    } else {
                        // A row that is already active keeps its text and only gets a fresh
                        // watcher; another row is reloaded from the model and becomes active
                        // with a new one.
                        if (index == position) {
                            mWatcher = new myWatcher(et, quickReply);
                            et.addTextChangedListener(mWatcher);
                        } else {
                            et.setText(quickReply.getContent());
                            et.setSelection(quickReply.getContent().length());
                            mWatcher = new myWatcher(et, quickReply);
                            et.addTextChangedListener(mWatcher);
                            index = position;
                        }
                    }
                } else {
                    /** 过滤表情 **/
                    quickReply.setContent(EmojiFilter.filterEmoji(et.getText().toString()));
                }
            }
        });

        // 添加模板直接弹出键盘
        if (index != -1 && index == position) {
            // The keyboard opens each time the active row is bound, so a rebind from
            // notifyDataSetChanged opens it again while index still points at that row.
            ActivityUtil.showKeyBoard(vh.mReplyEdt, mContext);
        }

        vh.mReplyEdt.setText(quickReply.getContent());
        /** 将光标设置在最后一个位置 **/
        vh.mReplyEdt.setSelection(quickReply.getContent().length());

        // The tag lets the shared mListener read which row's delete was tapped.
        vh.mDeleteIv.setTag(position);
        vh.mDeleteIv.setOnClickListener(mListener);
        // 点击删除区域时触发删除图片的点击
        vh.mDeleteLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the tap so both delete areas reach mListener with the same position
                // tag.
                vh.mDeleteIv.performClick();
            }
        });
    }

    class ViewHolder {
        /**
         * 移除模板
         */
        LinearLayout mDeleteLl;
        ImageView mDeleteIv;
        EditText mReplyEdt;
    }

    /**
     * Tied to one QuickReply; the empty before and on-change overrides mean only afterTextChanged
     * does work in this subclass.
     */
    class myWatcher extends FilterEmojiTextWatcher {

        QuickReply quickReply;

        public myWatcher(EditText mInput, QuickReply quickReply) {
            super(mInput);
            this.quickReply = quickReply;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // 修改
            mCallBack.modifyResult(true);
            quickReply.setContent(EmojiFilter.filterEmoji(s.toString()));
        }
    }

    /**
     * The shown code only ever passes true.
     */
    public interface ModifyCallBack {
        void modifyResult(boolean flag);
    }
}
