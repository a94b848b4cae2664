/*
 * Builds TextView text with drawables drawn over placeholder characters through VerticalImageSpan.
 * setImageSpanText puts an icon bitmap over a two-char prefix. getDynamicTitleText wraps content
 * between the HOLDL and HOLDR markers and covers each marker with its drawable.
 * getDynamicClazzInfoContentText covers every marker already present in the content.
 */
package com.prirator.android.mt.teacher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.TextView;

import com.prirator.android.mt.teacher.view.VerticalImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageTextUtil {
    /**
     * 设置头部带图标的text
     *
     * @param textView
     *            要改变的View
     * @param content
     *            改变的内容
     * @param startIconLeftId
     *            前面要加的icon id
     */
    public static void setImageSpanText(Context context, TextView textView, String content, int startIconLeftId) {
        if(startIconLeftId != 0) {
            // The leading "--" is only a slot for the icon: the span over chars 0–2 replaces it,
            // and the two spaces keep a gap before the content.
            SpannableString spannableString = new SpannableString("--  " + content);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), startIconLeftId);
            VerticalImageSpan imageSpan = new VerticalImageSpan(context, bitmap);
            spannableString.setSpan(imageSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        } else {
            // A resource id of 0 means no icon, so the content is shown as plain text.
            textView.setText(content);
        }
    }

    /**
     * These markers are also compiled as regexes in getDynamicClazzInfoContentText, so they must
     * stay free of regex metacharacters to match literally.
     */
    public static String holder_left = "HOLDL";

    public static String holder_right = "HOLDR";

    public static SpannableString getDynamicTitleText(Context context, String content, int startId, int endId) {
        // Example: content "Math" gives "HOLDL Math HOLDR"; the left span covers chars 0–5 and the
        // right span covers chars 11–16.
        String s = ImageTextUtil.holder_left + " " + content + " " + ImageTextUtil.holder_right;
        SpannableString spannable = new SpannableString(s);
        Drawable left = ContextCompat.getDrawable(context, startId);
        int width = left.getIntrinsicWidth();
        int height = left.getIntrinsicHeight();
        // The span draws within the drawable's bounds, so they are set to its intrinsic size
        // before wrapping.
        left.setBounds(0, 0, width, height);
        VerticalImageSpan span = new VerticalImageSpan(left);
        spannable.setSpan(span, 0, ImageTextUtil.holder_left.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        Drawable right = ContextCompat.getDrawable(context, endId);
        right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        VerticalImageSpan span1 = new VerticalImageSpan(right);
        spannable.setSpan(span1, s.length() - ImageTextUtil.holder_right.length(), s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    public static SpannableString getDynamicClazzInfoContentText(Context context, String content, int startId, int endId) {
        SpannableString spannable = new SpannableString(content);
        // Content without either marker comes back as plain spannable text. Each match gets its
        // own fresh drawable, so every occurrence of a marker is drawn.
        if(content.contains(ImageTextUtil.holder_left) || content.contains(ImageTextUtil.holder_right)) {

            Pattern mPattern = Pattern.compile(ImageTextUtil.holder_left);
            Matcher matcher = mPattern.matcher(content);
            while(matcher.find()) {
                Drawable left = ContextCompat.getDrawable(context, startId);
                int width = left.getIntrinsicWidth();
                int height = left.getIntrinsicHeight();
                left.setBounds(0, 0, width, height);
                VerticalImageSpan span = new VerticalImageSpan(left);
                spannable.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            mPattern = Pattern.compile(ImageTextUtil.holder_right);
            matcher = mPattern.matcher(content);
            while(matcher.find()) {
                Drawable right = ContextCompat.getDrawable(context, endId);
                int width = right.getIntrinsicWidth();
                int height = right.getIntrinsicHeight();
                right.setBounds(0, 0, width, height);
                VerticalImageSpan span1 = new VerticalImageSpan(right);
                spannable.setSpan(span1, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
