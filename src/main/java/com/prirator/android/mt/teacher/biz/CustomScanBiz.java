/*
 * Turns the text of a scanned QR code into a server action and reports the outcome through the
 * ScanResultCallBack given at construction. initData parses the outer bean and passes its type and
 * raw meta string to processScanResultByType, which picks a handler. Each handler parses meta
 * again into its own bean type, where it applies compares the scanned school domain id with the
 * cached one, and then sends one asynchronous request through OkHttpManager. Each result is turned
 * into a string resource and delivered by processSuccess or processException, except on the
 * default password path, which answers through onGetDefaultPwd. The callback is the only state the
 * class keeps.
 */
package com.prirator.android.mt.teacher.biz;

import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.model.scan.BaseScanBean;
import com.prirator.android.mt.teacher.model.scan.BrandConferenceScanBean;
import com.prirator.android.mt.teacher.model.scan.BrandPwdScanBean;
import com.prirator.android.mt.teacher.model.scan.SchoolBrandBindUserBean;
import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.GeneralUtils;
import com.prirator.android.mt.teacher.util.JSONHelper;
import com.prirator.android.mt.teacher.util.OkHttpManager;
import com.prirator.android.mt.teacher.util.PreferencesUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomScanBiz {
    private final Logger logger = LoggerFactory.getLogger(CustomScanBiz.class);
    /**
     * Receives every result; processSuccess and processException call it directly, so it must be
     * non-null for any path that reports through them.
     */
    private ScanResultCallBack mCallBack;

    public CustomScanBiz(ScanResultCallBack callBack) {
        mCallBack = callBack;
    }

    // 方法入口，解析扫描结果并按类型分发
    public void initData(String value) {
        BaseScanBean scanBean = JSONHelper.parseObject(value, BaseScanBean.class);
        System.out.println(" initData value = [" + value + "]");
        // When parsing gives null, the failure is reported with type 0 because no scan type is
        // known yet.
        if (scanBean == null) {
            processException(0, R.string.scan_qrcode_failed);
        } else {
            System.out.println("processScanResultByType value = [" + value + "]");
            // Only the outer envelope is parsed here; meta stays a raw string so each handler can
            // parse it into the bean its type needs.
            processScanResultByType(scanBean.getScanType(), scanBean.getMeta());
        }
    }

    /**
     * Routes by scan type: 2 signs in to a meeting, 4 binds a brand device to the teacher, 500
     * fetches the default password, and 501 and 502 confirm a brand key; unknown types are
     * reported as a failed scan under their own type. For example, type 502 reaches
     * checkBrandKeyFromServer, and a true reply there yields the end-conference message.
     */
    private void processScanResultByType(int scanType, String meta) {
        System.out.println("processScanResultByType scanType = [" + scanType + "], meta = [" + meta + "]");
        switch (scanType) {
            case 1:
            case 3:
                break;
            // 会议签到
            case 2:
                submitConferenceSign(scanType, meta);
                break;
            // 学校和DeviceId绑定二维码
            case 4:
                submitSchoolBrandToServer(scanType, meta);
                break;
            case 500:
                getDefaultElectronMsgBrandPwd(scanType, meta);
                break;
            case 501:
            case 502:
                checkBrandKeyFromServer(scanType, meta);
                break;
            default:
                processException(scanType, R.string.scan_qrcode_failed);
                break;
        }
    }

    /**
     * Resolves a string resource through the application context, so messages follow the app's
     * current resource configuration.
     */
    private String getString(int msgId) {
        return MTApplication.getContext().getString(msgId);
    }

    /**
     * 提交班牌信息到服务器
     */
    public void submitSchoolBrandToServer(final int type, String meta) {
        final SchoolBrandBindUserBean schoolBrandScanBean = JSONHelper.parseObject(meta, SchoolBrandBindUserBean.class);
        // A meta string that does not parse into the binding bean ends the flow with the
        // failed-scan message, and no request is sent.
        if (schoolBrandScanBean == null) {
            processException(type, R.string.scan_qrcode_failed);
        } else {
            final OkHttpManager.Param macAddressParam = new OkHttpManager.Param("macAddress", schoolBrandScanBean.getMacAddress());
            // The user id comes from the local cache, not from the scanned payload, so the binding
            // is made for whoever is signed in on this device.
            final OkHttpManager.Param userIdParam = new OkHttpManager.Param("userId", CacheUtil.getUserId());
            final OkHttpManager.Param currentVersionParam = new OkHttpManager.Param("currentVersion", schoolBrandScanBean.getCurrentVersion());
            final OkHttpManager.Param fixVersionParam = new OkHttpManager.Param("fixVersion", schoolBrandScanBean.getFixVersion());
            // All four values go as parameters of an asynchronous GET; the outcome arrives in the
            // anonymous callback below.
            OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getSchoolBrandBindUserUrl(), new OkHttpManager.ITRequestResult<String>() {
                @Override
                public void onSuccessful(String entity) {
                    // Success is reported only when type is 4, the type the dispatcher uses for
                    // this handler; a direct call with another type gets no callback on success.
                    if (type == 4) {
                        processSuccess(type, R.string.scan_qrcode_success);
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    checkFail();
                }

                @Override
                public void httpCodeError(int code) {
                    checkFail();
                }

                @Override
                public void otherCodeWithValue(int code, String value) {
                    // Server code 10011 gets its own no-pre-scan message; every other non-success
                    // code, network error and HTTP error falls back to the generic failed-scan
                    // message through checkFail.
                    if (code == 10011) {
                        processException(type, R.string.no_pre_scan);
                    } else {
                        checkFail();
                    }
                }

                // Local helper so the three failure paths share one message and the captured type.
                private void checkFail() {
                    processException(type, R.string.scan_qrcode_failed);
                }
            }, String.class, macAddressParam, userIdParam, currentVersionParam, fixVersionParam);
        }
    }

    /**
     * <p>判断班牌信息是否是和当前的学校绑定<p>
     * <p>提交班牌Key到服务器</p>
     * <p>参数：</p>
     * token  当前教师的token
     * qrKey  二维码中的key值
     */
    public void checkBrandKeyFromServer(final int type, String meta) {
        BrandPwdScanBean pwdScanBean = JSONHelper.parseObject(meta, BrandPwdScanBean.class);
        if (pwdScanBean == null) {
            processException(type, R.string.scan_qrcode_failed);
        } else {
            String domainId = CacheUtil.getDomainId();
            logger.info(" local domainId:" + domainId);
            logger.info(" pwdScanBean domainId:" + pwdScanBean.getDomainId());
            // Unlike the password and conference paths, an empty cached domain id is rejected
            // here, so a cached domain id is required before a brand key can be confirmed.
            if (StringUtils.isEmpty(domainId)) {
                processException(type, R.string.scan_qrcode_failed);
            } else if (!pwdScanBean.getDomainId().equals(domainId)) {
                processException(type, R.string.scan_fail_not_current_school_code);
            } else {
                // The teacher's token and the key from the code are posted together; the reply is
                // parsed as a Boolean that decides success or failure.
                final OkHttpManager.Param token = new OkHttpManager.Param("token", MTApplication.getModel().getEduToken());
                final OkHttpManager.Param qrKey = new OkHttpManager.Param("qrKey", pwdScanBean.getKey());
                OkHttpManager.getInstance().requestAsyncPost(APPConfiguration.getConfirmElectronQRCodeUrl(), new OkHttpManager.ITRequestResult<Boolean>() {
                    @Override
                    public void onSuccessful(Boolean entity) {
                        if (entity) {
                            // A true reply maps by type: 502 gives the end-conference message and
                            // 501 the normal success message; a false reply counts as a failed
                            // scan.
                            if (type == 502) {
                                processSuccess(type, R.string.scan_end_conference);
                            } else if (type == 501) {
                                processSuccess(type, R.string.scan_qrcode_success);
                            }
                        } else {
                            checkFail();
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        checkFail();
                    }

                    @Override
                    public void httpCodeError(int code) {
                        checkFail();
                    }

                    @Override
                    public void otherCodeWithValue(int code, String value) {
                        // 40040 gives the meeting-cancelled message and 10011 the no-pre-scan
                        // message, as in the binding handler; other codes use the generic failure.
                        if (code == 40040) {
                            processException(type, R.string.meeting_cancel);
                        } else if (code == 10011) {
                            processException(type, R.string.no_pre_scan);
                        } else {
                            checkFail();
                        }
                    }

                    private void checkFail() {
                        processException(type, R.string.scan_qrcode_failed);
                    }
                }, Boolean.class, token, qrKey);
            }
        }
    }

    /**
     * Both reporters turn a resource id into text before handing it to the callback, so the
     * handlers deal only in resource ids.
     */
    private void processSuccess(int type, int msgId) {
        mCallBack.onSubmitScanSuccess(type, getString(msgId));
    }

    private void processException(int type, int msgId) {
        mCallBack.onSubmitScanResultException(type, getString(msgId));
    }

    /**
     * Resolves the default temporary password for a type 500 scan: a cached value for the current
     * user is returned at once, otherwise it is fetched from the server and then cached.
     */
    public void getDefaultElectronMsgBrandPwd(final int type, String meta) {
        System.out.println("type = [" + type + "], meta = [" + meta + "]");
        BrandPwdScanBean bean = JSONHelper.parseObject(meta, BrandPwdScanBean.class);
        if (bean == null) {
            processException(type, R.string.scan_qrcode_failed);
        } else {
            String domainId = CacheUtil.getDomainId();
            logger.info(" local domainId:" + domainId);
            logger.info(" DefaultElectron domainId:" + bean.getDomainId());
            // An empty cached domain id lets the scan through without the school check; a
            // non-empty one must equal the scanned domain id, or the scan is rejected as another
            // school's code.
            if (StringUtils.isEmpty(domainId) || bean.getDomainId().equals(domainId)) {
                // 获取当前教师ID
                final String userId = CacheUtil.getUserId();
                // The password is cached per teacher under a fixed prefix plus the user id, so
                // another account on the same device does not reuse this teacher's password.
                String pwd = PreferencesUtils.getString("electron_brand", "electron_brand_password_" + userId);
                if (StringUtils.isNotEmpty(pwd)) {
                    // A cache hit answers without any network request.
                    if (mCallBack != null) {
                        mCallBack.onGetDefaultPwd(type, pwd);
                    }
                } else {
                    final OkHttpManager.Param token = new OkHttpManager.Param("token", MTApplication.getModel().getEduToken());
                    OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getElectronBrandPwd(), new OkHttpManager.ITRequestResult<String>() {
                        @Override
                        public void onSuccessful(String entity) {
                            // Only a non-empty reply is cached. An empty reply sends a fixed
                            // notice that the school has no temporary password in place of a
                            // password, and that notice is not stored, so the next scan asks the
                            // server again.
                            if (StringUtils.isNotEmpty(entity)) {
                                PreferencesUtils.putString("electron_brand_password_" + userId, entity, "electron_brand");
                                mCallBack.onGetDefaultPwd(type, entity);
                            } else {
                                mCallBack.onGetDefaultPwd(type, "当前学校无临时密码");
                            }
                        }

                        @Override
                        public void onFailure(Request request, IOException e) {
                            // Any failure on this path, whatever the code, gives the generic
                            // failed-scan message.
                            processException(type, R.string.scan_qrcode_failed);
                        }

                        @Override
                        public void httpCodeError(int code) {
                            processException(type, R.string.scan_qrcode_failed);
                        }

                        @Override
                        public void otherCodeWithValue(int code, String value) {
                            processException(type, R.string.scan_qrcode_failed);
                        }
                    }, String.class, token);
                }
            } else {
                processException(type, R.string.scan_fail_not_current_school_code);
            }
        }
    }


    // 提交会议签到信息到服务器
    public void submitConferenceSign(final int type, String meta) {
        System.out.println("submitConferenceSign type = [" + type + "], meta = [" + meta + "]");
        BrandConferenceScanBean conferenceScanBean = JSONHelper.parseObject(meta, BrandConferenceScanBean.class);
        if (conferenceScanBean == null) {
            processException(type, R.string.scan_qrcode_failed);
        } else {
            String domainId = CacheUtil.getDomainId();
            logger.info(" local domainId:" + domainId);
            logger.info(" conference domainId:" + conferenceScanBean.getDomainId());
            // Same rule as the password path: an empty cached domain id skips the school check.
            // The cached domain id, even when empty, is what is sent as the domainId parameter,
            // not the one from the code.
            if (!GeneralUtils.isNotNullOrEmpty(domainId) || conferenceScanBean.getDomainId().equals(domainId)) {
                OkHttpManager.Param tokenParams = new OkHttpManager.Param("token", MTApplication.getModel().getEduToken());
                OkHttpManager.Param domainIdParams = new OkHttpManager.Param("domainId", domainId);
                OkHttpManager.Param meetingIdParams = new OkHttpManager.Param("meetingId", conferenceScanBean.getMeetingId());
                OkHttpManager.Param meetingRoomIdParams = new OkHttpManager.Param("meetingRoomId", conferenceScanBean.getMeetingRoomId());
                // Posted with the untyped IRequestResult, so the reply arrives as a raw string.
                OkHttpManager.getInstance().requestAsyncPost(APPConfiguration.getConferenceSignUrl(), new OkHttpManager.IRequestResult() {
                    @Override
                    public void onSuccessful(String value) {
                        // Both branches are successes: a reply of exactly "true" selects the
                        // sign_meeting_success_later message, and any other text selects the
                        // normal sign-in message.
                        if ("true".equals(value)) {
                            processSuccess(type, R.string.sign_meeting_success_later);
                        } else {
                            processSuccess(type, R.string.sign_meeting_success);
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        processException(type, R.string.scan_qrcode_failed);
                    }

                    @Override
                    public void httpCodeError(int code) {
                        processException(type, R.string.scan_qrcode_failed);
                    }

                    @Override
                    public void otherCodeWithValue(int code, String value) {
                        // Server codes map to specific messages; codes 1 and 40043 both give the
                        // out-of-range message, and any unlisted code gives the generic
                        // failed-scan message.
                        switch (code) {
                            // 不在签到范围内
                            case 1:
                                processException(type, R.string.scan_fail_out_of_range);
                                break;
                            // 无签到权限
                            case 2:
                                processException(type, R.string.scan_fail_no_permission);
                                break;
                            // 会议被取消了
                            case 40040:
                                processException(type, R.string.the_meeting_had_cancel);
                                break;
                            // 会议未开始
                            case 40041:
                                processException(type, R.string.meeting_un_start);
                                break;
                            // 会议已结束
                            case 40042:
                                processException(type, R.string.meeting_had_end);
                                break;
                            // 签到地校验错误
                            case 40043:
                                processException(type, R.string.scan_fail_out_of_range);
                                break;
                            // 重复签到
                            case 40044:
                                processException(type, R.string.scan_fail_repeat_sign);
                                break;
                            default:
                                processException(type, R.string.scan_qrcode_failed);
                                break;
                        }
                    }
                }, tokenParams, domainIdParams, meetingIdParams, meetingRoomIdParams);
            } else {
                processException(type, R.string.scan_fail_not_current_school_code);
            }
        }
    }

    /**
     * Each result is delivered with the scan type and display text; the submit methods carry
     * resolved resource strings, while onGetDefaultPwd carries either the password or the fixed
     * no-password notice.
     */
    public interface ScanResultCallBack {
        /**
         * 初始化获取异常
         *
         * @param type
         * @param msg
         */
        void onScanResultException(int type, String msg);

        /**
         * 提交成功的时候调用它
         *
         * @param type
         * @param msg
         */
        void onSubmitScanSuccess(int type, String msg);

        /**
         * 处理提交过程中出现的问题
         *
         * @param type
         * @param msg
         */
        void onSubmitScanResultException(int type, String msg);

        /**
         * 获取到默认临时密码时调用
         *
         * @param type
         * @param pwd
         */
        void onGetDefaultPwd(int type, String pwd);
    }
}
