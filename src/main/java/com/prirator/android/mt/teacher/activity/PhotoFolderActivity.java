/*
 * Lists the photo folders handed over in the launching intent under "pic_folder_list" and opens
 * NewPhotosActivity for the folder the user taps, passing on the selector settings it was given.
 * The picker's result code decides what happens next. RESULT_OK merges the returned extras into
 * this activity's own intent and passes it up. Code 3 is passed up as is, code 1 reloads the
 * folder list, and code 2 just closes. Every exit goes through finish(), which clears the list and
 * releases NativeImageLoader on a background task. The onStop/onRestart pair refreshes the adapter
 * after the app returns from the background.
 */
package com.prirator.android.mt.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.teacher.adapter.PhotoFolderAdapter;
import com.prirator.android.mt.teacher.event.Event;
import com.prirator.android.mt.teacher.model.PhotoFolder;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.ActivityUtil;
import com.prirator.android.mt.teacher.util.NativeImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送照片<br>
 * <p/>
 * 选择相册<br>
 */
public class PhotoFolderActivity extends AbstractBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private final String TAG = PhotoFolderActivity.class.getSimpleName();
	private List<PhotoFolder> folderList;
	private PhotoFolderAdapter adapter;
	/**
	 * Set in onStop only when the app has gone to the background, and cleared again in onRestart
	 * after the adapter refresh.
	 */
	private boolean keyEventHome = false;

	@Override
	public void createInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_photofolder);
		initTitleView();
		// Must run before initBodyView, because the adapter is built from folderList.
		getFolderData();
		initBodyView();
	}

	private void getFolderData() {
		// When extras exist but lack the key, getParcelableArrayList yields null; the next check
		// then turns that into an empty list, so later code never sees null.
		if (getIntent().getExtras() != null) {
			folderList = getIntent().getExtras().getParcelableArrayList(
					"pic_folder_list");
		}
		if (folderList == null) {
			folderList = new ArrayList<PhotoFolder>();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on resultCode alone, so any child returning 1, 2 or 3 triggers these branches
		// whatever the request code.
		switch (resultCode) {
		case Activity.RESULT_OK:
			Log.d(TAG, "onActivityResult, RESULT_OK");
			Bundle bundle = data.getExtras();
			// The child's extras are merged into this activity's launch intent, so the caller gets
			// its own extras back together with the picked ones.
			getIntent().putExtras(bundle);
			setResult(Activity.RESULT_OK, getIntent());
			finish();
			break;
		case 3:
			Log.d(TAG, "onActivityResult, 500");
			setResult(3);
			finish();
			break;
		case 1:
			// Re-reads the launch intent's extras; refreshFolders then pushes that list into the
			// existing adapter.
			getFolderData();
			refreshFolders();
			break;
		case 2:
			finish();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 刷新图片列表
	 */
	private void refreshFolders() {
		if (adapter != null && folderList != null) {
			adapter.resetData(folderList);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(this, NewPhotosActivity.class);
		intent.putExtra("pic_selector_type", 0);
		// position indexes folderList directly, which is the same list the adapter displays.
		intent.putExtra("pic_selector_folder_name", folderList.get(position).getBucketName());
		intent.putExtra("pic_selector_folder_path", folderList.get(position).getFolderPath());
		intent.putExtra("pic_selector_start_from", getIntent().getStringExtra("pic_selector_start_from"));
		// When the caller supplied none, the picker starts with a current count of 0 and a maximum
		// of 4.
		intent.putExtra("pic_selector_current_count", getIntent().getIntExtra("pic_selector_current_count", 0));
		intent.putExtra(Constants.Extra.PIC_SELECTOR_MAX_COUNT, getIntent().getIntExtra(Constants.Extra.PIC_SELECTOR_MAX_COUNT, 4));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		adapter.notifyDataSetInvalidated();
		startActivityForResult(intent, Constants.REQUEST_CODE_FOLDER_TO_PICTURES);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			// The right title view is the only on-screen way out, because initTitleView hides the
			// back arrow; it cancels like the system back key.
			back();
			break;
		default:
			break;
		}
	}
	




	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes only when returning from the background, not after coming back from the picker
		// within the app.
		if(keyEventHome){
			// 从其它应用切换回来时，尝试重新加载图片列表
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			keyEventHome = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(ActivityUtil.isRunInBack(this)){
			// 从其它应用切换回来时，尝试重新加载图片列表
			keyEventHome = true;
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void recycle(){
		// Clearing empties the list the adapter shows, so the invalidate right after stops the
		// list from drawing stale rows.
		folderList.clear();
		adapter.notifyDataSetInvalidated();
		// Releasing the loader and requesting GC run through TaskUtil, so finish() does not wait
		// for them.
		TaskUtil.execute(new Runnable() {
			@Override
			public void run() {
				NativeImageLoader.getInstance().release();
				System.gc();
			}
		});
	}
	
	private void back() {
		// The caller gets its own launch intent back with RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED, getIntent());
		finish();
	}

	@Override
	public void finish() {
		// Every close path, including the result relays and the UPDATE_HEAD event, cleans up here.
		recycle();
		super.finish();
	}
	
	/** 初始化标题栏 */
	private void initTitleView() {
		this.findViewById(R.id.ll_back).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.personal_photo);
		TextView tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText(R.string.login_tv_dialog_left);
		tv_right.setOnClickListener(this);
	}

	private void initBodyView() {
		// After getFolderData this is always non-null, so the list view is always wired up in
		// createInit.
		if (folderList != null) {
			Log.i(TAG, "Folder.size = " + folderList.size());
			ListView lv_folder = (ListView) findViewById(R.id.lv_folder);
			adapter = new PhotoFolderAdapter(this, folderList);
			lv_folder.setAdapter(adapter);
			lv_folder.setOnItemClickListener(this);
		}
	}

	/** 获取Activity名称 */
	@Override
	public String getName() {
		return getString(R.string.pictures_folder);
	}

	/**
	 * 响应事件
	 * 
	 * @param event
	 */
	@Override
	public void onEventMainThread(Event event) {
		super.onEventMainThread(event);
		// An UPDATE_HEAD event closes this screen, using the same cleanup as any other finish.
		switch (event) {
		case UPDATE_HEAD:
			finish();
			break;
		default:
			break;
		}
	}
}
