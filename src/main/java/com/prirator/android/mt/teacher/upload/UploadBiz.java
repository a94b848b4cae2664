package com.prirator.android.mt.teacher.upload;

import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.model.ResourceFile;
import com.prirator.android.mt.teacher.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Coordinates one send: starts uploads per reply file, collects the uploaded resource files, and
 * reports either the full prepared list or a single failure to the callback.
 */
public class UploadBiz implements QueueStatusChangeListener {

    public interface UploadResourceCallback {

        /**
         * notify authority codes of uploaded files when uploading successful and post checking
         *
         * @param completedFiles the files which uploaded
         */
        void onPrepared(List<ResourceFile> completedFiles);

        void onFailed();
    }

    /**
     * Sized to the number of files in the current commit; counted down once per file already
     * uploaded, per later success, and per failure seen while committing, so the timer thread
     * wakes early once every file has an outcome.
     */
    private CountDownLatch countDownLatch;

    /**
     * True only between a commit click and the end of its timer; queue FAIL events and failed
     * tasks count toward the commit only while it is set.
     */
    private boolean commit = false;
    /**
     * Guards against reporting failure twice in one commit, since both a queue FAIL event and the
     * timer can report it; reset on each commit click.
     */
    private boolean notifyFail = false;

    private UploadTaskPoolManager manager;

    /**
     * Task ids that have a task in the pool; a file is uploaded at most once while its id stays
     * here.
     */
    private List<Long> registerList;

    private List<ResourceFile> uploadedFiles;

    /**
     * Task per task id, kept so a cancel can hand the same Task object back to the pool.
     */
    private Map<Long, Task> taskBackUps;

    private UploadResourceCallback callback;

    public UploadBiz() {
        manager = new UploadTaskPoolManager(this);
        registerList = new ArrayList<>();
        uploadedFiles = new ArrayList<>();
        taskBackUps = new HashMap<>();
    }

    public void setUploadResourceCallback(UploadResourceCallback callback) {
        this.callback = callback;
    }

    /**
     * reset file list to avoiding reuse the list of last uploading
     */
    public void resetUploadFiles() {
        // Fresh instances rather than clear(), so a timer thread still holding the old lists is
        // not emptied under it.
        registerList = new ArrayList<>();
        uploadedFiles = new ArrayList<>();
        taskBackUps = new HashMap<>();
    }

    /**
     * use only in sending
     *
     * @param files ready upload files
     */
    public void commitClick(final List<ReplyFile> files) {
        commit = true;
        notifyFail = false;
        LogUtils.LOGD("commitClick files.size = " + files.size() + ",QueueStatus = " + manager.getCurrentQueueStatus().getTag());
        // One count per file; checkNeedFiles immediately counts down those already uploaded, so
        // for 3 files with 1 done the latch starts effectively at 2.
        countDownLatch = new CountDownLatch(files.size());
        // Must run after the latch exists, because it counts down on it.
        int completeCount = checkNeedFiles(files);
        /**
         * commitClick only when QueueStatus = complete and completeCount = files.size()
         */
        if (manager.getCurrentQueueStatus() == QueueStatus.COMPLETE && completeCount == files.size()) {
            List<ResourceFile> dealFiles = new ArrayList<ResourceFile>();
            for (ReplyFile replyFile : files) {
                // Keeps the order of the given files, not the order uploads finished; a file
                // uploaded twice under one id would appear twice.
                for (int j = 0; j < uploadedFiles.size(); j++) {
                    if (replyFile.getTaskId() == uploadedFiles.get(j).getTaskId()) {
                        dealFiles.add(uploadedFiles.get(j));
                    }
                }
            }
            commit = false;
            notifyFilePrepared(dealFiles);
        } else {
            // Failed tasks go back to WAITING before the timer starts, so a commit gives them one
            // more chance.
            manager.retryProcessFailedTask();
            timeout(files);
        }
    }

