/*
 * Builds QuestionType items from the question_types string array resource, one per string, in
 * resource order.
 */
package com.teltenor.sichuan.ctest.model;

import android.content.Context;

import com.teltenor.sichuan.ctest.common.Helper;
import com.teltenor.sichuan.ctest.ebook.R;

import java.util.ArrayList;
import java.util.List;

public class QuestionTypeDao extends Helper {

	public static List<QuestionType> getAllTypes(Context context) {
		String[] data = context.getResources().getStringArray(
				R.array.question_types);
		List<QuestionType> all = new ArrayList<QuestionType>();
		for (int i = 0; i < data.length; i++) {
			QuestionType type = new QuestionType();
			// Only the label is set; ivType stays at its default of 0.
			type.tvType = data[i];
			all.add(type);
		}
		return all;
	}

}
