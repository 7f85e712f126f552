/*
 * Drives the chapter reader, the video screen and the unlock records under Robolectric. setUp
 * blocks until the home screen's first-run work has set init_score and written fig-1.png, and
 * chapter() then builds a reader on chapter 1 of ctest.apk. Results are read from view text,
 * toasts, the latest dialog, preferences, started intents and the balance held by `stub`.
 * Constant's static fields carry the reading setting, PURL and UNI_INFO from the screens to the
 * assertions.
 */
package com.teltenor.sichuan.ctest.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.DesUtil;
import com.teltenor.sichuan.ctest.common.FontSharedDeal;
import com.teltenor.sichuan.ctest.common.PreferencesManager;
import com.teltenor.sichuan.ctest.model.IsOpen;
import com.teltenor.sichuan.ctest.model.IsOpenDao;

import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChapterTest extends ServerTest {

	private LibsActivity home;

	@Before
	public void setUp() throws Exception {
		home = Screens.home();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new PreferencesManager(home).getBoolean("init_score")
						&& new File(Constant.LOCAL_CONTENT, "fig-1.png").length() > 0;
			}
		});
	}

	private ChaActivity chapter() throws Exception {
		// These extras open a chapter of three pages, as the (n/3) labels show; num matches the
		// field the reader updates in Constant.getSetting.
		Intent in = new Intent().putExtra("m", 1).putExtra("id", 1).putExtra("bid", 1).putExtra("title", "第一章 入门知识")
				.putExtra("level", 1).putExtra("dbName", "ctest.apk").putExtra("num", 1);
		// setup() runs create, start and resume, and idling afterwards lets any work they posted
		// finish before views are read.
		ChaActivity cha = Robolectric.buildActivity(ChaActivity.class, in).setup().get();
		Screens.idle();
		return cha;
	}

	private static String text(ChaActivity cha, int id) {
		return ((TextView) cha.findViewById(id)).getText().toString();
	}

	/**
	 * Negative dx turns forward and positive dx turns back: -200 takes (1/3) to (2/3), and 200
	 * takes (3/3) to (2/3).
	 */
	private static void swipe(ChaActivity cha, float dx) throws Exception {
		Screens.swipe(cha, cha.findViewById(R.id.svContent), dx);
	}

	@Test
	public void pagesTurnWithFiguresAndAQuoteAndLaterPagesOfALockedChapterArePaidFor() throws Exception {
		// MyFamous is emptied and given one row so tvFamous can only show this quote; the title is
		// stored encoded by StubServer.des with the key shown, and the plain text asserted below
		// shows the reader decodes it.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Constant.DB_PATH + "/" + Constant.DB_R, null, 0);
		db.delete("MyFamous", null, null);
		ContentValues quote = new ContentValues();
		quote.put("title", StubServer.des("学而不思则罔", "w+7v_i4s"));
		db.insert("MyFamous", null, quote);
		db.close();
		// With the setting on, the reader records its page, which the num check after the first
		// swipe relies on.
		Constant.setIsSetting(home, 1);

		final ChaActivity cha = chapter();
		assertTrue(text(cha, R.id.tvContent).startsWith("C语言是一种通用的编程语言。"));
		Screens.shows(cha, R.id.tvMsg, "(1/3)");
		assertEquals("学而不思则罔", text(cha, R.id.tvFamous));
		swipe(cha, -200);
		Screens.shows(cha, R.id.tvMsg, "(2/3)");
		assertEquals(2, Constant.getSetting(cha).num);

		swipe(cha, -200);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog().findViewById(R.id.tvValue) != null;
			}
		});
		Dialog need = ShadowDialog.getLatestDialog();
		assertTrue(need.isShowing());
		assertEquals("我的爱心：0颗\n解锁需要5颗爱心，您的爱心不够了。", ((TextView) need.findViewById(R.id.tvValue)).getText().toString());
		need.dismiss();
		// A refused unlock leaves the locked page unshown, so the next forward swipe still stays
		// on page 2.
		swipe(cha, -200);
		Screens.shows(cha, R.id.tvMsg, "(2/3)");

		// Server balance and local total_score are both raised to the price of 5, and resetting
		// the dialog record keeps the earlier unlock dialog out of the final check.
		stub.setBalance(Screens.device(), 5);
		new PreferencesManager(cha).save("total_score", "5");
		ShadowDialog.reset();
		swipe(cha, -200);
		Screens.shows(cha, R.id.tvMsg, "(3/3)");
		Spanned page = (Spanned) ((TextView) cha.findViewById(R.id.tvContent)).getText();
		// Page 3 carries one figure, held as an ImageSpan in the page text.
		assertEquals(1, page.getSpans(0, page.length(), ImageSpan.class).length);
		assertEquals(0, stub.getBalance(Screens.device()));

		// Coming back to the paid page must neither reopen the unlock dialog nor charge again, so
		// the balance stays at 5 - 5 = 0.
		swipe(cha, 200);
		Screens.shows(cha, R.id.tvMsg, "(2/3)");
		swipe(cha, -200);
		Screens.shows(cha, R.id.tvMsg, "(3/3)");
		assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.tvValue));
		assertEquals(0, stub.getBalance(Screens.device()));
	}

	@Test
	public void goToPageChecksTheNumber() throws Exception {
		ChaActivity cha = chapter();
		cha.findViewById(R.id.btnGo).performClick();
		Dialog go = ShadowDialog.getLatestDialog();
		EditText page = (EditText) go.findViewById(R.id.etPage);
		// Each pair is an input and its expected toast: non-numeric text, the page already shown,
		// a number below 1, and 4, one past the chapter's 3 pages. The same dialog takes every
		// case.
		String[][] cases = { { "abc", "请输入正确的页码" }, { "1", "已经是这一页了" }, { "0", "页码不能小于1" }, { "4", "页码超出了本章的页数" } };
		for (String[] c : cases) {
			page.setText(c[0]);
			go.findViewById(R.id.btnDone).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		page.setText("2");
		go.findViewById(R.id.btnDone).performClick();
		Screens.idle();
		assertFalse(go.isShowing());
		Screens.shows(cha, R.id.tvMsg, "(2/3)");

		cha.findViewById(R.id.btnGo).performClick();
		go = ShadowDialog.getLatestDialog();
		page = (EditText) go.findViewById(R.id.etPage);
		page.setText("2");
		go.findViewById(R.id.btnDone).performClick();
		assertEquals("已经是这一页了", ShadowToast.getTextOfLatestToast());
		page.setText("1");
		go.findViewById(R.id.btnDone).performClick();
		Screens.idle();
		assertFalse(go.isShowing());
		Screens.shows(cha, R.id.tvMsg, "(1/3)");
	}

	@Test
	public void zoomStaysBetweenTenAndThirtyNineAndIsKeptForTheNextChapter() throws Exception {
		ChaActivity cha = chapter();
		// One zoom-in from the start gives 19. Then 20 zoom-outs stop at the floor of 10 and 40
		// zoom-ins stop at the ceiling of 39, more clicks than the 9 and 29 each range needs.
		cha.findViewById(R.id.ll_zoomin).performClick();
		assertEquals(19, new FontSharedDeal(cha).getDefaultFont());
		for (int i = 0; i < 20; i++) {
			cha.findViewById(R.id.ll_zoomout).performClick();
		}
		assertEquals(10, new FontSharedDeal(cha).getDefaultFont());
		for (int i = 0; i < 40; i++) {
			cha.findViewById(R.id.ll_zoomin).performClick();
		}
		assertEquals(39, new FontSharedDeal(cha).getDefaultFont());
		// A new chapter opens at 39 sp, which is 39 × scaledDensity in pixels, so the stored size
		// reaches the next ChaActivity.
		TextView next = (TextView) chapter().findViewById(R.id.tvContent);
		assertEquals(39f * cha.getResources().getDisplayMetrics().scaledDensity, next.getTextSize(), 0.01f);
	}

	@Test
	public void shareOpensTheChooserAndAskOpensAQuestionOfTheCourseType() throws Exception {
		ChaActivity cha = chapter();
		cha.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(cha).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(cha.getString(R.string.share_url), send.getStringExtra(Intent.EXTRA_TEXT));
		// Ask passes the course type of ctest.apk and sets the static PURL to "C"; the video
		// screen sets it to "V".
		cha.findViewById(R.id.tvQ).performClick();
		Intent ask = shadowOf(cha).getNextStartedActivity();
		assertEquals(AddQuestionActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(Constant.getType("ctest.apk"), ask.getIntExtra("type", -1));
		assertEquals("C", Constant.PURL);
	}

	@Test
	public void theVideoAddressGoesToThePlayerAndAskOpensAQuestion() throws Exception {
		Intent in = new Intent().putExtra("id", 3).putExtra("dbName", "ctest.apk");
		VideoBuffer video = Robolectric.buildActivity(VideoBuffer.class, in).setup().get();
		// The expected key is DesUtil.MD5 over a fixed host prefix joined to today's date as
		// yyyyMMdd, so it changes every day.
		String key = DesUtil.MD5("www.video-host.example_c_" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
		assertEquals("http://www.video-host.example/videos/intro.mp4?id=" + key,
				shadowOf((VideoView) video.findViewById(R.id.buffer)).getVideoURIString());
		video.findViewById(R.id.tvQ).performClick();
		assertEquals(AddQuestionActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
		assertEquals("V", Constant.PURL);
	}

	@Test
	public void anOpenKeyOpensOnlyItsOwnBookLibraryAndDevice() throws Exception {
		IsOpenDao dao = new IsOpenDao(home);
		IsOpen open = new IsOpen();
		open.bid = "2";
		open.sc = "5";
		dao.add(open, "ctest.apk", null, null);
		assertTrue(dao.isOpen(2, "ctest.apk"));
		assertFalse(dao.isOpen(1, "ctest.apk"));
		assertFalse(dao.isOpen(2, "cnew.apk"));
		// Changing the static UNI_INFO makes the same record stop matching, so a record holds only
		// under the UNI_INFO it was added with.
		Constant.UNI_INFO = Constant.UNI_INFO + "x";
		assertFalse(dao.isOpen(2, "ctest.apk"));
	}
}
