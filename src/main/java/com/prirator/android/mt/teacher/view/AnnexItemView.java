/*
 * Builds one attachment row entirely in code: a square badge whose color and label of up to four
 * letters come from the file suffix, beside a weighted column holding the single-line name and the
 * size text. The constructor lays out the views and shows the neutral badge; setFileName,
 * setFileSize and setFileType fill them in and can be called again to rebind the same view.
 */
package com.prirator.android.mt.teacher.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.util.FileUtil;

import java.util.Locale;

/**
 * 作业详情中的一个附件：左侧按文件类型着色的类型标记（如PDF、DOC），右侧文件名与大小。
 */
public class AnnexItemView extends LinearLayout {

    private TextView mTypeTv;
    private TextView mNameTv;
    private TextView mSizeTv;

    public AnnexItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(10);
        setPadding(pad, pad, pad, pad);
        // Preset so that a parent adding this view without explicit params gives it full width.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mTypeTv = new TextView(context);
        mTypeTv.setTextColor(Color.WHITE);
        mTypeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mTypeTv.setTypeface(Typeface.DEFAULT_BOLD);
        mTypeTv.setGravity(Gravity.CENTER);
        mTypeTv.setSingleLine(true);
        int size = dp(40);
        addView(mTypeTv, new LayoutParams(size, size));

        LinearLayout textLl = new LinearLayout(context);
        textLl.setOrientation(VERTICAL);
        textLl.setPadding(dp(10), 0, 0, 0);
        mNameTv = new TextView(context);
        mNameTv.setTextColor(0xFF333333);
        mNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mNameTv.setSingleLine(true);
        // Middle ellipsis keeps both the start of a long name and its extension visible.
        mNameTv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        textLl.addView(mNameTv);
        mSizeTv = new TextView(context);
        mSizeTv.setTextColor(0xFF999999);
        mSizeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textLl.addView(mSizeTv);
        // Zero width with weight 1 gives the text column all space left after the 40 dp badge.
        addView(textLl, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        // Shows the gray "?" badge until a real suffix is set.
        setFileType(null);
    }

    public void setFileName(String fileName) {
        mNameTv.setText(fileName);
    }

    /**
     * @param fileSize 文件大小（字节），显示为“1.5MB”这样的形式
     */
    public void setFileSize(long fileSize) {
        mSizeTv.setText(FileUtil.convertFileLength(fileSize));
    }

    /**
     * @param suffix 文件后缀（如pdf、docx），决定类型标记的文字与颜色
     */
    public void setFileType(String suffix) {
        // All dots are removed and case is folded, so ".DOCX" and "docx" both become "docx"; the
        // prefix checks then cover doc and docx, xls and xlsx, ppt and pptx alike.
        String type = suffix == null ? "" : suffix.replace(".", "").toLowerCase(Locale.ROOT);
        int color;
        if (type.startsWith("doc") || type.equals("wps") || type.equals("txt") || type.equals("rtf")) {
            color = 0xFF3D7FE5;
        } else if (type.startsWith("xls") || type.equals("et") || type.equals("csv")) {
            color = 0xFF2FA865;
        } else if (type.startsWith("ppt") || type.equals("dps")) {
            color = 0xFFE5703D;
        } else if (type.equals("pdf")) {
            color = 0xFFE04A4A;
        } else if (type.equals("jpg") || type.equals("jpeg") || type.equals("png") || type.equals("gif")
                || type.equals("bmp")) {
            color = 0xFF8E63D6;
        } else if (type.equals("mp3") || type.equals("amr") || type.equals("wav") || type.equals("mp4")
                || type.equals("avi") || type.equals("3gp")) {
            color = 0xFFF0A030;
        } else if (type.equals("zip") || type.equals("rar") || type.equals("7z")) {
            color = 0xFF8A7A60;
        } else {
            color = 0xFFAAAAAA;
        }
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(dp(4));
        mTypeTv.setBackgroundDrawable(bg);
        // Example: "docx" shows "DOCX" on blue, an empty or null suffix shows "?" on gray, and a
        // suffix longer than four letters is cut to its first four. Unlisted types such as "html"
        // fall to gray.
        String label = type.length() > 4 ? type.substring(0, 4) : type;
        mTypeTv.setText(label.length() == 0 ? "?" : label.toUpperCase(Locale.ROOT));
    }

    /**
     * Converts density-independent pixels to pixels for this display, dropping the fraction.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
