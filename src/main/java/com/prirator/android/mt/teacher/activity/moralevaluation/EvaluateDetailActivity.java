/*
 * Builds the form for publishing a moral evaluation to a class: an evaluation item, a score, an
 * optional remark and up to three photos. The activity calls EvaluateDetailBiz, and the biz
 * answers through the EvaluateCallBack methods. createInit sets up the views, then initData
 * creates the biz and calls refresh. refresh either shows the offline view or starts loading the
 * items, which arrive in onGetEvaluateItem, showScores and setClazzIdAndName. Each photo from the
 * camera, the album or the camera broadcast is added to the grid and handed to the biz for upload
 * straight away. Submitting runs in two steps: clickToDoSubmit first, then preUploadSuccess posts
 * the evaluation, and on success the form is reset for the next round.
 */
package com.prirator.android.mt.teacher.activity.moralevaluation;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.ShowPhotoActivity;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.activity.camera.BroadcastCallback;
import com.prirator.android.mt.teacher.activity.camera.CameraFileBroadcast;
import com.prirator.android.mt.teacher.biz.cachedatamanager.MoralEvaluateDataManager;
import com.prirator.android.mt.teacher.biz.interfaces.ScrollViewListener;
import com.prirator.android.mt.teacher.biz.moralevaluation.EvaluateDetailBiz;
import com.prirator.android.mt.teacher.download.http.NetworkUtil;
import com.prirator.android.mt.teacher.model.FocusTeachData;
import com.prirator.android.mt.teacher.model.ReplyFile;
import com.prirator.android.mt.teacher.model.ResourceFile;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.model.moralevaluation.EvaluateItemBean;
import com.prirator.android.mt.teacher.model.moralevaluation.EvaluateSubItemBean;
import com.prirator.android.mt.teacher.util.AlertUtil;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.GeneralUtils;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;
import com.prirator.android.mt.teacher.view.CustomEditText;
import com.prirator.android.mt.teacher.view.CustomView;
import com.prirator.android.mt.teacher.view.EmojiTextWatcher;
import com.prirator.android.mt.teacher.view.MyScrollView;
import com.prirator.android.mt.teacher.view.moralevaluate.EvaluateScoreView;
import com.prirator.android.mt.teacher.view.moralevaluate.EvaluateView;
import com.prirator.android.mt.teacher.view.selectedphotoview.SelectedPhotoGridView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 发布评语
 */
