/*
 * Fills a teacher's profile screen from a JSON user record in a disk cache and refreshes that
 * record over HTTP. getPersonalInfo fetches the teacher extension, attaches it to the current
 * account, writes the account to the cache and posts message 1 to mhHandler. The handler then
 * calls initInfo, which reads the cache back and fills the views. Both sides build the cache key
 * with the same expression, so a change to one must be made to both. Other methods choose an
 * avatar source, check whether a fixed user id is already a friend, and prepare photo paths on
 * external storage.
 */
package com.prirator.android.mt.teacher.biz;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendBase;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroup;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.TeacherExt;
import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.prirator.android.mt.teacher.util.SecurityUtil;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.util.UserBaseUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PersonalDataBiz {

    private static final String TAG = "PersonalDataBiz";

    private UserBase userBase;

    private TeacherExt userExt;

    private RoundedImageView profileImage;

    private TextView tvNickName;

    private TextView tvAutograph;

    private TextView tvMobile;

    private Activity activity;

    private ImageView mSeedTeacherIv;

    /**
     * Asset folder prefix for system avatars; setHeadSculpture appends a 1-based file number and
     * ".png".
     */
    private static final String avatarUrl = "avatar/";

    /**
     * Leaves the activity and every view null, so only methods that touch none of them, such as
     * checkSD or getPicPath, are usable on an instance built this way.
     */
    public PersonalDataBiz() {
        super();
    }

    public PersonalDataBiz(Activity activity, TextView etNickName,
                           RoundedImageView profileImage, TextView tvAutograph, TextView tvMobile, ImageView seedIv) {
        super();
        this.activity = activity;
        this.tvNickName = etNickName;
        this.profileImage = profileImage;
        this.tvAutograph = tvAutograph;
        this.tvMobile = tvMobile;
        this.mSeedTeacherIv = seedIv;
    }

    /**
     * A Handler built without a Looper binds to the creating thread's looper, so the HTTP
     * callbacks post here and the view updates run on that thread. Each message first hides the
     * progress indicator. what is either 1, which refreshes the views from the cache, or a string
     * resource id shown as a toast; other values only hide the indicator.
     */
    public Handler mhHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TurnMessageUtil.hideTurnMessage();
            switch (msg.what) {
                case 1:
                    initInfo();
                    break;
                case R.string.connect_service_fail:
                    DialogMessage.showToast(activity,
                            msg.what);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Writes the cached account's signature, nickname, avatar, seed badge and extension fields
     * into views. Nothing changes if the cache entry is empty or UserBaseUtil returns null. The
     * views are looked up in the activity, so its layout must contain these ids.
     */
    public void initInfo() {
        TextView tvSchool = (TextView) activity
                .findViewById(R.id.tv_student);
        TextView tvClazz = (TextView) activity
                .findViewById(R.id.tv_clazz);
        TextView tvSubject = (TextView) activity
                .findViewById(R.id.tv_subject);
        TextView tvAccountNumber = (TextView) activity
                .findViewById(R.id.tv_account_number);

        // The key is the user id's hash followed by cacheUserBase's hash as text, because int +
        // String concatenates; e.g. hashes 12 and 345 give "12345". getPersonalInfo writes under
        // the same expression, and a null cacheUserBase would throw here.
        String info = KeyValueDiskCache.get(
                KeyValueDiskCache.CacheType.LOGIN_INFO, CacheUtil.getUserId()
                        .hashCode()
                        + String.valueOf(SettingsMySelfBiz.cacheUserBase
                        .hashCode()));
        if (!StringUtils.isEmpty(info)) {
            userBase = UserBaseUtil.getUserBase(info);
            if (userBase != null) {
                if (StringUtils.isNotEmpty(userBase.getUserSignature())) {
                    tvAutograph.setText(userBase.getUserSignature());
                    // An empty hint keeps the hint from showing with the signature.
                    tvAutograph.setHint("");
                } else {
                    tvAutograph.setHint(activity.getResources().getString(
                            R.string.update_autograph));
                }
                tvNickName.setText(userBase.getUserNickName());

                setHeadSculpture(userBase);
                // The badge is only ever made visible here, never hidden, so it keeps its earlier
                // state after a non-seed load.
                if (userBase.getTeacherType() == Messages.TeacherType.SEED) {
                    mSeedTeacherIv.setVisibility(View.VISIBLE);
                }

                // The extension is also copied onto the in-memory account so the model matches the
                // cached record.
                userExt = (TeacherExt) userBase.getExt();
                if (userExt != null) {
                    if (MTApplication.getModel().getAccount() != null) {
                        MTApplication.getModel().getAccount().setExt(userExt);
                    }
                    tvAccountNumber.setText(userExt.getUserName());
                    tvMobile.setText(SecurityUtil.hidePhoneNumber(userExt
                            .getUserMobilePhone()));
                    tvSchool.setText(userExt.getSchoolName());
                    tvClazz.setText(userExt.getClazzName());
                    tvSubject.setText(userExt.getSubjectName());
                }
            }
        }
    }

    /**
     * 更新个人的头像
     */
    public void setHeadSculpture(UserBase userBase) {
        // A null argument does nothing. System avatars come from assets: head id "4" loads
        // "avatar/5.png", with the default teacher image as fallback. Id "0" loads nothing, and a
        // non-numeric id fails at parseInt, where the exception is caught and printed. Other head
        // types load from a URL built from the head id.
        if (userBase != null) {
            if (userBase.getUserHeadType() == Messages.HeadType.SYSTEM) {
                if (!userBase.getUserHeadId().equals("0")) {
                    // 从Assert中取出系统头像
                    try {
                        String assertName = avatarUrl
                                + (Integer.parseInt(userBase.getUserHeadId()) + 1)
                                + ".png";
                        ImgLoaderUtil
                                .loadAssertBitmap(
                                        assertName,
                                        R.drawable.common_default_head_sculpture_teacher,
                                        profileImage, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // 从服务器取头像
                String imageURL = APPConfiguration.getHeadImgUrl(userBase
                        .getUserHeadId());

                ImgLoaderUtil.loadNetImgWithDefaultId(imageURL,
                        R.drawable.common_default_head_sculpture_teacher,
                        profileImage, true);
            }
        }
    }

    /**
     * Sends the token as parameter "token". On success the parsed extension is attached to the
     * account, the account's JSON replaces the cache entry under initInfo's key, the mobile number
     * goes to the model, and message 1 triggers initInfo. A failed request, an HTTP code error and
     * any other code all post the connection-failure resource.
     */
    public void getPersonalInfo() {
        OkHttpManager.getInstance().requestAsyncGet(
                APPConfiguration.getTeacherPersonalInfoUrl(),
                new OkHttpManager.IRequestResult() {
                    @Override
                    public void onSuccessful(String value) {
                        userExt = JSONObject.parseObject(value,
                                TeacherExt.class);
                        userBase = MTApplication.getModel().getAccount();
                        // With no account, the extension is not attached, but the cache is still
                        // written from userBase.
                        if (userBase != null)
                            userBase.setExt(userExt);
                        KeyValueDiskCache
                                .set(KeyValueDiskCache.CacheType.LOGIN_INFO,
                                        CacheUtil.getUserId().hashCode()
                                                + String.valueOf(SettingsMySelfBiz.cacheUserBase
                                                .hashCode()),
                                        JSONObject.toJSONString(userBase));

                        MTApplication.getModel().setMobile(
                                userExt.getUserMobilePhone());
                        mhHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        mhHandler
                                .sendEmptyMessage(R.string.connect_service_fail);
                    }

                    @Override
                    public void httpCodeError(int code) {
                        mhHandler
                                .sendEmptyMessage(R.string.connect_service_fail);
                    }

                    @Override
                    public void otherCodeWithValue(int code, String value) {
                        mhHandler
                                .sendEmptyMessage(R.string.connect_service_fail);
                    }
                }, new OkHttpManager.Param("token", MTApplication.getModel()
                        .getEduToken()));
    }

    // 获取用户加为好友的规则
    public void getAddFriendRule() {
        // A fixed user id is checked against the friends in every group. A match shows that
        // friend's nickname with the no_repeat_friend text and returns before any request.
        String userId = "dBdA5eNuPNQ";
        List<FriendGroup> listGroups = MTApplication.getModel()
                .getFriendGroups().getFriendGroups();
        for (int i = 0; i < listGroups.size(); i++) {
            List<FriendBase> listBase = listGroups.get(i).getFriends();
            for (int j = 0; j < listBase.size(); j++) {
                String friendUserId = listBase.get(j).getFriendUserId();
                // The nickname is looked up for every friend visited, before the id comparison.
                String friendNiceName = MTApplication.getModel()
                        .getUser(friendUserId).getUserNickName();
                if (userId.equals(friendUserId)) {
                    DialogMessage.showToast(
                            activity,
                            friendNiceName
                                    + activity
                                    .getString(R.string.no_repeat_friend));
                    return;
                }
            }
        }

        // Reached only when no group holds the id; the call is asynchronous, and a RemoteException
        // is only printed.
        try {
            MTApplication.getSdkService().asyncGetFriendRule(userId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Names follow IMG_yyyyMMdd_HHmmss.jpg under the focusTeachImage folder, so two calls in the
     * same second give the same path; the folder itself is created by getFilePath, not here.
     */
    public String getPicPath() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = sDateFormat.format(new Date());

        String path = Environment.getExternalStorageDirectory() + "/"
                + ImgLoaderUtil.focusTeachImage + "/IMG_" + date + ".jpg";

        return path;
    }

    /**
     * Creates the photo folder, with any missing parent folders, when it does not exist yet.
     */
    public void getFilePath() {
        File tempFile = new File(Environment.getExternalStorageDirectory()
                + "/" + ImgLoaderUtil.focusTeachImage);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
    }

    public void showToast(int k) {
        DialogMessage.showToast(activity, k);
    }

    /**
     * The camera is allowed only when external storage is mounted; otherwise the sd_fail toast
     * shows and false is returned.
     */
    public boolean isAllowCamera() {
        if (checkSD()) {
            return true;
        } else {
            showToast(R.string.sd_fail);
            return false;
        }
    }

    /**
     * Any state other than MEDIA_MOUNTED, including a read-only mount, counts as unavailable.
     */
    public boolean checkSD() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
}
