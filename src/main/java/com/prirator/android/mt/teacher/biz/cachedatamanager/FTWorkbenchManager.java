package com.prirator.android.mt.teacher.biz.cachedatamanager;

import android.os.Looper;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.db.DBHelper;
import com.prirator.android.mt.teacher.db.IWorkBenchService;
import com.prirator.android.mt.teacher.db.gen.Workbench;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.index.Systemnotice.SystemNoticeType;
import com.prirator.android.mt.teacher.model.ElectronMsgTransmission;
import com.prirator.android.mt.teacher.model.ExpressTransmission;
import com.prirator.android.mt.teacher.model.HtmlAppTransmission;
import com.prirator.android.mt.teacher.model.LocalDataOperation;
import com.prirator.android.mt.teacher.model.LocalSecurityDataUpdateMsg;
import com.prirator.android.mt.teacher.model.MeetingMeta;
import com.prirator.android.mt.teacher.model.SecurityMsg;
import com.prirator.android.mt.teacher.model.SecurityTypeMsg;
import com.prirator.android.mt.teacher.model.SubMsgTransmission;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.model.teacherleave.TeacherLeaveMeta;
import com.prirator.android.mt.teacher.security.AbstractDataManager;
import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.prirator.android.mt.teacher.util.PreferencesUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 学校工作台数据管理类
 * <p>
 * Holds the workbench modules of the current user (table WORKBENCH) and their unread counts. A
 * module is addressed by its noticeType, which carries the name of the {@link SystemNoticeType}
 * (or WorkbenchModule) it stands for; H5 modules (noticeType URL) are told apart by their
 * supplementaryType. Pushed system notices raise the count of their module and are passed on to
 * the observers as a {@link SecurityTypeMsg}; local changes of school announcements are passed on
 * as a {@link LocalSecurityDataUpdateMsg}. Observers are always called on the main thread. Every
 * change of a count posts {@link Event#REFRESH_WORKBENCH_UNREAD_COUNT} so the tab badge follows.
 */
public class FTWorkbenchManager extends AbstractDataManager<Workbench> {

    private final Logger logger = LoggerFactory.getLogger(FTWorkbenchManager.class);

    /** 未读以数字显示 */
    public static final int SHOW_TYPE_NUMBER = 1;
    /** 未读以红点显示 */
    public static final int SHOW_TYPE_SPOT = 2;

    private static FTWorkbenchManager INSTANCE;

    private String userId = "";

    private final List<Workbench> mWorkbenchList = new ArrayList<Workbench>();

    private IWorkBenchService mWorkbenchService;

    private FTWorkbenchManager() {
        userId = CacheUtil.getUserId();
        mWorkbenchService = DBHelper.getWorkbenchService();
        initLocalWorkbenchData();
    }

    public static synchronized FTWorkbenchManager getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new FTWorkbenchManager();
        }
        return INSTANCE;
    }

    /**
     * 登陆后从数据库加载工作台
     */
    private void initLocalWorkbenchData() {
        List<Workbench> list = mWorkbenchService.queryAllWorkbenchItem(userId);
        if (list != null) {
            mWorkbenchList.addAll(list);
        }
    }

    /**
     * 释放数据
     */
    public void releaseAllData() {
        deleteObservers();
        synchronized (this) {
            mWorkbenchList.clear();
            userId = "";
        }
        synchronized (FTWorkbenchManager.class) {
            INSTANCE = null;
        }
    }

    /**
     * 工作台模块（按服务端顺序）
     */
    public synchronized List<Workbench> getWorkbenchList() {
        return new ArrayList<Workbench>(mWorkbenchList);
    }

    /**
     * 用服务端返回的工作台替换本地工作台（内存和数据库）
     */
    public synchronized void updateWorkbenchList(List<Workbench> list) {
        mWorkbenchList.clear();
        mWorkbenchService.deleteAllWorkbench(userId);
        if (list != null) {
            for (Workbench item : list) {
                item.setId(null);
            }
            mWorkbenchService.insertAllWorkbench(userId, list);
            mWorkbenchList.addAll(list);
            for (Workbench item : list) {
                saveLocalCount(item);
            }
        }
        postUnreadChanged();
    }

    /**
     * 用服务端返回的未读数更新各模块（按typeId对应）
     */
    public synchronized void updateUnreadCount(List<Workbench> unreadList) {
        if (unreadList == null) {
            return;
        }
        for (Workbench unread : unreadList) {
            for (Workbench item : mWorkbenchList) {
                if (item.getTypeId().equals(unread.getTypeId())) {
                    setCount(item, unread.getUnreadNum() == null ? 0 : unread.getUnreadNum());
                }
            }
        }
        postUnreadChanged();
    }

    /**
     * 工作台未读汇总
     *
     * @return [0] 以数字显示的未读总数, [1] 以红点显示且有未读的模块数
     */
    public synchronized int[] getUnreadSum() {
        int sumNumber = 0;
        int sumSpot = 0;
        for (Workbench item : mWorkbenchList) {
            int count = getCount(item);
            if (count > 0) {
                if (item.getShowType() != null && item.getShowType() == SHOW_TYPE_NUMBER) {
                    sumNumber += count;
                } else {
                    sumSpot++;
                }
            }
        }
        return new int[]{sumNumber, sumSpot};
    }

    /**
     * 某类模块的未读数
     */
    private synchronized int getUnread(SystemNoticeType type) {
        int count = 0;
        for (Workbench item : mWorkbenchList) {
            if (type.name().equalsIgnoreCase(item.getNoticeType())) {
                count += getCount(item);
            }
        }
        return count;
    }

    /**
     * 考勤异常数
     */
    public int getAbnormalAtt() {
        return getUnread(SystemNoticeType.ATTENDANCEERROR);
    }

    // ----------------------------------------------------------------------------- 未读数修改

    /**
     * 设置某类模块的未读数
     *
     * @param count             未读数
     * @param type              模块类型
     * @param supplementaryType H5模块（URL）的补充类型，其他类型传空
     */
    public void updateUnread(int count, SystemNoticeType type, String supplementaryType) {
        synchronized (this) {
            for (Workbench item : findItems(type, supplementaryType)) {
                setCount(item, count);
            }
        }
        postUnreadChanged();
    }

    /**
     * 减少某类模块的未读数
     */
    public void unReadDec(SystemNoticeType type, Constants.DEGREE_OF_REDUCTION degree) {
        synchronized (this) {
            for (Workbench item : findItems(type, null)) {
                if (degree == Constants.DEGREE_OF_REDUCTION.RESET) {
                    setCount(item, 0);
                } else {
                    setCount(item, getCount(item) - 1);
                }
            }
        }
        postUnreadChanged();
    }

    /**
     * 校内公告列表返回的未读数
     */
    public void notifyLocalAnnouncementUnreadCountRefresh(int unReadCount) {
        updateUnread(unReadCount, SystemNoticeType.NOTICE, "");
    }

    public void unReadElectronMsgCountDec() {
        unReadDec(SystemNoticeType.ELECTRONMESSAGE, Constants.DEGREE_OF_REDUCTION.MINUS_ONE);
    }

    public void setUnReadElectronMsg(int count) {
        updateUnread(count, SystemNoticeType.ELECTRONMESSAGE, "");
    }

    public void unReadLeaveCountDec() {
        unReadDec(SystemNoticeType.LEAVE, Constants.DEGREE_OF_REDUCTION.MINUS_ONE);
    }

    public void setUnReadLeave(int count) {
        updateUnread(count, SystemNoticeType.LEAVE, "");
    }

    public void unReadVisitCountDec() {
        unReadDec(SystemNoticeType.INVITED, Constants.DEGREE_OF_REDUCTION.MINUS_ONE);
    }

    public void setUnReadVisit(int count) {
        updateUnread(count, SystemNoticeType.INVITED, "");
    }

    public void unMeetingReadDec() {
        unReadDec(SystemNoticeType.MEETINGCOMFIRM, Constants.DEGREE_OF_REDUCTION.MINUS_ONE);
    }

    public void setMeetUnRead(int count) {
        updateUnread(count, SystemNoticeType.MEETINGCOMFIRM, "");
    }

    public void unReadExpressCountDec() {
        unReadDec(SystemNoticeType.EXPRESS, Constants.DEGREE_OF_REDUCTION.MINUS_ONE);
    }

    public void abnormalAttCountAllRead() {
        unReadDec(SystemNoticeType.ATTENDANCEERROR, Constants.DEGREE_OF_REDUCTION.RESET);
    }

    public void unReadSubmsgAllRead() {
        unReadDec(SystemNoticeType.INTERNAL, Constants.DEGREE_OF_REDUCTION.RESET);
    }

    /**
     * H5页面通知已读
     *
     * @param classId H5模块的补充类型（或模块typeId）
     * @param size    已读条数
     */
    public void unReadHtmlAppCountDec(String classId, int size) {
        synchronized (this) {
            for (Workbench item : mWorkbenchList) {
                if (SystemNoticeType.URL.name().equalsIgnoreCase(item.getNoticeType())
                        && (classId.equals(item.getSupplementaryType()) || classId.equals(item.getTypeId()))) {
                    setCount(item, getCount(item) - size);
                }
            }
        }
        postUnreadChanged();
    }

    // ----------------------------------------------------------------------------- 推送

    /**
     * 请假推送
     */
    public void notifyLeaveDataRefreshUi(SecurityMsg msg) {
        increase(SystemNoticeType.LEAVE, null);
        notifyOnMain(new SecurityTypeMsg(SystemNoticeType.LEAVE, msg));
    }

    /**
     * 来访推送
     */
    public void notifyVisitDataRefreshUi(SecurityMsg msg) {
        increase(SystemNoticeType.INVITED, null);
        notifyOnMain(new SecurityTypeMsg(SystemNoticeType.INVITED, msg));
    }

    /**
     * 考勤异常推送
     */
    public void notifyAttendanceDataRefreshUi(SecurityMsg msg) {
        increase(SystemNoticeType.ATTENDANCEERROR, null);
        notifyOnMain(new SecurityTypeMsg(SystemNoticeType.ATTENDANCEERROR, msg));
    }

    /**
     * 电子留言推送
     */
    public void notifyElectronMsgDataRefreshUi(ElectronMsgTransmission msg) {
        increase(SystemNoticeType.ELECTRONMESSAGE, null);
        notifyOnMain(new SecurityTypeMsg(SystemNoticeType.ELECTRONMESSAGE, msg));
    }

    /**
     * 内部消息推送
     */
    public void notifySubMsgDataRefreshUi(SubMsgTransmission msg) {
        increase(SystemNoticeType.INTERNAL, null);
        notifyOnMain(new SecurityTypeMsg(SystemNoticeType.INTERNAL, msg));
    }

    /**
     * 会议推送，新增会议时未读数加一
     */
    public void notifyMeetingDataRefreshUi(MeetingMeta meta) {
        if ("ADD".equals(meta.getBusinessType())) {
            increase(SystemNoticeType.MEETINGCOMFIRM, null);
        }
        notifyOnMain(new SecurityTypeMsg(SystemNoticeType.MEETINGCOMFIRM, meta));
    }

    /**
     * H5应用推送
     */
    public void notifyHtmlAppDataRefreshUi(HtmlAppTransmission msg) {
        increase(SystemNoticeType.URL, msg.getSupplementaryType());
        notifyOnMain(new SecurityTypeMsg(SystemNoticeType.URL, msg));
    }

    /**
     * 快件：未签收数由服务端给出
     */
    public void notifyExpressDataRefreshUi(ExpressTransmission msg) {
        updateUnread(msg.getUnReadItems(), SystemNoticeType.EXPRESS, "");
        notifyOnMain(new SecurityTypeMsg(SystemNoticeType.EXPRESS, msg));
    }

    /**
     * 教师请假审批/抄送推送：红点以服务端为准，重新获取未读数
     */
    public void notifyApprovalCCRefreshUi(TeacherLeaveMeta meta) {
        notifyOnMain(new SecurityTypeMsg(SystemNoticeType.LEAVE_TEACHER, meta));
        requestUnreadCount();
    }

    /**
     * 本地数据变化（已读、撤回、参加、过期、新公告）
     */
    public void notifyLocalUnReadCountDec(SystemNoticeType type, LocalDataOperation operation, String msg) {
        final LocalSecurityDataUpdateMsg localMsg = new LocalSecurityDataUpdateMsg(type, operation, msg);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                notifyLocalObserver(localMsg);
            }
        });
    }

    /**
     * 从服务端获取各模块未读数
     */
    private void requestUnreadCount() {
        String token = MTApplication.getModel().getEduToken();
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getUnreadWorkbench(),
                new OkHttpManager.IArrayRequestResult<Workbench>() {
                    @Override
                    public void onSuccessful(List<Workbench> list) {
                        updateUnreadCount(list);
                        notifyLocalObserver(new LocalSecurityDataUpdateMsg(SystemNoticeType.LEAVE_TEACHER,
                                LocalDataOperation.NEW_NOTICE, null));
                    }

                    @Override
                    public void httpCodeError(int httpCode) {
                        logger.info("request workbench unread failed, http code " + httpCode);
                    }

                    @Override
                    public void otherCodeWithValue(int responseCode, String result) {
                        logger.info("request workbench unread failed, code " + responseCode);
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        logger.info("request workbench unread failed: " + e);
                    }
                }, Workbench.class, new OkHttpManager.Param("token", token));
    }

    // ----------------------------------------------------------------------------- 内部

    private void increase(SystemNoticeType type, String supplementaryType) {
        synchronized (this) {
            for (Workbench item : findItems(type, supplementaryType)) {
                setCount(item, getCount(item) + 1);
            }
        }
        postUnreadChanged();
    }

    /**
     * 某类型的模块；H5模块给出补充类型时只取该补充类型的模块
     */
    private List<Workbench> findItems(SystemNoticeType type, String supplementaryType) {
        List<Workbench> result = new ArrayList<Workbench>();
        for (Workbench item : mWorkbenchList) {
            if (type.name().equalsIgnoreCase(item.getNoticeType())) {
                if (type != SystemNoticeType.URL || supplementaryType == null || supplementaryType.isEmpty()
                        || supplementaryType.equals(item.getSupplementaryType())) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    private int getCount(Workbench item) {
        return item.getUnreadNum() == null ? 0 : item.getUnreadNum();
    }

    /**
     * 设置模块未读数（不小于0），并保存到数据库
     */
    private void setCount(Workbench item, int count) {
        item.setUnreadNum(Math.max(count, 0));
        mWorkbenchService.updateUnreadCount(userId, item.getTypeId(), item.getUnreadNum());
        saveLocalCount(item);
    }

    /**
     * 请假、来访、考勤异常的未读数另存一份，供系统通知计算总数
     */
    private void saveLocalCount(Workbench item) {
        String key = null;
        if (SystemNoticeType.LEAVE.name().equalsIgnoreCase(item.getNoticeType())) {
            key = PreferencesUtils.LEAVE_UNREAD_COUNT;
        } else if (SystemNoticeType.INVITED.name().equalsIgnoreCase(item.getNoticeType())) {
            key = PreferencesUtils.INVITE_UNREAD_COUNT;
        } else if (SystemNoticeType.ATTENDANCEERROR.name().equalsIgnoreCase(item.getNoticeType())) {
            key = PreferencesUtils.ABNORMAL_ATT_COUNT;
        }
        if (key != null) {
            PreferencesUtils.putLong(key, getCount(item), "LOCAL_DATA" + userId);
        }
    }

    private void postUnreadChanged() {
        EventBus.getDefault().post(Event.REFRESH_WORKBENCH_UNREAD_COUNT);
    }

    private void notifyOnMain(final SecurityTypeMsg msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                notifyMyObserver(msg);
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MTApplication.myHandler.post(runnable);
        }
    }
}