    /**
     * quit commit if TaskManager hang up for timeout
     */
    private void timeout(final List<ReplyFile> files) {
        final CountDownLatch latch = countDownLatch;
        new Thread("upload-timer") {
            @Override
            public void run() {
                try {
                    // Returns at zero count or after the timeout; the outcome is judged the same
                    // way in both cases.
                    latch.await(120, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (latch != countDownLatch) {
                    return;
                }
                // Cleared before reporting so late failures no longer count down or trigger
                // another failure notice.
                commit = false;
                //show fail view while timeout
                if (files.size() == uploadedFiles.size() && files.size() > 0) {
                    List<ResourceFile> dealFiles = new ArrayList<ResourceFile>();
                    for (ReplyFile replyFile : files) {
                        for (int j = 0; j < uploadedFiles.size(); j++) {
                            if (replyFile.getTaskId() == uploadedFiles.get(j).getTaskId()) {
                                dealFiles.add(uploadedFiles.get(j));
                            }
                        }
                    }
                    notifyFilePrepared(dealFiles);
                } else {
                    notifyUploadFailed();
                }
            }
        }.start();
    }

    /**
     * special design for checking queue when commit clicking
     *
     * @return the number of files which are already uploaded
     */
    private int checkNeedFiles(List<ReplyFile> files) {
        int count = 0;
        for (ReplyFile replyFile : files) {
            if (!registerList.contains(replyFile.getTaskId())) {
                upload(replyFile);
            }
            for (ResourceFile resFile : uploadedFiles) {
                if (resFile.getTaskId() == replyFile.getTaskId()) {
                    countDownLatch.countDown();
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * It is necessary to handle each status with the change process
     */
    @Override
    public void onQueueStatusChanged(QueueStatus status) {
        if (status == QueueStatus.COMPLETE) {
        }
        // A queue failure outside a commit is ignored; uploads can fail and be retried silently
        // before the user sends.
        if (status == QueueStatus.FAIL && commit) {
            notifyUploadFailed();
        }
    }

    /**
     * cancel uploading task
     */
    public void cancel(ReplyFile replyFile) {
        if (exist(replyFile)) {
            // The pool only drops WAITING or FAILED tasks outright; a PROCESSING one is asked to
            // cancel and finishes later.
            manager.cancelTask(taskBackUps.get(replyFile.getTaskId()));
            unregister(replyFile);
        }
        Iterator<ResourceFile> it = uploadedFiles.iterator();
        while (it.hasNext()) {
            ResourceFile file = it.next();
            if (file.getTaskId() == replyFile.getTaskId()) {
                LogUtils.LOGD("UploadBiz : remove uploaded successfully file:taskId = " + file.getTaskId());
                it.remove();
                // Removes only the first result for this id.
                break;
            }
        }
    }

    /**
     * start uploading the file unless a task for it already exists
     */
    public void upload(final ReplyFile replyFile) {
        if (!exist(replyFile)) {
            LogUtils.LOGD("UploadBiz:upload new file TaskId(" + replyFile.getTaskId() + ")");
            // The callback is bound to this instance so pool results reach processSuccessfulFile
            // and processFailedTask.
            Task task = new Task(replyFile, new DefaultUploadTaskCallback().initialize(manager, this));
            // Registered before being queued, so a repeat upload call for the same id is ignored.
            register(replyFile, task);
            manager.addNewTask(task);
        }
    }

    /**
     * keep the uploaded file and count it down on the commit latch
     */
    protected void processSuccessfulFile(Object obj) {
        // Results that are not ResourceFile are dropped and do not count down the latch.
        if (obj != null && obj instanceof ResourceFile) {
            uploadedFiles.add(((ResourceFile) obj));
            // Null before the first commit; successes before then are only stored.
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        }
    }

    /**
     * count a failed file down on the commit latch while committing
     */
    protected void processFailedTask(String taskId) {
            // Counts down only during a commit; the latch must already exist, since commit is set
            // only after creating it.
            if (taskId != null && commit) {
                countDownLatch.countDown();
            }
    }

    /**
     * remember the task of the new file
     *
     * @param replyFile the new file for uploading
     * @param task      uploading task
     */
    private void register(final ReplyFile replyFile, final Task task) {
        registerList.add(replyFile.getTaskId());
        taskBackUps.put(replyFile.getTaskId(), task);
    }

    /**
     * remove uploading file while cancel uploading
     *
     * @param replyFile the cancelled file
     */
    private void unregister(final ReplyFile replyFile) {
        try {
            // With a Long argument this calls remove(Object), removing the id, not an index.
            registerList.remove(replyFile.getTaskId());
            taskBackUps.remove(replyFile.getTaskId());
        } catch (Exception e) {

        }
    }

    /**
     * check it is uploading while new file upload
     *
     * @param file the checked file
     * @return if the file exist in upload queue
     */
    private boolean exist(final ReplyFile file) {
        // True only if a task for this id is registered and not cancelled.
        return registerList.size() != 0 && registerList.contains(file.getTaskId()) ? true : false;
    }

    private void notifyFilePrepared(List<ResourceFile> files) {
        LogUtils.LOGD("UploadBiz:uploaded successfully files size = " + files.size());
        if (callback != null) {
            callback.onPrepared(files);
        }
    }

    private void notifyUploadFailed() {
        // At most one failure notice per commit, and only once a callback is set.
        if (callback != null && !notifyFail) {
            callback.onFailed();
            notifyFail = true;
        }
    }

}
