/*
 * Runs reply-file uploads one at a time: added files wait in a FIFO queue, and the next one starts
 * only after the current upload succeeds, fails or is cancelled through the UploadMethod's result
 * callback. Each file's progress goes to the file-state listener as the manager's state codes. The
 * queue as a whole moves between lazy, busy and failed states, and the other listener hears only
 * of actual changes. After a failure the queue stays in QUEUE_FAIL while later waiting files
 * upload, until it runs empty or a file is added during an upload.
 */
package com.prirator.android.mt.teacher.util.preupload;

import android.util.Log;

import com.prirator.android.mt.teacher.model.ReplyFile;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

public class PreUploadQueue implements UploadMethod.UploadResultCallback {
    private static final String TAG = PreUploadQueue.class.getName();
    public static final int QUEUE_LAZY = -1;
    public static final int QUEUE_BUSY = 2;
    public static final int QUEUE_FAIL = 3;
    private Queue<ReplyFile> waitingQueue = null;
    /**
     * The file whose upload was last started; null means the next waiting file may start.
     */
    private ReplyFile currentUpload = null;
    private int currentQueueState;
    private UploadMethod uploadMethod = null;
    private OnQueueStateChangedListener onQueueStateChangedListener = null;
    private OnFileStateChangedListener onFileStateChangedListener = null;

    public interface OnQueueStateChangedListener {
        public void onQueueStateChanged(int state);
    }

    public interface OnFileStateChangedListener {
        public void onFileStateChanged(long localId, String serverId, int state);
    }

    /**
     * Takes over the UploadMethod's result callback, so one UploadMethod serves one queue.
     */
    protected PreUploadQueue(UploadMethod uploadMethod) {
        currentQueueState = QUEUE_LAZY;
        waitingQueue = new LinkedList<>();
        this.uploadMethod = uploadMethod;
        this.uploadMethod.setUploadResultCallback(this);
    }

    public void setOnQueueStateChangedListener(OnQueueStateChangedListener onQueueStateChangedListener) {
        this.onQueueStateChangedListener = onQueueStateChangedListener;
    }

    public void setOnFileStateChangedListener(OnFileStateChangedListener onFileStateChangedListener) {
        this.onFileStateChangedListener = onFileStateChangedListener;
    }

    /**
     * Starts the next waiting file only when nothing is uploading. Under QUEUE_FAIL the next file
     * starts without switching to BUSY, so further failures do not notify the listener again; an
     * empty queue returns to LAZY.
     */
    private void checkQueueState() {
        Log.i(TAG, "checkQueueState currentUpload=" + (currentUpload == null ? "null" : currentUpload.toString()));
        if (currentUpload == null) {
            ReplyFile current = waitingQueue.poll();
            Log.i(TAG, "checkQueueState get new task from queue current=" + (current == null ? "null" : current.toString()));
            if (current == null) {// lazy
                setQueueState(QUEUE_LAZY);
            } else {
                if (currentQueueState == QUEUE_FAIL) {//fail.
                    upload(current);
                } else {
                    setQueueState(QUEUE_BUSY);
                    upload(current);
                }
            }
        } else {
            setQueueState(QUEUE_BUSY);
        }
    }

    public void add(ReplyFile targetFile) {
        waitingQueue.offer(targetFile);
        Log.i(TAG, String.format(Locale.getDefault(), "add %s into waitingQueue successful, size=%d",
                targetFile.toString(), waitingQueue.size()));
        // The upload may start synchronously inside this call.
        checkQueueState();
    }

    void upload(ReplyFile current) {
        currentUpload = current;
        // Only image and voice files are handled; any other type throws before any callback is
        // sent.
        if (current.getFileType() == ReplyFile.TYPE_IMG) {
            boolean success = uploadMethod.uploadImage(current.taskId(), current.getFilePath());
            afterStart(current, success);
        } else if (current.getFileType() == ReplyFile.TYPE_VOICE) {
            boolean success = uploadMethod.uploadAudio(current.taskId(), current.getFilePath());
            afterStart(current, success);
        } else {
            throw new RuntimeException("unknown type for reply file.");
        }
    }

    private void afterStart(ReplyFile current, boolean success) {
        // The result callback may already have run inside uploadImage or uploadAudio and moved the
        // queue on; then this start result is stale and ignored.
        if (currentUpload != current) {
            return;
        }
        if (success) {
            signalFileStateChanged(current.taskId(), "", PreUploadManager.UPLOADING);
        } else {
            // A refused start is handled as a failure, so the file is marked FAILED and the queue
            // advances.
            onFailure(current.taskId());
        }
    }

    private void setQueueState(int state) {
        if (currentQueueState != state) {
            currentQueueState = state;
            if (onQueueStateChangedListener != null) {
                onQueueStateChangedListener.onQueueStateChanged(state);
            }
        }
    }

    private void signalFileStateChanged(long id, String serverId, int state) {
        if (onFileStateChangedListener != null) {
            onFileStateChangedListener.onFileStateChanged(id, serverId, state);
        }
    }

    @Override
    public void onSuccessful(long localId, String serverId) {
        Log.i(TAG, "ReplyFile(" + localId + ") onSuccessful. serverId=" + serverId);
        signalFileStateChanged(localId, serverId, PreUploadManager.SUCCESSFUL);
        currentUpload = null;
        checkQueueState();
    }

    @Override
    public void onFailure(long localId) {
        Log.i(TAG, "ReplyFile(" + localId + ") onFailure.");
        signalFileStateChanged(localId, "", PreUploadManager.FAILED);
        currentUpload = null;
        // QUEUE_FAIL is set before checkQueueState, so the next file starts under it and the
        // listener hears of the failure once.
        setQueueState(QUEUE_FAIL);
        checkQueueState();
    }

    @Override
    public void onCanceled(long localId) {
        // No file-state event is sent for a cancelled file, so the manager keeps the state it last
        // recorded for that id.
        Log.i(TAG, "ReplyFile(" + localId + ") onCanceled.");
        // The queue advances to the next waiting file.
        currentUpload = null;
        checkQueueState();
    }

    /**
     * Only waiting files are dropped, each reported as REMOVE; the current upload keeps running.
     */
    public void cancel() {
        ReplyFile file;
        while ((file = waitingQueue.poll()) != null) {
            signalFileStateChanged(file.taskId(), "", PreUploadManager.REMOVE);
        }
    }

    public boolean cancel(ReplyFile replyFile) {
        Log.i(TAG, "cancel ReplyFile path=" + replyFile.getFilePath() +".");
        // The file being uploaded is matched by taskId and handed to UploadMethod.cancel; a
        // waiting file is matched with equals and removed without a REMOVE event.
        if (currentUpload != null && replyFile.taskId() == currentUpload.taskId()) {
            return uploadMethod.cancel(replyFile.taskId());
        } else if (waitingQueue.contains(replyFile)) {
            boolean result = waitingQueue.remove(replyFile);
            Log.i(TAG, "remove ReplyFile(" + replyFile.getFilePath() + ")from waitingQueue success? " + result);
            return result;
        }
        return false;
    }
}
