/*
 * Draws the scanner's viewfinder over the parent view: a mask dims everything outside the framing
 * rectangle, eight green bars form L-shaped corners, and a horizontal line steps down through the
 * frame. The animation drives itself, because each onDraw that is not paused posts a delayed
 * redraw of the frame area, which calls onDraw again. pause() stops that posting so the line
 * freezes in place, and resume() invalidates once to restart the loop. While the parent holds a
 * result bitmap, that bitmap fills the frame instead of the corners and line.
 */
package com.prirator.android.mt.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.journeyapps.barcodescanner.ViewfinderView;

/**
 * 扫码取景框：框外半透明遮罩，框的四角为绿色折角，框内一条扫描线自上而下循环移动。
 * pause()后扫描线停止（无网络时暂停识别），resume()后继续。
 */
public class CustomViewfinderView extends ViewfinderView {

    private static final int COLOR_CORNER = 0xFF4CBD71;
    /**
     * One tick every 16 ms is about 60 frames per second, with the line moving mLineStep pixels
     * per tick.
     */
    private static final long FRAME_DELAY = 16L;

    private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final int mCornerLength;
    private final int mCornerWidth;
    private final int mLineHeight;
    private final int mLineStep;

    /**
     * -1 lies above any frame, so the first draw resets the line to frame.top.
     */
    private int mLineTop = -1;
    private boolean mPaused = false;

    public CustomViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are converted from dp: at density 3 the corners are 60 px long and 12 px thick,
        // the line is 6 px high and it moves 9 px per tick.
        float density = getResources().getDisplayMetrics().density;
        mCornerLength = (int) (20 * density);
        mCornerWidth = (int) (4 * density);
        // Line height and step are held to at least 2 px so the line stays visible and keeps
        // moving on low-density screens.
        mLineHeight = Math.max(2, (int) (2 * density));
        mLineStep = Math.max(2, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics()));
        mCornerPaint.setColor(COLOR_CORNER);
        mLinePaint.setColor(COLOR_CORNER);
    }

    public void pause() {
        mPaused = true;
        invalidate();
    }

    public void resume() {
        mPaused = false;
        // A single invalidate is enough, because the next onDraw sees mPaused false and resumes
        // posting delayed redraws.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        refreshSizes();
        // Without both rects nothing is drawn and no redraw is posted, so the animation only
        // starts on a later invalidate.
        if (framingRect == null || previewFramingRect == null) {
            return;
        }
        Rect frame = framingRect;
        int width = getWidth();
        int height = getHeight();

        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // The four mask rectangles tile the view above, left of, right of and below the frame, and
        // the +1 offsets keep the frame's last row and column unmasked.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            paint.setAlpha(CURRENT_POINT_OPACITY);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
            return;
        }

        // 四角
        canvas.drawRect(frame.left, frame.top, frame.left + mCornerLength, frame.top + mCornerWidth, mCornerPaint);
        canvas.drawRect(frame.left, frame.top, frame.left + mCornerWidth, frame.top + mCornerLength, mCornerPaint);
        canvas.drawRect(frame.right - mCornerLength, frame.top, frame.right, frame.top + mCornerWidth, mCornerPaint);
        canvas.drawRect(frame.right - mCornerWidth, frame.top, frame.right, frame.top + mCornerLength, mCornerPaint);
        // The bottom pairs mirror the top ones, measured upward from frame.bottom.
        canvas.drawRect(frame.left, frame.bottom - mCornerWidth, frame.left + mCornerLength, frame.bottom, mCornerPaint);
        canvas.drawRect(frame.left, frame.bottom - mCornerLength, frame.left + mCornerWidth, frame.bottom, mCornerPaint);
        canvas.drawRect(frame.right - mCornerLength, frame.bottom - mCornerWidth, frame.right, frame.bottom, mCornerPaint);
        canvas.drawRect(frame.right - mCornerWidth, frame.bottom - mCornerLength, frame.right, frame.bottom, mCornerPaint);

        // 扫描线
        if (mLineTop < frame.top || mLineTop > frame.bottom - mLineHeight) {
            // Wraps the line to the top once it would pass the bottom edge; this also catches the
            // initial -1 and a frame that moved or shrank. Example: with top 300, bottom 900,
            // height 6 and step 9, the line wraps on the 67th tick, when it exceeds 894.
            mLineTop = frame.top;
        }
        // Insets the line by two corner widths on each side so its ends stay clear of the corner
        // bars.
        int margin = mCornerWidth * 2;
        canvas.drawRect(frame.left + margin, mLineTop, frame.right - margin, mLineTop + mLineHeight, mLinePaint);
        if (!mPaused) {
            mLineTop += mLineStep;
            // Only the frame's area is requested for redraw; while paused nothing is posted, so
            // the loop ends here.
            postInvalidateDelayed(FRAME_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
}
