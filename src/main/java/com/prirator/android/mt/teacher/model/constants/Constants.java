/*
 * Collects the teacher app's shared fixed values. These are string keys for Intent extras and
 * cached data, int request and result codes, Handler message codes, status and type numbers, and a
 * few enums for the upgrade flow. Apart from the Path strings, nothing here runs code. Each value
 * only works as a contract: the side that puts an extra or starts an activity and the side that
 * reads it back must use the same constant. String literals and primitive static finals are
 * compile-time constants that Java copies into every caller, so changing one means rebuilding
 * everything that uses it.
 */
package com.prirator.android.mt.teacher.model.constants;

import android.os.Environment;

/**
 * 常量类
 */
public class Constants {
    /**
     * 微信和微博截图目录
     */
    public interface Path {
        /**
         * Interface fields are implicitly public static final. These two are not compile-time
         * constants because they call Environment.getExternalStorageDirectory(), so they are
         * computed once when Path is first initialized and keep that value afterwards. The File is
         * turned into its path string and the fixed subfolder is appended with a trailing slash,
         * so a file name can be added directly. For example, a storage root of /storage/emulated/0
         * gives /storage/emulated/0/tencent/MicroMsg/WeiXin/.
         */
        String weixinPhoto = Environment.getExternalStorageDirectory() + "/tencent/MicroMsg/WeiXin/";
        String weiboPhoto = Environment.getExternalStorageDirectory() + "/sina/weibo/weibo/";
    }

    /*缓存数据*/
    public class Cache {
        /**
         * Cache is an inner, non-static class, but compile-time constant fields are still
         * reachable as Constants.Cache.NAME with no instance. The three key strings differ, so
         * values stored under them do not overwrite each other.
         */
        public static final String EVALUATE_ITEM_ID = "evaluateItemId";
        public static final String EVALUATE_CLAZZNAME = "evaluateClassName";
        public static final String EVALUATE_CLASSID = "evaluateClassId";
    }

    /*传递参数*/
    public class Extra {
        /**
         * 共用
         */
        public static final String USE_TYPE = "use_type";
        /**
         * The picture-selector keys below all share the pic_selector_ prefix, which keeps them
         * apart from the other extras in the same Intent.
         */
        public static final String CHOOSE_SELECTOR_MAX_COUNT = "choose_selector_max_count";
        public static final String CHOOSE_SELECTOR_LIST = "choose_selector_list";
        public static final String PIC_SELECTOR_MAX_COUNT = "pic_selector_max_count";
        public static final String PIC_SELECTOR_FOLDER_NAME = "pic_selector_folder_name";
        public static final String PIC_SELECTOR_FOLDER_PATH = "pic_selector_folder_path";
        public static final String PIC_SELECTOR_CURRENT_COUNT = "pic_selector_current_count";
        public static final String PIC_SELECTOR_START_FROM = "pic_selector_start_from";
        public static final String PIC_SELECTOR_FOLDER_TYPE = "pic_selector_type";
        public static final String PIC_FOLDER_LIST = "pic_folder_list";
        public static final String CAMERA_PATH = "camera_path";
        public static final String CHOOSE_SELECT_CLAZZID = "selected_clazz_id";
        public static final String CHOOSE_SELECT_TYPE = "choose_selector_type";
        public static final String CALENDAR_TYPE = "calendar_type";

        /**
         * 在线上午检查
         */
        public static final String ABNORMAL_ATTENDANCE = "abnormal_attendance";
        /**
         * 访客相关
         */
        public static final String VISIT_DETAIL_ID = "visit_detail_id";

        /**
         * 文件选择----->添加作业
         */
        public static final String FILE_SUFFIX = "fileSuffix";
        public static final String FILE_NAME = "fileName";
        public static final String FILE_SIZE = "fileSize";
        /**
         * 选择接受者
         */
        public static final String KEY_ALL_PERSON = "key_all_person";
        public static final String REC_CHOOSE_TYPE = "rec_choose_type";
        /**
         * 接受者实体
         */
        public static final String REC_GROUP_ENTITY = "rec_group_entity";
        /**
         * 转发的课件信息
         */
        public static final String REC_FORWARD_DATA = "rec_forward_data";
        /**
         * 个人接口
         */
        public static final String REC_TEACH_ENTITY = "rec_teach";
        /**
         * 已选择的人员
         */
        public static final String REC_CHOOSE_ONE = "rec_choose_one";
        /**
         * 审批人列表
         */
        public static final String REC_APPROVAL_LIST = "rec_approval_list";
        /**
         * key 规定服务类型
         */
        public static final String REC_SERVICE_TYPE = "rec_service_type";
        /**
         * This holds the same string as REC_SERVICE_TYPE, so a value put under either name is read
         * back under the other.
         */
        public static final String KEY_REC_SERVICE_TYPE = "rec_service_type";

