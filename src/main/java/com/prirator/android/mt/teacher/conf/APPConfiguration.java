/*
 * Copies key/value pairs from two bundled asset property files into JVM system properties at
 * startup, then serves them back through static getters. Most getters build server endpoint URLs
 * by appending a path, taken from a property or written in code, to the base in
 * "app.url.focusteach", or to "app.url.update" for update and crash endpoints. init must run
 * before any getter: until then System.getProperty returns null, so URL getters return strings
 * starting with "null", and getters that parse numbers or the mode with no fallback throw. The
 * emotion and MIME tables are parsed on first request and kept in static fields, and the emotion
 * split pattern is built while the emotion table is filled.
 */
package com.prirator.android.mt.teacher.conf;

import android.content.Context;
import android.util.Log;

import ch.qos.logback.classic.Level;

import com.prirator.android.components.mt.sdk.MTRuntime;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 *包含“环境设置”
 */
public class APPConfiguration {
    /**
     * Deployment modes; getMode upper-cases the "app.mode" value before matching it to these
     * names, so "dev" selects DEV.
     */
    public static enum Mode {
        PRE, PRE2, DEV, PUBLISH, TEST
    }

    /**
     * Regex that splits text around emotion codes; it stays null until getEmotionMapping first
     * fills EMOTION_MAPPING.
     */
    private static String PARSER;

    /**
     * Table from extension to type number, filled once by getMIMEMapping; an empty map means it
     * has not been parsed yet.
     */
    private static final Map<String, Integer> MIME_MAPPING = new HashMap<String, Integer>();

    /**
     * Table from emotion code to byte, filled once by getEmotionMapping along with PARSER.
     */
    private static final Map<String, Byte> EMOTION_MAPPING = new HashMap<String, Byte>();

    /**
     * The app settings load first and the SDK settings second; System.setProperty replaces
     * existing values, so a key present in both files ends with the SDK file's value.
     */
    public static void init(Context contextes) {
        initAppConfig(contextes, "app-publish.conf");
        initAppConfig(contextes, "mt-sdk-publish.conf");
    }

