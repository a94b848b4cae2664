/*
 * Stand-in for the app's WeChat share manager. The first commit does not ship the WeChat OpenSDK
 * (and the code imports none of its classes), so this version does not register with WeChat:
 * it hands the web page (title, summary, link) to WeChat's own share screens through a plain
 * system ACTION_SEND intent, and falls back to the system share chooser when WeChat's screen
 * cannot be resolved. The thumbnail resource is kept on the share bean but a text share carries
 * no image.
 */
package com.prirator.android.mt.teacher.view.wechatshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.prirator.android.mt.teacher.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.ref.WeakReference;

/**
 * 微信分享：把网页（标题、摘要、链接）分享给微信好友（scene 0）或朋友圈（scene 1）。
 */
public class WechatShareManager {

    private static final Logger logger = LoggerFactory.getLogger(WechatShareManager.class);

    /** 分享给好友 */
    public static final int WECHAT_SHARE_TYPE_TALK = 0;
    /** 分享到朋友圈 */
    public static final int WECHAT_SHARE_TYPE_FRENDS = 1;

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String WECHAT_SHARE_SESSION_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WECHAT_SHARE_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    private static WechatShareManager sInstance;

    /**
     * Held weakly so the singleton does not keep a finished page alive; once it is collected,
     * shareByWebchat does nothing.
     */
    private WeakReference<Context> mContext;

    private WechatShareManager(Context context) {
        mContext = new WeakReference<>(context);
    }

    /**
     * 取得实例，并记下发起分享的页面
     */
    public static synchronized WechatShareManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WechatShareManager(context);
        } else {
            // Each call replaces the page, so a share always starts from the most recent caller's
            // context.
            sInstance.mContext = new WeakReference<>(context);
        }
        return sInstance;
    }

    /**
     * 组装网页分享内容
     *
     * @param title     标题
     * @param content   摘要
     * @param url       网页链接
     * @param pictureResource 缩略图资源id
     */
    public ShareContent getShareContentWebpag(String title, String content, String url, int pictureResource) {
        return new ShareContentWebpage(title, content, url, pictureResource);
    }

    /**
     * 分享
     *
     * @param shareContent 分享内容
     * @param shareType    WECHAT_SHARE_TYPE_TALK或WECHAT_SHARE_TYPE_FRENDS
     */
    public void shareByWebchat(ShareContent shareContent, int shareType) {
        Context context = mContext.get();
        if (context == null || shareContent == null) {
            return;
        }
        // Title, summary and link go one per line with empty parts skipped: title "A", no summary
        // and link "u" give "A", a newline, then "u".
        StringBuilder text = new StringBuilder();
        appendLine(text, shareContent.getTitle());
        appendLine(text, shareContent.getContent());
        appendLine(text, shareContent.getURL());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareContent.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // A copy, so the chooser below still gets the untargeted intent that any share app can
        // take.
        Intent wechatIntent = new Intent(intent);
        // Any share type other than WECHAT_SHARE_TYPE_FRENDS goes to the chat screen.
        wechatIntent.setComponent(new ComponentName(WECHAT_PACKAGE,
                shareType == WECHAT_SHARE_TYPE_FRENDS ? WECHAT_SHARE_TIMELINE_UI : WECHAT_SHARE_SESSION_UI));
        try {
            // WeChat's screen is targeted only when it resolves; otherwise the system chooser is
            // shown.
            if (wechatIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(wechatIntent);
            } else {
                Intent chooser = Intent.createChooser(intent, context.getString(R.string.vw_share_to));
                // createChooser returns a new intent, so it needs its own NEW_TASK flag.
                if (!(context instanceof Activity)) {
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(chooser);
            }
        } catch (ActivityNotFoundException e) {
            // Reached when no activity takes the intent; the user gets a toast rather than a
            // crash.
            logger.warn("no app to share", e);
            Toast.makeText(context, R.string.wechat_not_install, Toast.LENGTH_SHORT).show();
        }
    }

    private static void appendLine(StringBuilder sb, String line) {
        // Null and empty parts add nothing, not even a separator.
        if (line != null && line.length() > 0) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(line);
        }
    }

    /**
     * 分享内容
     */
    public abstract static class ShareContent {
        protected abstract String getContent();

        protected abstract String getTitle();

        protected abstract String getURL();

        protected abstract int getPictureResource();
    }

    /**
     * 网页分享内容
     */
    public static class ShareContentWebpage extends ShareContent {
        private final String title;
        private final String content;
        private final String url;
        private final int picResource;

        public ShareContentWebpage(String title, String content, String url, int picResource) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.picResource = picResource;
        }

        @Override
        protected String getContent() {
            return content;
        }

        @Override
        protected String getTitle() {
            return title;
        }

        @Override
        protected String getURL() {
            return url;
        }

        @Override
        protected int getPictureResource() {
            return picResource;
        }
    }
}
