/*
 * A rounded horizontal voice bar built entirely in code: a play icon and a hidden spinner share
 * one 20dp slot, followed by a duration label. The owner calls one onAudio method per playback
 * state, and each call sets the spinner and icon visibility and the label, so the calls may come
 * in any order. The playing state installs a newly built looping animation that the caller must
 * start. A click anywhere on the bar is forwarded to the registered ClickListener.
 */
package com.prirator.android.mt.teacher.view.audio;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;

/**
 * 网络语音条：喇叭图标 + 时长；下载中显示小进度圈，播放中图标换成逐帧动画
 * （由使用者取ivPlay.getDrawable()启动/停止），出错时时长处显示提示。点击整条回调onCLick。
 */
public class NetVoicePlayLayout extends LinearLayout implements View.OnClickListener {

    /** 播放图标；播放中其drawable为AnimationDrawable */
    public ImageView ivPlay;

    /**
     * Shown in the icon's place only while downloading.
     */
    private ProgressBar mLoadingPb;
    private TextView mDurationTv;

    private ClickListener mListener;

    public NetVoicePlayLayout(Context context) {
        super(context);
        init(context);
    }

    public NetVoicePlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NetVoicePlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Sizes are converted from dp; for example, 12dp at density 2 gives 24 px of padding.
        int padH = dp(12);
        int padV = dp(8);
        setPadding(padH, padV, padH, padV);
        setMinimumWidth(dp(90));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFF2F2F2);
        bg.setCornerRadius(dp(18));
        setBackgroundDrawable(bg);

        ivPlay = new ImageView(context);
        ivPlay.setImageResource(R.drawable.assignment_vioce_play_black_third);
        int icon = dp(20);
        addView(ivPlay, new LayoutParams(icon, icon));

        mLoadingPb = new ProgressBar(context);
        mLoadingPb.setIndeterminate(true);
        mLoadingPb.setVisibility(GONE);
        addView(mLoadingPb, new LayoutParams(icon, icon));

        mDurationTv = new TextView(context);
        mDurationTv.setTextColor(0xFF666666);
        mDurationTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp(8);
        addView(mDurationTv, lp);

        // The whole bar is the click target, not just the icon.
        setOnClickListener(this);
    }

    public void setListener(ClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored.
        if (mListener != null) {
            mListener.onCLick();
        }
    }

    /** 正在下载语音 */
    public void onAudioDownloading(int duration, String fileId, String filePath) {
        // The spinner takes the icon's place; the icon keeps its current drawable until the next
        // state call changes it.
        ivPlay.setVisibility(GONE);
        mLoadingPb.setVisibility(VISIBLE);
        showDuration(duration);
    }

    /** 已下载，等待播放 */
    public void onAudioNormal(int duration, String fileId, String filePath) {
        showIdle(duration);
    }

    /** 播放中：图标换成逐帧动画 */
    public void onAudioPlaying(int duration, String fileId, String filePath) {
        mLoadingPb.setVisibility(GONE);
        ivPlay.setVisibility(VISIBLE);
        // A new AnimationDrawable is built on every call and is not started here, so it shows its
        // first frame until the caller starts it through ivPlay.getDrawable().
        ivPlay.setImageDrawable(createPlayingAnimation());
        showDuration(duration);
    }

    public void onAudioPause(int duration, String fileId, String filePath) {
        showIdle(duration);
    }

    public void onAudioStop(int duration, String fileId, String filePath) {
        showIdle(duration);
    }

    public void onAudioError(int duration, String fileId, String filePath) {
        // showIdle writes the duration first, so the failure text must be set after it to replace
        // it.
        showIdle(duration);
        mDurationTv.setText(R.string.vw_voice_load_fail);
    }

    private void showIdle(int duration) {
        mLoadingPb.setVisibility(GONE);
        ivPlay.setVisibility(VISIBLE);
        ivPlay.setImageResource(R.drawable.assignment_vioce_play_black_third);
        showDuration(duration);
    }

    private void showDuration(int duration) {
        // Shows whole seconds followed by two quote marks, so 15 becomes 15''; zero or a negative
        // value leaves the label empty.
        mDurationTv.setText(duration > 0 ? duration + "''" : "");
    }

    /** 由静止图标做出渐显的三帧动画，模拟声波 */
    private AnimationDrawable createPlayingAnimation() {
        AnimationDrawable anim = new AnimationDrawable();
        int[] alphas = {70, 160, 255};
        for (int alpha : alphas) {
            // Each frame loads its own drawable and calls mutate(), so the alpha change does not
            // spread to other drawables that share this resource's state, such as the idle icon.
            Drawable frame = ContextCompat.getDrawable(getContext(), R.drawable.assignment_vioce_play_black_third);
            if (frame == null) {
                // A frame that fails to load is skipped, so the animation has fewer frames.
                continue;
            }
            frame = frame.mutate();
            frame.setAlpha(alpha);
            // Three frames of 300 ms make a 900 ms cycle, which repeats because one-shot is off.
            anim.addFrame(frame, 300);
        }
        anim.setOneShot(false);
        return anim;
    }

    private int dp(float value) {
        // The cast truncates toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public interface ClickListener {
        void onCLick();
    }
}
