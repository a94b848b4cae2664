/*
 * Draws a pie of coloured sectors whose sizes are proportional to the given values, then paints a
 * white disc over the middle so the chart reads as a ring. setData only stores the size, inner
 * radius, values and colour ids, and onDraw reads them on the next draw pass.
 */
package com.prirator.android.mt.teacher.view.paneldountchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

public class PanelDountChart extends View {

    /**
     * 进度列表，百分比
     */
    private float[] arrPer = new float[]{};
    /**
     * 颜色列表
     */
    private int[] arrColorRgb = new int[]{};
    /**
     * 提环范围
     */
    private int mSize;
    /**
     * 内圆大小
     */
    private int innerRadiu;

    public PanelDountChart(Context context) {
        super(context);
        initView(context);
    }

    public PanelDountChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PanelDountChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

    }

    /**
     * 绘图数据
     */
    public void setData(int size, int innerRadiu, float[] arrPer, int[] arrColorRgb) {
        // Only stores the values; no redraw is requested here, so the new data shows on the next
        // draw.
        this.mSize = size;
        this.arrPer = arrPer;
        this.arrColorRgb = arrColorRgb;
        this.innerRadiu = innerRadiu;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);

        //圆形范围
        float arcLeft = 0;
        float arcTop = 0;
        float arcRight = mSize;
        float arcBottom = mSize;
        // Square box from (0,0) to (mSize,mSize), so mSize is the ring's outer diameter in pixels.
        RectF arcRF0 = new RectF(arcLeft, arcTop, arcRight, arcBottom);

        //定义画图参数
        Paint PaintArc = new Paint();
        //消除锯齿
        PaintArc.setAntiAlias(true);

        // Start angle of the next sector. Canvas angles start at 3 o'clock and run clockwise, so
        // for {2,1,1} the sweeps 180, 90 and 90 cover 0–180, 180–270 and 270–360 degrees.
        float CurrPer = 0;
        //定义数据总和
        float sum = 0;

        //遍历数组 求总和
        for (int i = 0; i < arrPer.length; i++) {
            // Sectors are sized relative to this total, so the values need not add up to 100;
            // {2,1,1} sums to 4.
            sum += arrPer[i];
        }

        //遍历数组画图
        for (int i = 0; i < arrPer.length; i++) {
            //计算对应百分比
            float Percentage = arrPer[i] * 360 / sum;

            // Entries are colour resource ids, resolved here, so the colour array needs an entry
            // for every value.
            PaintArc.setColor(ContextCompat.getColor(getContext(),arrColorRgb[i]));

            //画扇形
            canvas.drawArc(arcRF0, CurrPer, Percentage, true, PaintArc);
            //累加下一段的起始角度
            CurrPer += Percentage;
        }

        PaintArc.setColor(Color.WHITE);
        // The white disc at the box centre covers the inner part of the sectors, leaving a ring of
        // width mSize/2 − innerRadiu.
        canvas.drawCircle(mSize / 2, mSize / 2, innerRadiu, PaintArc);
    }

}
