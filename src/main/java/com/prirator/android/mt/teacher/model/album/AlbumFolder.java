/*
 * Groups one album folder's path and display name with the list of photos inside it, as a
 * Serializable value object with plain getters and setters.
 */
package com.prirator.android.mt.teacher.model.album;

import com.prirator.android.mt.teacher.model.PhotoImage;

import java.io.Serializable;
import java.util.List;

public class AlbumFolder implements Serializable {

    /**
     * 相册文件夹 路径
     */
    private String mFolderPath;

    /**
     * 相册文件夹 名称
     */
    private String mFolderName;

    /**
     * 相册目录下的图片列表
     */
    private List<PhotoImage> mPhotoList;


    /**
     * Leaves all three fields null until the setters run.
     */
    public AlbumFolder() {
    }

    /**
     * Takes name before path, the reverse of the field order; both are String, so swapped
     * arguments still compile.
     */
    public AlbumFolder(String mFolderName, String mFolderPath, List<PhotoImage> mPhotoList) {
        this.mFolderName = mFolderName;
        this.mFolderPath = mFolderPath;
        this.mPhotoList = mPhotoList;
    }

    public String getFolderPath() {
        return mFolderPath;
    }

    public void setFolderPath(String path) {
        this.mFolderPath = path;
    }

    public String getFolderName() {
        return mFolderName;
    }

    public void setFolderName(String name) {
        this.mFolderName = name;
    }

    public List<PhotoImage> getPhotoList() {
        return mPhotoList;
    }

    public void setPhotoList(List<PhotoImage> photoList) {
        this.mPhotoList = photoList;
    }
}
