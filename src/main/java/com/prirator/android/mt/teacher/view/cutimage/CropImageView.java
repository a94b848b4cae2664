/*
 * An image crop view. layoutImage fits the bitmap, centered within the padding, into mImageRect,
 * and resetCropRect centers a crop box at 80% of that rect; both rects use view coordinates. On
 * touch down, findHandle picks a corner or the interior. Each move then either offsets the box or
 * rebuilds it from the fixed opposite corner, and the box always stays inside mImageRect.
 * getCroppedImage maps the box back to bitmap pixels using the display scale, so it needs layout
 * to have run with a non-empty size.
 */
package com.prirator.android.mt.teacher.view.cutimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图片裁剪控件：图片按比例居中显示，上面覆盖一个裁剪框（框外变暗）。
 * 拖动框内部移动裁剪框，拖动四角调整大小；固定宽高比时调整大小保持比例。
 * getCroppedImage按框在原图上的对应区域裁出新Bitmap。
 */
public class CropImageView extends View {

    /**
     * Identifies which part of the crop box the current gesture holds; NONE means the touch is not
     * handled.
     */
    private static final int HANDLE_NONE = 0;
    private static final int HANDLE_MOVE = 1;
    private static final int HANDLE_LEFT_TOP = 2;
    private static final int HANDLE_RIGHT_TOP = 3;
    private static final int HANDLE_LEFT_BOTTOM = 4;
    private static final int HANDLE_RIGHT_BOTTOM = 5;

    /**
     * Source image; both rects stay empty until it is set and the view has a positive content
     * size.
     */
    private Bitmap mBitmap;

    /** 图片在控件中的显示区域 */
    private final RectF mImageRect = new RectF();
    /** 裁剪框（控件坐标） */
    private final RectF mCropRect = new RectF();

    /**
     * When true, resets and resizes keep width/height equal to mAspectRatioX/mAspectRatioY.
     */
    private boolean mFixAspectRatio = false;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    /**
     * Half the side of the square hit area around each corner (24dp); corner marks are drawn at
     * 80% of this length.
     */
    private final float mHandleRadius;
    /**
     * The smallest width or height a corner drag can produce (40dp).
     */
    private final float mMinCropSize;

