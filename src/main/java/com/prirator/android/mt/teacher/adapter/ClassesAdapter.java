/*
 * Pages through classes, one ClazzReplyInfoFragment per class, each built from the homework id
 * plus that class's id and business type. Fragments are kept in a position-keyed map so
 * onPageSelected can reach the page that is live. The page title joins grade and class names.
 */
package com.prirator.android.mt.teacher.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.prirator.android.mt.teacher.fragment.ClazzReplyInfoFragment;
import com.prirator.android.mt.teacher.model.Clazz;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * @类名称：ClassesAdapter
 * @类描述：班级的pagerAdapter
 */
public class ClassesAdapter extends FragmentPagerAdapter {

    private List<Clazz> clazzs;

    private String homeworkId;

    private HashMap<Integer, Fragment> mClassFragments;

    public ClassesAdapter(FragmentManager fm, String homeworkId, List<Clazz> clazzs) {
        super(fm);
        mClassFragments = new HashMap<Integer, Fragment>();
        this.homeworkId = homeworkId;
        this.clazzs = clazzs;

    }

    @Override
    public Fragment getItem(int position) {
            // Creates the fragment for a position only once and reuses the cached one after that.
            if(mClassFragments.get(position) == null){
               mClassFragments.put(position, ClazzReplyInfoFragment.newInstance(homeworkId, 
                  clazzs.get(position).getClassId(), clazzs.get(position).getClazzBusinessType()));
            }
            return mClassFragments.get(position);
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter may hand back a fragment restored by the FragmentManager without
        // calling getItem. Recording whatever it returns keeps the map pointing at the attached
        // fragment.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mClassFragments.put(position, fragment);
        return fragment;
    }

    /**
     * ViewPager 选中某个页面时，手动通知对应的 fragment
     */
    public void onPageSelected(int position){
        // Positions with no fragment created yet are skipped.
        if(mClassFragments.get(position)!=null){
            ((ClazzReplyInfoFragment)mClassFragments.get(position)).onPageSelected();
        }
    }

    @Override
    public int getCount() {
        return clazzs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getGradeClass(clazzs.get(position));
    };

    /**
     * 获得父群体的名字
     * 
     * @param clazz
     * @return
     */
    private CharSequence getGradeClass(Clazz clazz) {
        CharSequence classStr = "";
        // Any null grade or class name gives an empty title. Otherwise equal names are shown once:
        // "A" and "B" give "AB", while "A" and "A" give "A".
        if (clazz != null && clazz.getGradeName() != null && clazz.getClassName() != null) {

            // 如果年级班级不一样
            if (!clazz.getGradeName().equals(clazz.getClassName())) {
                classStr = clazz.getGradeName() + clazz.getClassName();
            } else {
                classStr = clazz.getClassName();
            }
        }

        return classStr;
    }

}