        /**
         * 扫一扫相关KEY
         */
        public static final String KEY_SCAN_TYPE = "scan_type";
        /**
         * Scan data travels under the snake_case keys scan_type, scan_value and scan_default_pwd.
         */
        public static final String KEY_SCAN_VALUE = "scan_value";
        public static final String KEY_SCAN_DEFAULT_PASSDORD = "scan_default_pwd";

        public static final String KEY_CLAZZ_ID = "clazz_id";

        public static final String KEY_EVALUATE_SCORE = "evaluate_score";
        public static final String KEY_CLAZZ_NAME = "clazz_name";
        /**
         * SCAN_TYPE is "scanType" while KEY_SCAN_TYPE is "scan_type". They are separate Bundle
         * entries, so a value put under one is not found under the other.
         */
        public static final String SCAN_TITLE = "scanTitle";
        public static final String SCAN_TYPE = "scanType";
        public static final String KEY_SCAN_RESULT = "scan_result";

        /**
         * 选择接收人
         */
        public static final String KEY_ALL_CHOOSE_PERSON = "all_choose_person";
        public static final String KEY_ALL_CANCEL_CHOOSE_PERSON = "all_cancel_chose";
        /**
         * 选择、删选后返回结果
         */
        public static final String RESULT_SEARCH = "result_search";

        /**
         * 动态详情
         */
        public static final String DYNAMIC_DETAIL_ID = "dynamic_detail_id";
        /**
         * The dynamic-detail keys share one prefix. The sender must put each key the detail screen
         * reads, or that screen's getter returns its default.
         */
        public static final String DYNAMIC_DETAIL_TYPE = "dynamic_detail_type";
        public static final String DYNAMIC_DETAIL_TITLE = "dynamic_detail_title";
        public static final String DYNAMIC_DETAIL_CONTENT = "dynamic_detail_content";
        public static final String DYNAMIC_SHOW_SHARE_ENTRANCE = "dynamic_show_share_entrance";

        /**
         * EBMSG
         */
        public static final String ELECTRON_MSG_ID = "electron_msg_id";

        /**
         * 通知
         */
        public static final String KEY_NOTICE_TYPE = "noticeType";
        /**
         * These keys are camelCase strings, not the snake_case used by most keys above. Callers
         * must use the constant rather than retyping the string.
         */
        public static final String KEY_HTMLAPP_URL = "htmlappUrl";
        public static final String KEY_HTMLAPP_TITLE = "htmlappTitle";

        /**
         * 作业
         */
        public static final String HOMEWORK_ID = "homeworkId";
        public static final String KEY_REPLY_CONTENT = "key_reply_content";
        public static final String KEY_SHOW_IMG_TYPE = "show_img_type";

        public static final String KEY_NOTICE_QUESTION_TYPE = "noticeQuestionType";
        public static final String KEY_NOTICE_QUESTION_NO = "noticeQuestionNo";
        public static final String KEY_NOTICE_ID = "noticeId";
        public static final String KEY_FROM_NOTIFICATION = "isFromNotification";
        /**
         * "endTime" and "title" are short, general strings. Any other extra in the same Intent or
         * Bundle that uses these literals would collide with them.
         */
        public static final String KEY_NOTICE_END_TIME = "endTime";
        public static final String KEY_NOTICE_TITLE = "title";
        public static final String KEY_NOTICE_CONTENT = "noticeContent";

