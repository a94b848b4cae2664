/*
 * Loads local image files into bitmaps off the UI thread and keeps them in a process-wide memory
 * cache measured in kilobytes. On a cache hit, loadNativeImage returns the bitmap at once. On a
 * miss it queues a task on a four-thread pool; the task may wait while paused, decodes a
 * downsampled bitmap, posts it to a main-looper handler that calls the callback, then caches it.
 * The single instance shares the cache, the pool and the pause flag across all callers, and
 * release tears these down so the next getInstance builds a fresh loader.
 */
package com.prirator.android.mt.teacher.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeImageLoader {
    public static final String TAG = "NativeImageLoader";

    /**
     * Keyed by file path, with sizes in KB so the limit and sizeOf use one unit. clearCache and
     * release set it to null, after which lookups miss and new bitmaps are not stored.
     */
    private LruCache<String, Bitmap> mMemoryCache;

    /**
     * Created lazily on the first miss. Once stop or stopNow shuts it down it stays non-null, so
     * later loads are refused until release clears it.
     */
    private ExecutorService mImageThreadPool;
    private static volatile NativeImageLoader mInstance = null;

    /**
     * Each worker checks this before decoding. Waiting workers block on pauseLock, and resume
     * notifies it.
     */
    private AtomicBoolean paused = new AtomicBoolean(false);
    private final Object pauseLock = new Object();

    private NativeImageLoader() {
        // E.g. a 256 MB heap gives 262144 KB, so the cache holds up to 65536 KB.
        int maxMemory = computeNeedCacheSize();
        mMemoryCache = new LruCache<String, Bitmap>(maxMemory) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // Eviction only logs here; recycling happens only through removeImageCache.
                if (evicted && oldValue != null) {
                    Log.d(TAG, "recycle bitmap, key = " + key);
                }
            }

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                if (bitmap == null || bitmap.isRecycled()) {
                	return 0;
                }
                // Counts whole kilobytes: a 1000x800 RGB_565 bitmap has 2000 row bytes, so
                // 2000*800/1024 = 1562.
                int bitmapSize = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                return bitmapSize;
            }
        };
    }

    /**
     * @return 取最大内存的1/4为缓存空间(KB)
     */
    private int computeNeedCacheSize() {
        // 获取到每个应用程序的最大内存
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // 设置图片缓存大小为程序最大内存的1/4
        return maxMemory / 4;
    }

    /**
     * @return 获取NativeImageLoader实例 ,单例模式
     */
    public static NativeImageLoader getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the lock stops two threads from each
        // creating one.
        if (mInstance == null) {
            // 多个线程同时访问
            synchronized (NativeImageLoader.class) {
                if (mInstance == null) {
                    mInstance = new NativeImageLoader();
                }
            }
        }
        return mInstance;
    }

    /**
     * @param path
     *        图片路径
     * @param mCallBack
     *        NativeImageCallBack--->在UI线程中处理Bitmap
     * @return 返回内存中缓存的图片
     */
    public Bitmap loadNativeImage(final String path, NativeImageCallBack mCallBack) {
        return loadNativeImage(path, null, mCallBack);
    }

    /**
     * @param path
     *        图片路径
     * @param mPoint
     *        设定图片大小Point(WIDTH,HEIGHT)，如果为null，则按原始大小显示
     * @param mCallBack
     *        NativeImageCallBack--->在UI线程中处理Bitmap
     * @return 返回内存中缓存的图片
     */
    public Bitmap loadNativeImage(final String path, final Point mPoint, NativeImageCallBack mCallBack) {
        // 在内存缓存中,则返回Bitmap对象
        Bitmap bitmap = getBitmapFromMemCache(path);

        // A handler is built per call so the path and callback travel with this request, and its
        // main looper runs the callback on the UI thread. On a cache hit no message is sent, so
        // the callback is not invoked and the caller uses the returned bitmap.
        final MyHandler handler = new MyHandler(Looper.getMainLooper());
        handler.setImagePath(path);
        handler.setCallBack(mCallBack);

        if (bitmap == null) {
            initExecutorsIfNeed();
            // After stop or stopNow the pool is shut down and execute would throw, so the request
            // is dropped with a null return and no callback.
            if (mImageThreadPool.isShutdown()) {
                Log.d(TAG, "refused load path=" + path);
                return bitmap;
            }
            mImageThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    // A task interrupted while paused, e.g. by stopNow, ends without decoding or
                    // calling back.
                    if (waitIfPaused())
                        return;
                    Log.d(TAG, "path=" + path + "_" + (mPoint == null ? 0 : mPoint.x) + "x" + (mPoint == null ? 0 : mPoint.y));

                    // A null point passes 0x0, which keeps sample size 1 and skips any resize.
                    Bitmap mBitmap = decodeThumbBitmapForFile(path, mPoint == null ? 0 : mPoint.x, mPoint == null ? 0 : mPoint.y);

                    // The message is sent even when decoding failed, so the callback fires with
                    // null. Caching comes afterward and ignores null.
                    Message msg = handler.obtainMessage();
                    msg.obj = mBitmap;
                    handler.sendMessage(msg);

                    // 将path作为key，bitmap作为value的键值对存入缓存
                    addBitmapToMemoryCache(path, mBitmap);
                }

            });
        }
        return bitmap;
    }

    private void initExecutorsIfNeed() {
        if (mImageThreadPool == null) {
            Log.d(TAG, "init mImageThreadPool -->Executors.newFixedThreadPool(4)");
            mImageThreadPool = Executors.newFixedThreadPool(4);
        }
    }

    /**
     * 改变图像的颜色
     */
    private Bitmap handleImage(Bitmap mBitmap, float hue, float saturation, float lum) {
        Log.d(TAG, "before handle：size=" + mBitmap.getRowBytes() * mBitmap.getHeight() / 1024);
        // Draws the bitmap through the color filter onto a canvas backed by the same bitmap, so
        // the input is changed in place and must be mutable. The same object is returned.
        Canvas canvas = new Canvas(mBitmap);
        Paint mpaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ColorMatrix huematrix = new ColorMatrix();
        // Red rotate
        huematrix.setRotate(0, hue);
        // Green rotate
        huematrix.setRotate(1, hue);
        // Blue rotate
        huematrix.setRotate(2, hue);

        ColorMatrix saturationmatrix = new ColorMatrix();
        // 饱和度矩阵
        saturationmatrix.setSaturation(saturation);

        ColorMatrix lummatrix = new ColorMatrix();
        lummatrix.setScale(lum, lum, lum, 1);

        // postConcat applies the matrices in order: hue first, then saturation, then the RGB
        // luminance scale, which leaves alpha at 1.
        ColorMatrix imagematrix = new ColorMatrix();
        // 组合滤镜
        imagematrix.postConcat(huematrix);
        imagematrix.postConcat(saturationmatrix);
        imagematrix.postConcat(lummatrix);
        mpaint.setColorFilter(new ColorMatrixColorFilter(imagematrix));
        canvas.drawBitmap(mBitmap, 0, 0, mpaint);

        return mBitmap;
    }

    private boolean waitIfPaused() {
        // The unlocked check covers the common unpaused case. The recheck under pauseLock stops a
        // worker from waiting for a notify that resume already sent between the two checks.
        if (paused.get()) {
            synchronized (pauseLock) {
                if (paused.get()) {
                    Log.d(TAG, "ImageLoader Paused.Waiting..");
                    try {
                        // Blocks until resume calls notifyAll or the thread is interrupted.
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        Log.d(TAG, "Task Interrupted.");
                        return true;
                    }

                    Log.d(TAG, "ImageLoader Resumed.");
                }
            }
        }
        return false;
    }

    /**
     * 添加Bitmap到内存缓存
     */
    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Skips the put when the path is already cached, so the first bitmap stored for a path is
        // kept, and never stores a failed null decode.
        if (getBitmapFromMemCache(key) == null && bitmap != null) {
            LruCache<String, Bitmap> cache = mMemoryCache;
            if (cache != null) {
                cache.put(key, bitmap);
            } else {
                Log.w(TAG, "addBitmapToMemoryCache mMemoryCache == null");
            }
        }
    }
    
    /**
     * Recycles the removed bitmap, so any view still holding it must not draw it again.
     */
    public synchronized void removeImageCache(String key) {
        if (key != null && mMemoryCache != null) {
            Log.d(TAG, "recycle bitmap, key = " + key);
            Bitmap bm = mMemoryCache.remove(key);
            if (bm != null) {
                bm.recycle();
            }
        }
    }

    /**
     * 从内存缓存中获取一个Bitmap
     */
    private Bitmap getBitmapFromMemCache(String key) {
        Bitmap bitmap = null;
        LruCache<String, Bitmap> cache = mMemoryCache;
        // Returns null both on a miss and after clearCache or release dropped the cache.
        if (cache != null) {
            bitmap = cache.get(key);
        } else {
            Log.w(TAG, "getBitmapFromMemCache mMemoryCache == null");
        }
        return bitmap;
    }

    /**
     * 根据View(主要是ImageView)的宽和高来获取图片的缩略图
     */
    private Bitmap decodeThumbBitmapForFile(String path, int viewWidth, int viewHeight) {
        // The first pass only reads the dimensions into outWidth and outHeight without allocating
        // pixels; computeScale uses them.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置为true,只获取图片大小
        options.inJustDecodeBounds = true;
        // 返回为空
        BitmapFactory.decodeFile(path, options);

        // 保存图片不被抖动
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        options.inSampleSize = computeScale(options, viewWidth, viewHeight);

        // inJustDecodeBounds设置为false非常重要，否则decodeFile返回一直为null
        options.inJustDecodeBounds = false;
        // 重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        // A null decode, e.g. from a missing or unreadable file, is passed up so the callback
        // receives null.
        if (bmp == null) {
            return null;
        }
        return createScaleBitmap(bmp, viewWidth, viewHeight, options.inSampleSize);
    }

    /**
     * Runs a second, exact resize after sampling when both view sizes are set and the sample size
     * is odd. E.g. a 600x600 source with a 400x400 view gives ratio 0.67 and a 400x400 result; a
     * 300x200 source gives ratio 2 and is returned unchanged.
     */
    private Bitmap createScaleBitmap(Bitmap src, int viewWidth, int viewHeight, int scale) {
        // 为了防止OOM发生，这里对图片进行一次缩放
        Bitmap dst = src;
        // 未指定目标大小时保持原始大小
        if (scale % 2 != 0 && viewWidth > 0 && viewHeight > 0) {
            // Keeps the aspect ratio and only shrinks: a picture larger than the view still covers
            // it, as computeScale intends.
            float ratio = Math.max((float) viewWidth / src.getWidth(), (float) viewHeight / src.getHeight());
            if (ratio < 1) {
                dst = Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * ratio), Math.round(src.getHeight() * ratio), false);
            }
            // The source is recycled only when a new bitmap replaced it.
            if (src != dst) {
                src.recycle();
            }
        }
        return dst;
    }

    private int computeScale(BitmapFactory.Options options, int viewWidth, int viewHeight) {
        int inSampleSize = 1;
        // A zero on either side means no target size, so the full image is decoded.
        if (viewWidth == 0 || viewHeight == 0) {
            return inSampleSize;
        }
        // 源图片的高度和宽度
        int width = options.outWidth;
        int height = options.outHeight;
        // E.g. a 4000x3000 file for a 400x400 view gives width scale 10 and height scale
        // round(7.5) = 8, so 8 is chosen. An image inside the view on both sides keeps 1.
        if (width > viewWidth || height > viewHeight) {
            // 计算出实际宽高和目标宽高的比率
            int widthScale = Math.round((float) width / viewWidth);
            int heightScale = Math.round((float) height / viewHeight);

            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = widthScale < heightScale ? widthScale : heightScale;
        }
        return inSampleSize;
    }

    /**
     * 加载本地图片的回调接口
     */
    public interface NativeImageCallBack {
        /**
         * 当子线程加载完了本地的图片，将Bitmap和图片路径回调在此方法中
         */
        void onImageLoad(Bitmap bitmap, String path);
    }

    /**
     * Affects only tasks that have not yet passed waitIfPaused; decodes already running finish.
     */
    public void pause() {
        paused.set(true);
    }

    /**
     * Clears the flag before notifying under pauseLock, so woken workers and later arrivals both
     * proceed.
     */
    public void resume() {
        paused.set(false);
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    /**
     * Drops queued loads and interrupts running ones; a worker waiting in waitIfPaused then
     * returns without decoding.
     */
    public void stopNow() {
        ExecutorService pool = mImageThreadPool;
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    public void stop() {
        ExecutorService pool = mImageThreadPool;
        if (pool != null) {
            pool.shutdown();
        }
    }

    public void clearCache() {
        // Does nothing on an empty cache, which then survives. Otherwise every bitmap is recycled
        // and the cache is dropped, so later loads are not cached.
        if (mMemoryCache != null && mMemoryCache.size() > 0) {
            Log.d(TAG, "before clear, size=" + mMemoryCache.size());
            removeAll();
            Log.d(TAG, "after clear, size=" + mMemoryCache.size());
            mMemoryCache = null;
        }
    }
    
    private void removeAll() {
        // Iterates a snapshot copy so that removing entries leaves the walked map undisturbed.
        for (Map.Entry<String, Bitmap> entry : mMemoryCache.snapshot().entrySet()) {
            removeImageCache(entry.getKey());
        }
    }

    /**
     * Stopping first cancels queued loads before the cache is cleared. Clearing mInstance makes
     * the next getInstance build a new loader.
     */
    public void release() {
        stopNow();
        clearCache();
        mMemoryCache = null;
        mImageThreadPool = null;
        mInstance = null;
    }

    private static class MyHandler extends Handler {
        NativeImageCallBack callBack;
        String path;

        public MyHandler(Looper looper) {
            super(looper);
        }

        public void setCallBack(NativeImageCallBack callBack) {
            this.callBack = callBack;
        }

        public void setImagePath(String path) {
            this.path = path;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With no callback or path the result is dropped; a failed decode still reaches the
            // callback as null.
            if (callBack != null && path != null) {
                if (msg.obj != null) {
                    callBack.onImageLoad((Bitmap) msg.obj, path);
                } else {
                    callBack.onImageLoad(null, path);
                }
            }
        }
    }

}
