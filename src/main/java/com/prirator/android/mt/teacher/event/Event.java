package com.prirator.android.mt.teacher.event;

/**
 * App-wide event constants. Compare them by identity, not by name. Lines with several constants
 * share the comment above them.
 */
public enum Event {
	/** 网络请求失败 */
	READ_CLASSES_LIST_FAIL,
	/** 教育云班级缓存数据成功 */
	READ_CLASSES_LIST_CACHE_SUCCESS,
	/** 从网络获取班级数据成功 */
	READ_CLASSES_LIST_SUCCESS,
	/** 云通话初始化成功*/
	TENOR_CONNECT_SUCCESSFUL,
	
	/** 用户登录态验证成功*/
	LOGIN_STATUS_SUCCESSFUL,
	/** 用户登录态验证失败*/
	LOGIN_STATUS_FAIL,

	/** 系统识别服务登录：需要输入手机验证码和密码  */
	LOGIN_SYSTEM_NEED_IDENTIFY,
	/** 系统识别服务登录：密码验证错误*/
	LOGIN_SYSTEM_IDENTIFY_ERROR,
	/** 系统识别服务登录：密码过期*/
	LOGIN_SYSTEM_IDENTIFY_EXPIRE,
	/** 用户登录失败*/
	LOGIN_FAILED,
	/** 登陆过期（当前设备已经停止服务）*/
	LOGIN_OVERDUE,


	/** 获取登录身份码失败*/
	GAIN_LOGIN_IDENTITY_CODE_FAIL,
	/** 获取登录身份码成功*/
	GAIN_LOGIN_IDENTITY_CODE_SUCCESS,
	/** 删除学生信息 */
	STUDENT_INFO_DELETE,
	/** 上传用户日志 */
	UPLOAD_USER_LOG,

	/** 消息 */
	FETCH_MESSAGE_COMPLETE, CONVERSATION_CHANGED, CONVERSATION_MESSAGE_LIST_CHANGED, FRIEND_GROUPS_CHANGED, FRIEND_INFO_CHANGED,
	/** 账号被删除 */
	ACCOUNT_DELETE,

	/** 退出成功 */
	LOGOUT_SUCCESSFUL,
	/** 等待用户登录超时 */
	LOGIN_TIME_OUT,
	/** 手机验证（芝麻开门组件） */
	MOBILE_EXIST_SUCCESSFUL, MOBILE_EXIST_FAIL, MOBILE_SMS_MATCHING_SUCCESSFUL, MYINFOCHANED,
	/** 作业时间线缓存为空 */
	TIMELINE_CACHE_NULL,

	/** 作业列表数据的缓存结果事件 */
	ASSIGNMENT_LIST_GET_CACHE_SUCCESS, ASSIGNMENT_LIST_CACHE_NULL,
	/** 作业列表请求回包 */
	ASSIGNMENT_LIST_REQUEST_SUCCESS, ASSIGNMENT_LIST_DATA_NULL,
	/** 作业消息详情 */
	ASSIGNMENT_NOTIFICATION_REFRESH,
	/** 强制释放LOCK */
	ASSIGNMENT_FORCE_RELEASE_REFRESHLOCK,
	/** 刷新成功 */
	ASSIGNMENT_LIST_REFRESH_SUCCESS,
	/** 刷新失败 */
	ASSIGNMENT_LIST_REFRESH_FAIL,
	/** 没有更新的数据 */
	ASSIGNMENT_NO_MORE_UP_TO_DATE_DATA,
	/** 加载历史数据离线情况*/
	ASSIGNMENT_LOAD_MORE_INTERNET_DATA_FAILED,
	/** 加载历史数据成功*/
	ASSIGNMENT_LOAD_MORE_INTERNET_DATA_SUCCESS,
	/** 没有更多历史数据情况 */
	ASSIGNMENT_NO_MORE_HISTORY,
	/** 删除作业 */
	ASSIGNMENT_INFO_DELETE,
	/** 作业详情 */
	ASSIGNMENT_INFO_GET_SUCCESS, ASSIGNMENT_INFO_GET_FAILED,

	/** 系统模块检查 **/
	ASSIGNMENT_INDEX_AUTO_REFRESH, ASSIGNMENT_INDEX_NULL,
	/** 目录实体变化 */
	ASSIGNMENT_INDEX_UPDATE,
	/** 系统服务提示 **/
	ASSIGNMENT_SYNC_ERROR, ASSIGNMENT_LIST_FIRST_LOADING_FAIL,

	/**
	 * Empty first load, failed refresh and failed load-more for the assignment list.
	 */
	ASSIGNMENT_INDEX_FIRST_LOAD_EMPTY, ASSIGNMENT_REFRESH_FAIL, ASSIGNMENT_LOADMORE_FAIL,

