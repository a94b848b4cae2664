package com.prirator.android.mt.teacher.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * Description : postProcess
 */
public class ImgLoaderPostProcessor implements BitmapProcessor {

    /**
     * Both targets are read once at construction; if the view was not laid out yet they are 0, and
     * every bitmap passes through unchanged.
     */
    private int targetWidth;

    private int targetHeight;

    public ImgLoaderPostProcessor(ImageView target) {

        ImageViewAware mImageAware = new ImageViewAware(target);
        targetWidth = mImageAware.getWidth();
        targetHeight = mImageAware.getHeight();
    }

    @Override
    public Bitmap process(Bitmap bitmap) {

        Bitmap result = null;

        if (bitmap != null) {

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            // Only square targets are reshaped; a zero or non-square target returns the input
            // untouched.
            if (targetWidth == 0 || targetHeight == 0 || targetWidth != targetHeight) {
                //WARNING : Failed create contentView on UI thread: the imageView's width and height is zero or null
                result = bitmap;
            } else if (bitmapWidth == bitmapHeight && bitmapWidth == targetWidth) {
                // A. Get bitmap width==height==targetWidth || targetHeight
                result = bitmap;
            } else if (bitmapWidth == targetWidth && bitmapHeight < targetHeight) {
                // B. bitmap width==targetWidth && height<targetHeight
                result = bitmap;
            } else if (bitmapHeight == targetHeight && bitmapWidth < targetWidth) {
                // C. bitmap height==targetHeight && width<targetWidth
                result = bitmap;
            } else if (smallerThanImageView(bitmapWidth, bitmapHeight)) {
                // D. bitmap width<=targetWidth && height<=targetHeight
                result = bitmap;
            } else if (horizontalLongStrip(bitmapWidth, bitmapHeight)) {
                // E. Get Horizontal Long Strip
                result = horizontalCropImage(bitmap);
            } else if (verticalLongStrip(bitmapWidth, bitmapHeight)) {
                // F. Get Vertical Long Strip
                result = verticalCropImage(bitmap);
            } else if (biggerSquare(bitmapWidth, bitmapHeight)) {
                // G. Get a bigger square
                float radio = (float) targetWidth / (float) bitmapWidth;
                // For example, a 110-pixel square into a 100-pixel target gives 0.909, so it is
                // kept as is; a 200-pixel square gives 0.5 and is scaled down, recycling the
                // input.
                if (radio > 0.9f) {
                    // if scale 0.9f no need to widen image
                    result = bitmap;
                } else {
                    // bitmap width=height and >targetWidth and >targetHeight
                    result = zoomImage(bitmap, targetWidth, targetHeight, true);
                }
            } else if (biggerThanImageView(bitmapWidth, bitmapHeight)) {
                // H.If the width or height of the image are larger
                // than the ImageView, the image needs to be scaled then clipped
                if (bitmapWidth < bitmapHeight) {
                    // Vertical
                    Bitmap temp = zoomImage(bitmap, targetWidth, (int) getScaledHeight(bitmapWidth, bitmapHeight), false);
                    // For example, 200x400 into 100x100 is first scaled to 100x200, then the
                    // middle 100 rows are kept.
                    result = verticalCropImage(temp);
                } else if (bitmapHeight < bitmapWidth) {
                    // Horizontal
                    Bitmap temp = zoomImage(bitmap, (int) getScaledWidth(bitmapWidth, bitmapHeight), targetHeight, false);
                    // For example, 400x200 into 100x100 is first scaled to 200x100, then the
                    // middle 100 columns are kept.
                    result = horizontalCropImage(temp);
                }
            }
        }

        // Null only for null input.
        return result;
    }

    /**
     * Get scaled value according width constraint
     *
     * @param bitmapWidth
     * @param bitmapHeight
     * @return
     */
    private float getScaledHeight(int bitmapWidth, int bitmapHeight) {

        // Scale factor that makes the width equal targetWidth; the height is scaled by the same
        // factor to keep the aspect ratio.
        float widthRadio = (float) targetWidth / (float) bitmapWidth;
        return (float) bitmapHeight * widthRadio;
    }

    /**
     * Get scaled value according height constraint
     *
     * @param bitmapWidth
     * @param bitmapHeight
     * @return
     */
    private float getScaledWidth(int bitmapWidth, int bitmapHeight) {

        // Scale factor that makes the height equal targetHeight; the width is scaled by the same
        // factor.
        float heightRadio = (float) targetHeight / (float) bitmapHeight;
        return (float) bitmapWidth * heightRadio;
    }

    /**
     * bitmap width <= targetWidth && bitmap height <= targetHeight
     *
     * @param bitmapWidth
     * @param bitmapHeight
     * @return
     */
    private boolean smallerThanImageView(int bitmapWidth, int bitmapHeight) {

        return bitmapWidth <= targetWidth && bitmapHeight <= targetHeight;
    }

