/*
 * Backs a row of page-indicator dots for an emotion picker, holding one Boolean per page and
 * drawing each as a selected or unselected dot image. The constructor marks page 0 and selectTo
 * moves the mark. selectTo does not call notifyDataSetChanged itself, so the caller has to do that
 * before the dots redraw.
 */
package com.prirator.android.mt.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prirator.android.mt.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天表情指示点
 */
public class ChatEmotionIndicatorsAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<Boolean> indicators;
	private static ChatEmotionIndicatorsAdapter instance = null;

	/**
	 * count must be at least 1, because index 0 is set right after the list is filled; with count
	 * 0 the ArrayList.set call throws IndexOutOfBoundsException.
	 */
	private ChatEmotionIndicatorsAdapter(Context context, int count) {
		this.layoutInflater = LayoutInflater.from(context);
		this.indicators = new ArrayList<Boolean>();
		for (int i = 0; i < count; i++) {
			indicators.add(false);
		}
		indicators.set(0, true);
	}

	public void selectTo(int position) {
		for (int i = 0; i < indicators.size(); i++) {
			// Only the entry equal to position becomes true, so with 3 pages selectTo(1) gives
			// [false, true, false], and an out-of-range position leaves every dot unselected.
			indicators.set(i, i == position);
		}
	}

	public static ChatEmotionIndicatorsAdapter getInstance(Context context, int count) {
		if (instance == null) {
			return new ChatEmotionIndicatorsAdapter(context, count);
		}
		return instance;
	}

	@Override
	public int getCount() {
		return indicators.size();
	}

	@Override
	public Object getItem(int position) {
		return indicators.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call rather than reusing convertView.
		convertView = layoutInflater.inflate(R.layout.item_chat_emotion_indicator, parent, false);
		ImageView indicatorView = convertView.findViewById(R.id.emotion_indicator);
		Boolean indicatorSelected = (Boolean) getItem(position);
		if (indicatorSelected) {
			indicatorView.setImageResource(R.drawable.chat_point_expression_selected);
		} else {
			indicatorView.setImageResource(R.drawable.chat_point_expression_unselected);
		}
		return convertView;
	}
}
