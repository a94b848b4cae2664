/*
 * Wraps the teacher homework endpoints used when checking submitted work: a homework's info, a
 * class's correction status, a student's replies, and posting reminders. Each is an async
 * OkHttpManager call that carries the edu token as a parameter. Results reach the caller through
 * RequestCallback, and failures become a short message: a fixed text for I/O or HTTP errors, and
 * the bare server code otherwise. Homework info and class reply info are also kept in
 * KeyValueDiskCache under hashed keys. A withdrawn homework is handled by an alert, shown at most
 * twice per instance, and by removing its cached info on a background thread.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.index.core.HomeworkDataManager;
import com.prirator.android.mt.teacher.model.AssignmentInfo;
import com.prirator.android.mt.teacher.model.ClazzInfo;
import com.prirator.android.mt.teacher.model.RemindReply;
import com.prirator.android.mt.teacher.model.WorkReplyInfo;
import com.prirator.android.mt.teacher.util.AlertUtil;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 查收作业页面数据请求biz
 */
public class InspectWorkReplyBiz {

    private static final String TAG = InspectWorkReplyBiz.class.getSimpleName();

    private static final String COMMON_ERROR = "common connect error";

    private static final String HTTP_ERROR = "http error";

    private static final String SERVER_ERROR = "server response error code=%d";
    
    /**
     * Counts calls to onAssignmentInfoDelete on this instance and is never reset, so only a new
     * instance alerts again.
     */
    private int callDeleteTimes = 0;
    
    private boolean hasCache;

    /**
     * 请求作业界面基本信息请求回调接口
     * 
     * @param <T> 数据类型
     */
    public interface RequestCallback<T> {
        /**
         * 请求成功
         * 
         * @param t 请求结果
         */
        public void onResult(T t);

        /**
         * 请求失败
         * 
         * @param errorMsg 错误信息
         */
        public void onFailure(String errorMsg);
    }

