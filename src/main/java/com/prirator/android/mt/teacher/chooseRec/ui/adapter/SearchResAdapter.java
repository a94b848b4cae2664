/*
 * Feeds a ListView with search results from a caller-supplied list of people, showing each
 * person's real name, with the parent label appended when the service type is 4. setDatas swaps in
 * the list and refreshes the view. setServiceType should be called before rows are drawn, because
 * getView reads it.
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

public class SearchResAdapter extends BaseAdapter {

  private List<RecPersonEntity> mRecPersonEntities = new ArrayList<>();
  private Context mContext;
  /**
   * Defaults to 0, which shows plain names.
   */
  private int serviceType;

  public SearchResAdapter(Context context) {
    this.mContext = context;
  }

  @Override
  public int getCount() {
    return mRecPersonEntities.size();
  }

  @Override
  public RecPersonEntity getItem(int position) {
    return mRecPersonEntities.get(position);
  }

  /**
   * Keeps the caller's list by reference.
   */
  public void setDatas(List<RecPersonEntity> mDatas) {
    this.mRecPersonEntities = mDatas;
    notifyDataSetChanged();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // Recycled rows carry their holder as a tag, so only new rows inflate the layout and look up
    // the name view.
    if (convertView != null) {
      holder = (ViewHolder) convertView.getTag();
    } else {
      holder = new ViewHolder(convertView = LayoutInflater.from(mContext)
          .inflate(R.layout.item_search_res, parent, false));
      convertView.setTag(holder);
    }
    if (serviceType == 4){
      holder.mNameTv.setText(getItem(position).getUserRealName() + mContext.getString(R.string.parent));
    }else {
      holder.mNameTv.setText(getItem(position).getUserRealName());
    }
    return convertView;
  }

  public void setServiceType(int serviceType) {
    this.serviceType = serviceType;
  }

  class ViewHolder {

    private TextView mNameTv;

    public ViewHolder(View convertView) {
      mNameTv = (TextView) convertView.findViewById(R.id.name_tv);
    }
  }
}
