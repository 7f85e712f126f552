/*
 * Static helpers the tests share: they start the app as a user would, from the splash to the home
 * screen, feed it touches and scrolls, and wait while its background threads and the Robolectric
 * main looper work. Waiting is done in real sleeps that let other threads run, each followed by
 * idling the main looper for 10 ms of its clock so that posted tasks and delayed messages come
 * due. clean and device read the app's paths and device id from Constant.
 */
package com.teltenor.sichuan.ctest.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.DesUtil;
import com.teltenor.sichuan.ctest.model.MyUser;
import com.teltenor.sichuan.ctest.model.MyUserDao;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper: runs the app from its start and waits for work on other threads.
 */
public class Screens {

	/** Removes what earlier runs left under Constant.DB_PATH. */
	public static void clean() {
		delete(new File(Constant.DB_PATH));
	}

	/**
	 * Depth-first, so children go before their folder, since a folder must be empty to be deleted;
	 * listFiles is null for a plain file or a missing path, which ends the recursion, and a failed
	 * delete is ignored.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** The device id m that the app sends with every API call. */
	@SuppressWarnings("deprecation")
	public static String device() {
		// UNI_INFO is filled in by init from the application, so init runs before it is read; the
		// one-argument encode uses the platform's default charset.
		Constant.init(RuntimeEnvironment.getApplication());
		return URLEncoder.encode(Constant.UNI_INFO);
	}

	/** Registers a user on the server through the app's own calls and logs it in on this device. */
	public static MyUser user(String id, String name, String pwd) {
		MyUser u = new MyUser();
		u.loginId = id;
		u.nichen = name;
		u.loginPwd = pwd;
		// imei is the MD5 of id, name and password joined in that order.
		u.imei = DesUtil.MD5(id + name + pwd);
		MyUserDao dao = new MyUserDao(RuntimeEnvironment.getApplication());
		dao.addUser(u);
		// isValid is given the MD5 of the password and an empty third argument, and whatever it
		// returns is the caller's user.
		return dao.isValid(id, DesUtil.MD5(pwd), "");
	}

	/** Scrolls a list to its last row and lets it settle there. */
	public static void scrollToEnd(ListView list) throws Exception {
		// On an empty list this asks for row -1.
		list.setSelection(list.getCount() - 1);
		idle();
		// The list must have a scroll listener, or l is null; the listener is called by hand with
		// the rows now shown and then told that scrolling has stopped, the order a finished scroll
		// reports in.
		AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
		l.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
	}

	/** Idles the main looper until the condition holds, for at most 20 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 800 rounds with 25 ms of sleep each, about 20 s; when time runs out it returns
		// quietly, so callers assert the condition afterwards.
		for (int i = 0; i < 800 && !condition.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Waits for the view with the given id to show the text. */
	public static void shows(final Activity screen, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) screen.findViewById(id)).getText().toString());
			}
		});
		// Asserting after the wait turns a wait that timed out into a failure showing the text
		// found.
		assertEquals(text, ((TextView) screen.findViewById(id)).getText().toString());
	}

	/** Waits for the latest toast to read the given text. */
	public static void toast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** A horizontal swipe of dx pixels on a view of a screen that listens to its touches. */
	public static void swipe(View.OnTouchListener screen, View view, float dx) throws Exception {
		// DOWN at x 300 and UP at 300 + dx on the same row, with no MOVE between, so dx 200 ends
		// at 500; the events go straight to the screen's onTouch, not through the view.
		screen.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		screen.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300 + dx, 100, 0));
		idle();
	}

	/** Lets work on other threads and the main looper run for a moment. */
	public static void idle() throws Exception {
		// 20 rounds of 20 ms: about 0.4 s of real time and 0.2 s of looper time.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Starts the splash, lets it finish and opens the intent it hands on. */
	public static LibsActivity home() throws Exception {
		final DefaultActivity splash = Robolectric.buildActivity(DefaultActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity hands each started intent out once, so it is kept in next
				// as soon as it appears.
				next[0] = shadowOf(splash).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertNotNull(next[0]);
		// The home screen gets the splash's own intent and whatever extras it carries; the looper
		// is then idled once to run what setup posted.
		LibsActivity home = Robolectric.buildActivity(LibsActivity.class, next[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}
}