        public static final String KEY_USER_ID = "key_user_id";
        public static final String KEY_USER_PARAM = "key_user_param";
        public static final String KEY_REC_ID = "recId";
        /**
         * Audio extras are split into duration and path, so a receiver needs both keys to rebuild
         * one recording.
         */
        public static final String KEY_AUDIO_DURATION = "key_audio_duration";
        public static final String KEY_AUDIO_PATH = "key_audio_path";
        public static final String KEY_ANSWER_ID = "key_answer_id";
        public static final String KEY_ITEM_INDEX = "item_index";
        public static final String KEY_ITEM_LIST = "item_list";
        public static final String FILE_ID = "fileId";
        /**
         * The upgrade keys below are camelCase strings read as a set by the download and install
         * steps.
         */
        public static final String UPGRADE_DOWNLOAD_URL = "downloadUrl";
        public static final String UPGRADE_DOWNLOAD_CAN_CANCAL = "canCancel";
        public static final String UPGRADE_DOWNLOAD_TARGET_VERSION = "targetVersion";
        public static final String UPGRADE_NOTIFY_KICK_OUT = "notifyKickOut";
        public static final String UPGRADE_INSTALL_APK_PATH = "installApkPath";
        /*请假相关*/
        public static final String LEAVE_USER_PARAM = "leave_user_param";
        /**
         * The leave keys use snake_case, unlike the camelCase interaction keys that follow.
         */
        public static final String APPROVAL_LEAVE_FORM_STATUS = "approval_leave_form_status";
        public static final String LEAVE_DETAIL_ID = "leave_detail_id";
        /**
         * 互动意见
         */
        public static final String KEY_READ = "read";
        public static final String KEY_JOIN = "join";
        public static final String KEY_OVER_DUE = "overDue";
        public static final String KEY_FLAG = "flag";
        /**
         * 快递
         */
        public static final String KEY_EXPRESS_ID = "expressId";
        /**
         * The express id and its state go under separate keys.
         */
        public static final String KEY_EXPRESS_STATE = "expressState";
        /**
         * 已撤回
         */
        public static final String KEY_WITHDRAWN = "withdrawn";
        /**
         * 显示原图
         */
        public static final String KEY_SHOW_ORIGINAL = "showOriginal";
        /**
         * 调查及补充调查
         */
        public static final String KEY_SUPPLEMENTARY_TYPE = "supplementaryType";
        /**
         * 未读 已读 type
         */
        public static final String STATUS_UNREAD = "status_unread";
        /**
         * 选择老师界面type
         */
        public static final String TEACHER_TYPE = "teacher_type";
        /**
         * 跳转到拍照界面
         */
        public static final String KEY_CAMERA_NOTICE = "key_camera_notice";

    }

    /**
     * 接受笔记或作业时候--返回结果
     */
    public static final String REC_CHOOSE_RESULT = "re_choose_result";

    public static final String BOSS_INDEX_URL = "^?/session/new?";

    /**
     * The int STATUS_UNREAD here shares its simple name with the String Extra.STATUS_UNREAD. The
     * qualifier chooses between them: one is a status value, the other a key.
     */
    public static final int STATUS_UNREAD = 0;//未读
    public static final int STATUS_READ = 1;//已读

    /**
     * The FROM_ tags are strings that mark which screen opened a shared screen. The trailing
     * comment on each names the matching activity.
     */
    public static final String FROM_CHAT = "from_chat";//chatActivity
    public static final String FROM_AVATOR = "from_avatar";//VirtualImageActivity
    public static final String FROM_ADD_WORK = "from_add_work";//AddNewHomeworkActivity
    public static final String FROM_ADD_NOTICE = "from_add_notice";//AddNewNoticeActivity
    public static final String FROM_ADD_EB_MSG = "from_add_eb_msg";//AddNewElecMsgActivity
    public static final String FROM_ADD_OPTION = "from_add_option";//AddOptionActivity
    public static final String FROM_ADD_EVALATION = "from_add_evaluation";//AddOptionActivity

    /**
     * -1 lies outside the 0..2 load modes below, so it can serve as a "not set" marker that never
     * matches a real mode.
     */
    public static final int DEFAULT_TYPE = -1;// 默认值
    public static final int LOAD_TYPE = 0;
    public static final int REFRESH_TYPE = 1;
    public static final int REFRESH_ALL_TYPE = 2;
    /**
     * Rows per page for normal loading (15) versus a full refresh (100).
     */
    public static final int LOAD_DEFAULT_ROW = 15;//回复读取最大数
    /**
     * 30 * 1000 is worked out at compile time as the int 30000 and then widened to long.
     */
    public static final long WEBVIEW_TIMEOUT = 30 * 1000;
    public static final int REFRESH_DEFAULT_ROW = 100;
    public static final int EDITTEXT_MAX_LENGTH = 200;
    public static final int PX_MOVED = 30;
    public static final int KEY_BOARD_DP = 220;
    /**
     * The JS codes 121 and 122 follow right after the WHAT_ codes 101..120, so the two sets never
     * share a number.
     */
    public static final int JS_PAGE_ERROR = 121;// 页面加载失败
    public static final int JS_PAGE_FINISH = 122;// 表单提交完成
    public static final String JS_SUB_SUCCESS = "success";// js子函数-成功调用
    public static final String JS_SUB_ERROR = "error";// js子函数-失败调用

