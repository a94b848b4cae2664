/*
 * Finds the format of an image that Universal-Image-Loader has already cached on disk. It looks up
 * the URL's file in the disk cache, decodes only its header and strips "image/" from the reported
 * MIME type. It returns null if the loader isn't initialized, the file isn't cached or no image
 * MIME type is reported.
 */
package com.prirator.android.mt.teacher.util;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 已下载图片的类型：从 ImageLoader 磁盘缓存中的原始文件读出图片格式。
 */
public class DownloadImgUtil {

    private final Context context;
    private final String imgUrl;

    public DownloadImgUtil(Context context, String imgUrl) {
        this.context = context;
        this.imgUrl = imgUrl;
    }

    /**
     * 图片格式，如 "png"、"jpeg"、"gif"、"webp"；图片不在磁盘缓存中或无法识别时为 null。
     */
    public String getImgType() {
        if (!ImageLoader.getInstance().isInited()) {
            return null;
        }
        DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
        // The disk cache is keyed by the URI string, so imgUrl must match the URL used when the
        // image was loaded.
        File file = diskCache == null ? null : diskCache.get(imgUrl);
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        String mimeType = options.outMimeType;
        if (mimeType == null || !mimeType.startsWith("image/")) {
            return null;
        }
        // For example, "image/jpeg" gives "jpeg".
        return mimeType.substring("image/".length());
    }
}