	// 通知
	/** 系统模块 **/
	NOTICE_INDEX_AUTO_REFRESH, NOTICE_INDEX_FIRST_LOAD_EMPTY, NOTICE_LIST_FIRST_LOADING_FAIL, NOTICE_REFRESH_FAIL, NOTICE_LOADMORE_FAIL, NOTICE_INDEX_NULL,
	/** 系统服务提示 **/
	NOTICE_SYNC_ERROR,
	/** 目录实体变化 */
	NOTICE_INDEX_UPDATE,
	/** 删除通知 */
	NOTICE_INFO_DELETE,
	/** 通知详情接口回报 */
	NOTICE_INFO_COMPLETE,
	/** 更新未读数量 */
	NOTICE_INFO_UPDETE_UNREADNUM,
	/** 通知详情失败 */
	NOTICE_INFO_FAIL,
	/** 通知详情502错误 */
	NOTICE_INFO_502,
	/** 通知详情缓存 */
	NOTICE_INFO_CACHE,
	/** 网络连接慢 **/
	NOTICEINFO_LOADING,
	/** 提交问题到后台 **/
	NOTICE_INFO_QUESTION_SUBMIT,
	/** 提交失败 **/
	NOTICE_INFO_QUESTION_SUBMIT_FAIL,
	/** 状态：回复到服务端 */
	NOTICE_INFO_SUBMIT_DIRECTLY,
	/** 状态：弹出确认提示框至本地 */
	NOTICE_INFO_SUBMIT_NEED_CONFIRM,
	/** 状态：时间到期 */
	NOTICE_INFO_SUBMIT_OVER_DEADLINE,
	/** 通知缓存数据结果 */
	NOTICE_CACHE_LIST_SUCCESS, NOTICE_CACHE_LIST_NULL,
	/** 重置state状态*/
	NOTICE_INFO_RESET_CACHE, 
	/** 下载缓存图片成功 */
	NOTICE_IMAGES_DOWNLOAG_SUCCESS, 
	/** 下载缓存图片失败 */
	NOTICE_IMAGES_DOWNLOAG_FAIL, 
	/** 网络回报失败 **/
	INTERNET_FAIL,

	/** 作业列表，加载本地缓存完毕的回报 */
	WORK_LIST_LOCALMESSAGE,
	/** 作业列表：初始化*/
	WORK_INIT,
	/**作业数据缓存结果（error， null）*/
	WORK_CACHE_LIST_SUCCESS,
	/**
	 * Cache read returned nothing for the work list.
	 */
	WORK_CACHE_LIST_NULL,
	/*启动-初始化*/
	WORK_INIT_LOCALDATA,
	/**作业列表：刷新作业列表*/
	WORK_REFRESH,
	/**
	 * A work list refresh failed.
	 */
	WORK_REFRESH_FAIL, 
	/**作业列表：正在加载更多*/
	WORK_LOADMORE, WORK_LOADMORE_LOCALDATA,
	/** 作业列表：加载作业更多的得到数据为空、加载更多失败*/
	WORK_LOADMORE_FAIL,
	/** 作业列表：删除作业数据*/
	DATA_DELETE, 
	/**
	 * DATA_NULL and WORK_DATA_NULL are separate constants, so a listener for one does not receive
	 * the other.
	 */
	DATA_NULL, 
	WORK_DATA_NULL, 

	/** * 作业详情：数据为空*/
	WORKINFO_DATA_NULL,
	/** * 作业详情处理：初始化状态*/
	WORKINFO_INIT, 
	/** * 作业详情：第一次进入作业详情 且数据库存在数据*/
	WORKINFO_LOCAL, 
	/** * 作业详情：刷新状态*/
	WORKINFO_REFRESH,
	/**作业回复中：作业回复为空*/
	WORKINFO_ANSWER_NULL,

	/** 网络作业详情，回调回来数据之后 */
	NOTIFICATION_WORKINFO_REFRESH,
	/** 下载语音文件OK */
	WORKINFO_VOICE_DOWNLOAD_OK,

	/**"作业回复：更新选择的附件信息"*/
	WORKREPLY_FILE_PREPARED,
	/**作业回复：准备停止录音*/
	WORKREPLY_VOICE_STOP,
	/**作业回复：得到语音文件*/
	WORKREPLY_VOICE_COMPLETE, 
	/**作业回复：初始化声音插件*/
	WORKREPLY_VOICE_SDK_PREPAERD,
	/** 作业回复中录制语音处理*/
	WORKREPLY_VOICE_CANCLE_OK, 
	/**
	 * Outcomes while recording a reply voice clip: a failed cancel, the cancel and confirm touch
	 * states, no permission, and a clip too short.
	 */
	WORKREPLY_VOICE_CANCLE_FAIL, 
	WORKREPLY_VOICE_TAUCH_CANCLE,  // 给移动向上出现图标
	WORKREPLY_VOICE_TAUCH_OK, 
	WORKREPLY_VOICE_NOPERMISSION, 
	WORKREPLY_VOICE_TIME_SHORT,  // 小于1秒
	/** * 取出photo folder列表*/
	PHOTOFOLDER_LIST_COMPLETE,
	/**作业回复：正在提交回复*/
	WORKREPLY_COMMIT_OK, WORKREPLY_COMMIT_FAIL,

