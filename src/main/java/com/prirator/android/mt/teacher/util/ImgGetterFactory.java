/*
 * Supplies one shared Html.ImageGetter that resolves image sources embedded in HTML text by their
 * prefix. Sources starting with the assets prefix are loaded from the application's assets, either
 * as an animated GifDrawable or as a decoded bitmap. Any source that matches neither prefix gets
 * null. Because the getter is a static singleton, every caller of getInstance shares it, and it
 * reads assets through the application-wide context.
 */
package com.prirator.android.mt.teacher.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.prirator.android.mt.teacher.MTApplication;

import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifDrawable;

public class ImgGetterFactory {

    public static final String SOURCE_ASSETS = "assets://";

    public static final String SOURCE_INTERNET = "internet://";

    private static final Html.ImageGetter INSTANCE = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {

            Drawable result = null;
            if (source.startsWith(SOURCE_ASSETS)) {
                result = processorAssets(source);
            } else if (source.startsWith(SOURCE_INTERNET)) {
                result = processorInternet(source);
            }
            return result;
        }

        private Drawable processorInternet(String source) {

            return null;
        }

        private Drawable processorAssets(String source) {

            InputStream is = null;
            Drawable d = null;
            source = source.replaceFirst(SOURCE_ASSETS, "");
            boolean gif = source.endsWith(".gif");
            try {
                if (gif) {
                    d = new GifDrawable(MTApplication.getContext().getAssets(), source);
                } else {
                    is = MTApplication.getContext().getAssets().open(source);
                    Bitmap bm = BitmapFactory.decodeStream(is);
                    d = new BitmapDrawable(MTApplication.getContext().getResources(), bm);
                    // Html renders a drawable at its bounds, so the bounds are set to the bitmap's
                    // own pixel size.
                    d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Only the bitmap branch opens a stream, because GifDrawable reads through the
                // AssetManager directly. Any exception is printed, and whatever d holds at that
                // point is returned.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        // ignore exp
                    }
                }
            }
            return d;
        }
    };


    public static Html.ImageGetter getInstance() {
        return INSTANCE;
    }
}
