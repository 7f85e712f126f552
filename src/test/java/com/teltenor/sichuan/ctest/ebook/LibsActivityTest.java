/*
 * Covers the home screen's library tiles, downloads and menus. tile inflates row 0 of the book
 * list. tap clicks a tile and waits for a notice dialog newer than the one shown before; the tests
 * check its tvInfo text and then confirm with btnReg. Downloads run in the background and end in a
 * toast, a closed progress dialog or a deleted file, so the tests poll files or wait on
 * conditions. `stub` decides what the server reports, and stopping it gives the offline paths.
 */
package com.teltenor.sichuan.ctest.ebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.PreferencesManager;
import com.teltenor.sichuan.ctest.common.Setting;
import com.teltenor.sichuan.ctest.deview.HomeCenterLayout;
import com.teltenor.sichuan.ctest.model.Lib;
import com.teltenor.sichuan.ctest.model.LibDao;
import com.teltenor.sichuan.ctest.model.NewsListActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LibsActivityTest extends ServerTest {

	/**
	 * Row 0 is inflated fresh on each call, so it reflects the adapter's current state.
	 */
	private static View tile(LibsActivity home, int id) {
		ListView list = (ListView) home.findViewById(R.id.lvBooks);
		return list.getAdapter().getView(0, null, list).findViewById(id);
	}

	/** Taps a tile and waits for the notice dialog that Mini opens; returns its text. */
	private static Dialog tap(LibsActivity home, int id) throws Exception {
		// The dialog shown before the click is remembered, so an older notice with tvInfo, such as
		// the app update prompt, isn't mistaken for the new one.
		final Dialog before = ShadowDialog.getLatestDialog();
		tile(home, id).performClick();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog latest = ShadowDialog.getLatestDialog();
				return latest != before && latest.findViewById(R.id.tvInfo) != null;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void aDownloadedCurrentLibraryOpensItsBooks() throws Exception {
		// Offline, the bundled course is the only tile, and tapping it goes straight to
		// WelcomeActivity.
		StubServer.stop();
		final LibsActivity home = Screens.home();
		tile(home, R.id.llb1).performClick();
		final Intent[] next = new Intent[1];
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(home).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(WelcomeActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(1, next[0].getIntExtra("lid", 0));
		// cl is the tile colour 0xff9d48a1 written as a hex string.
		assertEquals("ff9d48a1", next[0].getStringExtra("cl"));
		assertEquals("ctest.apk", next[0].getStringExtra("dbName"));
		assertTrue(next[0].hasExtra("title"));
	}

	@Test
	public void aNewCourseIsDownloadedAndMarked() throws Exception {
		final LibsActivity home = Screens.home();
		// llb2 is the second tile, present only when the server lists a second course; confirming
		// downloads it and marks it down under its oName.
		Dialog notice = tap(home, R.id.llb2);
		assertEquals("新课程【C语言上机练习】,是否更新?", text(notice, R.id.tvInfo));
		notice.findViewById(R.id.btnReg).performClick();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "课程：C语言上机练习已更新完成，欢迎学习!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("课程：C语言上机练习已更新完成，欢迎学习!", ShadowToast.getTextOfLatestToast());
		assertTrue(new LibDao(home).isDown(new LibDao(home).searchByDB("cnew.apk").oName));
		assertEquals(20480, new File(Constant.DB_PATH, "cnew.apk").length());
	}

	@Test
	public void aNewerDatabaseReplacesTheBundledOne() throws Exception {
		final LibsActivity home = Screens.home();
		Lib before = new LibDao(home).searchByDB("ctest.apk");
		assertEquals(1, before.dbversion);
		assertEquals(2, before.cversion);
		// The bundled row starts at dbversion 1; confirming the newer-version prompt replaces the
		// file and leaves dbversion 2 with isdown 1.
		Dialog notice = tap(home, R.id.llb1);
		assertTrue(text(notice, R.id.tvInfo).endsWith("】新版,是否更新?"));
		notice.findViewById(R.id.btnReg).performClick();
		// Any toast marks the end of the update, since its text isn't checked.
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		Lib after = new LibDao(home).searchByDB("ctest.apk");
		assertEquals(2, after.dbversion);
		assertEquals(1, after.isdown);
	}

	@Test
	public void cancellingADownloadDeletesTheIcon() throws Exception {
		LibsActivity home = Screens.home();
		Dialog notice = tap(home, R.id.llb2);
		notice.findViewById(R.id.btnReg).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		File icon = new File(Constant.DB_PATH, "cnew.png");
		// Polls every 25 ms for up to 400 tries, about 10 s, until the icon reaches 215 bytes, so
		// the cancel lands only once the icon exists.
		for (int i = 0; i < 400 && icon.length() < 215; i++) {
			Thread.sleep(25);
		}
		assertTrue(icon.exists());
		// Cancelling deletes the icon already written and closes the progress dialog at once, with
		// no idle in between.
		progress.findViewById(R.id.btnCancel).performClick();
		assertFalse(icon.exists());
		assertFalse(progress.isShowing());
	}

	@Test
	public void aCancelledOrFailedDatabaseUpdateKeepsTheOldDatabase() throws Exception {
		LibsActivity home = Screens.home();
		File db = new File(Constant.DB_PATH, "ctest.apk");
		byte[] old = Files.readAllBytes(db.toPath());
		// The server is stopped after home has loaded, so the tile still offers an update but the
		// download fails.
		StubServer.stop();
		Dialog notice = tap(home, R.id.llb1);
		notice.findViewById(R.id.btnReg).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// A failed download closes the progress dialog and leaves both the file bytes and
		// dbversion 1 untouched.
		Screens.toast("下载失败，请在有网络情况下重试");
		assertFalse(progress.isShowing());
		assertArrayEquals(old, Files.readAllBytes(db.toPath()));
		assertEquals(1, new LibDao(home).searchByDB("ctest.apk").dbversion);

		// The cancel comes last: a download that ends before it updates the course, as it should
		StubServer.start();
		notice = tap(home, R.id.llb1);
		notice.findViewById(R.id.btnReg).performClick();
		progress = ShadowDialog.getLatestDialog();
		progress.findViewById(R.id.btnCancel).performClick();
		// The sleep gives the background download time to end after the cancel, before the file
		// and ctest.apk.tmp are checked.
		Thread.sleep(1000);
		Screens.idle();
		assertArrayEquals(old, Files.readAllBytes(db.toPath()));
		assertFalse(new File(Constant.DB_PATH, "ctest.apk.tmp").exists());
	}

	@Test
	public void aNewerAppIsDownloadedAndDeletedWithoutTheAppsSignature() throws Exception {
		// Reporting version 2.0 makes home open the update notice by itself, with the server's
		// release text in tvInfo.
		stub.setVersion("2.0");
		final LibsActivity home = Screens.home();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("修复已知问题，阅读更流畅", text(notice, R.id.tvInfo));
		notice.findViewById(R.id.btnReg).performClick();
		final File apk = new File(Constant.DB_PATH, Constant.FILE);
		// Uses the same 25 ms polling as above, up to about 10 s, until the package reaches 168
		// bytes.
		for (int i = 0; i < 400 && apk.length() < 168; i++) {
			Thread.sleep(25);
		}
		assertEquals(168, apk.length());
		// Once the download completes, the package is deleted and no ACTION_VIEW intent is started
		// to install it.
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !apk.exists();
			}
		});
		assertFalse(apk.exists());
		Intent next = shadowOf(home).getNextStartedActivity();
		assertTrue(next == null || !Intent.ACTION_VIEW.equals(next.getAction()));
	}

	@Test
	public void sidePanesAndBackMoveTheCentreThenTwoBacksExit() throws Exception {
		LibsActivity home = Screens.home();
		HomeCenterLayout center = (HomeCenterLayout) home.findViewById(R.id.homeCenter);
		// Page 1 shows the left pane, and page 2 shows the right pane and hides the left; page 0
		// is the centre, where both the left button and back return.
		home.findViewById(R.id.llTitleBtnLeft).performClick();
		assertEquals(1, center.getPage());
		assertEquals(View.VISIBLE, home.findViewById(R.id.homeLeft).getVisibility());
		home.findViewById(R.id.ivTitleBtnLeft).performClick();
		assertEquals(0, center.getPage());
		home.findViewById(R.id.ivTitleBtnRight).performClick();
		assertEquals(2, center.getPage());
		assertEquals(View.VISIBLE, home.findViewById(R.id.homeRight).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.homeLeft).getVisibility());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(0, center.getPage());
		assertFalse(home.isFinishing());

		// A second activity is opened so the exit can be seen closing more than home.
		IntroActivity other = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// At page 0 the first back only shows a toast, and the second back finishes both home and
		// the other activity.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
		assertTrue(other.isFinishing());
	}

	@Test
	public void autoResumeReopensTheSavedPageUntilSwitchedOff() throws Exception {
		LibsActivity home = Screens.home();
		TextView tvAuto = (TextView) home.findViewById(R.id.tvAuto);
		tvAuto.performClick();
		assertEquals(1, Constant.getIsR(home));
		assertEquals("启动时继续上次的学习", tvAuto.getText().toString());
		assertEquals(home.getResources().getColor(R.color.auto_yes), tvAuto.getCurrentTextColor());
		// the record that ChaActivity keeps while the setting is on
		Constant.setSetting(home, new Setting(1, 2, "第二章 数据类型", 1, 3, "ctest.apk"));

		// Setting(1, 2, "第二章 数据类型", 1, 3, "ctest.apk") carries id 2 and num 3, which the next home
		// passes straight into ChaActivity.
		LibsActivity again = Screens.home();
		Intent cha = shadowOf(again).getNextStartedActivity();
		assertEquals(ChaActivity.class.getName(), cha.getComponent().getClassName());
		assertEquals(2, cha.getIntExtra("id", 0));
		assertEquals(3, cha.getIntExtra("num", 0));
		assertEquals("ctest.apk", cha.getStringExtra("dbName"));

		// Unticking chkAuto turns the setting off and clears the saved record to id 0 and an empty
		// dbName.
		again.findViewById(R.id.chkAuto).performClick();
		assertEquals(0, Constant.getIsR(again));
		assertEquals(0, Constant.getSetting(again).id);
		assertEquals("", Constant.getSetting(again).dbName);
		assertEquals("启动时不继续上次的学习", ((TextView) again.findViewById(R.id.tvAuto)).getText().toString());
	}

	@Test
	public void theBalanceComesFromTheServerAndTheRefreshIconShowsTheCachedOne() throws Exception {
		stub.setBalance(Screens.device(), 12);
		final LibsActivity home = Screens.home();
		final TextView love = (TextView) home.findViewById(R.id.tvLove);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "我的爱心：12颗".equals(love.getText().toString());
			}
		});
		assertEquals("我的爱心：12颗", love.getText().toString());
		// The refresh icon shows the cached total_score at once without waiting for the server, so
		// the 30 saved locally replaces the server's 12.
		new PreferencesManager(home).save("total_score", "30");
		home.findViewById(R.id.ivReresh).performClick();
		assertEquals("我的爱心：30颗", love.getText().toString());
	}

	@Test
	public void settingsItemsOpenFeedbackAboutHelpAndPoints() throws Exception {
		// Offline, feedback only shows a toast, while About, Help, More and Exit each start one
		// activity.
		StubServer.stop();
		LibsActivity home = Screens.home();
		home.findViewById(R.id.llFeedBack).performClick();
		assertEquals("意见反馈暂不可用", ShadowToast.getTextOfLatestToast());
		assertOpens(home, R.id.tvAbout, AboutActivity.class);
		assertOpens(home, R.id.tvHelp, NewsListActivity.class);
		assertOpens(home, R.id.llMore, IntroActivity.class);
		assertOpens(home, R.id.btnExit, IntroActivity.class);

		// The three target screens are built offline to check that they start; the app list in
		// IntroActivity shows an unavailable toast.
		Robolectric.buildActivity(AboutActivity.class).setup();
		Robolectric.buildActivity(NewsListActivity.class).setup();
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		intro.findViewById(R.id.btnGet).performClick();
		assertEquals("推荐应用列表暂不可用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSettingsScreenHasTheSameItemsAndShowsTheBalance() throws Exception {
		stub.setBalance(Screens.device(), 7);
		Screens.home();
		// MySActivity loads the server balance of 7 and offers the same items as the home menu.
		final MySActivity settings = Robolectric.buildActivity(MySActivity.class).setup().get();
		final TextView love = (TextView) settings.findViewById(R.id.tvLove);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "我的爱心：7颗".equals(love.getText().toString());
			}
		});
		assertEquals("我的爱心：7颗", love.getText().toString());
		settings.findViewById(R.id.tvAuto).performClick();
		assertEquals(1, Constant.getIsR(settings));
		assertOpens(settings, R.id.tvHelp, NewsListActivity.class);
		assertOpens(settings, R.id.tvAbout, AboutActivity.class);
		assertOpens(settings, R.id.llMore, IntroActivity.class);
		settings.findViewById(R.id.llFeedBack).performClick();
		assertEquals("意见反馈暂不可用", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Besides checking the target, asserting that no second start is queued proves each click
	 * starts exactly one activity, and it leaves the queue empty for the next call.
	 */
	private static void assertOpens(android.app.Activity from, int id, Class<?> to) {
		from.findViewById(id).performClick();
		assertEquals(to.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(from).getNextStartedActivity());
	}
}
