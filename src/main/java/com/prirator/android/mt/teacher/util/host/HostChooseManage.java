/*
 * Picks a server base URL by racing one GET probe against each of five hosts at once through
 * OkHttp's async calls. The first successful response wins. Its host is stored as a system
 * property under HOST_KEY, and complete is called. A shared counter starts at the number of probes
 * and drops on each failure or non-2xx reply, so netError fires only when all five fail. Both
 * flags are static and reset by chooseHost, so one round should finish before another starts.
 */
package com.prirator.android.mt.teacher.util.host;

import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class HostChooseManage {

    private static final String TAG = HostChooseManage.class.getSimpleName();

    /**
     * 联通地址
     */
    private static final String HOST_LOCAL_CNC = "http://cloudcnc1.example";

    /**
     * 移动地址
     */
    private static final String HOST_LOCAL_CMCC = "http://cloudcmcc2.example";

    /**
     * 电信地址
     */
    private static final String HOST_LOCAL_CT = "http://cloudtelecom1.example";

    private static final String HOST_COMPANY = "http://cloudcn.example";

    private static final String HOST_PHOENIX = "http://cloudcmcc1.example";

    private static final String TEST_SERVER = "/files/689045dc-d37f-451c-9b2d-2fadafa32dc5?type=1";
    public static final String HOST_KEY = "app.url.focusteach";

    private static AtomicBoolean isFinished = new AtomicBoolean(false);
    private static AtomicInteger failTemp = new AtomicInteger(0);

    public static void chooseHost(final ChooseCallback chooseCallback) {
        // Must equal the number of test calls below. If it is larger, netError never fires. If it
        // is smaller, netError fires while probes are still pending.
        failTemp.set(5);
        isFinished.set(false);
        Log.d(TAG, "start");
        test(HOST_LOCAL_CNC, chooseCallback);
        test(HOST_LOCAL_CMCC, chooseCallback);
        test(HOST_LOCAL_CT, chooseCallback);
        test(HOST_COMPANY, chooseCallback);
        test(HOST_PHOENIX, chooseCallback);
    }

    private static void test(final String host, final ChooseCallback chooseCallback) {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().get().url(host + TEST_SERVER).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.d(TAG, "onFailure:" + request);
                // Callbacks arrive on OkHttp threads, so the class lock makes each
                // decrement-then-check one step. For example, five failures count 5, 4, 3, 2, 1,
                // 0, and only the fifth calls netError.
                synchronized (HostChooseManage.class) {
                    failTemp.set(failTemp.get() - 1);
                    if (failTemp.get() == 0) {
                        chooseCallback.netError();
                    }
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                synchronized (HostChooseManage.class) {

                    // A non-2xx reply counts as a failure just like a network error. Execution
                    // then goes on to the branch below, where an unsuccessful response matches no
                    // case that acts.
                    if (!response.isSuccessful()) {
                        failTemp.set(failTemp.get() - 1);
                        if (failTemp.get() == 0) {
                            chooseCallback.netError();
                        }
                    }
                    // Once a host has been chosen, later successful replies in the same round only
                    // have their bodies closed, so complete is called once per round.
                    if (isFinished.get()) {
                        if (response.isSuccessful()) {
                            response.body().close();
                        }
                        Log.d(TAG, "slow:" + host);
                    } else if (response.isSuccessful()) {
                        // 第一个成功响应的地址被选用
                        isFinished.set(true);
                        response.body().close();
                        Log.d(TAG, "set Host:" + host);
                        // The property is set before complete runs, so the callback can already
                        // read the chosen host under HOST_KEY.
                        System.setProperty(HOST_KEY, host);
                        chooseCallback.complete();
                    }
                }
            }
        });
    }
}