    private static void initAppConfig(Context contextes, String config) {
        InputStream in = null;
        try {
            in = contextes.getAssets().open(config);
            Properties properties = new Properties();
            properties.load(in);

            // Each entry becomes a system property, which is where every getter below reads its
            // values; keys and values are stored in their toString forms.
            for (Map.Entry<Object, Object> entrys : properties.entrySet()) {
                System.setProperty(entrys.getKey().toString(), entrys.getValue().toString());
            }
        } catch (IOException ex) {
            // A missing or unreadable asset is only logged, so its keys stay unset and later
            // getters that depend on them return null-based strings or throw.
            Log.e("init", "configuration:" + config, ex);
        } finally {
            // Closing in finally releases the asset stream whether loading succeeded or failed; an
            // error on close is logged, not rethrown.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    Log.e("init", "configuration:" + config, ex);
                }
            }
        }
    }

    public static String getAppGuideVersion() {
        return System.getProperty("app.update.guide.version");
    }

    public static String getUrlRegularExpression() {
        return System.getProperty("app.url.regular.expression");
    }

    /**
     * Base URL plus the path from the property; each getter built this way puts "null" in place of
     * whichever part is unset.
     */
    public static String getMeetingComfirmCancel() {
        return getFocusteachURL() + System.getProperty("app.url.teacher.meeting.comfirm.cancel");
    }

    public static String getMeetingComfirmComfirm() {
        return getFocusteachURL() + System.getProperty("app.url.teacher.meeting.comfirm.comfirm");
    }

    public static String getMeetingComfirm() {
        return getFocusteachURL() + System.getProperty("app.url.teacher.meeting.comfirm");
    }

    // 电子品牌绑定
    public static String getConfirmElectronQRCodeUrl() {
        // The path is written in code here, so only the base comes from configuration.
        return getFocusteachURL() + "/services/focus-teach/electron-qr";
    }

    // 绑定
    public static String getSchoolBrandBindUserUrl() {
        return getFocusteachURL() + "/pc/sc/userbindmac";
    }

    public static String getRecCommonUrl() {
        return getFocusteachURL() + "/services/focus-teach/common/first";
    }

    public static String getRecPersonCommonUrl() {
        return getFocusteachURL() + "/services/focus-teach/common/second";
    }

    /**
     * Built on the SDK's HTTP base instead of the focus-teach base, and ends with "userName=" so a
     * user name can follow.
     */
    public static String getMTIdentityCodeUrl() {
        return MTRuntime.getHttpBase() + "/im/identity?userName=";
    }

    public static String getWorkForwardingUrl() {
        return getFocusteachURL() + System.getProperty("app.url.teacher.work.forwarding");
    }

    public static String getNoticeForwardingUrl() {
        return getFocusteachURL() + System.getProperty("app.url.teacher.notice.forwarding");
    }

    public static String getTeacherPersonalInfoUrl() {
        return getFocusteachURL() + System.getProperty("app.url.teacher.personal.info");
    }

    // 作业完成情况统计
    public static String getHomeworkFinishRate() {
        return getFocusteachURL() + System.getProperty("app.url.homework.finish.rate");
    }

    // 班主老师成绩统计
    public static String getHomeworkTeacherUrl() {
        return getFocusteachURL() + System.getProperty("app.url.homework.teacher");
    }

    public static String getAssignmentListUrl() {
        return getFocusteachURL() + System.getProperty("app.url.homework.list");
    }

    public static String getAssignmentListNewUrl() {
        return getFocusteachURL() + "/services/focus-teach/home-work/teacher/index/new";
    }

    public static String getNoticeIndexUrl() {
        return getFocusteachURL() + System.getProperty("app.url.notice.index");
    }

    public static String getNoticeIndexNewUrl() {
        return getFocusteachURL() + "/services/focus-teach/announcement/schoolorteacher/index/new";
    }

    public static String getNoticeDetailUrl() {
        return getFocusteachURL() + System.getProperty("app.url.notice.overview");
    }

    public static String getAssignmentInfoUrl() {
        return getFocusteachURL() + System.getProperty("app.url.homework.detail");
    }

    public static String getClassStus() {
        return getFocusteachURL() + "/services/focus-teach/home-work/class/students";
    }

    public static String getNewWorkUrl() {
        return getFocusteachURL() + System.getProperty("app.url.teacher.send.work");
    }

    public static String getNewNoticeUrl() {
        return getFocusteachURL() + System.getProperty("app.url.teacher.send.notice");
    }

    /**
     * 日志配置
     */
    public static String getLogDirName() {
        return System.getProperty("app.log.dir.name");
    }

    /**
     * Prints the configured name to standard output, then reads the property again and returns it.
     */
    public static String getLogName() {
        System.out.println(System.getProperty("app.log.name"));
        return System.getProperty("app.log.name");
    }

    public static Level getLogLevel() {
        // Level.toLevel falls back to INFO when the property is missing or names no known level.
        return Level.toLevel(System.getProperty("app.log.level"), Level.INFO);
    }

    public static int getLogDays() {
        // Integer.parseInt throws NumberFormatException when the property is missing or not a
        // whole number; limitImageCacheInMemory, limitMessageCountInMemory, getIndexDefaultRow and
        // getImageLoaderThreads have no default either.
        return Integer.parseInt(System.getProperty("app.log.days"));
    }

    public static String getLogFormat() {
        return System.getProperty("app.log.format");
    }

    /**
     * 缓存配置
     */
    public static boolean isImageCacheInMemoryEnabled() {
        // Boolean.parseBoolean is true only for "true" in any letter case; a missing property
        // reads as false.
        return Boolean.parseBoolean(System.getProperty("app.cache.memory.img.enable"));
    }

    public static int limitImageCacheInMemory() {
        return Integer.parseInt(System.getProperty("app.cache.memory.img.limit"));
    }

    /**
     * 消息条数配置
     */
    public static int limitMessageCountInMemory() {
        return Integer.parseInt(System.getProperty("app.cache.memory.message.count"));
    }

    public static Mode getMode() {
        // A missing "app.mode" throws NullPointerException at toUpperCase, and a name that is not
        // a Mode constant makes valueOf throw IllegalArgumentException.
        return Mode.valueOf(System.getProperty("app.mode").toUpperCase());
    }

    public static int getAssignmentLoadMoreMaximum() {
        String maximum = System.getProperty("app.teacher.assignment.loadmore.maximum");
        // Stays 15 when the property is missing or not an integer, because the catch leaves result
        // unchanged.
        int result = 15;
        try {
            result = Integer.parseInt(maximum);
        } catch (Exception e) {

        }
        return result;
    }

    public static String getFocusteachURL() {
        // Base address shared by most URL getters in this class; changing this one property moves
        // all of them.
        return System.getProperty("app.url.focusteach");
    }

    public static String getVerifyCodeURL() {
        return getFocusteachURL() + System.getProperty("app.url.verify.code");
    }

    public static String getParentURL() {
        return getFocusteachURL() + System.getProperty("app.url.parent");
    }

    public static String getPasswordURL() {
        return getFocusteachURL() + System.getProperty("app.url.password");
    }

    public static String getMobileExistURL() {
        return getFocusteachURL() + System.getProperty("app.url.mobile.exist");
    }

    public static String getVerifySmsURL() {
        return getFocusteachURL() + System.getProperty("app.url.verify.sms");
    }

    public static String getSmsURL() {
        return getFocusteachURL() + System.getProperty("app.url.sms");
    }

    public static String getInfoVisibleScopeURL() {
        return getFocusteachURL() + System.getProperty("app.url.info.visible.scope");
    }

    public static String getAnnouncementUrl() {
        return getFocusteachURL() + System.getProperty("app.url.announcement");
    }

    public static String getHomeWorkUrl() {
        return getFocusteachURL() + System.getProperty("app.url.homework");
    }

    public static String getFamilyUrl() {
        return getFocusteachURL() + System.getProperty("app.url.family");
    }

    public static Integer getIndexDefaultRow() {
        return Integer.parseInt(System.getProperty("app.index.options.default.row"));
    }

    public static int getImageLoaderThreads() {
        String maximum = System.getProperty("app.image.loader.threads");
        return Integer.parseInt(maximum);
    }

    public static String getReportCrashURL() {
        // Crash reports go under the update server base, not the focus-teach base.
        return getUpdateURL() + System.getProperty("app.url.report.crash");
    }

    public static String getUpgradeDomain() {
        return System.getProperty("app.update.domain");
    }

    /**
     * Base for the update and crash endpoints, read from "app.url.update".
     */
    private static String getUpdateURL() {
        return System.getProperty("app.url.update");
    }

    public static String getUpdateCurrentVersionUrl() {
        return getUpdateURL() + System.getProperty("app.url.update.current.version");
    }

    public static String getUpdateAdviseUrl() {
        return getUpdateURL() + System.getProperty("app.url.update.advise");
    }

    public static String getUpdateDownloadUrl() {
        return getUpdateURL() + System.getProperty("app.url.update.download");
    }

    public static String getUpdateCompleteUrl() {
        return getUpdateURL() + System.getProperty("app.url.update.complete");
    }

    public static String getAsyUploadIpUrl() {
        // Full URL read as is, with no base in front.
        return System.getProperty("app.url.ip.upload");
    }

    public static String getEmotionParser() {
        // If PARSER is still null, evaluating the condition calls getEmotionMapping, which builds
        // the pattern on its first fill; the branch then reads the static field after that call,
        // so the new pattern is returned.
        return PARSER != null ? PARSER : getEmotionMapping() != null ? PARSER : PARSER;
    }

    public static Map<String, Integer> getMIMEMapping() {
        // A non-empty map means an earlier call already parsed the property, so it is returned
        // without reading it again.
        if (!MIME_MAPPING.isEmpty()) {
            return MIME_MAPPING;
        }
        String mapping = System.getProperty("app.extend.mapping");
        String regex = "(";

        // The property holds "extension,number" pairs separated by semicolons, so "jpg,1;mp3,2"
        // gives jpg→1 and mp3→2. A missing property throws NullPointerException at split, an entry
        // with no comma throws ArrayIndexOutOfBoundsException, and a repeated extension keeps its
        // last number.
        for (String str : mapping.split(";")) {
            String code = str.split(",")[0];
            MIME_MAPPING.put(code, Integer.parseInt(str.split(",")[1]));
        }

        return MIME_MAPPING;

    }

    public static Map<String, Byte> getEmotionMapping() {
        if (!EMOTION_MAPPING.isEmpty()) {
            return EMOTION_MAPPING;
        }

        String mapping = System.getProperty("app.emotion.mapping");

        StringBuilder regex = new StringBuilder();
        regex.append("(");
        // Uses the same "code,number" format as the MIME table, but each number must fit a byte
        // (-128 to 127) or Byte.parseByte throws.
        String[] strs = mapping.split(";");
        for (int i = 0; i < strs.length; i++) {
            String str = strs[i];
            String code = str.split(",")[0];
            EMOTION_MAPPING.put(code, Byte.parseByte(str.split(",")[1]));

            // Codes enter the pattern unquoted, so any regex metacharacters in a code keep their
            // regex meaning; "|" goes between codes but not after the last one.
            regex.append(code);
            if (i < strs.length - 1) {
                regex.append("|");
            }
        }

        regex.append(")");
        // The lookbehind and lookahead match no characters, so a split falls just before and just
        // after each code and leaves the code as its own token. With codes "smile" and "cry" the
        // group is "(smile|cry)", and splitting "hismileyo" gives "hi", "smile", "yo".
        PARSER = "(?<=" + regex + ")|(?=" + regex + ")";
        return EMOTION_MAPPING;

    }

    public static String getWorkbenchUrl() {
        return getFocusteachURL() + "/services/workbench";
    }

    public static String getPersonalInfoURL() {
        return getFocusteachURL() + System.getProperty("app.url.personal-info");
    }

    public static String getRelationURL() {
        return getFocusteachURL() + System.getProperty("app.url.relation");
    }

    public static String getInternalMsgCount() {
        return getFocusteachURL() + System.getProperty("app.url.internal.message.count");
    }

    public static String getAvatarURL() {
        return getFocusteachURL() + System.getProperty("app.url.avatar");
    }

    public static String getDownloadImgURL() {
        return getFocusteachURL() + System.getProperty("app.url.downloadimg");
    }

    public static String getDownloadVoiceURL() {
        return getFocusteachURL() + System.getProperty("app.url.downloadvoice");
    }

    public static String getDownloadFilesURL(String fileId) {
        // File.separator, which is "/" on Android, joins path and id; id "abc" gives base +
        // "/services/files/abc?type=1".
        return getFocusteachURL() + "/services/files" + File.separator + fileId + "?type=1";
    }

    public static String getUploadUserLogURL() {
        // Full URL read as is, with no base in front.
        return System.getProperty("app.url.log.upload");
    }

    public static String getUploadfileURL() {
        return getFocusteachURL() + System.getProperty("app.url.uploadfile");
    }

    public static String getNowloadfileURL() {
        return getFocusteachURL() + System.getProperty("app.url.nowloadfile");
    }

    public static String getTotalloadfileURL() {
        return getFocusteachURL() + System.getProperty("app.url.totalloadfile");
    }

    public static String getDeletefileURL() {
        return getFocusteachURL() + System.getProperty("app.url.deletefile");
    }

    public static String getChildrenURL() {
        return getFocusteachURL() + System.getProperty("app.url.children");
    }

    public static String getVerifyPasswordURL() {
        return getFocusteachURL() + System.getProperty("app.url.verify-password");
    }

    public static String getUserNameURL() {
        return getFocusteachURL() + System.getProperty("app.url.user-name");
    }

    public static String getInternalMessage() {
        return getFocusteachURL() + System.getProperty("app.url.internal.message");
    }

    public static String getSubjectsURL() {
        return getFocusteachURL() + System.getProperty("app.url.homework.subjects");
    }

    public static String getAddSubjectsURL() {
        return getFocusteachURL() + System.getProperty("app.url.homework.add.subjects");
    }

    public static String getMobilePhone() {
        return getFocusteachURL() + "/services/focus-teach/change-mobile";
    }

    // 教师端好友
    public static String getAppUrlFriendsURL() {
        return getFocusteachURL() + System.getProperty("app.url.friends");
    }

    public static String getTeacherInvited() {
        return getFocusteachURL() + System.getProperty("app.url.teacher-invited");
    }

    public static String getInvitedNew() {
        return getFocusteachURL() + System.getProperty("app.url.new-invite");
    }

    public static String getTeacherLeave() {
        return getFocusteachURL() + System.getProperty("app.url.teacher-leave");
    }

    public static String getLeaveNew() {
        return getFocusteachURL() + "/leave/teacher/new";
    }

    public static String getTeacherAttendance() {
        return getFocusteachURL() + System.getProperty("app.url.teacher-attendance");
    }

    public static String getVisitDetail(String id) {
        // The id sits between the detail prefix property and the "app.url.edit" suffix property;
        // getLeaveDetail uses the same layout.
        return getFocusteachURL() + System.getProperty("app.url.invited-detail") + id
                + System.getProperty("app.url.edit");
    }

    public static String changeInvitedStatus() {
        // This property key has no "app.url." prefix, so it must appear in the config files
        // exactly as written.
        return getFocusteachURL() + System.getProperty("changeinvitedstatus-teacher");
    }

    public static String getLeaveDetail(String id) {
        return getFocusteachURL() + System.getProperty("app.url.leave-detail") + id
                + System.getProperty("app.url.edit");
    }

    // 获取请假 通知家长获取家长列表
    public static String getLeaveReceiversUrl() {
        return getFocusteachURL() + "/services/focus-teach/home-work/class/students-leave";
    }

    public static String getUnReadCount() {
        return getFocusteachURL() + System.getProperty("app.url.unread-teacher");
    }

    public static String getUnreadWorkbench() {
        return getFocusteachURL() + "/services/workbench/unread";
    }

    // 校内通知
    public static String getSchoolAnnouncements() {
        return getFocusteachURL() + "/services/focus-teach/announcement/receive/index";
    }

    // 获取校内通知详情
    public static String getSchoolAnnouncementDetail() {
        // The path ends with a slash, ready for a trailing segment.
        return getFocusteachURL() + "/services/focus-teach/announcement/schoolOrteacher/receive/";
    }

    // 回复校内通知详情
    public static String getSchoolAnnouncementReplyUrl() {
        return getFocusteachURL() + "/services/focus-teach/announcement/schoolOrteacher/receive/reply";
    }

    // 请假，作业，通知更新已读状态
    public static String getNoticeUpdateStatus() {
        return getFocusteachURL() + "/services/focus-teach/update/status";
    }

    // 邀请家长获取家长列表
    public static String getInvitedReceiversUrl() {
        return getFocusteachURL() + "/services/focus-teach/home-work/class/students-invited";
    }

    // 通知获取家长列表
    public static String getAnnouncementReceiversUrl() {
        return getFocusteachURL() + "/services/focus-teach/announcement/class/students";
    }

    public static String getExpressListUrl() {
        return getFocusteachURL() + "/services/express/app/list";
    }

    // 签收
    public static String getSignExpressUrl() {
        return getFocusteachURL() + "/services/express/sign";
    }

    // 通知中心 未参与 一键提醒
    public static String getNoticeRemindUrl() {
        return getFocusteachURL() + System.getProperty("app.url.notice.remind");
    }

    public static String getQuesAnswerDetailUrl() {
        return getFocusteachURL() + System.getProperty("app.url.notice.answer.detail");
    }

    public static String getQuesAnswerRateUrl() {
        return getFocusteachURL() + System.getProperty("app.url.notice.answer.rate");
    }

    public static String getElectronMessage() {
        return getFocusteachURL() + System.getProperty("app.url.electron.message");
    }

    // 新建电子班牌
    public static String getCreateElectronMessage() {
        return getFocusteachURL() + "/focus-teach/electron/message/teacher/new";
    }

    public static String getElectronMsgReceiversUrl() {
        return getFocusteachURL() + "/services/focus-teach/electron/message/teacher/students";
    }

    public static String getElectronMessageDetail() {
        return getFocusteachURL() + "/focus-teach/electron/message/teacher/";
    }

    public static String getElectronBrandPwd() {
        return getFocusteachURL() + "/services/focus-teach/electron-password";
    }

    public static String getConferenceSignUrl() {
        return getFocusteachURL() + "/services/meetting-room/sign";
    }

    public static String getVisitorPhoto(String fileId) {
        // Uses "/files/" without the "/services" prefix that getHeadImgUrl and getDownloadFilesURL
        // use.
        return getFocusteachURL() + "/files/" + fileId + "?type=1";
    }

    public static String getHeadImgUrl(String headId) {
        return getFocusteachURL() + "/services/files/" + headId + "?type=1";
    }
    
    
    // 成绩相关
    public static String getGradesUrl() {
        return getFocusteachURL() + "/services/morality/grades";
    }
    
    public static String getClazzScoreByClazzIdUrl() {
        return getFocusteachURL() + "/services/moral/score";
    }
    
    public static String getClazzEvaluateItemsUrl() {
        return getFocusteachURL() + "/services/moral/clazzitems";
    }
    
    public static String getEvaluateBatchInfoUrl() {
        return getFocusteachURL() + "/services/moral/status";
    }
    
    public static String getQuickReplyTempUrl() {
        return getFocusteachURL() + "/services/focus-teach/home-work/eval/temp";
    }

    public static String getAddQuickCommentUrl() {
        return getFocusteachURL() + "/services/focus-teach/home-work/eval/comment";
    }

    public static String getTeacherSetCancelExcellentUrl() {
        return getFocusteachURL() + "/services/focus-teach/home-work/eval/excelent";
    }
    
    
    /**
     * 教师端动态
     */
    public static String getTeacherDynamicList() {
        return getFocusteachURL() + "/services/dynamic/teacher/list";
    }
    
    public static String getTeacherDynamicUnreadCount() {
        return getFocusteachURL() + "/services/dynamic/countunread";
    }
    
    public static String getDynamicDetail(String id) {
        return getFocusteachURL() + "/app/dynamic/info?id=" + id;
    }

    public static String getDynamicPicUrl(String fileId) {
        // Dynamic pictures use the same URL form as visitor photos.
        return getVisitorPhoto(fileId);
    }
    
    
    /**
     * 同步离线状态
     */
    public static String getOfflineStateSync(){
        return getFocusteachURL() + "/services/focus-teach/offline/list";
    }
    
    
    /**
     * 个人请假相关
     */
    // 获取请假列表
    public static String getTeacherLeaveListByParam(String leaveParam) {
        // leaveParam becomes a path segment between the fixed prefix and "/list";
        // getTeacherSelfLeaveInfoByParam uses the same prefix with "/edit".
        return getFocusteachURL() + "/services/wrokflow/leave/teacher/" + leaveParam + "/list";
    }
    
    // 获取个人事假条详情
    public static String getTeacherSelfLeaveInfoByParam(String leaveParam) {
        return getFocusteachURL() + "/services/wrokflow/leave/teacher/" + leaveParam + "/edit";
    }
    
    // 新增/修改 事假条
    public static String getAddModifyTeacherLeaveUrl() {
        return getFocusteachURL() + "/services/wrokflow/leave/teacher/edit";
    }
    
    // 撤销/销假
    public static String getChangeTeacherLeaveStatusUrl() {
        return getFocusteachURL() + "/services/wrokflow/leave/teacher/change";
    }
    
    // 删除
    public static String getDeleteTeacherLeaveUrl() {
        return getFocusteachURL() + "/services/wrokflow/leave/teacher/delete";
    }
   /**
    * 班级与年纪   H5URL
    */
    public static String getMessage2ebH5URL() {
        // Built on "app.url.static" rather than the focus-teach base.
        return System.getProperty("app.url.static") + "/assets/h5app/grade-clazz/show-grade-clazz";
    }
    
    /**
     * Config
     */
    
    public static String getCountlyAddr(){
        return System.getProperty("app.countly.addr");
    }
    
    public static String getCountlyKey(){
        return System.getProperty("app.countly.key");
    }
    
    public static long getappUrlUpdateRunupdate(){        
        try {
            // The property is in seconds and the result in milliseconds: "600" gives 600000. A
            // missing or non-numeric value falls back to 1800 seconds, which is 1800000 ms.
            return 1000l * Long.parseLong(System.getProperty("app.url.update.runupdate"));
        } catch (Exception e) {
            return 1000l * 1800;// 默认1800秒
        }        
    }
    
    public static long getAppUrlUpdateShowdialog() {
        try {
            // Follows the same seconds-to-milliseconds rule; the fallback is 21600 seconds, which
            // is 21600000 ms.
            return 1000l * Long.parseLong(System.getProperty("app.url.update.showdialog"));
        } catch (Exception e) {
            return 1000l * 6 * 60 * 60;// 默认6小时
        }
    }
    
    // 是否启用展示底部tab
    public static boolean enableBottomTab(){
        // A missing property reads as false, so the bottom tab stays off unless the value is
        // "true".
        return Boolean.parseBoolean(System.getProperty("app.enable.bottom.tab"));
    }
    
    public static String getUmengKeyOfApp(){
        // The key and the secret come straight from the loaded files with no default.
        return System.getProperty("umeng.key.app");
    }
    
    public static String getUmengKeyOfSecret(){
        return System.getProperty("umeng.key.secret");
    }
}
