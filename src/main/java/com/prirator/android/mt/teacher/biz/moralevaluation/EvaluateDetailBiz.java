/*
 * Drives a teacher's class moral-evaluation screen by fetching evaluation schemes, picking the
 * scheme and item to show, submitting the filled-in evaluation and reporting each outcome through
 * an EvaluateCallBack the screen implements. The last class id, class name and item id are
 * remembered per user in KeyValueDiskCache, so a reload reopens the previous choice. Submitting
 * with photos first runs UploadBiz, with this object as its callback, and hands the prepared files
 * back to the screen. Without photos the evaluation is posted at once. The schemes from the last
 * successful fetch are kept in moralBeans, which changeScheme reads, so a fetch must have
 * succeeded before changeScheme is used.
 */
package com.prirator.android.mt.teacher.biz.moralevaluation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.NewPhotosActivity;
import com.prirator.android.mt.teacher.activity.camera.CameraActivity;
import com.prirator.android.mt.teacher.biz.cachedatamanager.MoralEvaluateDataManager;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.model.ResourceFile;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.model.moralevaluation.ClazzEvaluateResultBean;
import com.prirator.android.mt.teacher.model.moralevaluation.EvaluateItemBean;
import com.prirator.android.mt.teacher.model.moralevaluation.EvaluateSubItemBean;
import com.prirator.android.mt.teacher.model.moralevaluation.MoralEvaluateBean;
import com.prirator.android.mt.teacher.model.moralevaluation.SubmitEvaluationBean;
import com.prirator.android.mt.teacher.model.moralevaluation.SubmitFileBean;
import com.prirator.android.mt.teacher.model.moralevaluation.SubmitItemBean;
import com.prirator.android.mt.teacher.model.moralevaluation.SubmitSubItemBean;
import com.prirator.android.mt.teacher.upload.UploadBiz;
import com.prirator.android.mt.teacher.upload.UploadBiz.UploadResourceCallback;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.GeneralUtils;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;
import com.prirator.android.mt.teacher.util.JSONHelper;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache.CacheType;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.prirator.android.mt.teacher.util.OkHttpManager.IRequestResult;
import com.prirator.android.mt.teacher.util.OkHttpManager.ITRequestResult;
import com.prirator.android.mt.teacher.util.OkHttpManager.Param;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class EvaluateDetailBiz implements UploadResourceCallback {

    /**
     * Implemented by the screen. Every result of loading, uploading and submitting reaches the UI
     * through these methods, and message ids are string resource ids, with -1 passed where no
     * specific message applies.
     */
    public interface EvaluateCallBack {
        void setClazzIdAndName(String clazzId, String clazzName);

        /**
         * firstPos is the index in list of the item to open first, and itemType is that item's
         * evaluate item type.
         */
        void onGetEvaluateItem(List<EvaluateItemBean> list, int firstPos, int itemType);

        void loadSuccess();

        void loadFailed(int msgId);

        void showScores(List<String> scoreList);

        void onGetScore(int score);

        void onSubmiting();

        void onEvaluateSuccess();

        void onEvaluateFail(int msgId);

        void onToastMsg(int msgId);

        void hideTurnView();

        void preUploadSuccess(List<ResourceFile> fileArrys);

        /**
         * Receives R.string.class_deleted together with the id of the class the server reported
         * missing.
         */
        void classNotExist(int msg, String clazzId);

        void onPublishedEvaluateSubmitFail(int msgId);

        void onModifyEvaluateItemSubmitFail(int msgId);

    }

    private Context mContext;

    private EvaluateCallBack mCallBack;

    /**
     * Each scheme carries the class ids it applies to and its evaluation items. This stays null
     * until getEvaluateItemsFromServer parses a response, and each successful fetch replaces it.
     */
    private List<MoralEvaluateBean> moralBeans;

    private UploadBiz uploadBiz;

    /**
     * UploadBiz reports back through onPrepared and onFailed because this object registers itself
     * as its callback here.
     */
    public EvaluateDetailBiz(Context context, EvaluateCallBack callBack) {
        this.mContext = context;
        this.mCallBack = callBack;
        uploadBiz = new UploadBiz();
        uploadBiz.setUploadResourceCallback(this);
    }

    /**
     * The stored class id is cleared only when it equals the missing one, so a different
     * remembered class survives. When submit is true the progress view is hidden; on the load path
     * loadFailed(-1) is sent instead. classNotExist follows in both cases.
     */
    private void clazzNotExist(boolean submit, String clazzId) {
        String curEvaClazzId = getCurEvaluateClazzId();
        if (StringUtils.isNotEmpty(curEvaClazzId) && curEvaClazzId.equals(clazzId)) {
            saveEvaluateClazzId("");
        }
        if (submit) {
            mCallBack.hideTurnView();
        } else {
            mCallBack.loadFailed(-1);
        }
        mCallBack.classNotExist(R.string.class_deleted, clazzId);
    }

    // 重置评价内容
    private void resetEvaluateItems() {
        MoralEvaluateBean resultBean = MoralEvaluateDataManager.getInstance().getmEvaluateBean();

        if (resultBean != null) {
            List<EvaluateItemBean> itemList = resultBean.getItems();
            if (itemList != null && !itemList.isEmpty()) {
                for (EvaluateItemBean itemBean : itemList) {
                    if (itemBean.isChoosed()) {
                        itemBean.setChoosed(false);
                    }

                    List<EvaluateSubItemBean> subList = itemBean.getSubItems();

                    if (subList != null && !subList.isEmpty()) {
                        for (EvaluateSubItemBean subItemBean : subList) {
                            if (subItemBean.isChoosed()) {
                                subItemBean.setChoosed(false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Always goes to the server; no cached scheme list is consulted first.
     */
    public void dealEvaluateItems() {
        getEvaluateItemsFromServer();
    }

    /**
     * The loop does not break, so if two items share the stored id the later index wins. For a
     * stored id "B" and items [A, B, C], position becomes 1. An unknown id is wiped from the cache
     * and position falls back to 0. An empty list returns after that reset without sending any
     * callback, so the screen receives neither loadSuccess nor loadFailed.
     */
    private void chooseDefaultEvaluateItemToShow(List<EvaluateItemBean> itemList) {

        // 选择上一次打开的itemBean来加载（如果上一次保存的是有效的id，验证有效性）
        int position = -1;
        String evaluatedItemId = getEvaluatedItemId();
        if (StringUtils.isNotEmpty(evaluatedItemId)) {
            for (int index = 0; index < itemList.size(); index++) {
                EvaluateItemBean bean = itemList.get(index);

                if (bean.getEvaluateId().equals(evaluatedItemId)) {
                    position = index;
                }
            }
        }

        // 如果为无效的id就显示第一个
        if (position < 0) {
            saveEvaluateItemId("");
            position = 0;
        }

        if (itemList == null || itemList.size() == 0) {
            return;
        }

        // The screen gets the item list, then the chosen item's score options, then loadSuccess,
        // in that order.
        mCallBack.onGetEvaluateItem(itemList, position, itemList.get(position).getEvaluateItemType());
        mCallBack.showScores(itemList.get(position).getOperaScores());
        mCallBack.loadSuccess();
    }

    /**
     * Sends a GET with the user's token as the only parameter. Every failure path ends in
     * loadFailed.
     */
    private void getEvaluateItemsFromServer() {
        String token = MTApplication.getModel().getEduToken();
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getClazzEvaluateItemsUrl(),
                new IRequestResult() {

                    @Override
                    public void onSuccessful(String value) {
                        moralBeans = JSONHelper.parseArray(value, MoralEvaluateBean.class);

                        // A null or empty parse result counts as a failure with the generic id -1.
                        if (GeneralUtils.isNullOrZeroSize(moralBeans)) {
                            failure(-1);
                            return;
                        }

                        String lastClazzId = getCurEvaluateClazzId();// 上次点击评价查询时使用的班级ID
                        String lastClazzName = getCurEvaluateClazzName();// 上次查询用的班级名称

                        MoralEvaluateBean resultBean = null;

                        // 有记录显示上次的班级评价，如无则显示第一条记录
                        if (!TextUtils.isEmpty(lastClazzId) && !TextUtils.isEmpty(lastClazzName)) {
                            // A stored class is used only when both its id and name are present.
                            // The first scheme whose class ids contain it wins, and only then is
                            // the screen told the class id and name. Otherwise the first scheme is
                            // shown and the screen is not told which class to use.
                            for (MoralEvaluateBean bean : moralBeans) {

                                if (bean.getClazzIds().contains(lastClazzId)) {
                                    resultBean = bean;
                                    mCallBack.setClazzIdAndName(lastClazzId, lastClazzName);
                                    break;
                                }
                            }
                        }

                        if (resultBean == null) {
                            resultBean = moralBeans.get(0);
                        }

                        List<EvaluateItemBean> list = resultBean.getItems();

                        chooseDefaultEvaluateItemToShow(list);
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        failure(-1);
                    }

                    @Override
                    public void httpCodeError(int code) {
                        failure(-1);
                    }

                    @Override
                    public void otherCodeWithValue(int code, String value) {
                        // Server code 10004 maps to the "moral evaluation not set" message; any
                        // other code maps to the generic failure.
                        switch (code) {
                            case 10004:
                                failure(R.string.not_set_moral_evaluation);
                                break;

                            default:
                                failure(-1);
                                break;
                        }
                    }

                    private void failure(int msgId) {
                        mCallBack.loadFailed(msgId);
                    }
                }, new Param("token", token));
    }

    /**
     * Stops with a toast at 12 or more photos. The camera starts only when external storage is
     * mounted, with no message otherwise, and it is started without a request code, so no result
     * comes back through this path.
     */
    public void callCamera(int currentPhotoNum) {
        Log.i(EvaluateDetailBiz.class.getSimpleName(), "callCamera");
        if (beyondPhotoMaximum(currentPhotoNum)) {
            return;
        }

        // 如果有SD卡
        if (checkSD()) {
            Intent intent = new Intent(mContext, CameraActivity.class);
            mContext.startActivity(intent);
        }
    }

    /**
     * mContext must be an Activity because of the cast. The picker receives a cap of 12 and the
     * current count, and its selection returns to that activity with Constants.REQUEST_CODE_PHOTO.
     */
    public void callAlbum(int currentPhotoNum) {
        if (beyondPhotoMaximum(currentPhotoNum)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(mContext, NewPhotosActivity.class);
        intent.putExtra("pic_selector_type", -1);
        intent.putExtra("pic_selector_start_from", "from_add_evaluation");
        intent.putExtra(Constants.Extra.PIC_SELECTOR_MAX_COUNT, 12);
        intent.putExtra("pic_selector_current_count", currentPhotoNum);
        ((Activity) mContext).startActivityForResult(intent, Constants.REQUEST_CODE_PHOTO);

    }

    /**
     * The limit is inclusive: 11 current photos pass, while 12 shows photo_maxcount formatted with
     * 12 and returns true.
     */
    private boolean beyondPhotoMaximum(int currentPhotoNum) {
        if (currentPhotoNum >= 12) {
            String temp = String.format(mContext.getString(R.string.photo_maxcount),
                    12);
            DialogMessage.showToast(mContext, temp);
            return true;
        }
        return false;
    }

    /**
     * 检查SD卡是否已挂载
     */
    public boolean checkSD() {

        boolean able = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            able = true;
        }
        return able;
    }

    /**
     * 创建照片路径
     */
    public void createCameraPhotoPath() {

        // The photo directory is only created when external storage is mounted and the directory
        // does not exist yet.
        if (checkSD()) {
            File path = new File(ImgLoaderUtil.downFocusTeach);
            if (!path.exists()) {
                path.mkdirs();
            }
        }
    }

    /**
     * Always returns null.
     */
    @Deprecated
    public ReplyFile getCameraPhoto() {
        return null;
    }

    /**
     * Progress is signalled first. With photos, only the upload starts, and the other arguments
     * are not kept; once preUploadSuccess delivers the uploaded files, the caller has to post them
     * through requestPostEvaluate. replyFiles must not be null because its size is read.
     */
    public void clickToDoSubmit(String clazzName, String clazzId, String score, List<EvaluateItemBean> itemlist,
            String content, List<ReplyFile> replyFiles) {

        mCallBack.onSubmiting();

        // 上传照片
        if (replyFiles.size() > 0) {
            uploadBiz.commitClick(replyFiles);
        } else {
            requestPostEvaluate(clazzName, clazzId, score, itemlist, content, new ArrayList<ResourceFile>());
        }
    }

    /**
     * Score and content are copied as given, and each file becomes a fileId and fileIndex pair.
     * Only chosen items are sent, each carrying only its chosen sub-items. For items A (chosen,
     * sub-items a1 chosen, a2 not) and B (not chosen), the result is [A with [a1]]. A chosen item
     * with no chosen sub-items gets an empty list, not null.
     */
    private SubmitEvaluationBean getSubmitBean(String score, List<EvaluateItemBean> items, String content,
            List<ResourceFile> files) {
        // 提交的内容
        SubmitEvaluationBean bean = new SubmitEvaluationBean();
        bean.setActionScore(score);
        bean.setContent(content);

        List<SubmitFileBean> sfbList = new ArrayList<SubmitFileBean>();
        if (files != null && !files.isEmpty()) {
            for (ResourceFile rf : files) {
                SubmitFileBean sfb = new SubmitFileBean();
                sfb.setFileId(rf.getFileId());
                sfb.setFileIndex(rf.getFileIndex());
                sfbList.add(sfb);
            }
        }
        bean.setFiles(sfbList);

        List<SubmitItemBean> sbibList = new ArrayList<SubmitItemBean>();
        if (items != null && !items.isEmpty()) {
            for (EvaluateItemBean eib : items) {
                // 只需要选中的评价项
                if (eib.isChoosed()) {
                    SubmitItemBean sib = new SubmitItemBean();
                    sib.setEvaluateId(eib.getEvaluateId());
                    List<EvaluateSubItemBean> esibList = eib.getSubItems();
                    List<SubmitSubItemBean> sbsibList = new ArrayList<SubmitSubItemBean>();
                    if (esibList != null && !esibList.isEmpty()) {
                        for (EvaluateSubItemBean esib : esibList) {
                            if (esib.isChoosed()) {
                                SubmitSubItemBean ssib = new SubmitSubItemBean(esib.getSubEvaluateId());
                                sbsibList.add(ssib);
                            }
                        }
                    }
                    sib.setSubItems(sbsibList);
                    sbibList.add(sib);
                }
            }
        }
        bean.setItems(sbibList);
        return bean;
    }

    /**
     * Posts token, clazzId and the JSON body as three form parameters. On success the class id and
     * name are stored so the next load reopens this class.
     */
    public void requestPostEvaluate(final String clazzName, final String clazzId, String score,
            List<EvaluateItemBean> itemlist, String content, List<ResourceFile> files) {

        SubmitEvaluationBean submitEvaBean = getSubmitBean(score, itemlist, content, files);

        final String submitEvaString = JSONHelper.toJson(submitEvaBean);

        Param tokenParam = new Param("token", MTApplication.getModel().getEduToken());
        Param clazzIdParam = new Param("clazzId", clazzId);
        Param jsonParam = new Param("json", submitEvaString);

        OkHttpManager.getInstance().requestAsyncPost(APPConfiguration.getClazzScoreByClazzIdUrl(),
                new ITRequestResult<ClazzEvaluateResultBean>() {

                    // Each outcome helper hides the progress view before notifying the screen.
                    void submitSuccess() {
                        mCallBack.hideTurnView();
                        mCallBack.onEvaluateSuccess();
                    }

                    void submitfail(int id) {
                        mCallBack.hideTurnView();
                        mCallBack.onEvaluateFail(id);
                    }

                    // The cached scheme in MoralEvaluateDataManager is dropped so the outdated
                    // evaluation is not reused.
                    void publishedEvaluateSubmitfail(int id) {
                        MoralEvaluateDataManager.getInstance().setmEvaluateBean(null);
                        mCallBack.hideTurnView();
                        mCallBack.onPublishedEvaluateSubmitFail(id);
                    }

                    void modifyEvaluateItemSubmitfail(int id) {
                        MoralEvaluateDataManager.getInstance().setmEvaluateBean(null);
                        mCallBack.hideTurnView();
                        mCallBack.onModifyEvaluateItemSubmitFail(id);
                    }

                    @Override
                    public void onSuccessful(ClazzEvaluateResultBean entity) {

                        saveEvaluateClazzId(clazzId);
                        saveEvaluateClazzName(clazzName);

                        submitSuccess();
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        submitfail(R.string.common_commit_fail);
                    }

                    @Override
                    public void httpCodeError(int code) {
                        submitfail(R.string.common_commit_fail);
                    }

                    @Override
                    public void otherCodeWithValue(int code, String value) {
                        // 30004 goes through clazzNotExist, which hides the progress view itself
                        // and clears the stored class only if it matches. 40031 clears the stored
                        // class id unconditionally, after notifying the screen. 40030 leaves the
                        // stored class untouched.
                        switch (code) {
                            case 30004:// 班级不存在
                                clazzNotExist(true, clazzId);
                                break;
                            case 40030:// 评价内容被更改
                                modifyEvaluateItemSubmitfail(R.string.evaluate_modified_submit_fail);
                                break;
                            case 40031:// 评价内容已发布
                                publishedEvaluateSubmitfail(R.string.evaluate_has_published_submit_fail);
                                saveEvaluateClazzId("");
                                break;

                            default:
                                submitfail(R.string.common_commit_fail);
                                break;
                        }

                    }
                }, ClazzEvaluateResultBean.class, tokenParam, clazzIdParam, jsonParam);
    }

    // 得到最近一次选择评价项的ID
    public String getEvaluatedItemId() {

        String userId = MTApplication.getModel().getUserId();
        String key = String.valueOf((userId + "evaluateItemId").hashCode());
        return KeyValueDiskCache.get(CacheType.EVALUATE_CACHE, key);
    }

    // 保存最近一次选择评价项的ID
    private void saveEvaluateItemId(String evaluateItemId) {
        // Storing "" is how an invalid item id is forgotten, and getEvaluatedItemId then reports
        // it as empty.
        String userId = MTApplication.getModel().getUserId();
        KeyValueDiskCache.set(CacheType.EVALUATE_CACHE,
                String.valueOf((userId + "evaluateItemId").hashCode()), evaluateItemId);
    }

    // 保存上一次评价的班级ID
    private void saveEvaluateClazzId(String clazzId) {
        // Uses the "evaluateClassId" suffix, which must match getCurEvaluateClazzId for the
        // remembered class to be found.
        String userId = MTApplication.getModel().getUserId();
        KeyValueDiskCache.set(CacheType.EVALUATE_CACHE,
                String.valueOf((userId + "evaluateClassId").hashCode()), clazzId);
    }

    // 获取上一次评价的班级ID
    public String getCurEvaluateClazzId() {
        String userId = MTApplication.getModel().getUserId();
        String key = String.valueOf((userId + "evaluateClassId").hashCode());
        return KeyValueDiskCache.get(CacheType.EVALUATE_CACHE, key);
    }

    // 保存上一次评价的班级名称
    private void saveEvaluateClazzName(String clazzName) {
        // Uses the "evaluateClassName" suffix. A load reopens the stored class only if this name
        // and the id are both non-empty.
        String userId = MTApplication.getModel().getUserId();
        KeyValueDiskCache.set(CacheType.EVALUATE_CACHE,
                String.valueOf((userId + "evaluateClassName").hashCode()), clazzName);
    }

    // 获取上一次评价的班级名称
    public String getCurEvaluateClazzName() {
        String userId = MTApplication.getModel().getUserId();
        String key = String.valueOf((userId + "evaluateClassName").hashCode());
        return KeyValueDiskCache.get(CacheType.EVALUATE_CACHE, key);
    }

    /**
     * UploadBiz calls this when the files are uploaded. The callback is posted through
     * MTApplication.myHandler, so the screen code runs on that handler's thread rather than on the
     * uploader's.
     */
    @Override
    public void onPrepared(final List<ResourceFile> files) {
        MTApplication.myHandler.post(new Runnable() {

            @Override
            public void run() {
                mCallBack.preUploadSuccess(files);
            }
        });
    }

    /**
     * A failed upload ends the submit with a hidden progress view and the generic commit-failure
     * toast, and nothing is posted.
     */
    @Override
    public void onFailed() {
        MTApplication.myHandler.post(new Runnable() {

            @Override
            public void run() {
                mCallBack.hideTurnView();
                mCallBack.onToastMsg(R.string.common_commit_fail);
            }
        });
    }

    /**
     * Starts one upload per file. Null elements are skipped by uploadResource, but the list itself
     * must not be null.
     */
    public void uploadResources(List<ReplyFile> replyFiles) {
        for (ReplyFile file : replyFiles) {
            uploadResource(file);
        }
    }

    public void uploadResource(ReplyFile replyFile) {
        if (replyFile != null) {
            uploadBiz.upload(replyFile);
        }
    }

    /**
     * A null file is ignored, and otherwise the request is passed on to UploadBiz.
     */
    public void cancelUpload(ReplyFile replyFile) {
        if (replyFile != null) {
            uploadBiz.cancel(replyFile);
        }
    }

    /**
     * Matches the given class id against each scheme's class ids. For schemes with [c1, c2] and
     * [c3], "c3" selects the second scheme and an unknown "c9" the first. Unlike the load path,
     * the class is neither stored nor sent to setClazzIdAndName. moralBeans must be non-empty
     * because of get(0).
     */
    public void changeScheme(String clazzId) {

        MoralEvaluateBean resultBean = null;

        // 有对应班级的评价方案则显示该方案，如无则显示第一条记录
        if (!TextUtils.isEmpty(clazzId) && !TextUtils.isEmpty(clazzId)) {
            for (MoralEvaluateBean bean : moralBeans) {

                if (bean.getClazzIds().contains(clazzId)) {
                    resultBean = bean;
                    break;
                }
            }
        }

        if (resultBean == null) {
            resultBean = moralBeans.get(0);
        }

        List<EvaluateItemBean> list = resultBean.getItems();

        chooseDefaultEvaluateItemToShow(list);
    }
}
