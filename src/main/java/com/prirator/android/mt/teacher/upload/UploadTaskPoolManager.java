/*
 * Runs queued upload tasks one at a time on a shared executor and reports queue state to one
 * listener. Tasks keep insertion order in taskQueue, while a map from task id holds WAITING,
 * PROCESSING or FAILED. Every change (add, cancel, success, failure, retry) ends in
 * checkTaskQueueStatus, which reports COMPLETE for an empty queue, WORKING while a task runs, FAIL
 * when nothing waits, or else starts the first waiting task. initialize must set the executor
 * before any task starts.
 */
package com.prirator.android.mt.teacher.upload;

import com.prirator.android.mt.teacher.util.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class UploadTaskPoolManager {

    /**
     * Shared by every instance; processHeadTask calls execute on it.
     */
    private static ScheduledThreadPoolExecutor threads;
    private CopyOnWriteArrayList<Task> taskQueue;
    /**
     * Failed tasks keep their queue entry and status so retryProcessFailedTask can requeue them.
     */
    private Map<String, TaskStatus> taskStatus;
    private QueueStatus current;
    private QueueStatusChangeListener listener;

    public static void initialize(ScheduledThreadPoolExecutor threads) {
        UploadTaskPoolManager.threads = threads;
    }

    public UploadTaskPoolManager(QueueStatusChangeListener listener) {
        taskQueue = new CopyOnWriteArrayList<>();
        taskStatus = new HashMap<>();
        current = QueueStatus.PENDING;
        this.listener = listener;
    }

    public QueueStatus getCurrentQueueStatus() {
        return current;
    }

    public int getFailedUploadFileNum() {
        int count = 0;
        for (Task task : taskQueue) {
            // E.g. three queued tasks marked WAITING, FAILED, FAILED give 2.
            if (taskStatus.get(task.getTaskId()) == TaskStatus.FAILED) {
                count++;
            }
        }
        return count;
    }

    /**
     * add new task for uploading
     *
     * @param task the new uploading task
     */
    public void addNewTask(final Task task) {
        taskQueue.add(task);
        taskStatus.put(task.getTaskId(), TaskStatus.WAITING);
        checkTaskQueueStatus();
    }

    /**
     * cancel uploading task
     *
     * @param task cancelled task
     */
    public void cancelTask(final Task task) {
        if (taskQueue.contains(task)) {
            TaskStatus s = taskStatus.get(task.getTaskId());
            // Waiting or failed tasks have no running work and are dropped now; a processing task
            // is only asked to cancel, and leaves later through processCanceledTask.
            if (s == TaskStatus.WAITING || s == TaskStatus.FAILED) {
                safeDeleteTask(task);
                checkTaskQueueStatus();
            } else if (s == TaskStatus.PROCESSING) {
                task.cancel();
            }
        }
    }

    private void safeDeleteTask(final Task task) {
        if (taskStatus.get(task.getTaskId()) == TaskStatus.WAITING) {
            LogUtils.LOGD("safe remove WAITING Task(" + task.getTaskId() + ")");
        } else {
            LogUtils.LOGD("safe remove FAILED Task(" + task.getTaskId() + ")");
        }
        taskQueue.remove(task);
        taskStatus.remove(task.getTaskId());
    }

    /**
     * after cancelling task changing process
     *
     * @param taskId the cancelled task id
     */
    public void processCanceledTask(String taskId) {
        // The copy-on-write iterator walks a snapshot, so removing inside the loop is allowed.
        for (Task task : taskQueue) {
            if (task.getTaskId().equals(taskId)) {
                taskQueue.remove(task);
            }
        }
        taskStatus.remove(taskId);
        checkTaskQueueStatus();
    }

    /**
     * after successfully execute task changing process
     *
     * @param taskId the uploaded task id
     */
    public void processSuccessfulTask(String taskId, Task task) {
        taskQueue.remove(task);
        taskStatus.remove(taskId);
        checkTaskQueueStatus();
    }

    /**
     * dealing while uploading failed
     *
     * @param taskId failed task id
     */
    public void processFailedTask(String taskId) {
        //waiting for retry upload
        taskStatus.put(taskId, TaskStatus.FAILED);
        // The task stays queued as FAILED; the check starts the next waiting task or reports FAIL.
        checkTaskQueueStatus();
    }

    /**
     * retry dealing with failed task
     */
    public void retryProcessFailedTask() {
        for (Map.Entry<String, TaskStatus> entry : taskStatus.entrySet()) {
            if (entry.getValue() == TaskStatus.FAILED) {
                LogUtils.LOGD("Retry failed task{" + entry.getKey() + "}");
                // Only statuses change; the following check starts the first of these if nothing
                // is processing.
                taskStatus.put(entry.getKey(), TaskStatus.WAITING);
            }
        }
        checkTaskQueueStatus();
    }

    /**
     * check task execute order by queue and change schedule of uploading
     */
    private synchronized void checkTaskQueueStatus() {
        if (taskQueue.size() == 0) {  //complete
            // An empty queue also clears the status map, dropping entries for ids no longer
            // queued.
            current = QueueStatus.COMPLETE;
            listener.onQueueStatusChanged(current);
            //refresh queue
            taskQueue.clear();
            taskStatus.clear();
        } else {  //pending
            current = QueueStatus.PENDING;
            // PENDING is reported first on every non-empty check, then followed by WORKING or
            // FAIL.
            listener.onQueueStatusChanged(current);
            // Only one task runs at a time: a new one starts only when no status is PROCESSING.
            if (!hasTaskWithStatus(TaskStatus.PROCESSING)) {  //none task processing
                if (hasTaskWithStatus(TaskStatus.WAITING)) {  //new task process
                    processHeadTask();
                } else {
                    //fail
                    current = QueueStatus.FAIL;
                    listener.onQueueStatusChanged(current);
                }
            } else {
                //working
                current = QueueStatus.WORKING;
                listener.onQueueStatusChanged(current);
            }
        }
    }

    /**
     * find first waiting task
     */
    private void processHeadTask() {
        // Ends as the index of the first WAITING task, or the queue size if none; e.g. FAILED,
        // WAITING, WAITING gives 1.
        int waitOne = 0;
        for (Task task : taskQueue) {
            String key = task.getTaskId();
            if (taskStatus.get(key) == TaskStatus.WAITING) {
                break;
            }
            waitOne++;
        }
        if (waitOne == taskQueue.size()) {
            current = QueueStatus.FAIL;
            listener.onQueueStatusChanged(current);
        } else {
            current = QueueStatus.WORKING;
            listener.onQueueStatusChanged(current);
            // Marked PROCESSING before submission, so a task finishing quickly on another thread
            // keeps its own status.
            taskStatus.put(taskQueue.get(waitOne).getTaskId(), TaskStatus.PROCESSING);
            threads.execute(taskQueue.get(waitOne));
        }
    }

    private boolean hasTaskWithStatus(TaskStatus status) {
        boolean result = false;
        // Scans the status map, not the queue, so it sees every tracked id.
        for (Map.Entry<String, TaskStatus> entry : taskStatus.entrySet()) {
            if (entry.getValue() == status) {
                result = true;
                break;
            }
        }
        return result;
    }
}
