/*
 * Shows a list of groups in a ListView. On creation it sets the layout and finds the list view,
 * then fills the list with two hard-coded sample entries, each with an icon resource and a name,
 * and binds them through UserGroupAdapter.
 */
package com.prirator.android.mt.teacher.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.adapter.UserGroupAdapter;
import com.prirator.android.mt.teacher.model.GroupIntro;

import java.util.ArrayList;

@SuppressWarnings("all")
public class UserGroupActivity extends AbstractBaseActivity {
    private ListView lv_group;
    private ArrayList<GroupIntro> list = new ArrayList<GroupIntro>();
    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_usergroup);
        lv_group = (ListView) findViewById(R.id.lv_group);
        initData();
    }

    /**
     * Clearing first means a repeated call still leaves exactly two entries. The adapter receives
     * the same list instance this field holds.
     */
    private void initData() {
        list.clear();
        GroupIntro group1 = new GroupIntro();
        group1.setGroupIcon(R.mipmap.ic_launcher);
        group1.setGroupName("第一个测试群");
        list.add(group1);
        GroupIntro group2 = new GroupIntro();
        group2.setGroupIcon(R.drawable.ic_launcher);
        group2.setGroupName("第二个测试群");
        list.add(group2);
        UserGroupAdapter adapter = new UserGroupAdapter(this,list);
        lv_group.setAdapter(adapter);
    }


    @Override
    public String getName() {
        return "其他";
    }
}
