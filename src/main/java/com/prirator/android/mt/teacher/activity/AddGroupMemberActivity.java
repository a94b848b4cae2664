/*
 * Shows a list of group members to choose from and keeps a strip of selected member icons.
 * initData builds ten GroupMember entries and hands them to AddGroupMemberAdapter. The adapter
 * reports each checkbox change through click. initIconViews prebuilds one icon view per position,
 * and click adds that view to the strip or removes it, showing the strip only while it has
 * children. The commit button shows a progress dialog.
 */
package com.prirator.android.mt.teacher.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.adapter.AddGroupMemberAdapter;
import com.prirator.android.mt.teacher.model.GroupMember;
import com.prirator.android.mt.teacher.util.DialogMessage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * 
 * 添加群成员
 */
public class AddGroupMemberActivity extends AbstractBaseActivity implements
        View.OnClickListener, AddGroupMemberAdapter.Callback {
	private EditText et_addgroupmember_search;
	private ListView lv_addgroupmember_list;
	private RelativeLayout layout_selector;
	private LinearLayout layout_selector_contain;
	private Button btn_selector_commit;
	
	private ArrayList<GroupMember> list = new ArrayList<GroupMember>();
	/**
	 * Ten icons, indexed by position in both initData and initIconViews, so the member count and
	 * the icon count must stay equal.
	 */
	int arrayImg[] = new int[] { R.mipmap.ic_launcher, R.mipmap.launcher_logo,
			R.mipmap.ic_launcher, R.mipmap.launcher_logo, R.mipmap.ic_launcher,
			R.mipmap.launcher_logo, R.mipmap.ic_launcher,
			R.mipmap.launcher_logo, R.mipmap.ic_launcher,
			R.mipmap.launcher_logo };
	/**
	 * Holds one prebuilt icon view per list position; click looks the view up by the adapter
	 * position.
	 */
	ArrayList<View> iconViews = new ArrayList<View>();
	
	
	
    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_addgroupmember);
        et_addgroupmember_search = (EditText)findViewById(R.id.et_addgroupmember_search);
        et_addgroupmember_search.setHorizontallyScrolling(true);
        lv_addgroupmember_list = (ListView)findViewById(R.id.lv_addgroupmember_list);
        layout_selector = (RelativeLayout)findViewById(R.id.layout_selector);
        layout_selector_contain = (LinearLayout)findViewById(R.id.layout_selector_contain);
        btn_selector_commit = (Button)findViewById(R.id.btn_selector_commit);
       
        initData();
        // Must fill iconViews before any checkbox callback can arrive; callbacks come only from
        // user taps, after createInit returns.
        initIconViews();
        initListener();
    }
    
    private void initData() {
		list.clear();
		for (int i = 0; i < 10; i++) {
			GroupMember member = new GroupMember();
			member.setMemberIcon(arrayImg[i]);
			// Names are numbered from 1, so i = 0 gives "第1个测试成员".
			member.setMemberName("第" + (i + 1) + "个测试成员");
			member.setMemberType(0);
			list.add(member);
		}
		AddGroupMemberAdapter adapter = new AddGroupMemberAdapter(
				AddGroupMemberActivity.this, list, AddGroupMemberActivity.this);
		lv_addgroupmember_list.setAdapter(adapter);
		
	}
    
    private void initListener() {
    	
    	et_addgroupmember_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			
				
			}
		});
    	
    	btn_selector_commit.setOnClickListener(this);
    	
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_selector_commit:
			DialogMessage.showProgressDialogMessage(AddGroupMemberActivity.this);
			break;

		default:
			break;
		}
	}

	@Override
	public void click(View v,int position,boolean isChecked) {
		
		switch (v.getId()) {
		case R.id.cb_addgroupmember:		
			// The strip is made visible on every check; it is hidden again only when the last icon
			// is removed.
			if (isChecked) {
				layout_selector.setVisibility(View.VISIBLE);
				layout_selector_contain.addView(iconViews.get(position));
			} else {
				layout_selector_contain.removeView(iconViews.get(position));
				// Hides the strip once unchecking leaves it with no icons.
				if (layout_selector_contain.getChildCount() < 1) {
					layout_selector.setVisibility(View.GONE);
				}

			}
			
			break;

		default:
			break;
		}
		
	}
	
	private void initIconViews() {
		for (int i = 0; i < 10; i++) {
			View view = LayoutInflater.from(AddGroupMemberActivity.this)
					.inflate(R.layout.view_group_addphoto, layout_selector_contain, false);
			CircleImageView imgView = (CircleImageView) view
					.findViewById(R.id.iv_addphoto);
			
			imgView.setImageResource(arrayImg[i]);

			iconViews.add(view);
		}

	}

	@Override
	public String getName() {
		return "添加群成员";
	}

}
