/*
 * Hosts a flow for picking recipients, choosing its first fragment from intent extras and serving
 * as the IFragmentOperate callback target for the fragments it shows. Service type 6 shows a
 * leave-approval person fragment. Any other type shows the group fragment, and person fragments
 * are stacked above it through showChoosePersonFragment. The chosen staff list lives in a
 * ChooseRecBiz that setStaffs and getStaffs share. Forward events from the event bus show a toast
 * and, on success, close the screen with RESULT_OK.
 */
package com.prirator.android.mt.teacher.chooseRec.ui;

import android.os.Bundle;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseFragmentActivity;
import com.prirator.android.mt.teacher.chooseRec.bean.RecGroupEntity;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;
import com.prirator.android.mt.teacher.chooseRec.biz.ChooseRecBiz;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.util.DialogMessage;
import com.prirator.android.mt.teacher.util.TurnMessageUtil;

import java.util.List;

public class ChooseRecActivity extends AbstractBaseFragmentActivity implements IFragmentOperate{

    /**
     * 选人/group fragment
     */
    private ChooseRecGroupFragment mChooseRecGroupFragment;


    /**
     * Created first in createInit, before any setStaffs call, so preselected staff always has a
     * holder.
     */
    private ChooseRecBiz mChooseRecBiz;

    /**
     * 业务类型，6:请假审批选人
     */
    private int recService;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_rec);

        mChooseRecBiz = new ChooseRecBiz();

        // Falls back to -1 when the extra is absent, so such intents take the group-fragment
        // branch.
        recService = getIntent().getIntExtra("rec_service_type", -1);

        if (recService == 6) { //请假审批选人
            boolean isChooseOne = getIntent().getBooleanExtra("rec_choose_one",false);
            int userType = getIntent().getIntExtra("use_type", 1);
            String leaveId = getIntent().getStringExtra("leave_detail_id");
            ChooseLeaveApprovalPersonFragment mChooseLeaveApprovalPersonFragment = new ChooseLeaveApprovalPersonFragment();
            mChooseLeaveApprovalPersonFragment.setRecGroupRootType("TEACHER");
            mChooseLeaveApprovalPersonFragment.setIsChooseOne(isChooseOne);
            mChooseLeaveApprovalPersonFragment.setLeaveId(leaveId);
            mChooseLeaveApprovalPersonFragment.setUseType(userType);
            mChooseLeaveApprovalPersonFragment.setServiceType(recService);
            mChooseLeaveApprovalPersonFragment.setIsOnlyGroup(false);
            // Pushed onto the back stack, so in this mode the stack holds one entry, which
            // onBackPressed pops before finishing.
            getSupportFragmentManager().beginTransaction().add(R.id.container , mChooseLeaveApprovalPersonFragment)
                    .addToBackStack(null)
                    .commit();
        }else{
            mChooseRecGroupFragment = new ChooseRecGroupFragment();

            // Uses replace without addToBackStack, so the group fragment is the base and a
            // back-stack count of zero means only it is visible.
            getSupportFragmentManager().beginTransaction().replace(R.id.container,
                    mChooseRecGroupFragment, ChooseRecGroupFragment.class.getSimpleName())
                    .commit();

            // Staff chosen earlier is seeded into the biz holder; a missing or empty list leaves
            // it untouched.
            List<RecPersonEntity> temp = (List<RecPersonEntity>) getIntent().getSerializableExtra("rec_teach");
            if(temp != null && !temp.isEmpty()){
                setStaffs(temp);
            }
        }


    }


    @Override
    public String getName() {
        return getString(R.string.choose_rec);
    }


    @Override
    public void showChoosePersonFragment(RecGroupEntity recGroupEntity, String finalRootType, boolean isOnlyChooseOne,int useType,int serviceType,int teacherType,boolean isOnlyGroup) {
        ChooseRecPersonFragment chooseRecPersonFragment = new ChooseRecPersonFragment();
        chooseRecPersonFragment.setRecGroup(recGroupEntity);
        chooseRecPersonFragment.setRecGroupRootType(finalRootType);
        chooseRecPersonFragment.setIsChooseOne(isOnlyChooseOne);
        chooseRecPersonFragment.setUseType(useType);
        chooseRecPersonFragment.setServiceType(serviceType);
        chooseRecPersonFragment.setIsOnlyGroup(isOnlyGroup);
        chooseRecPersonFragment.setTeacherType(teacherType);
        // Each person fragment is added above the current one and pushed, so back removes one
        // level at a time.
        getSupportFragmentManager().beginTransaction().add(R.id.container, chooseRecPersonFragment)
                .addToBackStack(null)
                .commit();

    }

    @Override
    public void onBackPressed() {
        // In leave-approval mode, back always leaves the screen, whatever the stack depth.
        if (recService == 6) {
            getSupportFragmentManager().popBackStack();
            finish();
        }else{
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // In group-only mode the group fragment handles back itself even when entries are
                // stacked, instead of a plain pop.
                if (mChooseRecGroupFragment != null && mChooseRecGroupFragment.isOnlyGroup()) {
                    mChooseRecGroupFragment.back();
                } else {
                    getSupportFragmentManager().popBackStack();
                }
            } else {
                // With nothing stacked, the base group fragment decides what back does.
                mChooseRecGroupFragment.back();
            }
        }
    }

    @Override
    public void refreshGroup() {
        // The group fragment exists only outside service type 6, so refresh is skipped in that
        // mode.
        if (mChooseRecGroupFragment != null) {
            mChooseRecGroupFragment.refreshSelectChange();
        }
    }

    @Override
    public void setStaffs(List<RecPersonEntity> staffs) {
        mChooseRecBiz.setTeachStaffs(staffs);
    }

    @Override
    public List<RecPersonEntity> getStaffs() {
        return mChooseRecBiz.getTeachStaffs();
    }

    @Override
    public void sureChoose() {
        // Confirmation is delegated to the group fragment, which produces the final result.
        mChooseRecGroupFragment.sureBack();
    }



    @Override
    public void onEventMainThread(Event e) {
        // Only the two forward outcomes are handled; every other event is ignored.
        switch (e) {
            case FORWARD_FAIL:
                DialogMessage.showToastFail(this, R.string.work_forward_fail);
                TurnMessageUtil.hideTurnMessage();
                break;
            case FORWARD_SUCCESS:
                DialogMessage.showToastOK(this, getString(R.string.work_forward_success));
                TurnMessageUtil.hideTurnMessage();
                // The result is set before finish so the caller receives RESULT_OK; the slide
                // animation is applied after finish for the exit.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
