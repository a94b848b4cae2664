/*
 * Checks, just before each draw, whether the displayed BitmapDrawable's bitmap has been recycled;
 * if so it clears the image, skips drawing this frame and hands the String tag to the listener so
 * it can load the image again. Otherwise drawing proceeds normally. The reload callback fires only
 * when the image address is stored in the tag as a String.
 */
package com.prirator.android.mt.teacher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 防止绘制已回收Bitmap而崩溃的ImageView：绘制前发现Bitmap已被回收时不画它，
 * 并把tag中记录的图片地址交给监听者重新加载。
 */
public class AvoidBitmapRecycledImageView extends ImageView {

    private static final Logger logger = LoggerFactory.getLogger(AvoidBitmapRecycledImageView.class);

    private OnUsedRecycledBitmapListener mListener;

    public AvoidBitmapRecycledImageView(Context context) {
        super(context);
    }

    public AvoidBitmapRecycledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvoidBitmapRecycledImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnUsedRecycledBitmapListener(OnUsedRecycledBitmapListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && bitmap.isRecycled()) {
                logger.info("bitmap recycled, reload: " + getTag());
                // Clearing the drawable keeps later draws from touching the recycled bitmap even
                // if no listener reloads it.
                setImageDrawable(null);
                if (mListener != null && getTag() instanceof String) {
                    mListener.OnUsedRecycledBitmap((String) getTag(), this);
                }
                // super.onDraw is skipped because drawing a recycled bitmap throws.
                return;
            }
        }
        super.onDraw(canvas);
    }

    /**
     * 图片已被回收时的回调，uri为该控件tag中记录的图片地址
     */
    public interface OnUsedRecycledBitmapListener {
        void OnUsedRecycledBitmap(String uri, AvoidBitmapRecycledImageView view);
    }
}
