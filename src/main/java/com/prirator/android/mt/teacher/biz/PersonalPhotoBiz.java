/*
 * Uploads a cropped avatar bitmap as a byte array with form parameters and reports failures as
 * toasts. uploadPic converts the bitmap and posts it. The OkHttp callback sends a string resource
 * id to the handler, which hides the progress indicator and shows that string.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.ImageCompressUtil;
import com.prirator.android.mt.teacher.util.OkHttpClientRequest;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PersonalPhotoBiz {

    private Activity activity;
    //获取到裁剪图片的字节流
    private byte[] bytes;

    public PersonalPhotoBiz(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Created without a Looper, so it binds to the constructing thread, and the OkHttp callback
     * posts here to reach that thread; each message's what is a string resource id.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TurnMessageUtil.hideTurnMessage();
            DialogMessage.showToast(activity, msg.what);
        }
    };


    /**
     * 上传头像
     */
    public void uploadPic(Bitmap bmCut) {
        //获取裁剪之后的图片
        bytes = ImageCompressUtil.getBitmapBytes(bmCut);
        Map<String,String> params = new HashMap<>();
        params.put("type","1");

        // The token is appended to the URL as a query string rather than passed in params.
        OkHttpClientRequest.requestAvatarPost(APPConfiguration.getAvatarURL()+"?token="+
                MTApplication.getModel().getEduToken(), params, bytes, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(R.string.connect_service_fail);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Only failures post a message. A non-success status or a network failure gives
                // connect_service_fail, and a body code other than "0" gives update_head_fail. A
                // read or parse exception gives connect_service_fail. A successful upload sends
                // nothing, so the indicator is not hidden here.
                if (response.isSuccessful()){
                    try {
                        String json = response.body().string();
                        JSONObject object = JSONObject.parseObject(json);
                        String code = object.getString("code");
                        if (!"0".equals(code)){
                            handler.sendEmptyMessage(R.string.update_head_fail);
                        }
                    }catch (Exception e){
                        handler.sendEmptyMessage(R.string.connect_service_fail);
                    }
                }else {
                    handler.sendEmptyMessage(R.string.connect_service_fail);
                }
            }
        });

    }
}
