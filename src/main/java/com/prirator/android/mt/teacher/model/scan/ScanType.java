/*
 * Integer codes for the kinds of scan result. The brand-scan codes start at 500, apart from the
 * small codes 0 to 4.
 */
package com.prirator.android.mt.teacher.model.scan;

/**
 * 判定扫描的类型
 *
 */
public interface ScanType {
    int NULL=0;
    int URL=1;
    int CONFERENCE_SIGN=2;
    int DOWNLOAD=3;
    /**
     * 身份校验
     */
    int SCHOOL_BRAND_BIND_USER=4;
    /**
     * 无网络情况下 教学品牌扫描
     */
    int BRAND_WITHOUT_NET=500;
    /**
     * 教学品牌扫描 在线默认状态
     */
    int BRAND_SCAN_VALUE=501;
    int BRAND_END_MEETING=502;
}
