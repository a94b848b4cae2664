/*
 * Turns chat message content into spannable text in which each emotion tag is covered by an
 * animated GIF span. A static block loads GIFs 1 to 58 from the assets once into mGifDrawables,
 * keyed by number. The buildEmotion overloads pick a drawable either through APPConfiguration's
 * tag-to-number mapping or from an Emotion's code, append the tag text, and lay a GifImageSpan
 * over it. getEmotionNum counts the face parts of a message.
 */
package com.prirator.android.mt.teacher.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.prirator.android.components.mt.sdk.android.service.pojo.AbstractMessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.adapter.ChatEmotionAdapter;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.view.gif.GifImageSpan;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 表情的处理
 */
public class GIFSpannableUtil {

    /** 存储GIF */
    public static Map<Integer, GifDrawable> mGifDrawables = new HashMap<>();

    // 静态代码块执行 装载路径下的表情
    static {
        for(int i = 1; i <= 58; i++) {
            try {
                // A missing or unreadable asset only leaves that number out of the map, so any
                // later lookup for it returns null.
                mGifDrawables.put(i, GIFSpannableUtil.get("emotion/gif/" + i + ".gif"));
            } catch (IOException e) {
                 e.printStackTrace();
            }
        }
    }

    private GIFSpannableUtil() {

    }

    /**
     * 动态改变
     * @param part
     * @return
     */
    public static Spannable buildEmotion(MessageData part) {
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        try {
            for(AbstractMessageData.Part mPart : part.getParts()) {
                if(mPart.isFace()) {
                    // 这个标签是记录文字的起始位置
                    int begin = spannable.length();
                    // The tag text stays in the builder as the span's range, so copying the plain
                    // text still yields the tag.
                    spannable.append(mPart.getFaceTag());
                    // Maps tag to number to drawable. A tag absent from the mapping, or a number
                    // with no loaded GIF, throws here; the outer catch then ends the loop and
                    // returns only the parts built so far.
                    GifDrawable d = mGifDrawables.get(APPConfiguration.getEmotionMapping()
                            .get(mPart.getFaceTag())
                            .intValue());
                    // 设置循环次数
                    d.setLoopCount(1);
                    // Bounds at intrinsic size give the span its size. The same drawable instance
                    // is shared by every span built for that emotion, including its loop count.
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    GifImageSpan span = new GifImageSpan(d);
                    spannable.setSpan(span, begin,
                            spannable.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else if(mPart.isPic()) {
                    // A picture part appears as a fixed placeholder string, not as an image.
                    spannable.append(MTApplication.getContext().getString(R.string.msg_pic));
                } else if(mPart.isText()) {
                    spannable.append(mPart.getContent());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannable;
    }

    /**
     * 获取表情数量
     * @param part
     */
    public static int getEmotionNum(MessageData part) {
        int emotionNum = 0;
        for(AbstractMessageData.Part mPart : part.getParts()) {
            if(mPart.isFace()) {
                emotionNum++;
            }
        }
        return emotionNum;
    }

    public static Spannable buildEmotion(ChatEmotionAdapter.Emotion emotion) {
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        try {
            // begin is always 0 here, so the span covers the whole emotion text.
            int begin = spannable.length();
            spannable.append(emotion.getText());
            // A code with no loaded GIF throws after the text is appended; the empty catch leaves
            // that text without a span.
            GifDrawable d = mGifDrawables.get((int)emotion.getCode());
            // 设置循环次数
            d.setLoopCount(1);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            GifImageSpan span = new GifImageSpan(d);
            spannable.setSpan(span, begin,
                    spannable.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
        }
        return spannable;
    }

    /**
     * 动态改变
     * @param info
     * @return
     */
    public static Spannable buildEmotion(String info) {
        SpannableStringBuilder spannable = new SpannableStringBuilder();

        // Splits with the configured pattern. Only pieces that start with "/:" and are mapping
        // keys get a span; every other piece is appended as plain text.
        String[] msgs = info.split(APPConfiguration.getEmotionParser());
        Map<String, Byte> mapping = APPConfiguration.getEmotionMapping();

        for(String str : msgs) {
            if(str.startsWith("/:")) {
                if(mapping.containsKey(str)) {
                    try {
                        // 这个标签是记录文字的起始位置
                        int begin = spannable.length();

                        // Appended before the drawable lookup, so if the lookup throws, the tag
                        // still shows as plain text and the loop goes on with the next piece.
                        spannable.append(str);
                        GifDrawable d = mGifDrawables.get(mapping.get(str).intValue());

                        d.setLoopCount(1);
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        GifImageSpan span = new GifImageSpan(d);
                        spannable.setSpan(span, begin,
                                spannable.length(),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    } catch (Exception e) {
                    }
                } else {
                    spannable.append(str);
                }
            } else {
                spannable.append(str);
            }
        }
        return spannable;
    }


    private static Bitmap getBitmap(String assetFileName) throws IOException {
        InputStream in = MTApplication.getContext().getAssets().open(assetFileName);
        return BitmapFactory.decodeStream(in);
    }

    private static GifDrawable get(String assetFileName) throws IOException {
        // The static block calls this, so the application context must be available when this
        // class is first used.
        InputStream in = MTApplication.getContext().getAssets().open(assetFileName);
        return new GifDrawable(in);
    }
}
