/*
 * Shows how far each class has got with reading one homework, on ReadProgressActivity. The
 * homework id comes from the launching intent when the object is built. requestData first looks in
 * a disk cache keyed by the hash of that id: a cached result at rate "100" is shown at once and
 * announced as a cache hit. Otherwise it shows a loading view and issues a GET. A network result
 * is stored in classesInfo and only announced by event; the caller must then call refreshAllList,
 * which caches fully read results and pushes the data into the adapter and activity. Server code
 * 10004 raises a "homework deleted" alert through the handler.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.ViewConfiguration;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.ReadProgressActivity;
import com.prirator.android.mt.teacher.adapter.ReadProgressPagerAdapter;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.ClassesInfo;
import com.prirator.android.mt.teacher.util.AlertUtil;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;

public class ReadProgressBiz {
    private static final String TAG = "ReadProgressBiz";

    // UI
    private ReadProgressActivity readProgressActivity;
    private ReadProgressPagerAdapter readProgressPagerAdapter;

    /**
     * Used as the cache key through its hashCode, so two ids with equal hash codes would share one
     * cache entry.
     */
    private String homeworkId;

    /**
     * Shared by the network callback, the cache check and refreshAllList; it stays null until one
     * of them loads data.
     */
    private ClassesInfo classesInfo;

    /**
     * The deletion alert is posted through this handler rather than shown directly from the HTTP
     * callback.
     */
    private Handler mHandler;

    public ReadProgressBiz(Activity context, ReadProgressPagerAdapter adapter, Handler mHandler) {
        // The Activity passed in must be a ReadProgressActivity, or this cast throws
        // ClassCastException.
        this.readProgressActivity = (ReadProgressActivity) context;
        this.readProgressPagerAdapter = adapter;
        this.mHandler = mHandler;
        initHomeworkId();
    }

    private void initHomeworkId() {
        Intent intent = readProgressActivity.getIntent();
        // The intent must carry extras, because getExtras() returning null would throw here.
        homeworkId = intent.getExtras().getString("homeworkId");
    }

    public void requestReadData(String homeworkId) {
        String eduToken = MTApplication.getModel().getEduToken();
        // The id goes into the URL path and is also sent as a parameter.
        String url = APPConfiguration.getHomeworkFinishRate() + "/" + homeworkId;
        OkHttpManager.getInstance().requestAsyncGet(url,
                new OkHttpManager.IRequestResult() {
                    @Override
                    public void onSuccessful(String value) {
                        // The result is only stored here; it reaches the screen when a subscriber
                        // reacts to the success event by calling refreshAllList.
                        classesInfo = JSONObject.parseObject(value, ClassesInfo.class);
                        EventBus.getDefault().post(Event.READ_CLASSES_LIST_SUCCESS);
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        EventBus.getDefault().post(Event.READ_CLASSES_LIST_FAIL);
                    }

                    @Override
                    public void httpCodeError(int code) {
                        EventBus.getDefault().post(Event.READ_CLASSES_LIST_FAIL);
                    }

                    @Override
                    public void otherCodeWithValue(int code, String value) {
                        // Code 10004 is treated as "homework deleted": the alert replaces the
                        // failure event, so no FAIL event is posted for it.
                        if (code == 10004) {
                            alertDelete();
                        } else {
                            EventBus.getDefault().post(Event.READ_CLASSES_LIST_FAIL);
                        }
                    }
                },
                new OkHttpManager.Param("token", eduToken),
                new OkHttpManager.Param("homeworkId", homeworkId));
    }

    private void alertDelete() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertUtil.alertOk(readProgressActivity, readProgressActivity.getString(R.string.alert_homework_has_delete), new AlertUtil.AlertCallback() {
                    @Override
                    public void onOKClicked() {
                        Log.d(TAG, "onOKClicked");
                        // Confirming the alert closes the progress screen; cancelling only logs.
                        readProgressActivity.finish();
                    }

                    @Override
                    public void onCancelClicked() {
                        Log.d(TAG, "onCancelClicked");
                    }
                });
            }
        });
    }

    public void refreshAllList() {
        if (classesInfo != null) {
            // Only a rate of exactly "100" is cached, so partly read homework is fetched again
            // every time.
            if (classesInfo.getRate().equals("100")) {// 全部完成，存入缓存
                KeyValueDiskCache.set(KeyValueDiskCache.CacheType.FINISHLIST, String.valueOf(homeworkId.hashCode()),
                        JSONObject.toJSONString(classesInfo));
            }
            setData(classesInfo);
        }
    }

    public void requestData() {
        // isAllComplete also loads classesInfo from the cache as a side effect, and setData relies
        // on that value.
        if (isAllComplete()) {
            setData(classesInfo);
            EventBus.getDefault().post(Event.READ_CLASSES_LIST_CACHE_SUCCESS);
        } else {
            readProgressActivity.addLoadingView();
            requestReadData(homeworkId);
        }
    }

    private Boolean isAllComplete() {

        String jsonClass = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.FINISHLIST, String.valueOf(homeworkId.hashCode()));

        if (jsonClass != null) {
            // Even when the cached rate is not "100", this overwrites classesInfo with the cached
            // value before returning false.
            classesInfo = JSONObject.parseObject(jsonClass, ClassesInfo.class);
            if (classesInfo.getRate().equals("100")) {
                Log.d(TAG, "setCache");
                return true;
            }
        }

        return false;
    }

    private void setData(ClassesInfo clazzs) {
        readProgressPagerAdapter.setClassList(clazzs);
        // The rate must be an integer string such as "85", giving 85; anything else throws
        // NumberFormatException.
        readProgressActivity.refreshProgress(Integer.parseInt(clazzs.getRate()));
        // The read and unread counts are the sizes of the two user lists, not server-sent totals.
        readProgressActivity.refreshReadNum(String.valueOf(clazzs.getAllReads().size()));
        readProgressActivity.refreshUnreadNum(String.valueOf(clazzs.getAllNoReads().size()));
    }

    /**
     * Uses reflection to force the private mFadingMarqueeEnabled flag on this activity's
     * ViewConfiguration. If the field is absent, the exception is printed and nothing changes.
     */
    public void setMarquee() {
        ViewConfiguration configuration = ViewConfiguration.get(readProgressActivity);
        Class c = configuration.getClass();
        try {
            Field field = c.getDeclaredField("mFadingMarqueeEnabled");
            field.setAccessible(true);
            field.set(configuration, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
