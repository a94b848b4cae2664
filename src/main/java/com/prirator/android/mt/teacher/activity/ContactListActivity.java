/*
 * Shows the friend groups held by the application model as an expandable list, sorted with
 * PinyinComparator and filtered by a search box placed as the list header. friendGroups holds the
 * full sorted data and friendSearch holds what is currently shown. filterData chooses between
 * them, and notifyExpandableList pushes the choice into the adapter and expands every group. The
 * list is reloaded the same way after a child screen returns result code 101–103 or a
 * FRIEND_GROUPS_CHANGED event arrives, and any active search stays applied. ContactListBiz
 * installs the list and search listeners.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroups;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseExpandableListActivity;
import com.prirator.android.mt.teacher.adapter.ContactListAdapter;
import com.prirator.android.mt.teacher.biz.ContactListBiz;
import com.prirator.android.mt.teacher.conf.PinyinComparator;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.view.ContactListView;

/**
 * 联系人列表
 */
public class ContactListActivity extends AbstractBaseExpandableListActivity implements View.OnClickListener {

    /**
     * Static, so the adapter can be reached without an instance; initDatas replaces it each time
     * it runs.
     */
    public static ContactListAdapter classListAdapter;
    private ContactListView classItemList;
    /** 联系人界面标题 **/
    private TextView headerTitle;
    /** 列表返回按钮 **/
    private LinearLayout leftMenuBtn;
    private EditText contactEtSearch;
    private View searchView;
    private ImageView cacleSearch;
    private PinyinComparator pinyinComparator;
    public FriendGroups friendGroups;
    /**
     * Null until filterData first runs. With an empty filter it points to the same object as
     * friendGroups, not a copy.
     */
    private FriendGroups friendSearch;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contact_list);
        pinyinComparator = new PinyinComparator();
        initViews();
        initDatas();
    }

    private void initViews() {
        classItemList = (ContactListView) findViewById(android.R.id.list);
        // Passing null removes the default expand/collapse arrow.
        classItemList.setGroupIndicator(null);
        // Inflated without a parent because initDatas adds it as a list header.
        searchView = LayoutInflater.from(this).inflate(R.layout.common_contact_search, null);
        cacleSearch = (ImageView) searchView.findViewById(R.id.cacle_search);
        contactEtSearch = (EditText) searchView.findViewById(R.id.contact_et_search);
        cacleSearch.setOnClickListener(this);

        leftMenuBtn = (LinearLayout) findViewById(R.id.left_back);
        leftMenuBtn.setOnClickListener(this);

        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(R.string.contact_list_title);

        // Runs after the search box is inflated because the biz is given contactEtSearch.
        ContactListBiz.setListViewOnListener(this, classItemList, contactEtSearch, pinyinComparator);
    }

    public FriendGroups getFriendSearch() {
        return friendSearch;
    }

    public void filterData(String filterStr) {
        // Empty text restores the full list, the normal title and a hidden clear button. Any other
        // text builds a fresh FriendGroups from the matches in friendGroups.
        if (TextUtils.isEmpty(filterStr)) {
            friendSearch = friendGroups;
            headerTitle.setText(R.string.contact_list_title);
            cacleSearch.setVisibility(View.GONE);
        } else {
            cacleSearch.setVisibility(View.VISIBLE);
            headerTitle.setText(R.string.contact_search);
            friendSearch = new FriendGroups();
            ContactListBiz.searchFriendGroups(filterStr, friendSearch, friendGroups);
        }
        classListAdapter.setDatas(friendSearch);
        notifyExpandableList(friendSearch);
    }

    /**
     * 初始化联系人数据
     */
    private void initDatas() {
        friendGroups=MTApplication.getModel().getFriendGroups();
        ContactListBiz.sortFriendGroups(friendGroups, pinyinComparator);
        // The header is added before setAdapter, which older ListView versions require.
        classItemList.addHeaderView(searchView);
        classListAdapter = new ContactListAdapter(this, friendGroups);
        classItemList.setAdapter(classListAdapter);
        // Any exception while expanding is swallowed, and the remaining groups stay collapsed.
        try {
            int count = MTApplication.getModel().getFriendGroups().size();
            for (int i = 0; i < count; i++) {
                classItemList.expandGroup(i);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public String getName() {
        return "联系人列表";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cacle_search:
            // Only empties the search field; this branch does not touch the title or the list.
            contactEtSearch.setText("");
            break;
        case R.id.left_back:
            this.finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so any child activity returning 101, 102 or 103 triggers a
        // reload whatever the requestCode.
        switch (resultCode) {
        case 101:
            getRefushData();
            break;
        case 102:
            getRefushData();
            break;
        case 103:
            getRefushData();
            break;
        default:
            break;
        }
    }

    public void notifyExpandableList(FriendGroups fgd) {
        classListAdapter.setDatas(fgd);
        ((BaseExpandableListAdapter) classItemList.getExpandableListAdapter()).notifyDataSetChanged();
        try {
            // Expands every group again after the data changes. Any exception stops the expansion
            // without being reported.
            int count = fgd.getFriendGroups().size();
            for (int i = 0; i < count; i++) {
                classItemList.expandGroup(i);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Re-reads and re-sorts the model's groups. Non-blank search text is re-applied through
     * filterData so the list stays filtered; otherwise the full list is shown.
     */
    private void getRefushData() {
        friendGroups = MTApplication.getModel().getFriendGroups();
        ContactListBiz.sortFriendGroups(friendGroups, pinyinComparator);
        if (!contactEtSearch.getText().toString().trim().equals("")) {
            filterData(contactEtSearch.getText().toString().trim());
        } else {
            classListAdapter.setDatas(friendGroups);
            notifyExpandableList(friendGroups);
        }
    }

    /**
     * 重写onEventMainThread,EventBus消息传递
     */
    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
            case FRIEND_GROUPS_CHANGED:
                // The same reload as getRefushData, run on the main thread when the model reports
                // a change.
                friendGroups = MTApplication.getModel().getFriendGroups();
                ContactListBiz.sortFriendGroups(friendGroups, pinyinComparator);
                if (!contactEtSearch.getText().toString().trim().equals("")) {
                    filterData(contactEtSearch.getText().toString().trim());
                } else {
                    classListAdapter.setDatas(friendGroups);
                    notifyExpandableList(friendGroups);
                }
                break;
            default:
                break;
        }

    }

}