    /**
     * Result codes start at 1, the value Android defines as RESULT_FIRST_USER. They therefore
     * never equal RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    public static final int RESULT_EDIT_REGISTER_SUCCESSFUL = 1; // 编辑注册信息成功
    public static final int RESULT_PARENT_DELETE_REPLY = 2; //家长端删除回复信息
    public static final int RESULT_CODE_UPDATE_AVATAR_SUCCESS = 3; //家长端更改头像成功
    public static final int RESULT_CODE_CLASS_DELETED = 4; //友盟推送班级移出
    public static final int RESULT_CODE_SCAN_WITHDRAWN_WORK_ANNEX = 5; //二维码获取作业撤回附件
    public static final int RESULT_CODE_LOCAL_REFRESH = 6;
    public static final int RESULT_CODE_LOCAL_FINISH = 7;

    /**
     * Requesters compare the requestCode returned in onActivityResult against these same constants
     * to route each result.
     */
    public static final int REQUEST_CODE_SEARCH_REC_PER = 1; //选择接受人员
    public static final int REQUEST_CODE_LOOK_HAD_CHOOSED = 3; // 查看界面仅显示已添加接受人
    public static final int REQUEST_SHOW_CHOOSE_CLAZZ = 4; // 选择班级

    /**
     * Every request code in this class is a small positive int, well inside the 16-bit limit the
     * support library sets for codes started from fragments.
     */
    public static final int REQUEST_SHOW_CLAZZ = 273; // 通知、作业转发时班级列表年级班级列表
    public static final int REQUEST_FORWARD_NOTICE = 274; // 转发通知
    public static final int REQUEST_FORWARD_HOMEWORK = 275; // 转发作业
    public static final int REQUEST_CODE_ADD_NEW_HOMEWORK = 276; //添加新作业
    public static final int REQUEST_CODE_ADD_NEW_NOTICE = 277; //添加公告
    public static final int REQUEST_CODE_HOMEWORK_INFO = 278; //查看作业
    public static final int REQUEST_CODE_NOTICE_INFO = 279; //查看公告
    public static final int REQUEST_CODE_HOMEWORK_INFO_DETAIL = 280; //查看作业详情
    public static final int REQUEST_CODE_CHOOSE_SUBJECT = 281; // 选择科目
    public static final int REQUEST_CODE_OPEN_WORK_REPLY_LIST = 288;// 查看最新的回复列表
    public static final int REQUEST_CODE_OPEN_ATTENDANCE = 289; //考勤
    public static final int REQUEST_CODE_OPEN_VISIT_MANAGER = 290; //接访管理
    public static final int REQUEST_CODE_OPEN_ADD_NEW_VISIT = 291; //新建来访
    public static final int REQUEST_CODE_OPEN_CHOOSE_SELECTOR = 292; //打开选择器
    public static final int REQUEST_CODE_OPEN_HOW_TO_ADD_CLASS = 293; //打开如何添加班级
    public static final int REQUEST_CODE_OPEN_VISIT_DETAIL = 294; //来访详情页面
    public static final int REQUEST_CODE_OPEN_LEAVE_MANAGER = 295; //假单管理
    public static final int REQUEST_CODE_OPEN_LEAVE_DETAIL = 296; //假单详情
    public static final int REQUEST_CODE_OPEN_ANNOUNCEMENT_MANAGER = 297; //公告管理
    public static final int REQUEST_CODE_OPEN_ANNOUNCEMENT_ITEM = 304; //公告详情
    public static final int REQUEST_CODE_CHOOSE_CCRS = 327; //抄送人
    public static final int REQUEST_CODE_OPEN_SUBMSG = 305; // 询问内容
    public static final int REQUEST_CODE_OPEN_QRCODE_SCANNER = 306; // 扫描二维码
    public static final int REQUEST_CODE_FOLDER_TO_PICTURES = 307; //文件夹进入
    public static final int REQUEST_CODE_OPEN_ELECTRON_MSG = 308; // 电子消息首页
    public static final int REQUEST_CODE_OPEN_ADD_NEW_ELECTRON_MSG = 309; //添加新的提问
    public static final int REQUEST_CODE_OPEN_ELECTRON_MSG_DETAIL = 310; // 电子消息详情页
    public static final int REQUEST_CODE_OPEN_EXPRESS_MANAGEMENT = 310; // 快递管理
    public static final int REQUEST_CODE_OPEN_ADD_NEW_LEAVE = 311; //新建假单
    public static final int REQUEST_CODE_OPEN_ANNEX_DETAIL = 313; // 附件详情
    /*选择接收人共用*/
    public static final int CHOOSE_SELECTOR_TYPE_DEFAULT = 0;
    public static final int CHOOSE_SELECTOR_TYPE_VISIT = 1;
    /**
     * The calendar modes run 0..3.
     */
    public static final int CALENDAR_TYPE_DEFAULT = 0;
    public static final int CALENDAR_TYPE_ATTENDANCE = 1;
    public static final int CALENDAR_TYPE_ADD_VISIT = 2;
    public static final int CALENDAR_TYPE_COURSE = 3;

