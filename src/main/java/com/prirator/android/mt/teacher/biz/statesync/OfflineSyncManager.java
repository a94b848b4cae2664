/*
 * Pulls state changes for a user's school announcements from the server and applies them to the
 * local announcement data. syncStateByType reads the newest and oldest local announcement ids and
 * the last sync time from preferences, then sends an asynchronous GET. The success callback stores
 * a new timestamp and a success flag, then passes the returned log to
 * SchoolAnnouncementDataManager. Only the ANNOUNCEMENT type is handled; other types return at
 * once.
 */
package com.prirator.android.mt.teacher.biz.statesync;

import com.prirator.android.mt.teacher.biz.cachedatamanager.SchoolAnnouncementDataManager;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.util.GeneralUtils;
import com.prirator.android.mt.teacher.util.L;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.prirator.android.mt.teacher.util.OkHttpManager.Param;
import com.prirator.android.mt.teacher.util.PreferencesUtils;
import com.prirator.android.mt.teacher.util.TimeHelper;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class OfflineSyncManager {

	private static L logger = new L(OfflineSyncManager.class.getSimpleName());
	
	/**
	 * Each constant's code is sent to the server as the offlineType request parameter.
	 */
	public static enum OfflineType {
		NOTICE(1),				// 通知类型
		WORK(2),			// 作业类型
		ANNOUNCEMENT(3);	// 校园公告
		
		int typeCode;

		private OfflineType(int typeCode) {
			this.typeCode = typeCode;
		}

		public int getTypeCode() {
			return typeCode;
		}
	}

	/**
	 * Creates a new manager on every call; instances have no fields, so nothing is carried between
	 * syncs.
	 */
	public static OfflineSyncManager getInstance() {
		return new OfflineSyncManager();
	}

	/**
	 * 按类型同步离线状态，目前仅处理校园公告
	 * 
	 * @param type
	 *            要同步的类型
	 * @param token
	 *            当前用户的token值
	 * @param userId
	 *            当前用户id
	 */
	public void syncStateByType(final OfflineType type, String token,
			final String userId) {

		if (type != OfflineType.ANNOUNCEMENT) {
			return;
		}

		// Both preference keys get the user id appended, so each account keeps its own timestamp
		// and success flag.
		final String key_timestamp = PreferencesUtils.NOTICE_TIMESTAMP;
		final String key_sync_success = PreferencesUtils.NOTICE_OFFLINE_SYNC_SUCCESS
				+ userId;

		// 得到最前和最后一条的id
		String[] idArrays = SchoolAnnouncementDataManager.getInstance()
				.getHeadAndTailId(userId);
		String dataHeadId = "0";
		String dataEndId = "0";

		final String key = key_timestamp + userId;

		// Time of the last successful sync for this user, sent as the time parameter; a failed
		// sync leaves it unchanged, so the next call sends the same value again.
		long lastOfflineTimestamp = PreferencesUtils.getLong("offline_timestamp", key);

		// The flag is cleared before any early return or request, so it reads true only after a
		// later successful response.
		PreferencesUtils.putBoolean(key_sync_success, false, "offline_timestamp");

		// 如果数据库没有数据，返回是空，提示也不必坚持数据库是否已读
		if (idArrays == null || idArrays.length == 0) {
			return;
		}

		// Element 0 is the head id and element 1 the tail id; the tail goes out as fromId and the
		// head as toId.
		dataHeadId = idArrays[0];
		dataEndId = idArrays[1];

		if (GeneralUtils.isNullOrEmpty(dataHeadId)
				|| GeneralUtils.isNullOrEmpty(dataEndId)) {
			return;
		}

		logger.d("offline sync--" + type.name() + "---fromId:" + dataEndId
				+ "---toId:" + dataHeadId);

		OkHttpManager
				.getInstance()
				.requestAsyncGet(
						APPConfiguration.getOfflineStateSync(),
						new OkHttpManager.ITRequestResult<OfflineLogResp>() {

							public void onSuccessful(OfflineLogResp entity) {

								// A null body does nothing, leaving the flag false and the stored
								// time unchanged.
								if (entity != null) {
									try {
										PreferencesUtils.putBoolean(
												key_sync_success, true,
												"offline_timestamp");
										// put the time stamps, and save
										long currentTimestamp = TimeHelper.currentTimeMillis();

										PreferencesUtils.putLong(key,
												currentTimestamp, "offline_timestamp");

									} catch (Exception e) {
										// If storing the timestamp fails, a second clock source is
										// tried; if that also throws, the method returns and the
										// log is not applied.
										try {
											PreferencesUtils.putLong(key,
													TimeHelper.getCurMillis(), "offline_timestamp");
										} catch (Exception e2) {
											// 时间戳无法保存时不再更新本地状态
											return;
										}
									}

									// Errors while applying the log are swallowed; the success
									// flag and timestamp were already written above, so they stay
									// set.
									try {
										switch (type) {
										case ANNOUNCEMENT:
											SchoolAnnouncementDataManager
													.getInstance()
													.updateStateByOffline(
															entity.getLog());
											break;
										default:
											break;
										}
									} catch (Exception e) {
									}

								}

							}

							// Network and HTTP failures are ignored, so the flag stays false and
							// the previous timestamp is reused on the next call.
							public void onFailure(Request request, IOException e) {
							}

							public void httpCodeError(int statusCode) {

							}

							public void otherCodeWithValue(int code, String value) {

							}
						},
				
						
						OfflineLogResp.class,
						
						

						new Param("token", token),
						
						
						new Param("time", lastOfflineTimestamp + ""), 

						new Param("offlineType", type.getTypeCode()), 
						
						new Param("fromId", dataEndId),

						new Param("toId", dataHeadId));

	}

}
