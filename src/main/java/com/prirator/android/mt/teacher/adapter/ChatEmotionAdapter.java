/*
 * Builds the emoji picker as pages of fixed-size grids, with the outer adapter serving one
 * GridView per page and an inner grid adapter drawing the cells. A static block loads the emotion
 * mapping once, sorts it by text and inserts the delete key and padding so every page has exactly
 * PAGE_SIZE cells. The shared DELETE and EMPTY marker objects are told apart from real emotions by
 * identity, through isDelete and isEmpty. Grids and their adapters are built lazily in getView and
 * cached per page index, and getEmotion reads through that cache.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.conf.APPConfiguration;
import com.prirator.android.mt.teacher.util.ImgLoaderUtil;
import com.prirator.tm.components.oneway.util.ListUtil;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ChatEmotionAdapter extends BaseAdapter {

    /**
     * A real emotion pairs its text key with a byte code that picks its asset image; the two
     * marker instances use the no-argument constructor and keep both fields unset.
     */
    public static class Emotion implements Comparable<Emotion> {

        private String text;
        private byte code;

        public Emotion() {
            super();
        }

        public Emotion(String text, byte code) {
            this.text = text;
            this.code = code;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public byte getCode() {
            return code;
        }

        public void setCode(byte code) {
            this.code = code;
        }

        /**
         * Ordering is by text only. The markers never reach this method because the sort runs
         * before they are added.
         */
        @Override
        public int compareTo(Emotion another) {
            return this.text.compareTo(another.getText());
        }
    }

    /**
     * The constructor is private, so only the outer adapter creates these, one per page.
     */
    public static class GridViewEmotionAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private List<Emotion> emotions;

        private GridViewEmotionAdapter(Context context, List<Emotion> emotions) {
            this.layoutInflater = LayoutInflater.from(context);
            this.emotions = emotions;
        }

        @Override
        public int getCount() {
            return emotions.size();
        }

        @Override
        public Object getItem(int position) {
            return emotions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call, so recycled views are never reused.
            View view = layoutInflater.inflate(R.layout.item_chat_emotion, parent, false);
            ImageView emotionView = (ImageView) view.findViewById(R.id.chat_emotion);
            Emotion value = (Emotion) getItem(position);
            if (value == DELETE) {
                emotionView.setImageResource(R.drawable.chat_bt_delete_expression_normal);
            } else {
                // Empty cells stay blank. Real emotions load the asset emotion/large/<code>.png,
                // with the code printed as a signed byte.
                if (value != EMPTY) {
                    ImgLoaderUtil.load(ImageDownloader.Scheme.ASSETS.wrap("emotion/large/" + value.getCode() +  ".png"), emotionView, true);
                }
            }
            return view;
        }
    }

    private static ChatEmotionAdapter instance = null;
    /**
     * Cells per page, including the delete key in the last cell.
     */
    private static final int PAGE_SIZE = 21;
    private static final List<List<Emotion>> PAGED = new ArrayList<List<Emotion>>();
    private static final Emotion DELETE = new Emotion();
    private static final Emotion EMPTY = new Emotion();

    /**
     * Page index mapped to that page's grid adapter and grid; getView fills both maps together.
     */
    private final Map<Integer, GridViewEmotionAdapter> ADAPTERS = new HashMap<Integer, GridViewEmotionAdapter>();
    private final Map<Integer, GridView> GRIDS = new HashMap<Integer, GridView>();

    private LayoutInflater layoutInflater;

    private ChatEmotionAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * The instance field is never assigned here, so each call returns a new adapter; the shared
     * pages are static and survive across instances, while grids and adapters belong to each instance.
     */
    public static ChatEmotionAdapter getInstance(Context context) {
        return instance != null ? instance : (new ChatEmotionAdapter(context));
    }

    /**
     * Compared by identity, so an Emotion built elsewhere with the same fields never counts as a
     * marker.
     */
    public boolean isEmpty(Emotion emotion) {
        return emotion == EMPTY;
    }

    public boolean isDelete(Emotion emotion) {
        return DELETE == emotion;
    }

    public int getPageCount() {
        return PAGED.size();
    }

    @Override
    public int getCount() {
        return PAGED.size();
    }

    @Override
    public Object getItem(int position) {
        return PAGED.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A page is inflated once and then reused for every later call at that position, whatever
        // convertView is. The inflated root is discarded and only the GridView inside it is
        // returned.
        if (!ADAPTERS.containsKey(position)) {
            View view = layoutInflater.inflate(R.layout.item_chat_emotion_grid, parent, false);
            GridView gridView = (GridView) view.findViewById(R.id.grid_emotion);
            GRIDS.put(position, gridView);
            GridViewEmotionAdapter adapter =
                    new GridViewEmotionAdapter(view.getContext(), (List<Emotion>) getItem(position));
            ADAPTERS.put(position, adapter);
            gridView.setAdapter(adapter);
        }
        return GRIDS.get(position);
    }

    /**
     * Works only for pages getView has already built; for any other page the lookup yields null
     * and the call fails.
     */
    public Emotion getEmotion(int index, int position) {
        return (Emotion) ADAPTERS.get(index).getItem(position);
    }

    public GridView getGridView(int index) {
        return GRIDS.get(index);
    }

    static {
        List<Emotion> all = new LinkedList<Emotion>();
        for (Map.Entry<String, Byte> entry : APPConfiguration.getEmotionMapping().entrySet()) {
            all.add(new Emotion(entry.getKey(), entry.getValue()));
        }
        // Sorting by text fixes the order of cells across pages.
        Collections.sort(all);
        // a delete key closes every page; the last page is padded with empty cells
        int tmp;
        // A delete key is inserted at every index 20, 41, 62 and so on that falls inside the
        // growing list. With 45 emotions, delete keys go at 20 and 41, giving 47 items. The
        // padding then sees 47 % 21 = 5, adds 15 empty cells and a final delete key, giving 63
        // cells on 3 pages.
        for (int i = 1; (tmp = i * PAGE_SIZE - 1) < all.size(); i++) {
            all.add(tmp, DELETE);
        }
        // With 40 emotions, one delete key gives 41 items, 41 % 21 = 20, so no empty cells are
        // added and only the closing delete key makes 42. An empty mapping adds nothing and yields
        // no pages.
        if ((tmp = all.size() % PAGE_SIZE) != 0) {
            for (int i = 0, empty = (tmp = (PAGE_SIZE - tmp)) - 1; i < empty; i++) {
                all.add(EMPTY);
            }
            all.add(DELETE);
        }
        // The padded length is always a multiple of PAGE_SIZE, so each chunk of PAGE_SIZE cells
        // ends with a delete key.
        PAGED.addAll(ListUtil.<Emotion>split(all, PAGE_SIZE));
    }
}