    /*新建假单相关*/
    public static final int STATUS_HAS_ARRIVED = 4;
    public static final int STATUS_HAS_LEAVE = 5;
    public static final int STATUS_HAS_OVERDUE = 6;
    public static final int STATUS_BIND_CARD = 7;
    public static final int STATUS_PENDING = 1;//待审批
    public static final int STATUS_AGREE = 2; //同意
    public static final int STATUS_REFUSE = 3; //拒绝

    public static final int CONSTANTS_TODAY = 1;  //今天
    public static final int NOT_CONSTANTS_TODAY = 2; //其他日期

    /**
     * Record results and record types both use 0 and 1, so a value is only meaningful next to the
     * field it came from. The abnormal-arrival type jumps to 9.
     */
    public static final int ATTEN_RECORD_ABNORMAL = 0; //考勤异常
    public static final int ATTEN_RECORD_NORMAL = 1; //考勤正常
    public static final int ATTEN_TYPE_ARRIVE_SCHOOL = 0;//到校
    public static final int ATTEN_TYPE_LEAVE_SCHOOL = 1; //离校
    public static final int ATTEN_TYPE_ARRIVE_SCHOOL_ERROR = 9; //到校异常
    /**
     * The top-level value is 5, while ChooseReceiverType's field of the same name is 593.
     */
    public static final int CHOOSE_CLAZZS_FOR_EVELUATION = 5; //选择发表评价的班级

    /*消息标记*/
    public static final int MSG_MARKS_UNDONE = 0;
    /**
     * Message marks run 0..2, with 0 meaning undone.
     */
    public static final int MSG_MARKS_CHECKED = 1;
    public static final int MSG_MARKS_OVERDUE = 2;

    /*班级列表返回结果*/
    public static final int RSP_CLAZZS_SUCCESS = 1;
    /**
     * These three outcomes of a class-list request use 1..3, so 0 is never a valid result.
     */
    public static final int RSP_CLAZZS_EMPTY = 2;
    public static final int RSP_CLAZZS_FAIL = 3;

    /*Handler 消息*/
    public static final int WHAT_REFRESH_ATTENDANCE_SUCCESS = 101;
    public static final int WHAT_REFRESH_ATTENDANCE_FAIL = 102;
    public static final int WHAT_LOAD_ATTENDANCE_SUCCESS = 103;
    public static final int WHAT_LOAD_ATTENDANCE_FAIL = 104;
    public static final int WHAT_GET_ATTENDANCE_NULL = 105;
    public static final int WHAT_REFRESH_INVITED_SUCCESS = 106;
    public static final int WHAT_REFRESH_INVITED_FAIL = 107;
    public static final int WHAT_LOAD_INVITED_SUCCESS = 108;
    public static final int WHAT_LOAD_INVITED_FAIL = 109;
    public static final int WHAT_GET_INVITED_NULL = 110;
    public static final int WHAT_ADD_VISIT_ING = 111;
    public static final int WHAT_ADD_VISIT_SUCCESS = 112;
    public static final int WHAT_ADD_VISIT_ERROR = 113;
    public static final int WHAT_ADD_VISIT_OTHER_STATUS = 114;
    public static final int WHAT_DEAL_VISIT_ING = 115;
    public static final int WHAT_DEAL_VISIT_SUCCESS = 116;
    public static final int WHAT_DEAL_VISIT_ERROR = 117;
    public static final int WHAT_DEAL_LEAVE_ING = 118;
    public static final int WHAT_DEAL_LEAVE_SUCCESS = 119;
    public static final int WHAT_DEAL_LEAVE_ERROR = 120;

    public interface TEACHER_TYPE {
        /**
         * Teacher roles use 1 for head teacher or manager, 0 for ordinary and -1 for unknown.
         */
        int MASTER_OR_MANGER = 1;//班主任或管理员
        int NOMARL = 0;//普通
        int UNKOWN = -1;//未知
    }