public class EvaluateDetailActivity extends AbstractBaseActivity implements View.OnClickListener, BroadcastCallback, EvaluateDetailBiz.EvaluateCallBack,
        SelectedPhotoGridView.OnPhotoItemClickListener, EvaluateView.OnEvaluateItemClickListener, EvaluateScoreView.OnSelectScoreListener, ScrollViewListener {
    private TextView mTitleTv;
    private TextView mSubitTv;
    private ImageView mBackIv;
    private LinearLayout mBackLl;
    private MyScrollView mScrollView;
    private LinearLayout mLlCamera;
    private LinearLayout mLlAlbum;
    private ImageButton mIbtnCamera;
    private ImageButton mIbtnAlbum;
    private EvaluateView mEvaluateView;
    private EvaluateScoreView mEvaluateScoreView;
    private CustomEditText mRemarkEdt;
    private SelectedPhotoGridView mPhotoGv;
    private EvaluateDetailBiz mBiz;
    private CameraFileBroadcast broadcast;
    private LinearLayout mLayoutContainer; // 根据不同的状态添加不同的界面
    private RelativeLayout mChooseClazzRl;// 选择班级的layout
    private TextView mChoosedClazzTv;// 已选择班级Tv
    /**
     * Stays empty until the biz or the class chooser supplies a class. It is sent to the chooser
     * as the preselected id and compared with the chooser's result to decide whether the scheme
     * must change.
     */
    private String mClazzId = "";
    private String mClazzName = "";
    private int mEvaItemIndex = 0;// 评价项需要展示的index
    /**
     * Holds the item index the biz reported as the default. hasInputEvaluateContent compares
     * mEvaItemIndex against it to tell whether the user switched items.
     */
    private int defaultIndex = 0;

    @Override
    public void createInit(Bundle savedInstanceState) {
        // initView must run before initData, because initData writes to the views and creates the
        // biz, which reports back into those same views.
        setContentView(R.layout.activity_evaluate_detail_layout);
        initView();
        getIntentData();
        initData();
        initListener();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mSubitTv = (TextView) findViewById(R.id.tv_right);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mScrollView = (MyScrollView) findViewById(R.id.sv_detail);
        mLlCamera = (LinearLayout) findViewById(R.id.ll_camera);
        mLlAlbum = (LinearLayout) findViewById(R.id.ll_photo);
        mIbtnCamera = (ImageButton) findViewById(R.id.ib_camera);
        mIbtnAlbum = (ImageButton) findViewById(R.id.ib_photo);
        mEvaluateView = (EvaluateView) findViewById(R.id.evaluate_view);
        mEvaluateScoreView = (EvaluateScoreView) findViewById(R.id.evaluate_score_view);
        mRemarkEdt = (CustomEditText) findViewById(R.id.input_evaluate_content);
        mPhotoGv = (SelectedPhotoGridView) findViewById(R.id.evaluate_photo_gv);
        mLayoutContainer = (LinearLayout) findViewById(R.id.layout_message);
        mChooseClazzRl = (RelativeLayout) findViewById(R.id.choose_clazz_rl);
        mChoosedClazzTv = (TextView) findViewById(R.id.choose_clazz_tv);
    }

    private void getIntentData() {
    }

    private void initData() {
        attachKeyboardListeners();
        mTitleTv.setText(R.string.moral_evaluation);
        mSubitTv.setText(R.string.task_commit);
        // Submit stays disabled until a score is selected and a class name is known; see
        // selectScore and the class-chooser result.
        mSubitTv.setEnabled(false);
        // Caps the grid at three photos; the camera and album actions are told how many photos are
        // already picked.
        mPhotoGv.setMaxCount(3);
        // The biz must exist before refresh, because refresh calls mBiz.dealEvaluateItems.
        mBiz = new EvaluateDetailBiz(this, this);
        refresh();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prirator.android.mt.teacher.camera_action");
        broadcast = new CameraFileBroadcast(this);
        // The receiver feeds camera captures into onReceive; onDestroy unregisters it.
        registerReceiver(broadcast, filter);
    }

    /**
     * 取缓存里面的班级
     */
    private void initSelectedClazzCache() {
        String clazzId = mBiz.getCurEvaluateClazzId();
        String clazzName = mBiz.getCurEvaluateClazzName();
        if (TextUtils.isEmpty(clazzId) || TextUtils.isEmpty(clazzName)) {
            return;
        }
        mClazzId = clazzId;
        mClazzName = clazzName;
        mChoosedClazzTv.setText(mClazzName);
    }

    private void initListener() {
        findViewById(R.id.rootLayout).setOnClickListener(this);
        findViewById(R.id.ll_tool_bar).setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mBackLl.setOnClickListener(this);
        mSubitTv.setOnClickListener(this);
        mLlCamera.setOnClickListener(this);
        mLlAlbum.setOnClickListener(this);
        mIbtnCamera.setOnClickListener(this);
        mIbtnAlbum.setOnClickListener(this);
        mPhotoGv.setOnClickListener(this);
        mChooseClazzRl.setOnClickListener(this);
        mPhotoGv.setListener(this);
        mEvaluateView.setmListener(this);
        mEvaluateScoreView.setmListener(this);
        mRemarkEdt.addTextChangedListener(new EmojiTextWatcher(mRemarkEdt));
        // Editing the remark hides the item and score views; losing focus brings them back.
        mRemarkEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showInputView(hasFocus);
            }

        });
        mScrollView.setScrollViewListener(this);
    }

    /**
     * 当获取焦点时不可点击评价和评分
     *
     * @param flag
     */
    private void showInputView(boolean flag) {
        // On focus both views are hidden. On blur they are restored only when neither is visible,
        // so a view shown by other code is left alone.
        if (flag) {
            mEvaluateView.setVisibility(View.GONE);
            mEvaluateScoreView.setVisibility(View.GONE);
        } else {
            if (mEvaluateView.getVisibility() != View.VISIBLE && mEvaluateScoreView.getVisibility() != View.VISIBLE) {
                mEvaluateView.setVisibility(View.VISIBLE);
                mEvaluateScoreView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the camera receiver and releases the shared evaluation cache. Any exception
        // is caught, so super.onDestroy still runs.
        try {
            unregisterReceiver(broadcast);
            MoralEvaluateDataManager.getInstance().release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 刷新界面，检查网络情况决定之后的处理，这里会进行初始化时，设置默认选中的评语
     */
    private void refresh() {
        // The outcome arrives asynchronously through loadSuccess, loadFailed and
        // onGetEvaluateItem. The offline and failure views both retry by calling this method
        // again.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showNetNullLayout();
        } else {
            // 显示进度条
            showLoadAnimator();
            mBiz.dealEvaluateItems();
        }
    }

    /**
     * 恢复初始状态，按需清空内容和重新获取评价项
     */
    private void reGetEvaluateItemAndRefreshUi(boolean clearContent, boolean isNeedReGet) {
        // The item view, score and submit button are always reset. clearContent also wipes the
        // remark and photos, and isNeedReGet sets the item back to index 0 and fetches the items
        // again. A successful submit passes (true, false); the failure dialogs pass (false, true)
        // or (true, true).
        mEvaluateView.reSetDataAndUi();
        mEvaluateScoreView.resetScore();
        mSubitTv.setEnabled(false);
        mEvaluateScoreView.reSetDataAndUi();
        if (clearContent) {
            mRemarkEdt.setText("");
            mPhotoGv.reSetDataAndUi();
        }
        if (isNeedReGet) {
            mEvaItemIndex = 0;
            mBiz.dealEvaluateItems();
        }
    }

    /**
     * 班级被删除，回到前一页面刷新
     */
    private void clazzDeletedBackToRefresh(String classId) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        bundle.putString("clazz_id", classId);
        intent.putExtras(bundle);
        // Result code 4 with "clazz_id" tells the calling screen that the class is gone, so it can
        // refresh.
        setResult(4, intent);
        finish();
    }

    @Override
    public String getName() {
        return getString(R.string.moral_evaluation);
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation only when something was entered or changed; otherwise it leaves at
        // once.
        if (hasInputEvaluateContent()) {
            showHasInputContentDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 弹出退出提示
     */
    private void showHasInputContentDialog() {
        AlertUtil.alertBackAndCancel(EvaluateDetailActivity.this, getString(R.string.exit_evaluate_string),
                new AlertUtil.AlertCallback() {

                    @Override
                    public void onOKClicked() {
                        // OK closes the screen with finish directly and skips the unsaved-input
                        // check in onBackPressed; Cancel keeps the user on the form.
                        finish();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Passing 50 to onEventMovedY exceeds its 30 threshold, so any tap routed here hides the
        // keyboard and clears the remark focus when the remark is focused. That also restores the
        // item and score views through the focus listener.
        switch (v.getId()) {
            case R.id.back_iv:
            case R.id.ll_back:
                onEventMovedY(mScrollView, 50);
                onBackPressed();
                break;
            case R.id.ll_photo:
            case R.id.ib_photo:
                // 相册
                mBiz.callAlbum(mPhotoGv.getmFiles().size());
                break;
            case R.id.ll_camera:
            case R.id.ib_camera:
                // 相机
                mBiz.callCamera(mPhotoGv.getmFiles().size());
                break;
            case R.id.tv_right:
                onEventMovedY(mScrollView, 50);
                submitEvaluation();
                break;
            case R.id.rootLayout:
            case R.id.ll_tool_bar:
            case R.id.evaluate_photo_gv:
                onEventMovedY(mScrollView, 50);
                break;
            case R.id.choose_clazz_rl:
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.Extra.CHOOSE_SELECT_TYPE, Constants.ChooseReceiverType.CHOOSE_CLAZZS_FOR_EVELUATION);
                // Sends the current class id so the chooser can mark it. The result comes back
                // under CHOOSE_CLAZZS_FOR_EVELUATION.
                bundle.putString("selected_clazz_id", mClazzId);
                openActivityForResult(ChooseClazzsActivity.class, bundle, Constants.CHOOSE_CLAZZS_FOR_EVELUATION);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constants.REQUEST_CODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The biz returns the file it captured; a null result is ignored.
                    ReplyFile file = mBiz.getCameraPhoto();
                    if (file != null) {
                        mPhotoGv.addPhoto(file);
                        mBiz.uploadResource(file);
                    }
                }
                break;
            case Constants.REQUEST_CODE_PHOTO:
                if (resultCode == RESULT_OK) {
                    List<ReplyFile> replyFiles = new ArrayList<ReplyFile>();
                    // Album picks are handed over in the FocusTeachData singleton as a
                    // LinkedHashMap, so insertion order is kept. The map is cleared after reading
                    // so the next pick starts empty.
                    Map<Object, Object> filesMap = (LinkedHashMap<Object, Object>) FocusTeachData
                            .getInstance().get_Obj();
                    for (Iterator<Object> iter = filesMap.keySet().iterator(); iter
                            .hasNext(); ) {
                        ReplyFile replyFile = (ReplyFile) filesMap.get(iter.next());
                        replyFiles.add(replyFile);
                    }
                    FocusTeachData.getInstance().clearAllData();
                    mPhotoGv.addPhotos(replyFiles);
                    // Passes the grid's whole file list to uploadResources, not only the newly
                    // added files.
                    mBiz.uploadResources(mPhotoGv.getmFiles());
                }
                break;
            case Constants.CHOOSE_CLAZZS_FOR_EVELUATION:// 选择班级
                if (resultCode == RESULT_OK) {
                    String clazzId = data.getStringExtra("clazz_id");
                    mClazzName = data.getStringExtra("clazz_name");
                    // The scheme is reloaded only when a different class was picked. Re-picking
                    // the same class just refreshes the label.
                    if (!clazzId.equals(mClazzId)) {
                        mClazzId = clazzId;
                        mBiz.changeScheme(mClazzId);
                    }
                    mChoosedClazzTv.setText(mClazzName);
                    // After a class change, submit is enabled only if a score is already selected.
                    if (TextUtils.isEmpty(mEvaluateScoreView.getChooseScore())) {
                        mSubitTv.setEnabled(false);
                    } else {
                        mSubitTv.setEnabled(true);
                    }
                }
                break;
            case Constants.REQUEST_CODE_CHOOSE_EVALUATE_ITEM:// 评价项
                if (resultCode == RESULT_OK && data != null) {
                    // For example, if the chooser returns item_index 2, the item view switches to
                    // item 2 and the score view loads that item's type and score options. The
                    // chosen score is cleared and submit is disabled until a new score is picked.
                    // Because 2 differs from the default index, hasInputEvaluateContent now
                    // returns true. The chooser returns RESULT_OK only for a different item, so
                    // picking the current one changes nothing.
                    mEvaItemIndex = data.getExtras().getInt("item_index", 0);
                    mEvaluateView.RefreshUiWithData(mEvaItemIndex);
                    mEvaluateScoreView.setData(mEvaluateView.getmEvaList().get(mEvaItemIndex).getEvaluateItemType());
                    mEvaluateScoreView.setScoreData(mEvaluateView.getmEvaList().get(mEvaItemIndex).getOperaScores());
                    mEvaluateScoreView.resetScore();
                    mSubitTv.setEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 退出页面时是否输入评价内容，(针对默认选中评价项的判断)
     *
     * @return
     */
    private boolean hasInputEvaluateContent() {
        // 已选评分或者更换了评价项
        if (mEvaluateScoreView.getChooseScore() != null
                || mEvaItemIndex != defaultIndex) {
            return true;
        }
        // 选中了子评价项
        if (mEvaItemIndex == defaultIndex
                && mEvaluateView.getmEvaList() != null
                && !mEvaluateView.getmEvaList().isEmpty()) {
            List<EvaluateItemBean> itemList = mEvaluateView
                    .getmEvaList();
            EvaluateItemBean itemBean = itemList.get(mEvaItemIndex);
            List<EvaluateSubItemBean> subList = itemBean
                    .getSubItems();
            if (subList != null && !subList.isEmpty()) {
                for (EvaluateSubItemBean subItemBean : subList) {
                    if (subItemBean.isChoosed()) {
                        return true;
                    }
                }
            }
        }
        // 输入了评语
        if (StringUtils.isNotEmpty(mRemarkEdt.getText().toString())) {
            return true;
        }
        // 添加了图片
        if (mPhotoGv.getmFiles().size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 点击确定按钮提交发布评语任务
     */
    private void submitEvaluation() {
        // With no network the user only sees a toast. Otherwise the biz receives the current form.
        // The post itself is sent later, from preUploadSuccess, with the ResourceFile list the biz
        // hands back.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            onToastMsg(R.string.common_net_error);
        } else {
            mBiz.clickToDoSubmit(mClazzName, mClazzId, mEvaluateScoreView.getChooseScore(), mEvaluateView.getmEvaList(),
                    mRemarkEdt.getText().toString(), mPhotoGv.getmFiles());
        }
    }

    @Override
    public void classNotExist(int id, final String classId) {
        // 提示并且刷新上一个页面
        AlertUtil.alertOk(EvaluateDetailActivity.this, getString(id), false, new AlertUtil.AlertCallback() {

            @Override
            public void onOKClicked() {
                clazzDeletedBackToRefresh(classId);
            }

            @Override
            public void onCancelClicked() {

            }
        });
    }

    @Override
    public void loadFailed(int msgId) {
        showLoadDataFail(msgId);
    }

    @Override
    public void loadSuccess() {
        showDataSuccessView();
    }

    @Override
    public void onGetScore(int score) {

    }

    @Override
    public void onGetEvaluateItem(List<EvaluateItemBean> list, int index, int evaluateType) {
        // The default and current index are set to the same value, so a fresh load does not count
        // as a change in hasInputEvaluateContent.
        defaultIndex = index;
        mEvaItemIndex = index;
        mEvaluateView.setData(list);
        mEvaluateView.RefreshUiWithData(mEvaItemIndex);
        mEvaluateScoreView.setData(evaluateType);
    }

    @Override
    public void onSubmiting() {
        // 显示正在提交
        TurnMessageUtil.showTurnMessage(R.string.common_submiting, this);
    }

    @Override
    public void preUploadSuccess(List<ResourceFile> files) {
        // This is the second step of a submit. The score, items and remark are read again at this
        // moment, while the photos are taken from the uploaded files the biz provides.
        mBiz.requestPostEvaluate(mClazzName, mClazzId, mEvaluateScoreView.getChooseScore(), mEvaluateView.getmEvaList(),
                mRemarkEdt.getText().toString(), files);
    }

    @Override
    public void hideTurnView() {
        TurnMessageUtil.hideTurnMessage();
    }

    @Override
    public void onToastMsg(int id) {
        DialogMessage.showToast(this, id);
    }

    @Override
    public void onEvaluateFail(int id) {
        DialogMessage.showToast(this, id);
    }

    @Override
    public void onModifyEvaluateItemSubmitFail(int id) {
        // 调整当前页面，重新请求评语显示
        showDialogAndReGetEvaluateItems(id, false);
    }

    @Override
    public void onPublishedEvaluateSubmitFail(int id) {
        // 调整当前界面到初始状态
        showDialogAndReGetEvaluateItems(id, true);
    }

    /**
     * 评语项的问题或者公开评语框问题，调整当前页面重新获取评语项显示
     *
     * @param titleId
     * @param clearContent 清空图片和内容
     */
    private void showDialogAndReGetEvaluateItems(int titleId, final boolean clearContent) {
        AlertUtil.alertOk(this, getString(titleId), false, new AlertUtil.AlertCallback() {
            @Override
            public void onOKClicked() {
                reGetEvaluateItemAndRefreshUi(clearContent, true);
            }

            @Override
            public void onCancelClicked() {

            }
        });
    }

    @Override
    public void onEvaluateSuccess() {
        // The toast names the class, the first chosen item and the score. It has to be shown
        // before the reset below, because resetScore clears the chosen score.
        List<EvaluateItemBean> list = mEvaluateView.getmEvaList();
        if (GeneralUtils.isNotNullOrZeroSize(list)) {
            String evaluateName = "";
            for (EvaluateItemBean item : list) {
                if (item.isChoosed()) {
                    evaluateName = item.getEvaluateName();
                    break;
                }
            }
            DialogMessage.showToastOK(this, mClazzName + " " + evaluateName + " " + mEvaluateScoreView.getChooseScore());
        }
        // 重新开始下一轮发布
        reGetEvaluateItemAndRefreshUi(true, false);
    }

    @Override
    public void showScores(List<String> operaScores) {
        // A null or empty list is ignored, so the score view keeps its previous options.
        if (GeneralUtils.isNotNullOrZeroSize(operaScores)) {
            mEvaluateScoreView.setScoreData(operaScores);
        }
    }

    @Override
    public void setClazzIdAndName(String clazzId, String clazzName) {
        this.mClazzId = clazzId;
        this.mClazzName = clazzName;
        mChoosedClazzTv.setText(mClazzName);
    }

    @Override
    public void onPhotoItemClick(int pos, ReplyFile replyFile) {
        Bundle bundle = new Bundle();
        // Hands the viewer the whole photo list, with the tapped position as a string under
        // "picId".
        bundle.putParcelableArrayList("replyfile", (ArrayList<ReplyFile>) mPhotoGv.getmFiles());
        bundle.putString("picId", String.valueOf(pos));
        openActivity(ShowPhotoActivity.class, bundle);
    }

    @Override
    public void onPhotoItemDelete(int pos, ReplyFile replyFile) {
        // 取消上传或者删除已经上传的图片
        mBiz.cancelUpload(replyFile);
    }

    @Override
    public void evaluateClick(int nowEvaluateItemIndex) {
        Bundle bundle = new Bundle();
        // The chooser receives the current index and the item names. Its result is handled under
        // REQUEST_CODE_CHOOSE_EVALUATE_ITEM in onActivityResult.
        bundle.putInt("item_index", nowEvaluateItemIndex);
        bundle.putStringArrayList("item_list", mEvaluateView.getActionList());
        openActivityForResult(EvaluateItemListActivity.class, bundle, Constants.REQUEST_CODE_CHOOSE_EVALUATE_ITEM);
    }

    /**
     * 显示进度条，HTTP数据请求操作时调用
     */
    private void showLoadAnimator() {
        // The container is made visible and emptied first, so only one status view shows at a
        // time.
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addLoaddingView(this,
                mLayoutContainer));
    }

    /**
     * 显示断网界面，HTTP数据请求之前没有网络
     */
    private void showNetNullLayout() {
        mLayoutContainer.removeAllViews();
        mLayoutContainer.addView(CustomView.addWifiOffView(this,
                mLayoutContainer, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retrying runs refresh, which checks the network again.
                        refresh();
                    }
                }));
    }

    /**
     * 显示错误界面，HTTP数据请求操作失败后
     *
     * @param msgId
     */
    private void showLoadDataFail(int msgId) {
        // A msgId of -1 shows the generic failure view; any other value is a string resource shown
        // in the failure view.
        if (msgId == -1) {
            mLayoutContainer.removeAllViews();
            mLayoutContainer.addView(CustomView.addLoadDataFailView(this,
                    mLayoutContainer, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refresh();
                        }
                    }));
        } else {
            mLayoutContainer.removeAllViews();
            mLayoutContainer.addView(CustomView.addLoadDataFailView(this,
                    getString(msgId), mLayoutContainer,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refresh();
                        }
                    }));
        }
    }

    /**
     * 显示请求数据后成功界面
     */
    private void showDataSuccessView() {
        mLayoutContainer.removeAllViews();
        // Hiding the container reveals the loaded form underneath.
        mLayoutContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onShowKeyboard(int keyboardHeight) {
        super.onShowKeyboard(keyboardHeight);
    }

    @Override
    protected void onHideKeyboard() {
        super.onHideKeyboard();
        // When the keyboard closes, the remark focus is cleared so the item and score views come
        // back.
        onEventMovedY(mScrollView, 50);
    }

    @Override
    public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
    }

    @Override
    public void onEventMovedY(MyScrollView scrollView, int y) {
        // Only moves larger than 30 count; the value 50 used elsewhere in this class always
        // qualifies. The soft keyboard is hidden through the title view before the remark focus is
        // cleared.
        if (y > 30 && mRemarkEdt.isFocused()) {
            hideInputSoft(mTitleTv);
            mRemarkEdt.clearFocus();
        }
    }

    @Override
    public void selectScore(String score) {
        // An empty score leaves the submit button unchanged. A non-empty score enables submit only
        // when a class name is known.
        if (!TextUtils.isEmpty(score)) {
            if (TextUtils.isEmpty(mClazzName)) {
                mSubitTv.setEnabled(false);
            } else {
                mSubitTv.setEnabled(true);
            }
        }
    }

    @Override
    public void onReceive(Intent intent) {
        // The path comes from the "camera_path" extra. The current time in milliseconds serves as
        // the task id, and the photo is added and uploaded just like a camera result.
        String path = intent.getStringExtra("camera_path");
        ReplyFile file = new ReplyFile();
        file.setTaskId(new Date().getTime());
        file.setFileType(ReplyFile.TYPE_IMG);
        file.setFilePath(path);
        mPhotoGv.addPhoto(file);
        mBiz.uploadResource(file);
    }

}
