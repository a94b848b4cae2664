/*
 * Lists photo folders, each with a thumbnail of its first image, its name and its picture count.
 * Thumbnails come from NativeImageLoader at 56dp square. The ImageView's tag holds the path being
 * shown, and a late callback sets its bitmap only while the tag still matches, so reused rows do
 * not show another folder's picture. After each bind a pre-draw pass sets the layout weights, so a
 * long folder name shrinks while the count stays visible.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.PhotoFolder;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.NativeImageLoader;
import com.prirator.android.mt.teacher.view.AvoidBitmapRecycledImageView;
import com.prirator.android.mt.teacher.view.TextViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片文件夹
 *
 */
public class PhotoFolderAdapter extends BaseAdapter {
    private List<PhotoFolder> mList = new ArrayList<PhotoFolder>();
    LayoutInflater inflater = null;
    Context context;

    /**
     * Target thumbnail size in pixels, 56dp on both sides, passed to the loader on every request.
     */
    private Point mPoint;

    public PhotoFolderAdapter(Context context, List<PhotoFolder> list) {
        super();
        this.mList = list;
        this.context = context;
        inflater=LayoutInflater.from(context);
        final int _56dp=(int) ActivityUtil.dip2px(context, 56);
        mPoint=new Point(_56dp,_56dp);
    }

    /**
     * Holds the given list by reference and redraws all rows from it.
     */
    public void resetData(List<PhotoFolder> list){
        this.mList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 用一个viewholder来收集ui里面的控件
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_photofolder,
                    parent,false);

            // 生成viewholder对象，将当前convertView中所有的ui控件加到holder里面管理
            holder = new ViewHolder();
            holder.iv_folder_icon = (AvoidBitmapRecycledImageView) convertView
                    .findViewById(R.id.iv_folder_icon);
            holder.tv_folder_name = (TextView) convertView
                    .findViewById(R.id.tv_folder_name);
            holder.tv_folder_count = (TextView) convertView
                    .findViewById(R.id.tv_folder_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 为每个控件设置内容
        initData(holder, position);
        return convertView;
    }

    private void initData(final ViewHolder holder, int position) {
        // 加载iv_folder_icon，自动刷新
        String uri = mList.get(position).getFirstImagePath();
        // The tag must be set before loading, because the loader callback compares it with the
        // path it loaded.
        holder.iv_folder_icon.setTag(uri);
        asyncLoadImage(uri, holder.iv_folder_icon);

        //防止图片被回收时的操作监听
        holder.iv_folder_icon.setOnUsedRecycledBitmapListener(new AvoidBitmapRecycledImageView.OnUsedRecycledBitmapListener() {
            @Override
            public void OnUsedRecycledBitmap(String uri,AvoidBitmapRecycledImageView view) {
                asyncLoadImage(uri,view);
            }
        });

        // 根据文件夹名字和数量设置
        String name = mList.get(position).getBucketName();
        int length = mList.get(position).getCount();
        holder.tv_folder_name.setText(name);
        // The format string receives the picture count as its argument.
        holder.tv_folder_count.setText(String.format(context.getString(R.string.folder_pic_count),length));

        //设置文件夹名字和数量的显示格式
        ViewTreeObserver vto=holder.tv_folder_name.getViewTreeObserver();
        // A pre-draw listener is added on every bind and removes itself on its first call;
        // because it returns true, drawing always goes ahead.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                holder.tv_folder_name.getViewTreeObserver().removeOnPreDrawListener(this);
                float width =TextViewUtil.getTextWidth(holder.tv_folder_name);
                // When the name is wider than the space it was measured at, weight 1 lets it take
                // only what is left and weight 0 keeps the count at its natural size; otherwise
                // both simply wrap their content.
                if (width > holder.tv_folder_name.getMeasuredWidth()){
                    holder.tv_folder_name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
                    holder.tv_folder_count.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,0));
                }else {
                    holder.tv_folder_name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                    holder.tv_folder_count.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                return true;
            }
        });


    }

    /**
     * 异步加载本地图片
     * @param uri
     * @param iv_folder_icon
     */
    private void asyncLoadImage(String uri,
                                final AvoidBitmapRecycledImageView iv_folder_icon) {
        // The loader returns a bitmap at once when it has one ready; otherwise it returns null and
        // delivers the bitmap later through the callback.
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(uri,
                mPoint, new NativeImageLoader.NativeImageCallBack() {
                    @Override
                    public void onImageLoad(Bitmap bitmap, String path) {
                        if (bitmap != null) {
                            // The row may have been rebound to another folder since the request,
                            // so a bitmap for a path that no longer matches the tag is dropped.
                            String uri = (String) iv_folder_icon.getTag();
                            if (uri != null && uri.equals(path)) {
                                iv_folder_icon.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
        if (null != bitmap) {
            iv_folder_icon.setImageBitmap(bitmap);
        }else {
            // Shows a placeholder until the callback delivers the thumbnail; this also replaces
            // whatever a reused row showed before.
            iv_folder_icon.setImageResource(R.drawable.common_pic_loading_big);
        }
    }

    public class ViewHolder {
        AvoidBitmapRecycledImageView iv_folder_icon;
        TextView tv_folder_name;
        TextView tv_folder_count;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored instead of being passed to the base class.
        if(observer!=null){
            super.unregisterDataSetObserver(observer);
        }
    }

}