    public static final int LEAVE_STATUS_ING = 1; //提交中
    /**
     * Values 1..3 mean the same as LeaveApproveStatus, but 4 here is special approval, while 4
     * there is TRANSFER.
     */
    public static final int LEAVE_STATUS_AGREED = 2; //已同意
    public static final int LEAVE_STATUS_REFUSED = 3; //已驳回
    public static final int LEAVE_STATUS_SPECIAL_APPROVE = 4; //特批同意

    public static final int ACCESS_TYPE_INVITED = 1;//受邀
    /**
     * Visit access types are 1 for invited and 2 for walk-in.
     */
    public static final int ACCESS_TYPE_WITHOUT_APPOINTMENT = 2; //无预约

    /**
     * The value 2 falls between REQUEST_CODE_SEARCH_REC_PER (1) and REQUEST_CODE_LOOK_HAD_CHOOSED
     * (3).
     */
    public static final int REQUEST_CHOOSE_REC = 2; //接收者界面

    /*图片模块相关*/
    public static final int REQUEST_CODE_MODIFY_PHONE_NUMBER = 312; //修改或添加手机号码
    public static final int REQUEST_CODE_OPEN_EVALUATE_DETAIL = 311; //查看评价详情
    public static final int REQUEST_CODE_NOTICE_QUESTION_LIST = 308; //通知调查问题列表
    public static final int REQUEST_CODE_EDIT_NOTICE_QUESTION = 309; //编辑单个Question页面
    public static final int REQUEST_CODE_CHOOSE_EVALUATE_ITEM = 313; //选择发表评价项目
    public static final int REQUEST_CODE_CAMERA = 259; //拍照
    public static final int REQUEST_CODE_PHOTO = 260; //相册
    /**
     * Both photo caps equal 12, whatever their names say.
     */
    public static final int MAX_PHOTO_COUNT_THREE = 12;
    public static final int MAX_PHOTO_COUNT_SIX = 12;

    /*选择器相关*/
    public static final int REQUEST_CODE_CHOOSE_NOTICE_QUES_RECEIVER = 288; //选择调查接受者
    public static final int REQUEST_CODE_CHOOSE_NOTICE_NORMAL_RECEIVER = 289; //选择普通接受者
    public static final int REQUEST_CODE_CHOOSE_NOTICE_NORMAL_RECEIVER_TEACHER = 291; //选择老师接受者
    /**
     * The receiver-chooser codes 288..291 are reused by name here with a different purpose from
     * the same numbers above, so routing relies on which screen issued the request.
     */
    public static final int REQUEST_CODE_CHOOSE_PEER_TO_SHOW = 290;
    public static final int REQUEST_CODE_RECEIVER = 261; //请假选择接受者
    public static final int REQUEST_CODE_CHOOSER = 262; //选择器RequestCode
    public static final int REQUEST_CODE_CHOOSE_APPROVERS = 326; //审批人

    /* 二维码扫描相关 */
    public static final int REQUEST_CODE_SCAN_RESULT = 321; //扫描结果RequestCode
    /**
     * The QR scan codes sit at 320 and 321.
     */
    public static final int REQUEST_CODE_OPEN_HTML = 320; //打开html

    /* 教师请假 */
    public static final int REQUEST_CODE_RECORDER = 322; //录音页面
    /**
     * The teacher-leave codes run consecutively from 322 to 325.
     */
    public static final int REQUEST_CODE_MODIFY_QUICK_REPLY = 323; //修改常用语
    public static final int REQUEST_CODE_OPEN_ADD_NEW_TEACHER_LEAVE = 324; //新建请假
    public static final int REQUEST_CODE_OPEN_MODIFY_TEACHER_LEAVE = 325; //修改请假页面
    /*请假时间*/
    public class TimePicker {
        /**
         * START and END pick which end of a range is being edited. PICKER_DATE and PICKER_TIME
         * pick the picker mode.
         */
        public static final int START = 0;
        public static final int END = 1;
        public static final int PICKER_DATE = 256;
        public static final int PICKER_TIME = 257;
        //调查问题起始年份
        public static final int QUES_YEAR_START = 2016;
        /**
         * These two bounds set the year range offered by the survey question pickers.
         */
        public static final int QUES_YEAR_END = 2100;
    }

