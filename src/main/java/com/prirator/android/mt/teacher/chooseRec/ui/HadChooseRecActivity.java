/*
 * Lists the persons already chosen, passed in through the intent, with a checkbox on each that the
 * user can clear. Toggling a box writes the entity's select flag and recounts the selected total
 * shown on screen. The close control returns the user IDs of everyone left unchecked under
 * "all_cancel_chose" with RESULT_OK, or RESULT_CANCELED when nobody was unchecked. The back key
 * always returns RESULT_CANCELED. The title depends on the "use_type" extra.
 */
package com.prirator.android.mt.teacher.chooseRec.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.chooseRec.bean.RecPersonEntity;
import com.prirator.android.mt.teacher.chooseRec.biz.RecChooseComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 已选人员列表
 */
public class HadChooseRecActivity extends AbstractBaseActivity {

    private TextView mTitleTv;//标题
    private LinearLayout mBackLl;
    private ListView mHadChooseLv;
    private TextView mChooseNumTv;
    private ImageView mCloseChoosePerIv;
    /**
     * Read from "rec_service_type" (default -1); a value of 4 appends the parent label to each
     * name.
     */
    int serviceType = -1;
    /**
     * Read from "use_type" (default 1) and used by getName to pick the title.
     */
    private int userType = 1;
    /**
     * Starts empty so the count and the adapter work even when no list is supplied; initData
     * replaces it with the intent's list.
     */
    private List<RecPersonEntity> mHadChooses = new ArrayList<>();
    @Override
    public void createInit(Bundle savedInstanceState) {

        setContentView(R.layout.activity_had_choose_rec);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mBackLl= (LinearLayout) findViewById(R.id.ll_back);
        mHadChooseLv = (ListView)findViewById(R.id.had_chooses_lv);
        mChooseNumTv = (TextView)findViewById(R.id.choose_num_tv);
        mCloseChoosePerIv = (ImageView) findViewById(R.id.open_choose_per_iv);
        // The back control is hidden, so the screen is left only through the close control or the
        // system back key.
        mBackLl.setVisibility(View.INVISIBLE);

        findViewById(R.id.open_choose_per_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The cast holds because getUnChoosePer builds an ArrayList, which is what the
                // serializable intent extra carries.
                ArrayList<String> chooses = (ArrayList<String>) getUnChoosePer();
                if(chooses.isEmpty()){
                    setResult(Activity.RESULT_CANCELED);
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("all_cancel_chose",chooses);
                    setResult(Activity.RESULT_OK,intent);
                }
                finish();
                // Called after finish so the fade-in and slide-down animation applies to leaving
                // this screen.
                overridePendingTransition(R.anim.activity_fade_in, R.anim.down_out);
            }
        });
        initData();
        refreshUI();
    }

    private void initData(){
        Intent intent = getIntent();
        // Without an intent only the default title is set; the list stays empty and no adapter is
        // attached.
        if(intent == null){
            mTitleTv.setText(getString(R.string.had_choose_per));
            return;
        }
        serviceType = getIntent().getIntExtra("rec_service_type", -1);
        // The caller must supply this serializable list; a null list would make the sort below
        // throw.
        mHadChooses = (List<RecPersonEntity>) getIntent().getExtras().getSerializable("all_choose_person");
        userType = getIntent().getIntExtra("use_type",1);
        mTitleTv.setText(getName());
        // Sorted before the adapter is attached, so list positions, and the positions captured in
        // row listeners, follow the comparator's order.
        Collections.sort(mHadChooses,new RecChooseComparator());
        mHadChooseLv.setAdapter(mHadChooseAdapter);
    }




    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.down_out);
    }

    /**
     * Counts the entries still checked; it is called at start and after every checkbox change.
     */
    public void refreshUI(){
        int selectNum = 0;
        for(RecPersonEntity entity :mHadChooses){
            if(entity.isSelect()){
                selectNum++;
            }
        }
        mChooseNumTv.setText(String.format(getString(R.string.num_person_n),selectNum));
    }

    /**
     * Collects the IDs of unchecked persons in sorted list order, with no removal of duplicates;
     * an empty result means nothing was removed.
     */
    public List<String> getUnChoosePer(){
        List<String> userIds = new ArrayList<>();
        for(RecPersonEntity entity :mHadChooses){
            if(!entity.isSelect()){
                userIds.add(entity.getUserId());
            }
        }
        return userIds;
    }

    BaseAdapter mHadChooseAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mHadChooses.size();
        }

        @Override
        public RecPersonEntity getItem(int position) {
            return mHadChooses.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RecPersonViewHolder viewHolder;
            // Recycled rows reuse the holder stored in the view's tag, and new rows create and
            // store one.
            if(convertView !=null){
                viewHolder = (RecPersonViewHolder) convertView.getTag();
            }else{
                convertView = LayoutInflater.from(HadChooseRecActivity.this).inflate(R.layout.item_rec_person,parent,false);
                viewHolder = new RecPersonViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            viewHolder.mRecNameTv.setText(getItem(position).getUserRealName()+((serviceType== 4)?(getString(R.string.parent)):""));
            // The listener is cleared before setChecked so restoring a recycled box's state does
            // not fire the previous row's listener and change another person.
            viewHolder.mRecPersonCb.setOnCheckedChangeListener(null);
            viewHolder.mRecPersonCb.setChecked(getItem(position).isSelect());
            viewHolder.mRecPersonCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // position is captured per bind, so the flag is written to the person shown at
                    // that row.
                    getItem(position).setSelect(isChecked);
                    refreshUI();
                }
            });
            return convertView;
        }

        class RecPersonViewHolder{
            TextView mRecNameTv;
            CheckBox mRecPersonCb;
            public RecPersonViewHolder(View itemView) {
                mRecNameTv = (TextView) itemView.findViewById(R.id.rec_name_tv);
                mRecPersonCb = (CheckBox) itemView.findViewById(R.id.rec_person_cb);

            }
        }
    };

    @Override
    public String getName() {
        String name;
        // Use type 6 titles the list as approvers, 7 as CC recipients, and anything else uses the
        // generic chosen-persons title.
        switch (userType){
            case 6:
                name = getString(R.string.had_choosed_approvers);
                break;
            case 7:
                name = getString(R.string.had_choosed_ccers);
                break;
            default:
                name = getString(R.string.had_choose_per);
                break;
        }
        return name;
    }
}
