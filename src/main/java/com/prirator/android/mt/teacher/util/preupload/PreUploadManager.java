/*
 * Keeps track of reply files being pre-uploaded one at a time through a PreUploadQueue and gathers
 * their server results so a later bundle call can hand them over together. Each file is keyed by
 * its taskId: backUp holds files queued or uploading, status holds their last reported state, and
 * successBackUps holds the ResourceFile built when an upload succeeds. The queue reports back
 * through onFileStateChanged and onQueueStateChanged, which update these maps and count down the
 * bundle's latch. bundle starts a background thread that waits on that latch with a timeout and
 * posts onPrepared or onFailed through a Handler bound to the thread that built the manager, and
 * purge stops and clears all of it.
 */
package com.prirator.android.mt.teacher.util.preupload;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.model.ResourceFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PreUploadManager implements PreUploadFunction<ReplyFile>, PreUploadQueue.OnQueueStateChangedListener,
        PreUploadQueue.OnFileStateChangedListener {
    private static final String TAG = PreUploadManager.class.getName();
    /**
     * File states shared with PreUploadQueue, which sends UPLOADING, SUCCESSFUL, FAILED and REMOVE
     * through onFileStateChanged; WAITING is only set in this class, when a file is queued or
     * requeued.
     */
    public static final int UPLOADING = 1;
    public static final int WAITING = 2;
    public static final int SUCCESSFUL = 3;
    public static final int FAILED = 4;
    public static final int REMOVE = 5;
    /**
     * Files queued or uploading, by taskId; an entry leaves on success or on REMOVE, so a failed
     * file stays here and can later be requeued by retryUpload.
     */
    private Map<Long, ReplyFile> backUp = null;
    /**
     * Server results by taskId; kept after success so preUpload refuses the same file again, and
     * cleared only by purge.
     */
    private Map<Long, ResourceFile> successBackUps = null;
    private Map<Long, Integer> status = null;
    private PreUploadQueue preUploadQueue = null;
    /**
     * Collects files whose upload failed; emptied by purge.
     */
    private Queue<ReplyFile> failedQueue = null;
    /**
     * List handed to onPrepared, filled in bundle order by the timeout thread; the same list
     * object is cleared and reused for each bundle.
     */
    private List<ResourceFile> returnFiles = null;
    private List<ReplyFile> bundledFiles = null;
    /**
     * Counts bundled files still missing a result; created for each non-empty bundle with the
     * target count.
     */
    private CountDownLatch latch = null;
    /**
     * Thread waiting on latch for the current bundle; interrupted and dropped before a new one
     * starts, on queue failure and on purge.
     */
    private Thread mTimeOut = null;

    private OnBundledUploadCallback onBundledUploadCallback = null;

    public interface OnBundledUploadCallback {
        public void onPrepared(List<ResourceFile> files);

        public void onFailed();
    }

    public void setOnBundledUploadCallback(OnBundledUploadCallback onBundledUploadCallback) {
        this.onBundledUploadCallback = onBundledUploadCallback;
    }

    /**
     * Registers itself as both queue listeners, so every queue event lands in this manager.
     */
    public PreUploadManager(UploadMethod uploadMethod) {
        backUp = new HashMap<>();
        status = new HashMap<>();
        successBackUps = new HashMap<>();
        preUploadQueue = new PreUploadQueue(uploadMethod);
        failedQueue = new LinkedList<>();
        preUploadQueue.setOnQueueStateChangedListener(this);
        preUploadQueue.setOnFileStateChangedListener(this);
    }

    @Override
    public long preUpload(ReplyFile targetFile) {
        // Example: a file whose taskId 7 is already in successBackUps returns -1 here and is not
        // queued again.
        if (retrieveBackUp(targetFile)) {
            Log.i(TAG, String.format(Locale.getDefault(), "preUpload %s failed", targetFile.toString()));
            return -1;
        }
        return localPreUpload(targetFile);
    }

    /**
     * Status is set to WAITING before add, since add may start the upload at once and report
     * UPLOADING, which must overwrite WAITING rather than be overwritten by it.
     */
    private long localPreUpload(ReplyFile targetFile) {
        long id = targetFile.taskId();
        backUp.put(id, targetFile);
        status.put(id, WAITING);
        preUploadQueue.add(targetFile);
        Log.i(TAG, String.format(Locale.getDefault(), "localPreUpload >> add new %s in preUploadQueue, id=%d",
                targetFile.toString(), id));
        return id;
    }

    @Override
    public boolean cancel(ReplyFile replyFile) {
        // Only affects a file that is waiting or currently uploading; a result already stored in
        // successBackUps is kept.
        return preUploadQueue.cancel(replyFile);
    }

    @Override
    public boolean cancel() {
        // Drops only the waiting files, each reported back as REMOVE; the file currently uploading
        // is not stopped.
        preUploadQueue.cancel();
        return true;
    }

    @Override
    public boolean purge() {
        // The timeout thread is interrupted before the maps are cleared so it cannot post a result
        // for this bundle; with the callback set to null, any later postBundleResult posts
        // nothing.
        interruptTimeoutThread();
        preUploadQueue.cancel();
        successBackUps.clear();
        backUp.clear();
        failedQueue.clear();
        if (null != returnFiles) {
            returnFiles.clear();
        }
        if (null != bundledFiles) {
            bundledFiles.clear();
        }
        status.clear();
        onBundledUploadCallback = null;
        return true;
    }

    @Override
    public boolean bundle(final @NonNull List<ReplyFile> targets, final long timeout, final TimeUnit timeUnit) {
        // Reset before the empty check, so an empty bundle posts onPrepared with an empty list.
        checkReturnFiles();
        setNeedFiles(targets);
        int size = targets.size();
        if (size == 0) {
            Log.d(TAG, "bundle size == 0");
            postBundleResult(true);
            return true;
        }
        // One count per target; each is released either below, for a file already uploaded, or by
        // afterUploadSuccess when a bundled file succeeds.
        latch = new CountDownLatch(size);
        for (ReplyFile target : targets) {
            Log.i(TAG, "bundleUpload size=" + targets.size() + ", current=" + target.toString());
            long id = target.taskId();
            // A file with a stored result counts down at once, a failed one is requeued through
            // retryUpload, and one uploading is left to finish; any other case, including no
            // status yet, falls through to the queueing below.
            if (status.get(id) != null) {
                int state = status.get(id);
                if (state == SUCCESSFUL) {// if the resource has uploaded successful.
                    if (checkSuccessFiles(id)) {
                        latch.countDown();
                        continue;
                    }
                } else if (state == FAILED) {
                    retryUpload(id);
                    continue;
                } else if (state == UPLOADING) {
                    continue;
                }
            }
            // preUpload queues a file not yet known; when it refuses one as already queued or
            // uploaded, localPreUpload queues it regardless.
            if (preUpload(target) == -1) {
                localPreUpload(target);
            }

        }
        // Example: three targets with one already successful leave the latch at 2, so onPrepared
        // is posted only if the other two succeed within the timeout.
        timeout(timeout, timeUnit);
        return false;
    }

    /**
     * if the bundle of files is not uploaded within timeout in timeUnit,
     * call {@link OnBundledUploadCallback#onFailed()}, otherwise {@link OnBundledUploadCallback#onPrepared(List)}
     */
    private void timeout(final long timeout, final TimeUnit timeUnit) {
        interruptTimeoutThread();
        mTimeOut = new Thread() {
            @Override
            public void run() {
                try {
                    // await returns on a zero count, on timeout or by throwing on interrupt; the
                    // count, not the return value, decides which result is posted.
                    latch.await(timeout, timeUnit);
                    if (latch.getCount() == 0) {
                        // Results are gathered in the bundle's order; a target with no stored
                        // result throws here and the thread ends without posting anything.
                        for (ReplyFile replyFile : bundledFiles) {
                            long id = replyFile.taskId();
                            ResourceFile resourceFile = successBackUps.get(id);
                            if (resourceFile == null) {
                                throw new RuntimeException("where is success resource file?");
                            }
                            returnFiles.add(resourceFile);
                        }

                        postBundleResult(true);
                    } else {
                        postBundleResult(false);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        mTimeOut.start();
    }

    /**
     * Created with the constructing thread's Looper, so results are delivered on that thread; the
     * manager must be built on a thread that has a Looper, such as the main thread.
     */
    final Handler handler = new Handler();

    private void interruptTimeoutThread() {
        if (mTimeOut != null) {
            mTimeOut.interrupt();
            mTimeOut = null;
        }
    }

    private boolean checkSuccessFiles(long id) {
        return successBackUps.get(id) != null;
    }

    /**
     * Copies the targets so later changes to the caller's list do not alter which successes
     * release the latch.
     */
    private void setNeedFiles(List<ReplyFile> targets) {
        if (bundledFiles != null) {
            bundledFiles.clear();
            bundledFiles = null;
        }
        bundledFiles = new ArrayList<>();
        bundledFiles.addAll(targets);
    }

    private void checkReturnFiles() {
        if (returnFiles == null) {
            returnFiles = new ArrayList<>();
        } else {
            returnFiles.clear();
        }
    }

    /**
     * the failed task will return to the uploading queue.
     *
     * @param localId
     */
    private void retryUpload(Long localId) {
        // Only a file still in backUp and marked FAILED is requeued; it goes back to WAITING until
        // the queue reports UPLOADING.
        if (status.get(localId) != null && status.get(localId) == FAILED && backUp.containsKey(localId)) {
            status.put(localId, WAITING);
            ReplyFile failedFile = backUp.get(localId);
            if (failedFile != null) {
                preUploadQueue.add(failedFile);
            }
        }
    }

    /**
     * True when the file is already queued, uploading or uploaded; a null file counts as unknown.
     */
    boolean retrieveBackUp(ReplyFile replyFile) {
        if (null != replyFile) {
            long key = replyFile.taskId();
            if (backUp.containsKey(key)) {
                Log.i(TAG, "preUploadFile, path=" + replyFile.getFilePath() + " has been in preUploadQueue.");
                return true;
            } else {
                if (successBackUps.containsKey(key)) {
                    Log.i(TAG, "preUploadFile, path=" + replyFile.getFilePath() + " has uploaded successful.");
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onQueueStateChanged(int state) {
        // Acts only while a bundle is pending; the queue notifies only when its state changes, so
        // several failures in a row give one onFailed.
        if ((null != bundledFiles) && (bundledFiles.size() > 0) && (state == PreUploadQueue.QUEUE_FAIL)) {// only in bundleUpload mode
            Log.i(TAG, "PreUploadQueueState->QUEUE_FAIL.");
            // The timeout thread is stopped so it cannot post a second result for this bundle.
            interruptTimeoutThread();
            postBundleResult(false);
        }
    }

    /**
     * Posts the bundle's outcome to the callback set at this moment; it is read once, so a purge
     * before the posted task runs cannot leave that task without one.
     */
    private void postBundleResult(final boolean prepared) {
        final OnBundledUploadCallback callback = onBundledUploadCallback;
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (prepared) {
                        callback.onPrepared(returnFiles);
                    } else {
                        callback.onFailed();
                    }
                }
            });
        }
    }

    @Override
    public void onFileStateChanged(long localId, String serverId, int state) {
        // The state is stored for every event before the switch, so bundle also sees UPLOADING,
        // which the switch ignores.
        status.put(localId, state);
        switch (state) {
            case SUCCESSFUL:
                afterUploadSuccess(localId, serverId);
                break;
            case FAILED:
                afterUploadFailed(localId);
                break;
            case REMOVE:
                afterRemoveFromQueue(localId);
                break;
            default:
                break;
        }
    }

    private void afterRemoveFromQueue(long localId) {
        // A removed waiting file is forgotten here, so a later preUpload queues it again; its
        // status stays REMOVE.
        if (backUp.containsKey(localId)) {
            backUp.remove(localId);
        }
    }

    /**
     * The file stays in backUp with status FAILED, which is what lets retryUpload requeue it on
     * the next bundle call.
     */
    private void afterUploadFailed(long localId) {
        ReplyFile replyFile = backUp.get(localId);
        if (replyFile != null) {
            Log.i(TAG, "afterUploadFailed >>ReplyFile(" + replyFile.getFilePath() + ") failed uploading.");
            failedQueue.offer(replyFile);
        }
    }

    private void afterUploadSuccess(long localId, String serverId) {
        ReplyFile backup = backUp.get(localId);
        if (backup != null) {
            Log.i(TAG, "afterUploadSuccess >>ReplyFile(" + backup.getFilePath() + ") upload successfully, srvId="
                    + serverId);
            // Copies the local file's details and the server id into the result later handed out
            // by onPrepared.
            ResourceFile result = new ResourceFile();
            result.setFileType(backup.getFileType());
            result.setPath(backup.getFilePath());
            result.setFileType(backup.getFileType());
            result.setTaskId(backup.taskId());
            result.setSecond(backup.getSecond());
            result.setFileId(serverId);
            successBackUps.put(localId, result);
            // Only files of the current bundle release a count; any other success is only stored.
            if (bundledFiles != null && bundledFiles.contains(backup)) {
                latch.countDown();
            }
            // 上传成功，并且不管是否在请求回复被取消中，都需要把该文件放到上传成功的数据结构中，避免取消的时候重复去上传文件
            backUp.remove(localId);
        }
    }
}