    /**
     * 选择接受者常量
     */
    public class ChooseReceiverType {
        /**
         * Apart from the default 0, these selector types sit in 578..593, away from the small
         * top-level selector values.
         */
        public static final int CHOOSE_SELECTOR_TYPE_DEFAULT = 0;
        /*转发通知*/
        public static final int FORWARD_NOTICE = 578;
        public static final int FORWARD_HOMEWORK = 579;
        public static final int CHOOSE_NOTICE_RECEIVERS = 578;
        /*转发详情画面显示班级*/
        public static final int DETAIL_TO_SHOW_CLAZZ = 580;
        /*通知选择接受者*/
        public static final int CHOOSE_NOTICE_QUES_RECEIVER = 581;
        public static final int CHOOSE_PEER_TO_SHOW = 582;
        /*来访选择接受者*/
        public static final int CHOOSE_SELECTOR_TYPE_VISIT = 583;
        public static final int FROM_ADDNEWWORK = 584;
        public static final int FROM_ADDNEWNOTICE = 585;
        public static final int FROM_ADDNEWELECTRONMSG = 592;
        /*请假选择接受者*/
        public static final int CHOOSE_SELECTOR_TYPE_LEAVE = 593;
        /*选择班级*/
        public static final int CHOOSE_CLAZZS_FOR_EVELUATION = 593; //选择发表评价的班级

    }

    //消息类型为Notice类型
    public class Notice {
        /**
         * Notice types skip from 2 to 9, so values 3..8 match none of these.
         */
        public static final int NOTICE_TYPE_NORMAL = 1;//普通，
        public static final int NOTICE_TYPE_QUESTIONNAIRE = 2; //问卷
        public static final int NOTICE_TYPE_POINT = 9; //打卡
    }

    // 请假审批状态
    public class LeaveApproveStatus {
        /**
         * 待审批
         */
        public static final int APPROVE_PENDING = 1;
        /**
         * 已同意
         */
        public static final int AGREED = 2;
        /**
         * 已驳回
         */
        public static final int REFUSED = 3;
        /**
         * TRANSFER (4) and RELEASE (5) extend the approval states 1..3 and use the same numbers as
         * the actions of the same names in DealTeacherLeaveAction.
         */
        public static final int TRANSFER = 4;
        public static final int RELEASE = 5;
    }

    /**
     * NtyType and BusinessType are static nested classes, while most holders here are inner
     * classes. Their constants are reached the same way.
     */
    public static class NtyType {
        public static final int TYPE_NOTICE = 1;
        public static final int TYPE_HONEWORK = 2;
    }

    public static class BusinessType {
        public static final int TYPE_DELETE = 3;
    }

    // 签名相关
    public static final int STATE_UNKNOWN = -1; // 未知
    /**
     * The signing states are 1 for signed, 0 for not signed and -1 for unknown, so only -1 means
     * no answer.
     */
    public static final int STATE_SIGNED = 1; // 已签
    public static final int STATE_NOT_SIGNED = 0; //未签

    // 图片显示类型
    public interface IMG_SHOW_TYPE {
        /**
         * The image display types are 0..2, and 0 is the default.
         */
        int DEFAULT = 0;
        int VISITOR_PHOTO = 1;
        int TEACHER_LEAVE_PHOTO = 2;
    }

    public interface CHOOSE_REC_USE_TYPE {
        /**
         * The chooser use modes run 1..8 with no gaps.
         */
        int CHOOSE = 1;
        int SHOW = 2;
        int FORWARD = 3;
        int FILTER = 4;
        int SHOW_A_CLICK = 5;
        int CHOOSE_APPROVERS = 6;
        int CHOOSE_CCERS = 7;
        int CHOOSE_TRANSFERS = 8;
    }

    public interface REC_SERVICE {
        /**
         * The services are numbered from 1, and -1 marks an unknown service.
         */
        int UNKOWN = -1;
        int NOTICE = 1;
        int HOMEWORK = 2;
        int ELEC_MSG = 3;
        int VISITE = 4;
        int LEAVE = 5;
        int TEACHER_LEAVE = 6;
    }


    // 应用升级
    public static final int LOCAL_VERSION_LASTEST_NOT_UPDATE = 1; //最新版本不更新
    /**
     * These upgrade codes are not declared in numeric order: 1 latest, 2 progress, 3 parse JSON, 4
     * immediate, 5 advise.
     */
    public static final int ANALYSE_UPGRADE_JSON = 3; // 解析Json文件，获取升级信息
    public static final int UPDATE_IMMEDIATE = 4; //立即升级
    public static final int UPDATE_ADVISE = 5; //提议升级
    public static final int UPDATE_PROGRESS_PERCENT = 2; //下载进度百分比更新
    /**
     * This is a String, not a number, so any check against it compares text.
     */
    public static final String LOCAL_SECURITY_VERSION_CODE = "0.0.1"; //本地安全标识码

