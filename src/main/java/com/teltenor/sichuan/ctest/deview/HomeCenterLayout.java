/*
 * setPage keeps the visibility of the two side panels and the horizontal translation of this
 * center layout in step, using the panels given to setBrotherLayout.
 */
package com.teltenor.sichuan.ctest.deview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 主页中间层：0 居中，1 显示左侧栏，2 显示右侧栏，中间层让出侧栏的宽度
 */
public class HomeCenterLayout extends LinearLayout {

	private View leftLayout, rightLayout;
	private int page = 0;

	public HomeCenterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeCenterLayout(Context context) {
		super(context);
	}

	/**
	 * Must be called before setPage, which dereferences both views.
	 */
	public void setBrotherLayout(View left, View right) {
		this.leftLayout = left;
		this.rightLayout = right;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
		leftLayout.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
		rightLayout.setVisibility(page == 2 ? View.VISIBLE : View.GONE);
		if (page == 1) {
			// Shifts by the declared layout width, not the measured one: a left panel 240 pixels
			// wide moves the center 240 pixels right.
			setTranslationX(leftLayout.getLayoutParams().width);
		} else if (page == 2) {
			setTranslationX(-rightLayout.getLayoutParams().width);
		} else {
			// Any page other than 1 or 2 hides both panels and recenters the layout.
			setTranslationX(0);
		}
	}
}
