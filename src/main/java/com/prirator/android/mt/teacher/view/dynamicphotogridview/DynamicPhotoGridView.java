/*
 * Lays image children out in a fixed-column grid of square cells. setData stores the ids and
 * geometry, computes the cell size, recreates one ImageView per id, starts each image load and
 * requests layout. onMeasure and onLayout read only those stored values, so until setData runs the
 * grid has no children and measures 0 by 0. Tapping a cell reports its position, its id and a copy
 * of all ids.
 */
package com.prirator.android.mt.teacher.view.dynamicphotogridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态中的多图九宫格：按列数把给定宽度等分成正方形格子（格间距space），
 * 从服务器加载每张图片；点击某张回调其位置、图片id与全部图片id。
 */
public class DynamicPhotoGridView extends ViewGroup {

    private final ArrayList<String> mFileIds = new ArrayList<>();
    /**
     * The default of 3 keeps the column divisor non-zero in onMeasure and onLayout even before
     * setData.
     */
    private int mColumns = 3;
    private int mSpace = 0;
    private int mGridWidth = 0;
    private int mCellSize = 0;

    private OnPhotoItemClickListener mListener;

    public DynamicPhotoGridView(Context context) {
        super(context);
    }

    public DynamicPhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param fileIds   图片id
     * @param columns   列数
     * @param space     格间距（像素）
     * @param gridWidth 九宫格总宽度（像素）
     */
    public void setData(List<String> fileIds, int columns, int space, int gridWidth) {
        mFileIds.clear();
        if (fileIds != null) {
            mFileIds.addAll(fileIds);
        }
        // Clamps the column count to at least 1 so the divisions below cannot divide by zero, and
        // clamps space so it is never negative.
        mColumns = Math.max(1, columns);
        mSpace = Math.max(0, space);
        mGridWidth = gridWidth;
        // Floor division, for example width 300, space 6, 3 columns gives (300 - 12) / 3 = 96; any
        // leftover pixels stay unused on the right, and the minimum of 1 applies when the gaps
        // exceed the width.
        mCellSize = Math.max(1, (mGridWidth - mSpace * (mColumns - 1)) / mColumns);

        // Drops the previous cells so repeated calls rebuild the grid from the new ids.
        removeAllViews();
        for (int i = 0; i < mFileIds.size(); i++) {
            final int position = i;
            final String fileId = mFileIds.get(i);
            final ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(0xFFF2F2F2);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Passes a fresh list so the listener can change it without touching
                        // mFileIds.
                        mListener.onPhotoItemClick(position, fileId, new ArrayList<>(mFileIds));
                    }
                }
            });
            addView(imageView, new LayoutParams(mCellSize, mCellSize));
            ImgLoaderUtil.loadNetDynamicImg(APPConfiguration.getDynamicPicUrl(fileId), R.drawable.common_pic_loading,
                    R.drawable.common_pic_loading_failure, imageView, Bitmap.Config.RGB_565,
                    ImageScaleType.IN_SAMPLE_INT, new SimpleImageLoadingListener());
        }
        requestLayout();
    }

    public void setListener(OnPhotoItemClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        // Ceiling division: 7 photos in 3 columns give 3 rows, and 0 photos give 0.
        int rows = (count + mColumns - 1) / mColumns;
        int cellSpec = MeasureSpec.makeMeasureSpec(mCellSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // Takes the width from setData rather than from the parent's measure spec.
        int width = count == 0 ? 0 : mGridWidth;
        // With 3 rows of 96 and a 6 pixel space, the height is 3 * 96 + 2 * 6 = 300.
        int height = rows == 0 ? 0 : rows * mCellSize + (rows - 1) * mSpace;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int row = i / mColumns;
            int col = i % mColumns;
            // Index 4 in 3 columns lands in row 1, column 1, so left and top are both 96 + 6 =
            // 102.
            int left = col * (mCellSize + mSpace);
            int top = row * (mCellSize + mSpace);
            getChildAt(i).layout(left, top, left + mCellSize, top + mCellSize);
        }
    }

    public interface OnPhotoItemClickListener {
        void onPhotoItemClick(int position, String fileId, ArrayList<String> fileIds);
    }
}
