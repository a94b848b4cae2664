/*
 * Screen callbacks that AddTeacherLeavePresenter uses to report detail loading, attachment uploads
 * and submit results; the int arguments are string resource ids.
 */
package com.prirator.android.mt.teacher.biz.teacherleave;

import com.prirator.android.mt.teacher.model.ResourceFile;
import com.prirator.android.mt.teacher.model.leave.LeaveInfoDetailBean;
import com.prirator.android.mt.teacher.model.leave.LeaveSelectUserBean;

import java.util.List;

public interface IAddTeacherLeaveView {

	void showErrorToast(int msgId);

	void showErrorToast(String errorMsg);

	void hideTurnView();

	void onSubmiting();

	void onGetLeaveTypeSuccess();
	
	void onGetLeaveTypeFail();

	void onShowDraftSelectUsers(List<LeaveSelectUserBean> mSelectUsers);
	
	void onGetEditLeaveDetail(LeaveInfoDetailBean entity);
	
	void showEmptyBg();
	
	void onSubmitSuccess(int msgId);
	
	void onModifySuccess(int msgId);
	
	void onSubmitFailLeaveInApproval(int msgId);
	
	/**
	 * Called before onSubmitFailLeaveDeleted or onSubmitFailLeaveInApproval when loading the
	 * detail fails with those server codes.
	 */
	void onGetLeaveDetailButDeleted();
	
	void onSubmitFailLeaveDeleted(int msgId);
	
	void onSubmitFailLeaveTimeConflict(int msgId);
	
	void preUploadSuccess(List<ResourceFile> files);
	
	void initDateTimeView();

}
