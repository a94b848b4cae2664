/*
 * Backs a grid of square photo cells from its own list of ReplyFile items, and each mutator
 * changes the list and then calls notifyDataSetChanged. getView builds a cell in code only when
 * none is recycled, keeps its two ImageViews in a ViewHolder stored as the cell's tag, and rebinds
 * the image and the delete button's position tag on every call. A shared delete listener can read
 * that position tag and pass it to removeIndex.
 */
package com.prirator.android.mt.teacher.view.selectedphotoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片网格的适配器：每格为边长imgWidth的正方形缩略图（本地图片按路径、网络图片按文件id加载），
 * 需要时在右上角显示删除按钮（id为iv_delete，tag为位置，点击交给deleteListener）。
 */
public class SelectedPhotoAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Fixed at construction and applied to every cell on each bind.
     */
    private final boolean mShowDelete;
    /**
     * Cell side length in pixels, used for both the cell and its photo.
     */
    private final int mImgWidth;
    private final View.OnClickListener mDeleteListener;
    /**
     * addDataList copies the given items into this list instead of keeping the caller's list.
     */
    private final List<ReplyFile> mFiles = new ArrayList<>();

    public SelectedPhotoAdapter(Context context, boolean showDelete, int imgWidth, View.OnClickListener deleteListener) {
        mContext = context;
        mShowDelete = showDelete;
        mImgWidth = imgWidth;
        mDeleteListener = deleteListener;
    }

    public void addData(ReplyFile file) {
        mFiles.add(file);
        notifyDataSetChanged();
    }

    /**
     * A null list adds nothing but still triggers a refresh.
     */
    public void addDataList(List<ReplyFile> files) {
        if (files != null) {
            mFiles.addAll(files);
        }
        notifyDataSetChanged();
    }

    public void removeAll() {
        mFiles.clear();
        notifyDataSetChanged();
    }

    /**
     * An out-of-range index is ignored without a refresh.
     */
    public void removeIndex(int index) {
        if (index >= 0 && index < mFiles.size()) {
            mFiles.remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public ReplyFile getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift after removeIndex.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            FrameLayout cell = new FrameLayout(mContext);
            // The cell uses AbsListView.LayoutParams because its parent is the adapter view.
            cell.setLayoutParams(new AbsListView.LayoutParams(mImgWidth, mImgWidth));
            holder = new ViewHolder();
            holder.photoIv = new ImageView(mContext);
            holder.photoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.photoIv.setBackgroundColor(0xFFF2F2F2);
            cell.addView(holder.photoIv, new FrameLayout.LayoutParams(mImgWidth, mImgWidth));
            holder.deleteIv = new ImageView(mContext);
            holder.deleteIv.setId(R.id.iv_delete);
            holder.deleteIv.setImageResource(android.R.drawable.ic_delete);
            // Converts 24 dp to pixels, giving 48 px at a density of 2.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                    mContext.getResources().getDisplayMetrics());
            FrameLayout.LayoutParams delLp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
            cell.addView(holder.deleteIv, delLp);
            // The listener is attached once per created cell, which is why the position is passed
            // through the tag set on each bind rather than captured here.
            holder.deleteIv.setOnClickListener(mDeleteListener);
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ReplyFile file = mFiles.get(position);
        holder.deleteIv.setVisibility(mShowDelete ? View.VISIBLE : View.GONE);
        // Refreshed on every bind because a recycled cell can show a different position.
        holder.deleteIv.setTag(position);
        // Network files are loaded from the download base URL joined with the file path by a
        // slash; all other files treat the path as local and decode it in ARGB_4444.
        if (file.getLocalFlag() == ReplyFile.NET_FILE) {
            ImgLoaderUtil.display(APPConfiguration.getDownloadImgURL() + "/" + file.getFilePath(), holder.photoIv, true);
        } else {
            ImgLoaderUtil.loadLocalImgPostProcess(file.getFilePath(), holder.photoIv, Bitmap.Config.ARGB_4444);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView photoIv;
        ImageView deleteIv;
    }
}
