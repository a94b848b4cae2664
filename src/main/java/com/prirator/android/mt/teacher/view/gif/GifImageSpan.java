/*
 * Wraps a GifDrawable in the VerticalImageSpan base and returns it from getDrawable, so drawing
 * uses whichever frame the GifDrawable currently holds.
 */
package com.prirator.android.mt.teacher.view.gif;

import com.prirator.android.mt.teacher.view.VerticalImageSpan;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 显示GIF表情的Span：与文字垂直居中，绘制时取GifDrawable的当前帧。
 * GifDrawable自身负责解码帧，宿主TextView把它设为Drawable的Callback时即可动起来。
 */
public class GifImageSpan extends VerticalImageSpan {

    private final GifDrawable mGifDrawable;

    public GifImageSpan(GifDrawable drawable) {
        super(drawable);
        mGifDrawable = drawable;
    }

    @Override
    public GifDrawable getDrawable() {
        return mGifDrawable;
    }
}