    private int mActiveHandle = HANDLE_NONE;
    /**
     * The last touch position, so that moves apply the delta from the previous event.
     */
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * density);
        mCornerPaint.setColor(Color.WHITE);
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setStrokeWidth(4 * density);
        mGuidePaint.setColor(0x88FFFFFF);
        mGuidePaint.setStrokeWidth(density);
        mHandleRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        mMinCropSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        layoutImage();
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    /**
     * Always resets the crop box, discarding the user's current box.
     */
    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mFixAspectRatio = fixAspectRatio;
        resetCropRect();
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        // Non-positive parts are ignored, which keeps the ratio's divisor above zero.
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            return;
        }
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        if (mFixAspectRatio) {
            resetCropRect();
            invalidate();
        }
    }

    /**
     * 按裁剪框裁出原图上的对应区域
     */
    public Bitmap getCroppedImage() {
        // Returns null before the image has been laid out.
        if (mBitmap == null || mImageRect.width() <= 0 || mImageRect.height() <= 0) {
            return null;
        }
        // The display scale is uniform, so the width ratio serves both axes: a 2000 px wide bitmap
        // shown 500 px wide gives scale 4, and a box starting 10 px right of the image edge maps
        // to pixel 40.
        float scale = mBitmap.getWidth() / mImageRect.width();
        int left = Math.round((mCropRect.left - mImageRect.left) * scale);
        int top = Math.round((mCropRect.top - mImageRect.top) * scale);
        int width = Math.round(mCropRect.width() * scale);
        int height = Math.round(mCropRect.height() * scale);
        // Rounding can push edges past the bitmap, so the origin is clamped inside it and the size
        // is kept between 1 px and the remaining extent, which keeps the createBitmap range valid.
        left = Math.max(0, Math.min(left, mBitmap.getWidth() - 1));
        top = Math.max(0, Math.min(top, mBitmap.getHeight() - 1));
        width = Math.max(1, Math.min(width, mBitmap.getWidth() - left));
        height = Math.max(1, Math.min(height, mBitmap.getHeight() - top));
        return Bitmap.createBitmap(mBitmap, left, top, width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** 图片按比例缩放居中，裁剪框重置为图片内最大的框 */
    private void layoutImage() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mBitmap == null || w <= 0 || h <= 0) {
            mImageRect.setEmpty();
            mCropRect.setEmpty();
            return;
        }
        // Fit-center: a 1000x800 content area and a 2000x1000 bitmap give scale min(0.5, 0.8) =
        // 0.5, a 1000x500 image, and 150 px of space above and below.
        float scale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
        float dw = mBitmap.getWidth() * scale;
        float dh = mBitmap.getHeight() * scale;
        float left = getPaddingLeft() + (w - dw) / 2f;
        float top = getPaddingTop() + (h - dh) / 2f;
        mImageRect.set(left, top, left + dw, top + dh);
        resetCropRect();
    }

    private void resetCropRect() {
        if (mImageRect.isEmpty()) {
            return;
        }
        // A 10% margin on each side makes the box start at 80% of the image in both directions.
        float margin = 0.1f;
        float maxW = mImageRect.width() * (1 - 2 * margin);
        float maxH = mImageRect.height() * (1 - 2 * margin);
        float cw = maxW;
        float ch = maxH;
        if (mFixAspectRatio) {
            float ratio = (float) mAspectRatioX / mAspectRatioY;
            // The side too long for the ratio is shortened: 800x400 with ratio 1 gives 2 > 1, so
            // the width becomes 400.
            if (maxW / maxH > ratio) {
                cw = maxH * ratio;
            } else {
                ch = maxW / ratio;
            }
        }
        float cx = mImageRect.centerX();
        float cy = mImageRect.centerY();
        mCropRect.set(cx - cw / 2f, cy - ch / 2f, cx + cw / 2f, cy + ch / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mBitmap.isRecycled() || mImageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);

        // 框外变暗
        canvas.save();
        mPath.reset();
        mPath.addRect(mCropRect, Path.Direction.CW);
        // DIFFERENCE clips to everything outside the box, so the dim fill leaves the box clear;
        // restore removes the clip before the guides and border are drawn.
        canvas.clipPath(mPath, Region.Op.DIFFERENCE);
        canvas.drawColor(0x99000000);
        canvas.restore();

        // 三分参考线
        float thirdW = mCropRect.width() / 3f;
        float thirdH = mCropRect.height() / 3f;
        // Two vertical and two horizontal lines split the box into thirds.
        for (int i = 1; i <= 2; i++) {
            canvas.drawLine(mCropRect.left + thirdW * i, mCropRect.top, mCropRect.left + thirdW * i, mCropRect.bottom, mGuidePaint);
            canvas.drawLine(mCropRect.left, mCropRect.top + thirdH * i, mCropRect.right, mCropRect.top + thirdH * i, mGuidePaint);
        }
        canvas.drawRect(mCropRect, mBorderPaint);

        // 四角把手
        float len = mHandleRadius * 0.8f;
        float l = mCropRect.left;
        float t = mCropRect.top;
        float r = mCropRect.right;
        float b = mCropRect.bottom;
        canvas.drawLine(l, t, l + len, t, mCornerPaint);
        canvas.drawLine(l, t, l, t + len, mCornerPaint);
        canvas.drawLine(r, t, r - len, t, mCornerPaint);
        canvas.drawLine(r, t, r, t + len, mCornerPaint);
        canvas.drawLine(l, b, l + len, b, mCornerPaint);
        canvas.drawLine(l, b, l, b - len, mCornerPaint);
        canvas.drawLine(r, b, r - len, b, mCornerPaint);
        canvas.drawLine(r, b, r, b - len, mCornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || mCropRect.isEmpty() || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActiveHandle = findHandle(x, y);
                mLastX = x;
                mLastY = y;
                // Once a handle is grabbed, the parents are asked not to intercept so a scrolling
                // container cannot take the drag; the request is undone on up or cancel.
                if (mActiveHandle != HANDLE_NONE && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning false on a miss means later events of that gesture are not delivered
                // here.
                return mActiveHandle != HANDLE_NONE;
            case MotionEvent.ACTION_MOVE:
                if (mActiveHandle == HANDLE_MOVE) {
                    // Moving uses the delta from the last event, while resizing uses the absolute
                    // finger position because a resize is rebuilt from the fixed corner.
                    moveCrop(x - mLastX, y - mLastY);
                } else if (mActiveHandle != HANDLE_NONE) {
                    resizeCrop(x, y);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActiveHandle = HANDLE_NONE;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return true;
        }
    }

    private int findHandle(float x, float y) {
        // Corners are tested before the interior, so a touch near a corner inside the box resizes
        // rather than moves; where hit areas overlap, the earlier test wins, starting with
        // left-top.
        if (near(x, y, mCropRect.left, mCropRect.top)) {
            return HANDLE_LEFT_TOP;
        }
        if (near(x, y, mCropRect.right, mCropRect.top)) {
            return HANDLE_RIGHT_TOP;
        }
        if (near(x, y, mCropRect.left, mCropRect.bottom)) {
            return HANDLE_LEFT_BOTTOM;
        }
        if (near(x, y, mCropRect.right, mCropRect.bottom)) {
            return HANDLE_RIGHT_BOTTOM;
        }
        if (mCropRect.contains(x, y)) {
            return HANDLE_MOVE;
        }
        return HANDLE_NONE;
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.abs(x - px) <= mHandleRadius && Math.abs(y - py) <= mHandleRadius;
    }

    private void moveCrop(float dx, float dy) {
        // Each delta is limited so that no edge crosses the image: with the box's left at 60 and
        // the image's left at 50, dx cannot go below -10.
        dx = Math.max(mImageRect.left - mCropRect.left, Math.min(mImageRect.right - mCropRect.right, dx));
        dy = Math.max(mImageRect.top - mCropRect.top, Math.min(mImageRect.bottom - mCropRect.bottom, dy));
        mCropRect.offset(dx, dy);
    }

    /** 拖动一个角：对角固定，新的角限制在图片内并满足最小尺寸与宽高比 */
    private void resizeCrop(float x, float y) {
        // The anchor is the corner opposite the dragged one and stays fixed; dirX and dirY are +1
        // when the box extends right or down from the anchor.
        float anchorX = (mActiveHandle == HANDLE_LEFT_TOP || mActiveHandle == HANDLE_LEFT_BOTTOM) ? mCropRect.right : mCropRect.left;
        float anchorY = (mActiveHandle == HANDLE_LEFT_TOP || mActiveHandle == HANDLE_RIGHT_TOP) ? mCropRect.bottom : mCropRect.top;
        int dirX = anchorX == mCropRect.right ? -1 : 1;
        int dirY = anchorY == mCropRect.bottom ? -1 : 1;

        float maxW = dirX > 0 ? mImageRect.right - anchorX : anchorX - mImageRect.left;
        float maxH = dirY > 0 ? mImageRect.bottom - anchorY : anchorY - mImageRect.top;
        // The finger's distance from the anchor is capped by the room to the image edge and then
        // floored at the minimum size, so the minimum is applied last.
        float w = Math.max(mMinCropSize, Math.min(maxW, (x - anchorX) * dirX));
        float h = Math.max(mMinCropSize, Math.min(maxH, (y - anchorY) * dirY));
        if (mFixAspectRatio) {
            float ratio = (float) mAspectRatioX / mAspectRatioY;
            // The dimension that is too large for the ratio shrinks: a 4:3 ratio with 300x300
            // gives 1 < 1.333, so the height becomes 225.
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
            // Matching the ratio can still exceed the available room, so each axis is clamped
            // again and the other axis recomputed from the ratio.
            if (w > maxW) {
                w = maxW;
                h = w / ratio;
            }
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        }
        // A negative direction places the box on the left or top side of the anchor.
        float left = dirX > 0 ? anchorX : anchorX - w;
        float top = dirY > 0 ? anchorY : anchorY - h;
        mCropRect.set(left, top, left + w, top + h);
    }
}
