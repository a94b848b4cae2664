/*
 * Receives an image compression result, success or failure, each with its ReplyFile.
 */
package com.prirator.android.mt.teacher.model;

/**
 * 图片压缩返回接口
 */
public interface ImgCompressCallbackInterface {

    public void onSuccessful(ReplyFile replyFile);

    public void onFail(ReplyFile replyFile);
}
