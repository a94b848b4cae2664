/*
 * Wraps the Universal Image Loader singleton so that screens can load images from the network,
 * local files and assets into ImageViews, each method with its own fixed set of placeholders,
 * bitmap format, scaling and caching flags. Most methods are static and only build a
 * DisplayImageOptions and hand the URI to the shared ImageLoader, which loads asynchronously and
 * calls the listeners back. Two loaders first read the image's byte size through fileLength and
 * choose a lighter decode when it is at least _513KB. The instance methods loadA8 and
 * downLoadImage store a Context in mContext, which saveBitmapFile later passes to PhotoHelper when
 * a downloaded bitmap is written under downFocusTeach. Conversion helpers turn bitmaps into Base64
 * text and back, read asset images and clear both caches.
 */
package com.prirator.android.mt.teacher.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.event.Event;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImgLoaderUtil
{
    private static final String TAG                          = ImgLoaderUtil.class.getSimpleName();
    // 512KB
    public static long _513KB = 512 * 1024;
    public static int   connectTimeout                       = 10000; // 连接超时时长
    public static int   readTimeout                          = 30000; // 读取数据超时时长
    public static String focusTeachImage                     = "Focus Teach"; // 斯科中心默认路径
    // 终端生成图片（H5分享使用）
    public static String focusTeachForH5CameraImage          = "FocusTeachH5Img";
    // 下载图片的文件夹
    public static String downFocusTeach                      = Environment.getExternalStorageDirectory() + "/"
                                                                 + ImgLoaderUtil.focusTeachImage;

    /**
     * Set by loadA8 and downLoadImage and read by saveBitmapFile, so a direct call to
     * saveBitmapFile on a new instance hands PhotoHelper a null context.
     */
    private Context mContext;

    /**
     * 获取file文件路径
     */
    public static String getFileURI(String path) {
        return "file://" + path;
    }

    /**
     * 图片是否是在磁盘中存在
     */
    public static boolean existsOnDisk(String uri) {
        // Asks the loader's disk cache for the file it would use for this URI and checks whether
        // that file is really on disk.
        return ImageLoader.getInstance().getDiskCache().get(uri).exists();
    }

    /**
     * 图片是否存在于内存中
     */
    public static boolean existsOnMemory(String uri, ImageSize imageSize) {
        // The memory cache key includes the requested size as well as the URI, so an image cached
        // at one size is not found when asked for at another.
        String key = MemoryCacheUtils.generateKey(uri, imageSize);
        return ImageLoader.getInstance().getMemoryCache().get(key) != null;
    }

    /**
     * 获取文件大小
     */
    public static long fileLength(String uri)
    {
        if (uri.startsWith("file://"))
        {
            String filePath = uri.substring("file://".length());
            File file = new File(filePath);
            if (file.exists())
            {
                LogUtils.LOGD(TAG, uri + "\n" + ",fileSize=" + file.length());
                return file.length();
            }
        }
        else if (uri.startsWith("http://"))
        {
            // An http URL is only measured from the disk cache, so an image not yet downloaded
            // reports 0.
            if (ImgLoaderUtil.existsOnDisk(uri))
            {

                File file = ImageLoader.getInstance().getDiskCache().get(uri);
                LogUtils.LOGD(TAG, uri + "\n" + ",fileSize=" + file.length());
                return file.length();
            }
        }
        else
        {
            // Any other string, including a bare path, is treated as a local file path.
            File file = new File(uri);
            if (file.exists())
            {
                LogUtils.LOGD(TAG, uri + "\n" + ",fileSize=" + file.length());
                return file.length();
            }
        }
        // Missing files, uncached http URLs and unreadable paths all give 0, which the callers
        // then treat as a small image.
        return 0;
    }

    // 加载一般图片
    public static void load(String url, final ImageView imageView, boolean isMemory)
    {
        Log.i("url_load", url);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.chat_icon_pic_loading)
                .showImageForEmptyUri(R.drawable.chat_icon_pic_loading)
                .showImageOnFail(R.drawable.chat_icon_pic_loading)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .cacheInMemory(isMemory)
                .cacheOnDisk(true).build();
        // loadImage does not bind the view, so the placeholder drawables never reach imageView and
        // the view changes only when loading succeeds; on failure it keeps whatever it showed
        // before.
        ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                imageView.setImageBitmap(loadedImage);
            }
        });
    }

    // 加载本地图片
    public static Bitmap loadLocalBitmap(String imgPath, boolean isMemory)
    {
        Log.i("imagePath", imgPath);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.chat_icon_pic_loading)
                .showImageForEmptyUri(R.drawable.chat_icon_pic_loading)
                .showImageOnFail(R.drawable.chat_icon_pic_loading)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .cacheInMemory(isMemory)
                .cacheOnDisk(true).build();
        return ImageLoader.getInstance().loadImageSync("file:/" + imgPath, options);
    }

    public void loadA8(Context context, String url, final ImageView imageView, boolean isMemory)
    {
        Log.i("url_loadA8", url);
        // Remembered for later use by saveBitmapFile on this same instance.
        mContext = context;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_pic_loading)
                .showImageForEmptyUri(R.drawable.common_pic_loading_failure)
                .showImageOnFail(R.drawable.common_pic_loading_failure)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(isMemory)
                .cacheOnDisk(true).build();

        ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // Images at least 350 pixels wide are scaled to fit the view, so a 400 px image
                // may shrink or grow, while a 200 px image uses CENTER_INSIDE and is never
                // enlarged.
                if (loadedImage.getWidth() >= 350) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                imageView.setImageBitmap(loadedImage);
            }
        });
    }

    public static void display(String url, final ImageView imageView, boolean isMemory)
    {
        Log.i("url_display", url);

        // RGB_565 drops alpha and uses two bytes per pixel, and IN_SAMPLE_INT lets the decoder
        // subsample large images by a whole-number factor, which keeps memory low.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.desk_bt_default)
                .showImageForEmptyUri(R.drawable.desk_bt_default)
                .showImageOnFail(R.drawable.desk_bt_default).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(isMemory)
                .cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public static void display(String url, final ImageView imageView, boolean isMemory,
                               SimpleImageLoadingListener imageLoadingListener)
    {
        Log.i("url_display", url);

        // Same decoding as the other display overload, but with the common loading and failure
        // drawables, and callbacks go to the caller's listener.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_pic_loading)
                .showImageForEmptyUri(R.drawable.common_pic_loading_failure)
                .showImageOnFail(R.drawable.common_pic_loading_failure)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(isMemory)
                .cacheOnDisk(true).build();

        ImageLoader.getInstance().displayImage(url, imageView, options, imageLoadingListener);
    }

    // 本地文件加载固定高、宽的没有包边的大图，通过异步 方式加载
    public static void loadLocalImg(String url, final ImageView imageView,
                                    Bitmap.Config config, ImageScaleType imageScaleType)
    {
        Log.i("url_display", "file:/" + url);

        // Waits 100 ms before loading starts and always caches, with the bitmap format and scale
        // type given by the caller.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_pic_loading)
                .showImageForEmptyUri(R.drawable.common_pic_loading_failure)
                .showImageOnFail(R.drawable.common_pic_loading_failure).bitmapConfig(config).delayBeforeLoading(100)
                .imageScaleType(imageScaleType)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
        // ImageViewAware with true measures the view's actual size, so decoding targets the
        // laid-out dimensions.
        ImageLoader.getInstance().displayImage("file:/" + url, new ImageViewAware(imageView, true), options);

    }

    public static void loadLocalImg(String url, final int loading_pic_id, final int loading_pic_fail_id,
                                    final ImageView imageView, Bitmap.Config config, ImageScaleType imageScaleType,
                                    SimpleImageLoadingListener simpleImageLoadingListener)
    {
        Log.i("url_display", "file:/" + url);

        // With no loading image set, the view keeps its current picture until the load ends; only
        // an empty URI or a failure shows loading_pic_fail_id.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(null)
                .showImageForEmptyUri(loading_pic_fail_id)
                .showImageOnFail(loading_pic_fail_id).bitmapConfig(config).delayBeforeLoading(100)
                .imageScaleType(imageScaleType)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage("file:/" + url, new ImageViewAware(imageView, true), options, simpleImageLoadingListener);

    }

    // 网络加载图片默认宽、高图片
    public static void loadNetImg(String url, final int loading_pic_id, final int loading_pic_fail_id,
                                  final ImageView imageView, Bitmap.Config config, ImageScaleType imageScaleType,
                                  SimpleImageLoadingListener simpleImageLoadingListener)
    {
        Log.i("url_display", "file:/" + url);

        // Same options as the second loadLocalImg, but the URL is used as given instead of being
        // prefixed with "file:/".
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(null)
                .showImageForEmptyUri(loading_pic_fail_id)
                .showImageOnFail(loading_pic_fail_id).bitmapConfig(config).delayBeforeLoading(100)
                .imageScaleType(imageScaleType)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView, true), options, simpleImageLoadingListener);

    }

    public static void loadNetDynamicImg(String url, final int loading_pic_id, final int loading_pic_fail_id,
                                         final ImageView imageView, Bitmap.Config config, ImageScaleType imageScaleType,
                                         SimpleImageLoadingListener simpleImageLoadingListener)
    {
        Log.i("url_display", "file:/" + url);

        // Unlike loadNetImg, this shows loading_pic_id while the image is in progress.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loading_pic_id)
                .showImageForEmptyUri(loading_pic_fail_id)
                .showImageOnFail(loading_pic_fail_id).bitmapConfig(config).delayBeforeLoading(100)
                .imageScaleType(imageScaleType)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView, true), options, simpleImageLoadingListener);

    }

    /**
     * 本地文件加载
     */
    public static void loadLocalImgPostProcess(String url, final ImageView imageView, Bitmap.Config config)
    {
        Log.i("url_display", "file:/" + url);
        // The raw path falls into the bare-path branch of fileLength, so a missing file gives 0
        // and is decoded as small.
        long imageSize = fileLength(url);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither = false;
        // A 600 KB file is decoded as RGB_565 with IN_SAMPLE_INT, while a 300 KB file keeps the
        // caller's config and NONE_SAFE, which reduces only images too large for the device to
        // draw.
        opts.inPreferredConfig = imageSize >= _513KB ? Bitmap.Config.RGB_565 : config;
        ImageScaleType imageScaleType = imageSize < _513KB ? ImageScaleType.NONE_SAFE : ImageScaleType.IN_SAMPLE_INT;

        // Nothing is cached in memory or on disk, so every call reads and decodes the file again
        // and runs the post processor again.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_pic_loading)
                .showImageForEmptyUri(R.drawable.common_pic_loading_failure)
                .showImageOnFail(R.drawable.common_pic_loading_failure)
                .decodingOptions(opts)
                .delayBeforeLoading(100)
                .postProcessor(new ImgLoaderPostProcessor(imageView))
                .imageScaleType(imageScaleType)
                .cacheInMemory(false)
                .cacheOnDisk(false).build();
        ImageLoader.getInstance().displayImage("file:/" + url, new ImageViewAware(imageView, true), options);
    }

    public static void displayTask(String url, final ImageView imageView, boolean isMemory)
    {
        Log.i("url_displayTask", url);

        // No scale type is set, so the library's default scaling applies.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_pic_loading)
                .showImageForEmptyUri(R.drawable.common_pic_loading_failure)
                .showImageOnFail(R.drawable.common_pic_loading_failure)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .cacheInMemory(isMemory)
                .cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * 实现下载图片异步处理
     */
    public static void displayTaskPostProcess(String url, final ImageView imageView, boolean isMemory)
    {
        Log.i("url_displayTask", url);

        // The decoded bitmap goes through ImgLoaderPostProcessor before it is displayed, and
        // NONE_SAFE keeps full resolution unless the image exceeds the drawable limit.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_pic_loading)
                .showImageForEmptyUri(R.drawable.common_pic_loading_failure)
                .showImageOnFail(R.drawable.common_pic_loading_failure)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .postProcessor(new ImgLoaderPostProcessor(imageView))
                .imageScaleType(ImageScaleType.NONE_SAFE)
                .cacheInMemory(isMemory)
                .cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * 实现下载图片异步处理
     * <p/>
     * 大图加载缺省图
     */
    public static void displayTaskPostProcess(final String url, final ImageView imageView, boolean isMemory, final boolean isRect)
    {
        Log.i("url_displayTask", url);
        // For an http URL the size is known only when the image is already in the disk cache. On a
        // first load it is 0, so the image is decoded as ARGB_4444 with NONE_SAFE even if it turns
        // out to be large.
        long imageSize = fileLength(url);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither = false;
        opts.inPreferredConfig = imageSize < _513KB ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565;
        ImageScaleType imageScaleType = null;
        if (imageSize < _513KB)
        {
            imageScaleType = ImageScaleType.NONE_SAFE;
        }
        else
        {
            imageScaleType = ImageScaleType.IN_SAMPLE_INT;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_pic_loading_big)
                .showImageForEmptyUri(R.drawable.common_pic_loading_failure_big)
                .showImageOnFail(R.drawable.common_pic_loading_failure_big)
                .cacheInMemory(isMemory)
                .decodingOptions(opts) // 解码成位图
                .postProcessor(new RectBitmapProcessor(imageView))
                .imageScaleType(imageScaleType)
                .cacheOnDisk(true).build();

        // 直接显示
        if (isRect)
        {
            // Without a listener the library's own placeholders and display are used unchanged.
            ImageLoader.getInstance().displayImage(url, imageView, options);
        }
        else
        {

            // The listener sets CENTER_CROP with the big drawables while loading or after a
            // failure, and CENTER_INSIDE for the result.
            ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageResource(R.drawable.common_pic_loading_big);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageResource(R.drawable.common_pic_loading_failure_big);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The scale type and bitmap are reapplied only while the view's tag still
                    // equals this url, so callers that reuse views must tag each view with its url
                    // before calling.
                    if (url.equals(imageView.getTag()))
                    {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        imageView.setImageBitmap(loadedImage);
                    }
                }
            });
        }
    }

    public void downLoadImage(final Context context, final String imgUrl, boolean isMemory, final String imgName)
    {
        Log.i("url_downLoadImage", imgUrl);
        // Must be set before saveBitmapFile runs, because that method reads mContext for
        // PhotoHelper.
        mContext = context;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.chat_icon_pic_loading)
                .showImageForEmptyUri(R.drawable.chat_icon_pic_loading)
                .showImageOnFail(R.drawable.chat_icon_pic_loading)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(isMemory)
                .cacheOnDisk(true).build();

        // The thread only starts the load; loadImage returns at once and the save happens later in
        // the completion callback.
        new Thread() {

            @Override
            public void run() {
                ImageLoader.getInstance().loadImage(imgUrl, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);

                        // The file extension and format come from the type that DownloadImgUtil
                        // reports for the URL, and imgName becomes the file name.
                        saveBitmapFile(loadedImage, imgName, getImageWithType(context, imgUrl));
                    }
                });

            }
        }.start();

    }

    public String getImageWithType(Context context, String imgUrl) {
        DownloadImgUtil downloadImgUtil = new DownloadImgUtil(context, imgUrl);
        return downloadImgUtil.getImgType();
    }

    public void saveBitmapFile(Bitmap bitmap, String name, String imgType) {
        Log.d("saveBitmapFile:", "imgType:" + imgType);

        // Creates the download folder and any missing parents on the first save.
        File file2 = new File(downFocusTeach);
        if (!file2.exists()) {
            file2.mkdirs();
        }
        // Removes every "system/" in the name, so "system/abc" is saved as "abc".
        if (name.contains("system/")) {
            name = name.replace("system/", "");
        }

        File file = null;

        // Only "png" or "PNG" gives a ".PNG" file; any other value, including null or "Png", gives
        // ".jpg".
        if ("png".equals(imgType) || "PNG".equals(imgType)) {
            file = new File(file2, name + ".PNG");
        } else {
            file = new File(file2, name + ".jpg");
        }

        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            // Opening the stream truncates an existing file, so saving under the same name
            // replaces the old image.
            FileOutputStream fos = new FileOutputStream(file);
            if ("png".equals(imgType) || "PNG".equals(imgType)) {
                // Quality 100 is ignored for PNG, which is lossless, and is the highest quality
                // for JPEG.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            fos.flush();
            fos.close();
            // 如果保存成功，则刷新图库
            PhotoHelper.insertNewPic(mContext, file);

            EventBus.getDefault().post(Event.NOTICE_IMAGES_DOWNLOAG_SUCCESS);

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while creating or writing the file posts the failure event instead of
            // the success event.
            EventBus.getDefault().post(Event.NOTICE_IMAGES_DOWNLOAG_FAIL);
        }
    }

    /**
     * bitmap 转 字符串
     */
    public static String bitmapToString(Bitmap bitmap)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparent pixels do not survive the round trip through
        // stringToBitmap.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bitmapBytes = baos.toByteArray();
        // Base64.DEFAULT adds line breaks to long output, which the decoder below accepts.
        return Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
    }

    /**
     * 字符串 转 bitmap
     */
    public static Bitmap stringToBitmap(String stringBitmap)
    {

        byte[] bitmapBytes = Base64.decode(stringBitmap, Base64.DEFAULT);

        // decodeByteArray returns null when the bytes are not a supported image.
        return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
    }

    /**
     * 字符串 转 bitmap 缩略图
     */
    public static Bitmap stringToThumbnailBitmap(String stringBitmap, int targetWidthHeight)
    {

        byte[] bitmapBytes = Base64.decode(stringBitmap, Base64.DEFAULT);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The first pass reads only the width and height into opt without allocating pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, opt);

        // The decoder uses the chosen factor as a power of two, so a 1600x1600 source with factor
        // 4 decodes to 400x400.
        opt.inSampleSize = ImageCompressUtil.calculateInSampleSize(opt, targetWidthHeight, targetWidthHeight); // 设置缩放比例

        Log.i("HeadSculptureBitmap", "src_" + opt.outWidth + "x" + opt.outHeight +
                ", target_width_height = '" + targetWidthHeight + "'" +
                ", sampleSize = '" + String.valueOf(opt.inSampleSize) + "'"); // 输出图片sample
        // Must be reset, or the second decode would again return only bounds and no bitmap.
        opt.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, opt);
    }

    /**
     * 通过文件名获取asserts文件中的一张图片
     */
    public static Bitmap getImageFromAssets(Context context, String fileName)
    {
        Bitmap image = null;
        AssetManager am = context.getAssets();
        InputStream is = null;
        try
        {
            is = am.open(fileName);
            // decodeStream gives null if the asset is not an image; a missing asset throws
            // IOException, which is logged.
            image = BitmapFactory.decodeStream(is);

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The stream is closed in every case, and a close failure is only logged.
            try
            {
                if (is != null)
                {
                    is.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // Null means the asset could not be opened or decoded.
        return image;
    }

    /**
     * asset文件夹中的图片
     */
    public static void loadAssertBitmap(String assertName, final int defaultId, final ImageView imageView, boolean isMemory)
    {
        Log.i("assertName", assertName);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultId)
                .showImageForEmptyUri(defaultId)
                .showImageOnFail(defaultId).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(isMemory)
                .cacheOnDisk(false).build();
        ImageLoader.getInstance().displayImage("assets://" + assertName, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    public static void loadNetImgWithDefaultId(String url, final int defaultId, final ImageView imageView, boolean isMemory)
    {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultId)
                .showImageForEmptyUri(defaultId)
                .showImageOnFail(defaultId)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .cacheInMemory(isMemory)
                .cacheOnDisk(true).build();
        // Cancellation and failure both put defaultId back into the view, so it never stays empty.
        ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                imageView.setImageResource(defaultId);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                imageView.setImageResource(defaultId);
            }
        });
    }

    // 清除缓存
    public static void cleanCache()
    {
        ImageLoader.getInstance().clearMemoryCache();
        // Afterwards every image is read or downloaded again on its next request.
        ImageLoader.getInstance().clearDiskCache();
    }


}