    //    +------------------------------ 老师请假相关 ----------------------------+
    public class DealTeacherLeaveAction {
        /**
         * Actions 1..5 cover default, agree, refuse, transfer and release. LOCAL_MARK_DELETE (999)
         * is far outside that range, so a locally deleted item cannot be taken for a server
         * action.
         */
        public static final int DEFAULT = 1;
        public static final int AGREE = 2;
        public static final int REFUSE = 3;
        public static final int TRANSFER = 4;
        public static final int RELEASE = 5;
        /*本地mark  标示该电子请假消息被本地删除*/
        public static final int LOCAL_MARK_DELETE = 999;
    }

    public class TeacherLeaveStatus {
        /**
         * This numbering differs from LeaveApproveStatus: AGREED is 3 here and 2 there, and
         * REFUSED is 4 here and 3 there. Converting between the two must map by name, not copy the
         * number.
         */
        public static final int DEFAULT = 0;
        public static final int APPROVE_PENDING = 1;
        public static final int IN_APPROVAL = 2;
        public static final int AGREED = 3;
        public static final int REFUSED = 4;
        public static final int RELEASE_LEAVE = 5;
    }

    public class TeacherLeaveUserParam {
        /**
         * The three lowercase strings select which teacher-leave list a screen works with.
         */
        public static final String MY = "my";
        public static final String APPROVAL = "approval";
        public static final String CC = "cc";
    }

    /**
     * This is a plain int marked in its comment as a version number for the unread-count fetch.
     */
    public static final int GET_UNREAD_COUNT_VERSION = 49;// 获取未读数版本号


    /**
     * An enum's ordinal() follows declaration order: RESET is 0 and MINUS_ONE is 1. Reordering the
     * constants changes any ordinal that callers store or compare.
     */
    public enum DEGREE_OF_REDUCTION {
        RESET,
        MINUS_ONE
    }

    /**
     * The three policies differ in when the upgrade prompt comes back: it needs user action, it
     * waits for the next launch, or it waits for the next boot.
     */
    public enum AdvisePolicy {
        /*升级提示需要人为干预*/
        IMMEDIATE,
        /*升级提示自动倒下次启动再提示*/
        WAIT_RETRY,
        /*升级提示自动倒下次开机延迟启动再提示*/
        WAIT_PACKAGE_RETRY;
    }

    /*apk下载保存方式*/
    public static final int DOWNLOAD_FINISH_AND_INSTALL = 0; //下载完成立即安装
    /**
     * The download codes are 0, 11, 12 and 10, separate from the upgrade message codes 1..5 above.
     */
    public static final int NETWORK_CONNECT_FAIL_WHEN_UPDATE = 11; //下载进行中网络连接失败
    public static final int DOWNLOAD_ACT_NET_DISCONNECT_NOTICE = 12; //下载过程中用户主动杀掉进程或断网，再次web启动的提示
    public static final int INVALID_TOKEN_AND_REGET = 10; //token失效重新申请
    /**
     * The two modes are an advised (silent) upgrade and a minimum forced upgrade.
     */
    public enum UpgradeMode {
        /*建议静默升级*/
        ADVISE_UPGRADE,
        /*最小强制升级*/
        MUST_UPGRADE;
    }
    /**
     * This 101 is a request code. It shares a number with the Handler code
     * WHAT_REFRESH_ATTENDANCE_SUCCESS, but the two are compared in different places, so they do
     * not meet.
     */
    public static final int INSTALL_REQUEST_CODE = 101;

    /**
     * The download stages run 0..3 in the order their comments describe: none, fetch the version
     * JSON, decide and fetch the package JSON, then the package step.
     */
    public class DownLoadStatus {
        /*默认，没有此状态*/
        public static final int DEFAULT = 0;
        /*获取当前版本json*/
        public static final int GET_UPGRADE_JSON = 1;
        /*判断版本是否需要升级，并获取安装包json*/
        public static final int GET_ADVISE_JSON = 2;
        /*安装包下载更新任务已完成*/
        public static final int APK_DOWNLOADING = 3;
    }
    /*超过300秒无法录制*/
    public static final int RECORD_SECOND_MAX = 300;
    /**
     * RECORD_MIN (60) sits below the 300-second cap RECORD_SECOND_MAX, giving a lower bound paired
     * with that upper limit.
     */
    public static final int RECORD_MIN = 60;

}
