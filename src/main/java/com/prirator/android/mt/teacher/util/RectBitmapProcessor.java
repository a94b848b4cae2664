/*
 * Universal Image Loader processor that fits each decoded bitmap to a fixed target size. It cuts
 * long strips around their centre, shrinks large squares, and scales then crops images that are
 * larger than the target in both directions. process() runs an ordered chain of guards where the
 * first match decides the result, and many cases return the input unchanged.
 */
package com.prirator.android.mt.teacher.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * 对Bitmap的处理，裁剪成矩形图片
 */
public class RectBitmapProcessor implements BitmapProcessor{

	private final int targetWidth;
	private final int targetHeight;
	/**
	 * The view's size is read once, here. If either value is zero, process() returns every bitmap
	 * unchanged.
	 */
	public RectBitmapProcessor(ImageView imageView) {
		ImageViewAware aware = new ImageViewAware(imageView);
		this.targetWidth = aware.getWidth();
		this.targetHeight = aware.getHeight();
	}

	public RectBitmapProcessor(int targetWidth, int targetHeight) {
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
	}

	@Override
	public Bitmap process(Bitmap bitmap) {
        if (bitmap == null) return bitmap;
        
        int resWidth = bitmap.getWidth();
        int resHeight = bitmap.getHeight();
        if (targetWidth==0 || targetHeight==0) return bitmap;
        // Only square or landscape targets get past this point.
        if (targetWidth<targetHeight) return bitmap;
        if (resWidth==resHeight && resHeight==targetHeight) return bitmap;
        if (resWidth==targetWidth && resHeight<targetHeight) return bitmap;
        if (resHeight==targetHeight && resWidth<targetWidth) return bitmap;
        if (smallerThanImageView(resWidth, resHeight)) return bitmap;
        // With a 400x300 target, an 800x100 strip is cut to its middle 400x100 from x=200, and a
        // 100x900 strip is cut to 100x300 from y=300.
        if (horizontalLongStrip(resWidth, resHeight)) return horizontalCropImage(bitmap);
        if (verticalLongStrip(resWidth, resHeight)) return verticalCropImage(bitmap);
        if (biggerSquare(resWidth, resHeight)) {
        	
			// A 1000x1000 square going into 600x400 gives 0.6 and is thumbnailed to 600x400. A
			// 640x640 square gives about 0.94 and is kept as is.
			float proportion = targetWidth / (float) resWidth;
			if(proportion>0.9f){
			    return bitmap;
			}else{
			    bitmap = zoomImage(bitmap,targetWidth,targetHeight);
			    return bitmap;
			}
        }
        if (biggerThanImageView(resWidth, resHeight)) {
        	// The aspect ratios are compared by cross-multiplying. With a 400x300 target, an
        	// 800x1200 image gives 480000 > 240000, so it is scaled to 400x601 and then cut to
        	// 400x300 from y=150. Equal ratios fall through unchanged.
        	if ((targetWidth*resHeight)>(targetHeight*resWidth)) {
				return verticalCropImage(zoomImage(bitmap, targetWidth, getScaledHeight(resWidth, resHeight)));
        		
        	} else if ((targetWidth*resHeight)<(targetHeight*resWidth)) {
				return horizontalCropImage(zoomImage(bitmap, getScaledWidth(resWidth, resHeight), targetHeight));
        	}
        }

        return bitmap;
	}

    /**
     * The value is floored and then one is added, so 400/800*1200 = 600 becomes 601.
     */
    private int getScaledHeight(float resWidth, float resHeight) {
		return (int) Math.floor((targetWidth/resWidth)*resHeight)+1;
	}
	private int getScaledWidth(float resWidth, float resHeight) {
		return (int) Math.floor((targetHeight/resHeight)*resWidth)+1;
	}
	
    private boolean smallerThanImageView(int resWidth, int resHeight) {
		return resWidth<=targetWidth && resHeight<=targetHeight;
	}

    private boolean biggerThanImageView(int resWidth, int resHeight) {
		return resWidth>targetWidth && resHeight>targetHeight;
	}
	
    private boolean biggerSquare(int resWidth, int resHeight) {
		return resWidth==resHeight && resWidth>targetWidth && resWidth>targetHeight;
	}

    private boolean horizontalLongStrip(int resWidth, int resHeight) {
		return resWidth>targetWidth && resHeight<targetHeight;
	}

    private boolean verticalLongStrip(int resWidth, int resHeight) {
		return resWidth<targetWidth && resHeight>targetHeight;
	}

    /**
     * 等比缩放
     */
    private Bitmap zoomImage(Bitmap bgimage, int newWidth, int newHeight) {
    	// A recycled bitmap's pixels can no longer be read, so it is returned without scaling.
    	if (!bgimage.isRecycled())
    		return ThumbnailUtils.extractThumbnail(bgimage, newWidth, newHeight);
        else
        	return bgimage;
    }

    /**
     * 水平长条裁切
     */
    private Bitmap horizontalCropImage(Bitmap bgimage) {
        int w = bgimage.getWidth();
        int h = bgimage.getHeight();

        int retX = w > h ? (w - targetWidth) / 2 : 0;
        int retY = w > h ? 0 : (h - targetHeight) / 2;
        if (retX<0) retX = 0;
        if (retY<0) retY = 0;
        return Bitmap.createBitmap(bgimage, retX, retY,targetWidth,h, null, false);
    }
    
    /**
     * 拉伸变宽
     */
    private Bitmap widenBitmap(Bitmap bitmap) {
    	// The bitmap is rescaled only if the short side differs from targetWidth and is over 0.618
    	// of it, and the long side is under 1.618 times targetHeight. For example, 500x600 into
    	// 600x400 becomes 600x721, while 500x700 is kept.
    	int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float shortlen = w < h ? w : h;
        float longlen = w > h ? w : h;
        if (shortlen / targetWidth != 1) {
        	if ((shortlen / targetWidth) > 0.618f && (longlen / targetHeight) < 1.618f) {
        		if (w < h) {
        			bitmap = zoomImage(bitmap, targetWidth, getScaledHeight(w, h));
        		} else {
        			bitmap = zoomImage(bitmap, getScaledWidth(w, h), targetHeight);
        		}
        	}
        }
        return bitmap;
    }

    /**
     * 垂直长条裁切
     */
    private Bitmap verticalCropImage(Bitmap bgimage) {
        int w = bgimage.getWidth();
        int h = bgimage.getHeight();

        int retX = w > h ? (w - targetWidth) / 2 : 0;
        int retY = w > h ? 0 : (h - targetHeight) / 2;
        if (retX<0) retX = 0;
        if (retY<0) retY = 0;
        return Bitmap.createBitmap(bgimage, retX, retY,w,targetHeight,null, false);
    }

}
