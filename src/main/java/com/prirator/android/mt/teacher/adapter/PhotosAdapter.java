/*
 * Shows a grid of local photos with selection markers. Selection lives in a boolean array that
 * runs parallel to the list and is recreated empty whenever the list is replaced. setIndex toggles
 * one entry and redraws that row by calling getView directly with the row's existing view. That
 * redraw skips the resize and image reload, so only the marker and dimming change. Images load
 * through ImgLoaderUtil at a square size in pixels given to the constructor.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.PhotoImage;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表
 *
 */
public class PhotosAdapter extends BaseAdapter {

    private List<PhotoImage> list = new ArrayList<>();
    private LayoutInflater inflater = null;
    private Context context ;
    /**
     * One flag per list position; its length is fixed at construction or resetData and does not
     * follow later changes to the list.
     */
    private boolean[] isChoice;
    /**
     * True only during setIndex, which makes getView skip the resize and image loading.
     */
    private boolean onlyChangeSelector = false;
    private int ivItemSpec = 240;
    private boolean hideSelector = false;
    public PhotosAdapter(Context context, List<PhotoImage> list,
                         int ivItemSpec) {
        super();
        this.list = list;
        this.context = context;
        this.ivItemSpec = ivItemSpec;
        isChoice = new boolean[list.size()];
        inflater=LayoutInflater.from(context);
    }

    public void resetData(List<PhotoImage> list){
        // Observers are invalidated before the swap; selection is then cleared and the grid
        // redraws from the new list.
        this.notifyDataSetInvalidated();
        this.list = list;
        isChoice = new boolean[list.size()];
        this.notifyDataSetChanged();
    }

    public boolean isSelected (int position){
        // Throws for a position outside the array, which means any index at or past the list size
        // at the last reset.
        return isChoice[position];
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // 用一个viewholder来收集ui里面的控件
        final ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_photos, parent,false);
            // 生成viewholder对象，将当前convertView中所有的ui控件加到holder里面管理
            holder = new ViewHolder();
            holder.iv_photo = (ImageView) convertView
                    .findViewById(R.id.iv_photo);
            holder.iv_selector = (ImageView) convertView
                    .findViewById(R.id.iv_selector);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 为每个控件设置内容
        if (hideSelector){
            holder.iv_selector.setVisibility(View.GONE);
        }else {
            holder.iv_selector.setVisibility(View.VISIBLE);
        }
        try {
            // A selected photo gets the selected marker and a dark color filter. An unselected one
            // has the filter cleared, since a reused view may still carry it.
            if (isChoice[position]){
                holder.iv_selector.setImageResource(R.drawable.album_radiobt_selected);
                holder.iv_photo.setColorFilter(convertView.getResources().getColor(R.color.task_transparent_black_xxl));
            } else {
                holder.iv_selector.setImageResource(R.drawable.album_radiobt_unselected);
                holder.iv_photo.setColorFilter(null);
            }
        }catch (ArrayIndexOutOfBoundsException e){
        }

        if (!onlyChangeSelector){
            Log.d("ImageAware", String.valueOf(ivItemSpec));
            // Square of ivItemSpec pixels, applied on every full bind.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ivItemSpec, ivItemSpec);
            holder.iv_photo.setLayoutParams(lp);
            String tempPathString = list.get(position).getImagePath();
            // ARGB_4444 with in-sample scaling lowers the memory each thumbnail takes.
            ImgLoaderUtil.loadLocalImg(tempPathString, holder.iv_photo, Bitmap.Config.ARGB_4444, ImageScaleType.IN_SAMPLE_INT);
        }

        return convertView;
    }

    public void hideSelector(){
        // Stays on for the adapter's lifetime and affects only rows bound after the call.
        hideSelector = true;
    }

    //切换当前项的选中状态，然后刷新当前item项
    public void setIndex(int position,View convertView,ViewGroup parent) {
        // convertView must be the view now showing this position, because the redraw writes into
        // that view directly instead of going through a notify. The flag is reset right after, so
        // later binds load images again.
        isChoice[position] = !isChoice[position];
        onlyChangeSelector = true;
        getView(position,convertView,parent);
        onlyChangeSelector = false;
    }

    //刷新当前项
    public void notifyCurDataChanged(int position,View convertView,ViewGroup parent) {
        // Full redraw of one row, including its size and image, into the view passed in.
        getView(position,convertView,parent);
    }

    public class ViewHolder {
        ImageView iv_photo;
        ImageView iv_selector;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored instead of being passed to the base class.
        if(observer!=null){
            super.unregisterDataSetObserver(observer);
        }
    }
}
