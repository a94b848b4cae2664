package com.prirator.android.mt.teacher.util.preupload;

/**
 * Transport for PreUploadQueue; implementations report results through uploadResultCallback, which
 * the queue sets on construction.
 */
public abstract class UploadMethod {

    /**
     * upload an image.
     *
     * @return true if the upload was started, false failed.
     */
    public abstract boolean uploadImage(long localId, String filePath);

    /**
     * upload audio.
     *
     * @return true if the upload was started, false failed.
     */
    public abstract boolean uploadAudio(long localId, String filePath);

    /**
     * cancel an uploading job.
     *
     * @param localId local task id.
     * @return true if cancel an uploading job successfully, false failed.
     */
    public abstract boolean cancel(long localId);

    /**
     * Null until a PreUploadQueue is built with this method; implementations check for null before
     * calling.
     */
    public UploadResultCallback uploadResultCallback;


    public interface UploadResultCallback {
        void onSuccessful(long localId, String serverId);

        void onFailure(long localId);

        void onCanceled(long localId);
    }

    protected void setUploadResultCallback(UploadResultCallback uploadResultCallback) {
        this.uploadResultCallback = uploadResultCallback;
    }
}
