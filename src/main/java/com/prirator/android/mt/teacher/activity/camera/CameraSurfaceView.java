package com.prirator.android.mt.teacher.activity.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 拍照预览的SurfaceView
 * <p>
 * {@link CameraWriteCallback} is how a {@link CameraTask} reports the file it wrote a captured
 * photo to.
 */
public class CameraSurfaceView extends SurfaceView {

    public CameraSurfaceView(Context context) {
        super(context);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 照片写入结果
     */
    public interface CameraWriteCallback {

        /**
         * @param filePath 写好的JPEG文件路径
         */
        void writeSuccess(String filePath);

        /**
         * Reported when no file could be written; no path is given. Both methods may be called off
         * the main thread, so implementations post UI work to it.
         */
        void writeFail();
    }
}
