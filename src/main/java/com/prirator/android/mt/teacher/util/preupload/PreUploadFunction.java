package com.prirator.android.mt.teacher.util.preupload;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Contract for staging files for upload ahead of submission; the E type is the file model, and
 * each E is keyed by its local task id.
 */
public interface PreUploadFunction<E> {
    /**
     * add E to PreUploadQueue immediately
     *
     * @param targetFile
     * @return the local id of E if it has been added to PreUploadQueue,
     * -1 if E is already waiting in the queue or has been uploaded already.
     */
    public long preUpload(E targetFile);

    /**
     * cancel the preUploadFile.
     *
     * @return true if the file was cancelled or removed from the waiting queue.
     */
    public boolean cancel(E file);

    /**
     * cancel the PreUploadQueue entire.
     * clean WaitingQueue
     *
     * @return always true.
     */
    public boolean cancel();

    /**
     * add the targets into PreUploadQueue collectively,
     * and after all upload successfully,
     * {@link PreUploadManager.OnBundledUploadCallback#onPrepared(List)} will be raised,
     * if the queue fails, or timeout without finishing, {@link PreUploadManager.OnBundledUploadCallback#onFailed()} will be raised.
     *
     * @param targets files to be uploaded
     * @param timeout
     * @param timeUnit
     * @return true: nothing to wait for (empty targets), false: waiting for the uploads
     */
    public boolean bundle(List<E> targets, long timeout, TimeUnit timeUnit);

    /**
     * call when uploading process page exit, and need to clean all data.
     * @return always true
     */
    public boolean purge();
}
