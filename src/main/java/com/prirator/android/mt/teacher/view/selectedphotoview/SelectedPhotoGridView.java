/*
 * Shows a three-column grid of selected photo files with optional per-item delete buttons, and
 * keeps its own list mFiles in step with the adapter that draws the cells. Each constructor runs
 * initView, initData and initListener in that order, because the later two use the grid and
 * adapter that initView creates. Photos come in through addPhoto or addPhotos and leave through a
 * delete tap or reSetDataAndUi. Each of these changes mFiles and the adapter together, so a grid
 * position indexes the same file in mFiles. Taps and deletions are passed to an
 * OnPhotoItemClickListener when one is set.
 */
package com.prirator.android.mt.teacher.view.selectedphotoview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.GeneralUtils;
import com.prirator.android.mt.teacher.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class SelectedPhotoGridView extends FrameLayout implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Optional: every callback checks it for null, so taps still work without a listener and
     * deletes still remove the photo.
     */
    private OnPhotoItemClickListener mListener;

    private NoScrollGridView mGridView;

    /**
     * 是否显示删除按钮
     */
    private boolean showDelete = true;

    private SelectedPhotoAdapter mAdapter;

    private Context mContext;

    private int mMaxCount = 12;

    /**
     * Backing list in grid order; the file at index i here is the one drawn at grid position i,
     * which onItemClick and onClick rely on.
     */
    private List<ReplyFile> mFiles;

    public SelectedPhotoGridView(Context context) {
        super(context);
        initView(context, null);
        initData();
        initListener();
    }

    public SelectedPhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
        initData();
        initListener();
    }

    public SelectedPhotoGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
        initData();
        initListener();
    }

    public void setListener(OnPhotoItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Returns the live list, not a copy; callers that change it skip the matching adapter calls
     * that addPhoto and onClick make.
     */
    public List<ReplyFile> getmFiles() {
        return mFiles;
    }

    /**
     * 获取FFSIDS
     */
    public List<String> getFFSids(){
        // Collects each file's path in grid order; with no files the result is an empty list,
        // never null.
        List<String> ffsIdList = new ArrayList<String>();
        if(GeneralUtils.isNotNullOrZeroSize(mFiles)){
            for(ReplyFile replyFile: mFiles){
                ffsIdList.add(replyFile.getFilePath());
            }
        }
        return ffsIdList;
    }

    private void initView(Context context, AttributeSet attrs) {
        //读取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.selectPhotoGridView);
        // Attribute index 0 of the styleable sets whether cells show a delete button; absent
        // attributes keep the default true.
        showDelete = typedArray.getBoolean(0, true);
        typedArray.recycle();

        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_selected_photo, this);

        mGridView = (NoScrollGridView) findViewById(R.id.photo_gv);

        //gridview每一个图片的预设宽度，为填充而设置
        int padding = (int) ActivityUtil.dip2px(context, 15f);
        int spacingH = (int) ActivityUtil.dip2px(context, 10f);
        int screenWidth = ActivityUtil.getScreenWidth(context);
        // Width of one cell for three columns: the screen width minus padding on both sides and
        // two gaps, split three ways; e.g. a 1080 px screen at density 3 gives (1080 - 90 - 60) /
        // 3 = 310 px.
        int imgWidth = (screenWidth - padding * 2 - spacingH * 2) / 3;

        mGridView.setHorizontalSpacing(spacingH);
        mGridView.setVerticalSpacing(spacingH);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter gets this view as its click listener, which is how taps on a cell's delete
        // button reach onClick.
        mAdapter = new SelectedPhotoAdapter(mContext, showDelete, imgWidth, this);
    }

    private void initData() {
        mFiles = new ArrayList<ReplyFile>();
        mGridView.setAdapter(mAdapter);
    }

    private void initListener() {
        mGridView.setOnItemClickListener(this);
    }

    public void reSetDataAndUi() {
        // 清空数据和界面
        mFiles.clear();
        // Both are cleared together so that positions stay aligned.
        mAdapter.removeAll();
    }

    /**
     * Values of 12 or less are ignored, so the limit never drops below its default.
     */
    public void setMaxCount(int count) {
        if (count > 12) {
            mMaxCount = count;
        }
    }

    public void addPhoto(ReplyFile file) {
        mFiles.add(file);
        mAdapter.addData(file);
    }

    public void addPhotos(List<ReplyFile> files) {
        mFiles.addAll(files);
        mAdapter.addDataList(files);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            // The position comes from the grid and is used directly as an index into mFiles.
            mListener.onPhotoItemClick(position, mFiles.get(position));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_delete:
            case R.id.iv_delete:
                // The delete view's tag must hold its cell's position as an Integer; the cast
                // fails on any other tag.
                int index = (int) v.getTag();


                if (mListener != null) {
                    // The listener is told before removal, so it still receives the file at that
                    // index.
                    mListener.onPhotoItemDelete(index, mFiles.get(index));
                }
                // remove(int) removes by position, and the adapter drops the same position, so
                // later positions shift down in both.
                mFiles.remove(index);
                mAdapter.removeIndex(index);
                break;
        }
    }

    public interface OnPhotoItemClickListener {
        void onPhotoItemClick(int position, ReplyFile file);

        void onPhotoItemDelete(int position, ReplyFile file);
    }
}
