/*
 * Walks the views of the home screen after start and prints their visible text, the library list,
 * each side panel after switching the HomeCenterLayout page, and every menu row drawn through its
 * adapter.
 */
package com.teltenor.sichuan.ctest.ebook;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.deview.HomeCenterLayout;
import com.teltenor.sichuan.ctest.model.Lib;
import com.teltenor.sichuan.ctest.model.LibDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (see README): the splash runs to its end against the stub
 * server if one is running, then the home screen is opened and what it shows is printed. Not part
 * of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		LibsActivity home = Screens.home();
		System.out.println("== 主页 ==");
		print(home.findViewById(R.id.homeCenter), "");
		System.out.println("课程:");
		// The libraries come from LibDao.searchAll, so the list reflects the seeded database.
		for (Lib lib : new LibDao(home).searchAll()) {
			// the seed library's name is the app's own encoded text: not printed
			System.out.println("  " + (lib.id == 1 ? "(内置课程)" : lib.name) + "  " + lib.db + "  #" + lib.dbico[1]);
		}
		HomeCenterLayout center = (HomeCenterLayout) home.findViewById(R.id.homeCenter);
		// Page 1 makes only the left panel visible, so print skips the right one; page 2 then
		// swaps them.
		center.setPage(1);
		System.out.println("== 左侧栏 ==");
		print(home.findViewById(R.id.homeLeft), "");
		center.setPage(2);
		System.out.println("== 右侧栏 ==");
		print(home.findViewById(R.id.homeRight), "");
		ListView menus = (ListView) home.findViewById(R.id.lvMenus);
		for (int i = 0; i < menus.getAdapter().getCount(); i++) {
			// The rows are drawn from the adapter because print skips ListViews.
			print(menus.getAdapter().getView(i, null, menus), "  ");
		}
	}

	private static void print(View view, String indent) {
		// A hidden view stops the walk, so nothing under a GONE parent is printed.
		if (view.getVisibility() != View.VISIBLE || view instanceof ListView) {
			return;
		}
		// Only text that is not empty is printed, and a ViewGroup's children are walked at the
		// same indent.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
