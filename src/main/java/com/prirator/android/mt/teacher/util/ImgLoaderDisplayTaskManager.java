/*
 * Makes sure a ListView starts each image display task only once per key until its rows are
 * recycled. Process checks a synchronized key map, posts the display through ImgLoaderUtil, and
 * then records the key as loaded. A recycler listener clears the whole map whenever any row view
 * moves to the scrap heap, so every key may be displayed again afterwards.
 */
package com.prirator.android.mt.teacher.util;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Map;

import org.apache.commons.collections4.map.HashedMap;

/**
 * Description : ListView图片过多处理
 */
public class ImgLoaderDisplayTaskManager {

    private Map<String, Boolean> loadTimes = new HashedMap<String, Boolean>();


    public ImgLoaderDisplayTaskManager(ListView listview) {

        listview.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // The clear is global rather than per view, so recycling any single row re-enables
                // display for every key.
                reset();
            }
        });
    }

    /**
     * 处理显示View操作，不重复显示async task
     *
     * @param key
     * @param imageURL
     * @param imageView
     * @param cacheOnMemory
     */
    public void process(String key, String imageURL, ImageView imageView, boolean cacheOnMemory) {

        if (exist(key)) {
            return;
        }

        Log.d("DisplayManager", "key=" + key);

        ImgLoaderUtil.displayTaskPostProcess(imageURL, imageView, cacheOnMemory);
        firstAdd(key);
    }

    private synchronized boolean exist(String key) {

        if (loadTimes.containsKey(key)) {
            // Only true is ever stored, so a present key always reports as already processed.
            return loadTimes.get(key);
        } else {
            return false;
        }
    }

    private synchronized void firstAdd(String position) {
        loadTimes.put(position, true);
    }

    private synchronized void reset() {
        loadTimes.clear();
    }
}