	/** 作业信息过期应显示 */
	WORKINFO_CLOSE_BUT_SHOW, 
	/** 作业回复：附件加载失败 */
	WORKREPLY_FILE_BREAK,
	
	/** 更新了签名、头像 */
	UPDATE_AUTOGRAPH, UPDATE_HEAD,
	
	/**
	 * Four separate constants. Listeners must match each one on its own.
	 */
	AUDIO_DB_1, AUDIO_DB_2, AUDIO_DB_3, AUDIO_DB_0,
	/** 用户所属的组有变化 */
	GROUPS_CHANGED,
	/** 某一个组中的用户发生了变化 */
	GROUP_USER_CHANGED,
	/** 网络状态发生改变 */
	NETWORK_CHANGED,
	/** 网络连接 */
	NETWORK_CONNECTED,
	/** 网络断开 */
	NETWORK_DISCONNECTED,
	/**检查是否有新版本*/
	VERSIONCOMPARISON,
	/**获取测试更新版本信息失败*/
	UPDATE_VERSION_ERR,
	
	/** 获取儿童列表成功*/
	GET_CHILDREN_LIST_SUCCESS,
	/** 获取成员邀请码成功*/
	GET_FAMILY_INVITATION_SUCCESS,
	/** 发送邀请成功*/
	SEND_INVITATION_SUCCESS,
	/** 获取班级学生列表为空*/
	GET_CLASS_STU_EMPTY, 
	/** 获取班级学生列表成功*/
	GET_CLASS_STU_SUCCESS,
	/** 获取班级学生列表失败*/
	GET_CLASS_STU_FAIL,
	
	/** 转发 失败*/
	FORWARD_FAIL,
	/** 转发 成功*/
	FORWARD_SUCCESS,
	
	/**  关闭菜单Activity*/
	MENU_AVTIVITY_FINISHED,
	/**  删除了上传文件*/
	NEWWORK_FILE_DELETE,
	/**
	 * 此条消息存在透传消息
	 */
	HAS_SUB_MSG,
	/**
	 * 网络请求返回正常
	 */
	HTTP_OK,
	/**
	 * 具有文思作业权限改变
	 */
    CHANGE_FT_PERMISSION,
    
    /**
     * 刷新访客列表 
     */
    REFRESH_LOACAL_VISIT,
    
    /**
     * 刷新离校列表
     */
    REFRESH_LOACAL_LEAVE,

    /**
     * 读取文件夹图片列表完成
     */
    COMPLETE_LOADING_PHOTO_FOLDERS,
    
	/***
	 * 通知详情推送 ，网络请求失败
	 */
	NOTICE_OVERVIEW_REQUEST_NO_NETWORK,
	/***
	 * 通知详情推送 ，网络请求成功
	 */
	NOTICE_OVERVIEW_REQUEST_SUCCESS,
	/***
	 * 通知详情推送 ，网络请求失败
	 */
	NOTICE_OVERVIEW_REQUEST_FAILED, 
	/***
	 * 通知详情推送，删除通知成功
	 */
	NOTICE_OVERVIEW_DELETED, 
	/**
	 * 通知详情推送：没有权限查看通知内容
	 */
	NOTICE_OVERVIEW_NO_PERMISSION,
	/**
     * 提醒家长回复，网络请求成功,改变item的回复状态
     */
    NOTICE_REMIND_SUCCESS,
    /**
     * 提醒所有家长回复，网络请求成功,改变item的回复状态
     */
    NOTICE_ALL_REMIND_SUCCESS,
    /**
     * 提醒家长回复，网络请求失败,改变item的回复状态
     */
    NOTICE_REMIND_FAILED,
    /**
     * 提醒所有家长回复，已经提醒过所有人
     */
    NOTICE_HAS_REMIND_ALL,
    /**
     * 已经提醒过家长回复
     */
    NOTICE_HAS_ALREADY_READ,
   
    
    
    
    /**
     * 此版本太低，必须升级使用
     */
    MUST_UPGRADE_TO_USE_THIS,
    
    
    
   /*****************************我是分割线(我的会议)**************************************/
    
    /**
     * 刷新列表
     */
    MEETING_REFRESH,
    
    
    
    /**我是分割线（快捷回复）**/
    
    
    /**
     * 快捷回复刷新模板列表
     */
    QUICK_REPLY_REFRESH,
    
    
    /**我是分割线（直接回复情况处理）**/
    
    /**
     * 直接回复
     */
    BACK_TO_CLASS_REPLY_INFO,
    
    /**
     * 刷新动态列表
     */
    REFRESH_DYNAMIC_LIST,
    
    /**
     * 刷新底部未读消息数
     */
    REFRESH_WORKBENCH_UNREAD_COUNT,
    /**
     * 跳通知列表
     */
    WORKBENCH_GOTO_NOTICE_ACTIVITY,
    /*
     * 本地家长权限修改成功
     */
    LOCAL_MODIFY_SELF_LEAVE_REFRESH,
    /**
     * Ends the constant list. Any fields or methods would have to go after this semicolon.
     */
    ;

}
