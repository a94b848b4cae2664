/*
 * Feeds a ListView from a list of RecPersonEntity, drawing entries whose type is 1 as section
 * headers that show their pinyin and every other entry as a name row. The adapter reports two view
 * types so the list recycles header and name rows separately, and it disables header rows so only
 * name rows react to clicks.
 */
package com.prirator.android.mt.teacher.chooseRec.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 只展示（不勾选）的人员列表：类型1的条目是字母分组标题，其余是人名行（不显示勾选框）。
 */
public class ShowPersonAdapter extends BaseAdapter {

    private static final int TYPE_PERSON = 0;
    private static final int TYPE_PINNED = 1;

    private final Context mContext;
    private final List<RecPersonEntity> mDatas;

    public ShowPersonAdapter(Context context, List<RecPersonEntity> datas) {
        mContext = context;
        // A null list becomes an empty one so getCount and the other methods need no null checks;
        // a non-null list is kept itself, so later changes to it show once the list is refreshed.
        mDatas = datas == null ? new ArrayList<RecPersonEntity>() : datas;
    }

    public List<RecPersonEntity> getDatas() {
        return mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public RecPersonEntity getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values getItemViewType can return, 0 and 1, or the list would mix
        // recycled header and name views.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than 1, unknown values included, is shown as a person row.
        return mDatas.get(position).getType() == TYPE_PINNED ? TYPE_PINNED : TYPE_PERSON;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_PERSON;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecPersonEntity entity = getItem(position);
        if (getItemViewType(position) == TYPE_PINNED) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_rec_pinned, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.pinned_tv)).setText(entity.getPinyin());
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_rec_person, parent, false);
            // Hiding the checkbox and icon only at inflation is enough, because a recycled person
            // view was already hidden when it was first built.
            convertView.findViewById(R.id.rec_person_cb).setVisibility(View.GONE);
            convertView.findViewById(R.id.question_iv).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.rec_name_tv)).setText(entity.getUserRealName());
        return convertView;
    }
}
