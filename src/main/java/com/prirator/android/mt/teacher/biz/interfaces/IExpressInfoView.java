/*
 * View contract for the express list. Load and refresh results pass both the new data and the full
 * list. Empty and failed results carry a load type and an error code. Sign results carry the
 * affected row position and the express id.
 */
package com.prirator.android.mt.teacher.biz.interfaces;

import com.prirator.android.mt.teacher.model.ExpressInfo;

import java.util.List;

public interface IExpressInfoView {
    void onExpressLoadSuccess(int load_type, List<ExpressInfo> data, List<ExpressInfo> full_data);

    void changeExpressCount(int data_count, int load_type);

    void onExpressRefreshSuccess(int load_type, List<ExpressInfo> data, List<ExpressInfo> full_data);

    void onExpressGetEmpty(int load_type, int errorCode, List<ExpressInfo> full_data);

    void onExpressGetFailed(int load_type, int errorCode);

    void onRepeatSign(int load_type, String repeat_time);

    void onSignExpressSuccess(int op_position, String express_id);

    void onSignExpressFailed(int op_position, String express_id);

    void noFoundExpress(int op_position, String express_id);
}
