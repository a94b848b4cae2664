/*
 * Backs a two-page pager that shows, as grids, the students who have not read (page 0) and who
 * have read (page 1) for the current ClassesInfo. Each page gets its own ReadStudentsAdapter,
 * created when the page is instantiated, over the list for that position. setClassList takes new
 * class data, reloads both student lists from it and pushes them into the page adapters that
 * already exist; pages created later pick up the new lists themselves.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.model.ClassesInfo;
import com.prirator.android.mt.teacher.model.Student;

import java.util.ArrayList;
import java.util.List;

public class ReadProgressPagerAdapter extends PagerAdapter{
	private static final String TAG = "ReadProgressPagerAdapter";
	private Context mContext;
	/**
	 * Holds only the grid of the most recently instantiated page.
	 */
	private GridView gvStudents;
	private ReadStudentsAdapter readStudentsAdapter, unReadStudentsAdapter;
	private ClassesInfo classesInfo;
	private List<Student> unreadStudents;
	private List<Student> readStudents;

	public ReadProgressPagerAdapter(Context context) {
		mContext = context;
		readStudents = new ArrayList<Student>();
		unreadStudents = new ArrayList<Student>();
		// classesInfo is still null here, so both lists start empty until setClassList is called.
		setAllReadStudents();
	}


	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.d(TAG, "instantiateItem" + String.valueOf(position));
		View readView = LayoutInflater.from(mContext).inflate(
				R.layout.view_students_list, container, false);
		// A new adapter is built each time a page is instantiated and replaces the one kept for
		// that position, so setClassList updates the adapter of the newest view of each page.
		initAdapter(position);
		gvStudents = (GridView) readView.findViewById(R.id.gv_students);
		gvStudents.setAdapter(getAdapter(position));
		// Appends to the container; pages may be created in any order.
		container.addView(readView);
		return readView;
	}


	@Override  
    public int getCount() {  
        return 2;
    }  
      
    @Override  
    public boolean isViewFromObject(View view, Object object) {  
        // Pages are keyed by their root view, which instantiateItem returns as the key.
        return view==object;  
    }  
          
    @Override  
    public void destroyItem (ViewGroup container, int position, Object object) {  
        super.destroyItem(container, position, object);
    }

	private List<Student>getStudentsList(int position) {
		// Position 0 is the unread list and any other position the read list; initAdapter and
		// getAdapter follow the same rule.
		return position==0 ? unreadStudents : readStudents;
	}

	private void initAdapter(int position) {
		if (position==0) {
			unReadStudentsAdapter = new ReadStudentsAdapter(mContext, getStudentsList(position));
		} else {
			readStudentsAdapter = new ReadStudentsAdapter(mContext, getStudentsList(position));
		}
	}
	
	private ReadStudentsAdapter getAdapter(int position) {
		return position==0 ? unReadStudentsAdapter : readStudentsAdapter;
	}

	private void setAllReadStudents() {
		// With no class data the current lists are kept; otherwise both are replaced by the lists
		// ClassesInfo returns.
		if (classesInfo != null) {
			unreadStudents = classesInfo.getAllNoReads();
			readStudents = classesInfo.getAllReads();
		}
	}


	public void setClassList(ClassesInfo classesInfo) {
		this.classesInfo = classesInfo;
		notifyDataSetChanged();
		setAllReadStudents();
		// Page adapters exist only for pages already instantiated, so the null checks skip pages
		// the pager has not created yet.
		if (readStudentsAdapter != null) {
			readStudentsAdapter.setStuList(readStudents);
			readStudentsAdapter.notifyDataSetChanged();
		}
		if (unReadStudentsAdapter != null) {
			Log.d(TAG, "unread-notify");
			unReadStudentsAdapter.setStuList(unreadStudents);
			unReadStudentsAdapter.notifyDataSetChanged();
		}
	}

}