    /**
     * bitmap width > targetWidth && bitmap height > targetHeight
     *
     * @param bitmapWidth
     * @param bitmapHeight
     * @return
     */
    private boolean biggerThanImageView(int bitmapWidth, int bitmapHeight) {

        return bitmapWidth > targetWidth && bitmapHeight > targetHeight;
    }

    /**
     * bitmap width=height and >targetWidth and >targetHeight
     *
     * @param bitmapWidth
     * @param bitmapHeight
     * @return
     */
    private boolean biggerSquare(int bitmapWidth, int bitmapHeight) {

        return (bitmapWidth == bitmapHeight) && (bitmapWidth > targetWidth) && (bitmapWidth > targetHeight);
    }

    /**
     * bitmap width>targetWidth && height<=targetHeight
     *
     * @param bitmapWidth
     * @param bitmapHeight
     * @return
     */
    private boolean horizontalLongStrip(int bitmapWidth, int bitmapHeight) {

        return bitmapWidth > targetWidth && bitmapHeight <= targetHeight;
    }

    /**
     * bitmap width<=targetWidth && height>targetHeight
     *
     * @param bitmapWidth
     * @param bitmapHeight
     * @return
     */
    private boolean verticalLongStrip(int bitmapWidth, int bitmapHeight) {

        return bitmapWidth <= targetWidth && bitmapHeight > targetHeight;
    }

    /**
     * Zoomed Image
     *
     * @param bgimage
     * @param newWidth
     * @param newHeight
     */
    private Bitmap zoomImage(Bitmap bgimage, int newWidth, int newHeight, boolean recycledBgImage) {

        Bitmap result = null;

        // A recycled input yields null instead of throwing.
        if (!bgimage.isRecycled()) {
            if (recycledBgImage) {
                // OPTIONS_RECYCLE_INPUT frees the source, so callers must not touch bgimage
                // afterwards; used only where the input is not needed again.
                result = ThumbnailUtils.extractThumbnail(bgimage, newWidth, newHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            } else {
                result = ThumbnailUtils.extractThumbnail(bgimage, newWidth, newHeight);
            }
        }

        return result;
    }

    /**
     * Horizontal crop image
     *
     * @param bgimage
     */
    private Bitmap horizontalCropImage(Bitmap bgimage) {

        int width = bgimage.getWidth();
        int height = bgimage.getHeight();
        int x = 0, y = 0;
        if (width > height) {
            // Centres a targetWidth-wide window; this needs width >= targetWidth or createBitmap
            // throws.
            x = (width - targetWidth) / 2;
        }
        if (width > height) {
            y = 0;
        } else {
            y = (height - targetHeight) / 2;
        }

        // Keeps the full height, so a horizontal strip shorter than the target stays shorter.
        return Bitmap.createBitmap(bgimage, x, y, targetWidth, height, null, false);
    }

    /**
     * Widen Bitmap
     *
     * @param bitmap
     * @return
     */
    @SuppressWarnings("unused")
    private Bitmap widenBitmap(Bitmap bitmap) {

        float scaleRadio = 1;
        float scaledW = 0, scaledH = 0;
        float shortlen = 0f;
        float longlen = 0f;

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (bitmapWidth < bitmapHeight) {

            shortlen = bitmapWidth;
            longlen = bitmapHeight;
        } else {
            shortlen = bitmapHeight;
            longlen = bitmapWidth;
        }
        // if short length always == width, scaleRadio = short/width,
        // if short length always == height, scaleRadio = short/height
        scaleRadio = shortlen / (float) targetWidth;

        // Exact float equality, so it is hit only when the short side equals targetWidth.
        if (scaleRadio == 1) {
            // It means the width/height == the screen width
        } else if (scaleRadio > 0.618f && longlen / (float) targetHeight < 1.618f) {
            // if short/screen width>0.618 and the long/screen height<1.618
            // To scale it
            if (bitmapWidth < bitmapHeight) {
                // Vertical
                scaledH = getScaledHeight(bitmapWidth, bitmapHeight);
                bitmap = zoomImage(bitmap, targetWidth, (int) scaledH, false);
            } else {
                // Horizontal
                scaledW = getScaledWidth(bitmapWidth, bitmapHeight);
                bitmap = zoomImage(bitmap, (int) scaledW, targetHeight, false);
            }
        }
        return bitmap;
    }

    /**
     * Vertical crop image
     *
     * @param bgimage
     */

    private Bitmap verticalCropImage(Bitmap bgimage) {

        int width = bgimage.getWidth();
        int height = bgimage.getHeight();
        int x = 0, y = 0;
        if (width > height) {
            x = (width - targetWidth) / 2;
        }
        if (width > height) {
            y = 0;
        } else {
            y = (height - targetHeight) / 2;
        }
        // Keeps the full width and a vertically centred targetHeight band; this needs height >=
        // targetHeight.
        return Bitmap.createBitmap(bgimage, x, y, width, targetHeight, null, false);
    }
}
