/*
 * Renders a small centered single-line label whose text color and rounded outline share one color
 * taken from Type. Every setType call builds a new transparent GradientDrawable with a 3 dp corner
 * radius and a stroke in that color, so the outline always matches the text.
 */
package com.prirator.android.mt.teacher.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 列表项右侧的状态标签（如“待审批”“已同意”“已拒绝”）：圆角描边框，文字与边框同色，
 * 颜色由setType决定。
 */
public class ListTagTextView extends TextView {

    /**
     * 标签颜色类型
     */
    public enum Type {
        GREEN(0xFF4CBD71),
        GRAY(0xFF999999),
        ORANGE(0xFFFF9A2E);

        private final int color;

        Type(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    private Type mType = Type.GREEN;

    public ListTagTextView(Context context) {
        super(context);
        init();
    }

    public ListTagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListTagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        // The default padding of 6 dp sideways and 2 dp vertically applies only when XML set no
        // left and no top padding.
        if (getPaddingLeft() == 0 && getPaddingTop() == 0) {
            int padH = dp(6);
            int padV = dp(2);
            setPadding(padH, padV, padH, padV);
        }
        setType(mType);
    }

    public void setType(Type type) {
        // null falls back to GREEN, so getType never returns null.
        mType = type == null ? Type.GREEN : type;
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(dp(3));
        bg.setColor(Color.TRANSPARENT);
        // The stroke width is dp(1)/2 + 1 pixels: 1 px at density 1, 2 px at density 2 or 3, and 3
        // px at density 4.
        bg.setStroke(Math.max(1, dp(1) / 2 + 1), mType.getColor());
        setBackgroundDrawable(bg);
        setTextColor(mType.getColor());
    }

    public Type getType() {
        return mType;
    }

    private int dp(float value) {
        // The cast truncates, so fractional pixel sizes round down.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
