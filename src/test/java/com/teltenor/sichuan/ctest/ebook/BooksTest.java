/*
 * Robolectric tests of the book and title screens against the stub server from ServerTest. They
 * check how books and titles are drawn with lock icons, how a free item opens directly, how a
 * locked one spends points on the server and records the opening, and what appears when points or
 * the network are missing. Helpers build each screen with fixed extras and wait for results that
 * arrive later.
 */
package com.teltenor.sichuan.ctest.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.DesUtil;
import com.teltenor.sichuan.ctest.common.PreferencesManager;
import com.teltenor.sichuan.ctest.deview.CustomProgressDialog;
import com.teltenor.sichuan.ctest.model.IsOpenDao;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class BooksTest extends ServerTest {

	/** The home screen with the given balance on the server, its cached balance loaded. */
	private LibsActivity home(int balance) throws Exception {
		stub.setBalance(Screens.device(), balance);
		final LibsActivity home = Screens.home();
		// Waits until the init_score preference becomes true, which marks the cached balance as
		// loaded.
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new PreferencesManager(home).getBoolean("init_score");
			}
		});
		return home;
	}

	private WelcomeActivity books() throws Exception {
		// The book list for library 1, with cl ff9d48a1, which the first cell shows as the color
		// 0xff9d48a1.
		Intent in = new Intent().putExtra("lid", 1).putExtra("title", "C语言").putExtra("cl", "ff9d48a1")
				.putExtra("dbName", "ctest.apk");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, in).setup().get();
		Screens.idle();
		return welcome;
	}

	private static View cell(WelcomeActivity welcome, int i) {
		// Only the first TableRow is read, and it holds the two books.
		TableRow row = (TableRow) ((TableLayout) welcome.findViewById(R.id.tabContent)).getChildAt(0);
		return row.getChildAt(i);
	}

	private static int icon(View cell) {
		// Returns the resource id the icon drawable was created from, which tells R.drawable.oss
		// from R.drawable.s1.
		return shadowOf(((ImageView) cell.findViewById(R.id.ivPic)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Polls for the next started intent, since a click may start a screen only after server work;
	 * the one-element array lets the callback hand the intent out.
	 */
	private static Intent started(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/**
	 * Waits for a showing dialog that contains the given view, which tells it apart from other
	 * dialogs such as the loading spinner.
	 */
	private static Dialog dialogWith(final int id) throws Exception {
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(id) != null;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * The free book shows the oss icon and opens MainActivity with id 1, its own title and the
	 * database name.
	 */
	@Test
	public void booksShowTwoToARowWithTheirLocksAndAFreeBookOpens() throws Exception {
		home(0);
		WelcomeActivity welcome = books();
		View free = cell(welcome, 0);
		View paid = cell(welcome, 1);
		assertEquals("C语言基础", ((TextView) free.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("C语言提高", ((TextView) paid.findViewById(R.id.tvTitle)).getText().toString());
		// The cl extra ff9d48a1 becomes the cell's ARGB color 0xff9d48a1.
		assertEquals(0xff9d48a1, ((ColorDrawable) free.getBackground()).getColor());
		assertEquals(R.drawable.oss, icon(free));
		assertEquals(R.drawable.s1, icon(paid));

		free.performClick();
		Intent main = started(welcome);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(1, main.getIntExtra("id", 0));
		assertEquals("C语言基础", main.getStringExtra("title"));
		assertEquals("ctest.apk", main.getStringExtra("dbName"));
	}

	/**
	 * Unlocking book 2 from a balance of 8 leaves 3 on the server and in total_score, marks the
	 * book open in IsOpenDao, and sends the stub one open record whose key is an MD5.
	 */
	@Test
	public void aLockedBookIsPaidForRecordedAndOpened() throws Exception {
		LibsActivity home = home(8);
		WelcomeActivity welcome = books();
		cell(welcome, 1).performClick();
		Intent main = started(welcome);
		assertEquals(2, main.getIntExtra("id", 0));
		// 8 - 5 = 3, so this book costs 5 points, the same 5 that the short-of-points message
		// names.
		assertEquals(3, stub.getBalance(Screens.device()));
		assertEquals("3", new PreferencesManager(home).get("total_score"));
		assertTrue(new IsOpenDao(home).isOpen(2, "ctest.apk"));
		// The key is the MD5 of a fixed prefix, the database name, Constant.UNI_INFO and the book
		// id 2, joined in that order.
		String key = DesUtil.MD5("xh1bc+n2.acom.chengdu.sichuan.tea.ebook" + "ctest.apk" + Constant.UNI_INFO + "2");
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polled because the record may arrive after the screen has opened.
				return !stub.opens(Screens.device()).isEmpty();
			}
		});
		assertEquals(key, stub.opens(Screens.device()).get(0));
	}

	/**
	 * With 2 points against a price of 5, a dialog reports both numbers, its button starts
	 * IntroActivity, and the balance is left untouched.
	 */
	@Test
	public void shortOfPointsTheDialogShowsTheScoreAndLeadsToPoints() throws Exception {
		home(2);
		WelcomeActivity welcome = books();
		cell(welcome, 1).performClick();
		Dialog need = dialogWith(R.id.tvValue);
		assertEquals("我的爱心：2颗\n解锁需要5颗爱心，您的爱心不够了。",
				((TextView) need.findViewById(R.id.tvValue)).getText().toString());
		need.findViewById(R.id.btnGet).performClick();
		assertEquals(IntroActivity.class.getName(), started(welcome).getComponent().getClassName());
		assertEquals(2, stub.getBalance(Screens.device()));
	}

	/**
	 * With no active network, a locked book only shows a toast.
	 */
	@Test
	public void withoutANetworkALockedBookShowsTheToast() throws Exception {
		LibsActivity home = home(0);
		WelcomeActivity welcome = books();
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		cell(welcome, 1).performClick();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("请在有网络情况下打开本章节，谢谢！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The title list of book bid, with the title and database extras fixed.
	 */
	private MainActivity titles(int bid) throws Exception {
		Intent in = new Intent().putExtra("id", bid).putExtra("title", "C语言基础").putExtra("dbName", "ctest.apk");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, in).setup().get();
		Screens.idle();
		return main;
	}

	/** Whether a loading spinner is still up. */
	private static boolean spinning() {
		// Any shown CustomProgressDialog that is still showing counts; dismissed ones do not.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof CustomProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	private static View row(MainActivity main, int i) {
		ListView list = (ListView) main.findViewById(R.id.lvTitle);
		// Each call draws a fresh row with no recycled view.
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * Row 0 is free and shows its page count, row 1 is locked and row 2 is a video; clicking the
	 * free title opens ChaActivity for title 1 of book 1.
	 */
	@Test
	public void titlesShowPagesOrMediaWithLocksAndAFreeTitleOpensTheReader() throws Exception {
		home(0);
		MainActivity main = titles(1);
		View start = row(main, 0);
		assertEquals("第一章 入门知识（共3页）", ((TextView) start.findViewById(R.id.tv_title_item)).getText().toString());
		assertEquals(R.drawable.oss, shadowOf(((ImageView) start.findViewById(R.id.ivS)).getDrawable()).getCreatedFromResId());
		View locked = row(main, 1);
		assertEquals(R.drawable.s1, shadowOf(((ImageView) locked.findViewById(R.id.ivS)).getDrawable()).getCreatedFromResId());
		assertEquals("第三章 视频讲解（视频）", ((TextView) row(main, 2).findViewById(R.id.tv_title_item)).getText().toString());

		start.findViewById(R.id.tv_title_item).performClick();
		Intent cha = started(main);
		assertEquals(ChaActivity.class.getName(), cha.getComponent().getClassName());
		assertEquals(1, cha.getIntExtra("id", 0));
		assertEquals(1, cha.getIntExtra("bid", 0));
		assertEquals("ctest.apk", cha.getStringExtra("dbName"));
	}

	/**
	 * Unlocking title 2 from a balance of 10 leaves 5. The video row then plays; offline with
	 * Wi-Fi off it asks for a network, its button enables Wi-Fi without spending, and a second
	 * click reuses the same dialog.
	 */
	@Test
	public void aLockedTitleIsPaidForThenMediaPlaysOrAsksForWifi() throws Exception {
		LibsActivity home = home(10);
		MainActivity main = titles(1);
		row(main, 1).findViewById(R.id.tv_title_item).performClick();
		Intent cha = started(main);
		assertEquals(ChaActivity.class.getName(), cha.getComponent().getClassName());
		assertEquals(2, cha.getIntExtra("id", 0));
		assertEquals(5, stub.getBalance(Screens.device()));
		// The spinner must be dismissed once the title opens.
		assertFalse(spinning());

		row(main, 2).findViewById(R.id.rating).performClick();
		Intent video = started(main);
		assertEquals(VideoBuffer.class.getName(), video.getComponent().getClassName());
		assertEquals(3, video.getIntExtra("id", 0));

		WifiManager wifi = (WifiManager) home.getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi disabled and no active network, the media click shows the network dialog.
		wifi.setWifiEnabled(false);
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		row(main, 2).findViewById(R.id.rating).performClick();
		Dialog ask = dialogWith(R.id.btnReg);
		assertEquals(home.getString(R.string.need_network), ((TextView) ask.findViewById(R.id.tvInfo)).getText().toString());
		assertEquals("网络提醒", ((TextView) ask.findViewById(R.id.tvTitle)).getText().toString());
		// The dialog leaves the screen's own title unchanged, because the dialog's tvTitle is a
		// separate view.
		assertEquals("C语言基础", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
		ask.findViewById(R.id.btnReg).performClick();
		assertTrue(wifi.isWifiEnabled());
		assertEquals("启用wifi成功，请检查信号!", ShadowToast.getTextOfLatestToast());
		assertEquals(5, stub.getBalance(Screens.device()));
		row(main, 2).findViewById(R.id.rating).performClick();
		assertTrue(ask.isShowing());
		// A single content child shows that the second click added no second layout to the dialog.
		assertEquals(1, ((ViewGroup) ask.findViewById(android.R.id.content)).getChildCount());
	}

	/**
	 * With the stub's spend flag at "5", title 2 opens once and no second start follows, the
	 * balance stays at 10, and IsOpenDao records nothing for id 1.
	 */
	@Test
	public void whenEverythingIsOpenATitleOpensOnceAndSpendsNothing() throws Exception {
		stub.setSpendFlag("5");
		home(10);
		MainActivity main = titles(1);
		row(main, 1).findViewById(R.id.tv_title_item).performClick();
		assertEquals(ChaActivity.class.getName(), started(main).getComponent().getClassName());
		assertFalse(spinning());
		// The pause gives any late second start time to appear before the check below.
		Thread.sleep(300);
		Screens.idle();
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		assertEquals(10, stub.getBalance(Screens.device()));
		assertFalse(new IsOpenDao(main).isOpen(1, "ctest.apk"));
	}
}
