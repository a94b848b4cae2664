/*
 * Shows local photos in a grid of square cells and tracks which positions are selected. Each cell
 * is sized by setImageTargetSize and shifted by a per-column left margin. onBindViewHolder asks
 * NativeImageLoader for the bitmap: a returned bitmap is shown at once, otherwise a loading
 * placeholder stays until the callback delivers the bitmap or a failure image. setImageTargetSize
 * and set_1dp must be called before binding, and setItemClickListener before holders are created,
 * because each holder keeps the listener it was built with.
 */
package com.prirator.android.mt.teacher.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.adapter.interfaces.OnItemClickListener;
import com.prirator.android.mt.teacher.model.PhotoImage;
import com.prirator.android.mt.teacher.util.NativeImageLoader;
import com.prirator.android.mt.teacher.view.AvoidBitmapRecycledImageView;
import com.prirator.android.mt.teacher.view.SquareLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片所对应的图片列表adapter
 */
public class NewPhotosAdapter extends RecyclerView.Adapter<NewPhotosAdapter.ViewHolder> {

    private OnItemClickListener mItemClickListener;
    /**
     * Once hideSelector sets this, it is never reset, and binding never makes the selector visible
     * again.
     */
    private boolean hideSelector = false;

    /**
     * Selection is stored by position as strings, not by image. setData and clear drop all
     * selections.
     */
    private ArrayList<PhotoImage> mImages = new ArrayList<>();
    private int ivItemSpec;
    /**
     * Shared target size passed to every loadNativeImage call; setImageTargetSize updates it in
     * place.
     */
    private Point mPoint = new Point(0,0);
    private List<String> mSelected = new ArrayList<>();
    private int _1dp;

    /**
     * Stores the given list itself, so clear later empties the caller's list too. None of the data
     * or selection methods notify the adapter, so the caller must refresh the view.
     */
    public void setData(ArrayList<PhotoImage> mImages) {
        this.mImages = mImages;
        mSelected.clear();
    }

    public ArrayList<PhotoImage> getImages() {
        return mImages;
    }

    public void setItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photos,
                parent, false);
        ViewHolder holder = new ViewHolder(view,mItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final PhotoImage image = mImages.get(position);
        //初始化显示样式
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ivItemSpec,ivItemSpec);
        config(lp,position);
        holder.iv_photo.setLayoutParams(lp);

        final String uri = image.getImagePath();
        // The tag records which path this holder is waiting for, so the callback can skip a bitmap
        // that arrives after the holder was rebound to another photo.
        holder.iv_photo.setTag(uri);

        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(uri,mPoint, new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoad(Bitmap bitmap, String path) {
                if (bitmap != null) {
                    String uri = (String) holder.iv_photo.getTag();
                    if (uri != null && uri.equals(path)) {
                        holder.iv_photo.setImageBitmap(bitmap);
                        holder.iv_photo.setEnabled(true);
                    }
                } else {
                    holder.iv_photo.setImageResource(R.drawable.common_pic_loading_failure_big);
                    holder.iv_photo.setEnabled(false);
                }
            }
        });

        // A non-null return means the bitmap is ready now. Otherwise the placeholder is shown and
        // the view stays disabled until the callback runs.
        if (bitmap != null) {
            holder.iv_photo.setImageBitmap(bitmap);
            holder.iv_photo.setEnabled(true);
        } else {
            holder.iv_photo.setImageResource(R.drawable.common_pic_loading_big);
            holder.iv_photo.setEnabled(false);
        }

        if(hideSelector) {
            holder.iv_selector.setVisibility(View.GONE);
        }

        // Selected cells get a translucent black filter and the selected radio icon. Unselected
        // cells clear both, since a recycled holder may carry them over from another position.
        if (isItemSelected(position)) {
            holder.iv_photo.setColorFilter(Color.parseColor("#77000000"));
            holder.iv_selector.setImageResource(R.drawable.album_radiobt_selected);
        } else {
            holder.iv_photo.setColorFilter(null);
            holder.iv_selector.setImageResource(R.drawable.album_radiobt_unselected);
        }

    }

    /**
     * Each call appends an entry, even for a position already selected, and each call to
     * setItemUnSelected removes one entry.
     */
    public void setItemSelected(int position) {
        mSelected.add(String.valueOf(position));
    }

    public void setItemUnSelected(int position) {
        mSelected.remove(String.valueOf(position));
    }

    public boolean isItemSelected(int position) {
        return mSelected.contains(String.valueOf(position));
    }

    /**
     * The left margin grows with position % 4: position 6 gives 6 % 4 = 2, so the margin is 2 ×
     * _1dp, while positions 0, 4 and 8 get no margin. The params object is new on each bind, so no
     * margin carries over.
     */
    private void config(RelativeLayout.LayoutParams lp,int position){
        if(position%4 == 1){
            lp.setMargins(_1dp,0,0,0);
        }else if(position%4 == 2){
            lp.setMargins(_1dp*2,0,0,0);
        }else if(position%4 == 3){
            lp.setMargins(_1dp*3,0,0,0);
        }
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    /**
     * 获取某一行的图片数据
     */
    public PhotoImage getItem(int position){
        return mImages.get(position);
    }

    /**
     * Sets both the cell width and height used on bind and the size requested from the loader.
     */
    public void setImageTargetSize(int ivItemSpec){
        this.ivItemSpec = ivItemSpec;
        mPoint.set(ivItemSpec, ivItemSpec);
    }

    public void set_1dp(int _1dp){
        this._1dp = _1dp;
    }

    public void hideSelector(){
        hideSelector = true;
    }

    public void clear(){
        if(mImages!=null){
            mImages.clear();
        }
        mSelected.clear();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        SquareLayout square_photo;
        AvoidBitmapRecycledImageView iv_photo;
        ImageView iv_selector;
        private OnItemClickListener mListener;
        public ViewHolder(View itemView,OnItemClickListener listener) {
            super(itemView);
            square_photo = (SquareLayout) itemView.findViewById(R.id.square_photo);
            iv_photo = (AvoidBitmapRecycledImageView) itemView.findViewById(R.id.iv_photo);
            iv_selector = (ImageView) itemView.findViewById(R.id.iv_selector);
            mListener = listener;
            // Only taps on the square photo layout are forwarded, not taps elsewhere in the row.
            square_photo.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks while the holder has no adapter position (-1) are dropped.
            if (mListener != null && getAdapterPosition() != -1) {
                mListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