    /**
     * 请求交互数据
     * 
     * @param homeworkId 作业id
     * @param info 回调
     */
    public void requestGetWorkInfo(String homeworkId, final RequestCallback<AssignmentInfo> info) {
        // Ids are checked before any request is made, so an empty or null id throws on the calling
        // thread instead of arriving as a failure callback.
        if (StringUtils.isEmpty(homeworkId)) {
            throw new IllegalArgumentException("homeworkId can not be empty");
        }
        // The id is appended directly after the base URL, with no separator added here.
        String url = APPConfiguration.getHomeworkTeacherUrl() + homeworkId;
        OkHttpManager.getInstance().requestAsyncGet(url, new OkHttpManager.ITRequestResult<AssignmentInfo>() {

            @Override
            public void onSuccessful(AssignmentInfo entity) {
                Log.d(TAG, entity.toString());
                info.onResult(entity);
            }

            @Override
            public void onFailure(Request request, IOException e) {
                info.onFailure(COMMON_ERROR);
            }

            @Override
            public void httpCodeError(int code) {
                info.onFailure(HTTP_ERROR);
            }

            // Any other server code is passed on as its decimal text; for example, code 10004
            // gives the message "10004".
            @Override
            public void otherCodeWithValue(int code, String value) {
                info.onFailure(String.valueOf(code));
            }
        }, AssignmentInfo.class, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()));
    }

    /**
     * 请求班级下学生作业批改具体状态数据
     * 
     * @param homeworkId 作业id
     * @param clazzId 班级id
     * @param clazzBusinessType 班级业务类型
     * @param callback 回调
     */
    public void requestGetClazzInfo(String homeworkId, String clazzId, int clazzBusinessType, final RequestCallback<ClazzInfo> callback) {
        if (StringUtils.isEmpty(homeworkId)) {
            throw new IllegalArgumentException("homeworkId can not be empty");
        }
        if (StringUtils.isEmpty(clazzId)) {
            throw new IllegalArgumentException("clazzId can not be empty");
        }
        // The URL is base + homeworkId + "/" + clazzId; for example, ids h1 and c2 give base +
        // "h1/c2". clazzBusinessType goes as a separate request parameter.
        String url = APPConfiguration.getHomeworkTeacherUrl() + homeworkId + "/" + clazzId;
        OkHttpManager.getInstance().requestAsyncGet(url, new OkHttpManager.ITRequestResult<ClazzInfo>() {

            @Override
            public void onSuccessful(ClazzInfo entity) {
                Log.d(TAG, entity.toString());
                callback.onResult(entity);
            }

            @Override
            public void onFailure(Request request, IOException e) {
                callback.onFailure(COMMON_ERROR);
            }

            @Override
            public void httpCodeError(int code) {
                callback.onFailure(HTTP_ERROR);
            }

            @Override
            public void otherCodeWithValue(int code, String value) {
                callback.onFailure(String.valueOf(code));
            }
        }, ClazzInfo.class, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()), new OkHttpManager.Param("clazzBusinessType", clazzBusinessType));
    }

    /**
     * 请求学生作业详情
     * 
     * @param homeworkId 作业id
     * @param userId 用户id
     */
    public void requestGetStudentReply(String homeworkId, String userId) {
        if (StringUtils.isEmpty(homeworkId)) {
            throw new IllegalArgumentException("homeworkId can not be empty");
        }
        if (StringUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("userId can not be empty");
        }
        // The student is chosen by the userId parameter, not by the path, and the returned reply
        // list only goes to the debug log.
        String url = APPConfiguration.getHomeworkTeacherUrl() + "reply/" + homeworkId;
        OkHttpManager.getInstance().requestAsyncGet(url, new OkHttpManager.IArrayRequestResult<WorkReplyInfo>() {

            @Override
            public void onSuccessful(List<WorkReplyInfo> entity) {
                Log.d(TAG, entity.toString());
            }

            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void httpCodeError(int code) {
            }

            @Override
            public void otherCodeWithValue(int code, String value) {
            }
        }, WorkReplyInfo.class, new OkHttpManager.Param("userId", userId), new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()));
    }

    /**
     * 提醒学生做作业
     * 
     * @param homeworkId 作业id
     * @param userIds 用户id list
     * @param callback 回调
     */
    public void requestPostRemind(String homeworkId, List<String> userIds, final RequestCallback<String> callback) {
        if (StringUtils.isEmpty(homeworkId)) {
            throw new IllegalArgumentException("homeworkId can not be empty");
        }
        String url = APPConfiguration.getHomeworkTeacherUrl() + "reminds";
        // fastjson serializes the homework id and user ids into one JSON string, which is sent as
        // the "json" parameter. userIds is not checked before sending.
        RemindReply remind = new RemindReply();
        remind.setHomeworkId(homeworkId);
        remind.setUserIds(userIds);
        OkHttpManager.getInstance().requestAsyncPost(url, new OkHttpManager.IRequestResult() {

            // The raw response text is handed to the caller unparsed.
            @Override
            public void onSuccessful(String value) {
                callback.onResult(value);
            }

            @Override
            public void onFailure(Request request, IOException e) {
                callback.onFailure(COMMON_ERROR);
            }

            @Override
            public void httpCodeError(int code) {
                callback.onFailure(HTTP_ERROR);
            }

            @Override
            public void otherCodeWithValue(int code, String value) {
                callback.onFailure(String.valueOf(code));
            }
        }, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()), new OkHttpManager.Param("json", JSONObject.toJSONString(remind)));
    }

    /**
     * Trace: the first and second calls show the alert, and the third and later calls return
     * early. The cache entry is removed on a new thread only when the hasCache argument is true,
     * and the alert does not wait for that removal.
     */
    public void onAssignmentInfoDelete(final Activity activity, boolean hasCache, final String homeworkId) {
        Log.d("assignmentInfo", "onAssignmentInfoDelete()");
        callDeleteTimes++;
        if (callDeleteTimes > 2) {
            return;
        }
        alertWarning(activity, homeworkId);
        if (hasCache) {
            Thread task = new Thread(new RemoveInfoDiskCacheTask(homeworkId));
            task.start();
        }
    }
	

    /**
     * A non-static inner class, so run can call removeInfoDiskCache on the enclosing instance; it
     * carries the id over to the worker thread.
     */
    class RemoveInfoDiskCacheTask implements Runnable {

        private String homeworkId;

        public RemoveInfoDiskCacheTask(String homeworkId) {
            this.homeworkId = homeworkId;
        }

        @Override
        public void run() {
            removeInfoDiskCache(homeworkId);
        }
    }

    /**
     * The key is the decimal text of homeworkId.hashCode(), so homeworkId must be non-null. A
     * missing entry returns null instead of being parsed.
     */
    public AssignmentInfo getInfoDiskCache(String homeworkId) {
        String json = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.ASSIGNMENTINFO, String.valueOf(homeworkId.hashCode()));
        return json != null ? JSONObject.parseObject(json, AssignmentInfo.class) : null;
    }
    
    /**
     * Stores the raw JSON text under the same hashed key that getInfoDiskCache and
     * removeInfoDiskCache use; the value is not checked here.
     */
    public void setInfoDiskCache(String homeworkId, String value) {
        KeyValueDiskCache.set(KeyValueDiskCache.CacheType.ASSIGNMENTINFO, String.valueOf(homeworkId.hashCode()), value);
    }
    
    private void removeInfoDiskCache(String homeworkId){
    	KeyValueDiskCache.remove(KeyValueDiskCache.CacheType.ASSIGNMENTINFO, String.valueOf(homeworkId.hashCode()));
    }
    
    public void setReplyInfoDiskCache(String homeworkId, String clazzId, String value){
    	// The key joins both ids with an underscore before hashing; for example, "h1" and "c2"
    	// become "h1_c2". This keeps a class's reply info separate for each homework.
    	String id = homeworkId + "_" + clazzId;
    	KeyValueDiskCache.set(KeyValueDiskCache.CacheType.ASSIGNMENTREPLYINFO, String.valueOf(id.hashCode()), value);
    }
    
    public ClazzInfo getReplyInfoDiskCache(String homeworkId, String clazzId){
    	String id = homeworkId + "_" + clazzId;
    	String value = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.ASSIGNMENTREPLYINFO, String.valueOf(id.hashCode()));
    	if (value != null) {
    		return JSONObject.parseObject(value, ClazzInfo.class);
		} 
    	return null;
    }

    /**
     * Only OK acts: it finishes the activity first and then removes the homework from
     * HomeworkDataManager. Cancel leaves both alone.
     */
    private void alertWarning(final Activity activity, final String homeworkId) {
        AlertUtil.alertOk(activity, "该作业已被撤回。", new AlertUtil.AlertCallback() {

            @Override
            public void onOKClicked() {
                activity.finish();
                HomeworkDataManager.getInstance().deleteIfExist("", homeworkId, false);
            }

            @Override
            public void onCancelClicked() {
            }
        });
    }
    
}
