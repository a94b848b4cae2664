/*
 * Backs a grid of image attachments holding up to six photos. While fewer than six are held, the
 * grid adds one trailing cell that loads no photo and hides its delete icon. The photo list starts
 * from the image-type files passed in, can grow through addPhoto or addPhotos, and can be replaced
 * through setmPhotos. photoIsFull tracks whether the six-photo limit has been reached. Tapping a
 * photo's delete icon publishes the file through the model and EventBus, removes it, refreshes the
 * grid and calls the ImgDelCallback.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AddWorkPhotoAdapter extends BaseAdapter {
    private final String TAG = AddWorkPhotoAdapter.class.getSimpleName();

    ImgDelCallback mImgDelCallback;
     private Context mContext;
    private List<ReplyFile> mPhotos = new ArrayList<ReplyFile>();

    /**
     * True once six or more photos are held; it decides whether every cell maps to a photo or the
     * last cell is the extra one.
     */
    private boolean photoIsFull = false;

    public AddWorkPhotoAdapter(Context c, List<ReplyFile> photos) {
        mContext = c;
        getPhotos(photos);
    }

    /**
     * Keeps only TYPE_IMG entries from the given list; a null list leaves the photo list empty.
     */
    private void getPhotos(List<ReplyFile> photos) {
        if(photos != null){
            for (ReplyFile replyFile : photos) {
                if(replyFile.getFileType() == ReplyFile.TYPE_IMG){
                    mPhotos.add(replyFile);
                }
            }
        }
        if(mPhotos.size() >= 6){
            photoIsFull =  true;
        }
    }

    /**
     * 添加多张照片
     * @param replyFiles
     */
    public void addPhotos(List<ReplyFile> replyFiles) {
        // Each add skips the refresh so the grid is notified only once, after the loop.
        for (ReplyFile replyFile : replyFiles) {
           addPhoto(replyFile, false);
        }

        // This only ever sets the flag; it is cleared by a delete or by setmPhotos.
        if(mPhotos.size() >= 6){
            photoIsFull =  true;
        }

        this.notifyDataSetChanged();
    }

    /**
     * 添加一张照片
     * @param replyFile
     * @param isRefe 是否刷新列表
     */
    public void addPhoto(ReplyFile replyFile, boolean isRefe) {
        // This does not update photoIsFull; only addPhotos, setmPhotos and the constructor set it.
        mPhotos.add(replyFile);
        if(isRefe){
            this.notifyDataSetChanged();
        }
    }

    public int getCount() {
        // Below six photos an extra cell follows them: three photos give four cells, and six give
        // six.
        if(mPhotos.size() >= 6){
            return mPhotos.size();
        }else {
            return mPhotos.size() + 1;
        }
    }

    public List<ReplyFile> getmPhotos() {
        return mPhotos;
    }

    public void setmPhotos(List<ReplyFile> mPhotos) {
        // The given list is held as is, without the TYPE_IMG filter that the constructor applies.
        this.mPhotos = mPhotos;
        photoIsFull = mPhotos != null && mPhotos.size() >= 6;
    }

    public ReplyFile getItem(int position) {
        // The extra cell past the last photo has no ReplyFile, so it yields null.
        if(!photoIsFull){
            if(position <= mPhotos.size() - 1){
                return mPhotos.get(position);
            }
        }else {
            return mPhotos.get(position);
        }

        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new cell, so listeners and visibility never carry over from another
        // position.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_work_photo, parent, false);
        ImageView photoIv = (ImageView) view.findViewById(R.id.iv_photo);
        final ImageView deleteIv = (ImageView) view.findViewById(R.id.iv_delete);

        if(!photoIsFull){
            if(position <= mPhotos.size() - 1){
                // ARGB_4444 stores two bytes per pixel instead of ARGB_8888's four, which halves
                // the bitmap memory for each thumbnail.
                ImgLoaderUtil.loadLocalImgPostProcess(mPhotos.get(position).getFilePath(), photoIv, android.graphics.Bitmap.Config.ARGB_4444);
                deleteIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "delete "+ position + " photo");
                        if(photoIsFull){
                            photoIsFull = false;
                        }
                        // The removed file is published before it leaves the list; mImgDelCallback
                        // must already have been set through setmImgDelCallback.
                        notifyDeleteFile(mPhotos.get(position));
                        mPhotos.remove(position);
                        AddWorkPhotoAdapter.this.notifyDataSetChanged();
                        mImgDelCallback.imgDel();
                    }
                });
            }else {
                // The extra cell at the end hides its delete icon.
                deleteIv.setVisibility(View.GONE);
            }
        }else {
            ImgLoaderUtil.loadLocalImgPostProcess(mPhotos.get(position).getFilePath(), photoIv, android.graphics.Bitmap.Config.ARGB_4444);
            deleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "delete " + position + " photo");
                    if (photoIsFull) {
                        photoIsFull = false;
                    }
                    notifyDeleteFile(mPhotos.get(position));
                    mPhotos.remove(position);
                    AddWorkPhotoAdapter.this.notifyDataSetChanged();
                    mImgDelCallback.imgDel();
                }
            });
        }

        return view;
    }

    public void setmImgDelCallback(ImgDelCallback mImgDelCallback) {
        this.mImgDelCallback = mImgDelCallback;
    }

    public interface ImgDelCallback{
        public void imgDel();
    }

    private void notifyDeleteFile(ReplyFile deleteFile){
        // The file is stored on the model before the event is posted, so it is already set when
        // the event goes out.
        MTApplication.getModel().setDeleteReplyFile(deleteFile);
        EventBus.getDefault().post(Event.NEWWORK_FILE_DELETE);
    }
}
