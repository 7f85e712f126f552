/*
 * Supplies QuestionType rows to a list widget, with one TextView per type showing its tvType.
 */
package com.teltenor.sichuan.ctest.ebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.model.QuestionType;

import java.util.List;

/**
 * 问题类型下拉列表的适配器
 */
public class TypeAdapter extends BaseAdapter {

	private Context context;
	private List<QuestionType> all;

	public TypeAdapter(Context context, List<QuestionType> all) {
		this.context = context;
		// The list is kept as given, not copied, so later changes to it show once the adapter is
		// notified.
		this.all = all;
	}

	@Override
	public int getCount() {
		return all.size();
	}

	@Override
	public Object getItem(int position) {
		return all.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id follows the position and not the item if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused, and the root of the layout must be a TextView for the cast
		// below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.question_type_item, parent, false);
		}
		((TextView) convertView).setText(all.get(position).tvType);
		return convertView;
	}
}
