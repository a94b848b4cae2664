package com.prirator.android.mt.teacher.biz;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.biz.cachedatamanager.FTWorkbenchManager;
import com.prirator.android.mt.teacher.biz.interfaces.IWorkbenchView;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.db.gen.Workbench;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.WorkbenchModule;
import com.prirator.android.mt.teacher.util.FTPermissionUtil;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 学校工作台
 * <p>
 * Draws the workbench from the modules held by {@link FTWorkbenchManager}, grouped by groupName in
 * the order the server gave them, and brings them up to date from the server: the module list
 * (GET /services/workbench, a list of Workbench) when the page starts for the first time, the
 * unread counts (GET /services/workbench/unread, a list of typeId and unreadNum) on later starts.
 * A click on a module is turned into the screen its noticeType names. While a view is attached
 * the presenter listens on the EventBus: a finished login starts the page again (the token may
 * have been missing before), a permission change redraws it (the scan entry depends on it).
 */
public class WorkbenchPresenter {

    private final Logger logger = LoggerFactory.getLogger(WorkbenchPresenter.class);

    private IWorkbenchView mView;

    /** 首次进入：从服务端获取工作台模块；之后只获取未读数 */
    private boolean mFirstStart;

    /** 请求进行中 */
    private boolean mRequesting = false;

    public WorkbenchPresenter(boolean firstStart) {
        this.mFirstStart = firstStart;
    }

    public void attachView(IWorkbenchView view) {
        this.mView = view;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void detachView() {
        this.mView = null;
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(Event event) {
        switch (event) {
            case LOGIN_STATUS_SUCCESSFUL:
                // a request refused for an old token (10005/10011) ends in a background login and
                // never reports back: the new token starts the page again
                mRequesting = false;
                startPage();
                break;
            case CHANGE_FT_PERMISSION:
                loadPageFromCache(false);
                break;
            default:
                break;
        }
    }

    /**
     * 用本地缓存的工作台绘制页面
     *
     * @param updateMenuCount 是否同时刷新底部菜单的未读数
     */
    public void loadPageFromCache(boolean updateMenuCount) {
        if (mView == null) {
            return;
        }
        FTWorkbenchManager manager = FTWorkbenchManager.getInstance();
        List<Workbench> list = manager.getWorkbenchList();
        if (list.isEmpty()) {
            mView.showNullPage();
        } else {
            List<String> groupNames = new ArrayList<String>();
            Map<String, List<Workbench>> groups = new LinkedHashMap<String, List<Workbench>>();
            for (Workbench item : list) {
                String groupName = item.getGroupName() == null ? "" : item.getGroupName();
                List<Workbench> group = groups.get(groupName);
                if (group == null) {
                    group = new ArrayList<Workbench>();
                    groups.put(groupName, group);
                    groupNames.add(groupName);
                }
                group.add(item);
            }
            mView.createOrRefreshOpePage(groupNames, groups);
        }
        mView.showRightTopScan(FTPermissionUtil.getInstance().authQRScanner());
        if (updateMenuCount) {
            int[] count = manager.getUnreadSum();
            mView.updateMenuUnreadCount(count[0], count[1]);
        }
    }

    /**
     * 页面显示时与服务端同步
     */
    public void startPage() {
        String token = MTApplication.getModel().getEduToken();
        if (StringUtils.isEmpty(token) || mRequesting) {
            return;
        }
        mRequesting = true;
        if (mFirstStart) {
            requestWorkbench(token);
        } else {
            requestUnread(token);
        }
    }

    private void requestWorkbench(String token) {
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getWorkbenchUrl(),
                new OkHttpManager.IArrayRequestResult<Workbench>() {
                    @Override
                    public void onSuccessful(List<Workbench> list) {
                        mRequesting = false;
                        mFirstStart = false;
                        FTWorkbenchManager.getInstance().updateWorkbenchList(list);
                        loadPageFromCache(true);
                    }

                    @Override
                    public void httpCodeError(int httpCode) {
                        mRequesting = false;
                        logger.info("request workbench failed, http code " + httpCode);
                    }

                    @Override
                    public void otherCodeWithValue(int responseCode, String result) {
                        mRequesting = false;
                        logger.info("request workbench failed, code " + responseCode);
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        mRequesting = false;
                        logger.info("request workbench failed: " + e);
                    }
                }, Workbench.class, new OkHttpManager.Param("token", token));
    }

    private void requestUnread(String token) {
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getUnreadWorkbench(),
                new OkHttpManager.IArrayRequestResult<Workbench>() {
                    @Override
                    public void onSuccessful(List<Workbench> list) {
                        mRequesting = false;
                        FTWorkbenchManager.getInstance().updateUnreadCount(list);
                        loadPageFromCache(true);
                    }

                    @Override
                    public void httpCodeError(int httpCode) {
                        mRequesting = false;
                        logger.info("request workbench unread failed, http code " + httpCode);
                    }

                    @Override
                    public void otherCodeWithValue(int responseCode, String result) {
                        mRequesting = false;
                        logger.info("request workbench unread failed, code " + responseCode);
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        mRequesting = false;
                        logger.info("request workbench unread failed: " + e);
                    }
                }, Workbench.class, new OkHttpManager.Param("token", token));
    }

    /**
     * 点击模块
     *
     * @param noticeType 模块类型（WorkbenchModule名称，或其数字编号）
     * @param url        H5模块的相对地址
     * @param title      模块名称
     */
    public void skipTo(String noticeType, String url, String title) {
        if (mView == null) {
            return;
        }
        WorkbenchModule module = parseModule(noticeType);
        switch (module) {
            case URL:
                mView.openHtmlAppPage(url, title);
                break;
            case NULL:
                mView.openUnsupportedFunction(title);
                break;
            default:
                mView.openNativeActivity(module, title);
                break;
        }
    }

    private WorkbenchModule parseModule(String noticeType) {
        if (StringUtils.isEmpty(noticeType)) {
            return WorkbenchModule.NULL;
        }
        if (StringUtils.isNumeric(noticeType)) {
            return WorkbenchModule.parse(Integer.parseInt(noticeType));
        }
        try {
            return WorkbenchModule.valueOf(noticeType.toUpperCase());
        } catch (IllegalArgumentException e) {
            return WorkbenchModule.NULL;
        }
    }
}
