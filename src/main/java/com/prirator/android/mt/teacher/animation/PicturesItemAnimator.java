package com.prirator.android.mt.teacher.animation;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * 相册图片网格的条目动画：增删、移动沿用默认动画但更短；
 * 选中状态变化只刷新内容，不做交叉淡入淡出，避免缩略图闪烁。
 */
public class PicturesItemAnimator extends DefaultItemAnimator {

    private static final long DURATION = 150;

    public PicturesItemAnimator() {
        setSupportsChangeAnimations(false);
        setAddDuration(DURATION);
        setRemoveDuration(DURATION);
        setMoveDuration(DURATION);
        setChangeDuration(0);
    }
}
