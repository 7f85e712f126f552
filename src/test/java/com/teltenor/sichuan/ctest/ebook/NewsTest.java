/*
 * Drives the news screens against the stub server: the paged list, the detail screen with its
 * swipes and zoom, the unread badge on the home screen, the focus notifications from
 * RefreshService and the day record kept by TodaySharedDeal. Every test runs after ServerTest's
 * setup, so it starts with cleared app files and the server's seed news, and adds its own news
 * through stub where it needs them. Loading, counting and notifying happen off the main thread, so
 * each check first polls with Screens. News ids follow the server's numbering: the seed news hold
 * the low ids, and the one news the focus test adds comes back as id 4.
 */
package com.teltenor.sichuan.ctest.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.FontSharedDeal;
import com.teltenor.sichuan.ctest.common.TodaySharedDeal;
import com.teltenor.sichuan.ctest.deview.DigitalImageView;
import com.teltenor.sichuan.ctest.services.RefreshService;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class NewsTest extends ServerTest {

	/**
	 * Reads the text of the TextView with this id inside v; an id that isn't there or a view that
	 * is no TextView throws.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void theListPagesFifteenAtATimeInAlternatingColoursAndOpensANews() throws Exception {
		// Thirteen added news with distinct times; with the seed news they make 16, one more than
		// the first page shows.
		for (int i = 1; i <= 13; i++) {
			stub.addNews("旧闻" + i, "学习园地", String.format("2026-10-%02d 08:00:00", i), false, "内容" + i);
		}
		final NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		final ListView list = (ListView) news.findViewById(R.id.lv_news);
		// The first page arrives off the main thread, so the adapter may still be unset when setup
		// returns; counting waits until it exists.
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		// A page holds 15 rows, and 16 news exist, so one is left for the next page.
		assertEquals(15, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		// The first row is the seed news that the click at the end opens as id 3, not one of the
		// added ones.
		assertEquals("上机考试注意事项(考试中心)", text(first, R.id.tv_title));
		assertEquals("2026-12-10 14:00:00", text(first, R.id.tv_time));
		int odd = news.getResources().getColor(R.color.odd_color);
		int even = news.getResources().getColor(R.color.even_color);
		// Row colours alternate by position: row 0 takes odd_color and row 1 takes even_color.
		assertEquals(odd, ((ColorDrawable) first.findViewById(R.id.ll_item).getBackground()).getColor());
		assertEquals(even, ((ColorDrawable) list.getAdapter().getView(1, null, list).findViewById(R.id.ll_item)
				.getBackground()).getColor());
		// Reaching the last row is what asks for the next page, and the count then grows from 15
		// to 16 with the one news left.
		Screens.scrollToEnd(list);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 16;
			}
		});
		assertEquals(16, list.getAdapter().getCount());
		// The row built before the scroll still opens the detail for its own news, id 3; the
		// intent is read back without the detail being started.
		first.performClick();
		Intent detail = shadowOf(news).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getIntExtra("id", 0));
	}

	/**
	 * Swipes across the content scroll view; a dx above zero moves the finger to the right.
	 */
	private static void swipe(NewsDetailActivity detail, float dx) throws Exception {
		Screens.swipe(detail, detail.findViewById(R.id.sv_content), dx);
	}

	@Test
	public void aNewsShowsItsPartsSwipesToItsNeighboursStopsAtTheEndsAndZooms() throws Exception {
		// Opened straight on news 3 with no list behind it; the seed news supply it and its
		// neighbours.
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
				new Intent().putExtra("id", 3)).setup().get();
		Screens.shows(detail, R.id.tv_news_title, "上机考试注意事项");
		View root = detail.getWindow().getDecorView();
		assertEquals("来源:考试中心", text(root, R.id.tv_news_source));
		assertEquals("2026-12-10 14:00:00", text(root, R.id.tv_news_time));
		assertEquals("上机考试请提前熟悉编程环境，注意保存文件。", text(root, R.id.tv_info));
		// A swipe of +200 shows a neighbouring news and -200 comes back, so each swipe steps
		// exactly one news.
		swipe(detail, 200);
		Screens.shows(detail, R.id.tv_news_title, "指针学习的三个建议");
		swipe(detail, -200);
		Screens.shows(detail, R.id.tv_news_title, "上机考试注意事项");
		// From news 3 a second -200 finds no news beyond it: a toast says so and the title stays
		// as it was.
		swipe(detail, -200);
		Screens.toast("对不起，没有数据了.");
		assertEquals("上机考试注意事项", text(root, R.id.tv_news_title));
		swipe(detail, 200);
		Screens.shows(detail, R.id.tv_news_title, "指针学习的三个建议");

		// One zoom-in saves 19 and two zoom-outs then save 17, so each click moves the font size
		// saved through FontSharedDeal by one.
		detail.findViewById(R.id.ll_zoomin).performClick();
		assertEquals(19, new FontSharedDeal(detail).getDefaultFont());
		detail.findViewById(R.id.ll_zoomout).performClick();
		detail.findViewById(R.id.ll_zoomout).performClick();
		assertEquals(17, new FontSharedDeal(detail).getDefaultFont());

		// Back is sent straight to onKeyDown; it starts the list screen anew and finishes the
		// detail rather than only closing it.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(NewsActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(detail.isFinishing());
	}

	/**
	 * Depth-first search for the first DigitalImageView under v, v itself included; null when
	 * there is none.
	 */
	private static DigitalImageView badge(View v) {
		if (v instanceof DigitalImageView) {
			return (DigitalImageView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				DigitalImageView found = badge(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** What the badge draws, in order: its background and image, and the red count circle. */
	private static List<String> drawn(DigitalImageView badge) {
		final List<String> drawn = new ArrayList<String>();
		// Only these three calls are recorded, both drawBitmap forms as image and drawCircle as
		// count; any other drawing goes into the throwaway 36 by 36 bitmap unlisted.
		badge.draw(new Canvas(Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888)) {
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				drawn.add("image");
			}
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				drawn.add("image");
			}
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				drawn.add("count");
			}
		});
		return drawn;
	}

	@Test
	public void theBadgeCountsNewsNewerThanItselfAndOpensTheList() throws Exception {
		LibsActivity home = Screens.home();
		final DigitalImageView badge = badge(home.findViewById(R.id.homeCenter));
		// num is read by reflection with access forced; it is the count the badge draws.
		final Field num = DigitalImageView.class.getDeclaredField("num");
		num.setAccessible(true);
		assertEquals(0, num.get(badge));
		// With an image set and a count of 0, the badge draws its two images and no circle.
		badge.setImageResource(R.drawable.news_pic);
		assertEquals(Arrays.asList("image", "image"), drawn(badge));
		// 3600000 ms is one hour ahead of the clock, so only this news is newer than the badge's
		// reference, while the second one, long past, is not, and num must reach exactly 1.
		String later = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new Date().getTime() + 3600000));
		stub.addNews("新消息", "考试中心", later, false, "新的消息");
		stub.addNews("旧消息", "考试中心", "2020-01-01 00:00:00", false, "旧的消息");
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return (Integer) num.get(badge) == 1;
			}
		});
		assertEquals(1, num.get(badge));
		// A count above 0 adds the circle after the two images.
		assertEquals(Arrays.asList("image", "image", "count"), drawn(badge));
		badge.performClick();
		assertEquals(NewsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void focusNewsIsNotifiedOnceADayAndOpensItsDetail() throws Exception {
		LibsActivity home = Screens.home();
		Intent refresh = null;
		// Takes every service intent the home start sent and keeps the last one with action
		// file.update.refresh; resolving it then shows the manifest maps that action to
		// RefreshService.
		for (Intent i = shadowOf(home).getNextStartedService(); i != null; i = shadowOf(home).getNextStartedService()) {
			if ("file.update.refresh".equals(i.getAction())) {
				refresh = i;
			}
		}
		assertEquals(RefreshService.class.getName(),
				home.getPackageManager().resolveService(refresh, 0).serviceInfo.name);
		// A focus news (the true flag) with a 16-character title, to check how long titles are
		// cut.
		stub.addNews("一个很长很长的标题超过十二个字了", "考试中心", "2026-12-12 08:00:00", true, "长标题的消息");
		final NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// Robolectric does not run started services by itself, so the service is built here and
		// given one start command.
		Robolectric.buildService(RefreshService.class, refresh).create().startCommand(0, 1);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two notifications are expected: the seed focus news, id 1, and the one just
				// added, id 4; notification ids follow news ids.
				return shadowOf(manager).getAllNotifications().size() == 2;
			}
		});
		Notification exam = shadowOf(manager).getNotification(1);
		assertEquals("今日头条", exam.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("二级考试报名开始了", exam.extras.getString(Notification.EXTRA_TEXT));
		// Titles over 12 characters are cut: the 16-character title keeps its first 12 and gains
		// "...".
		assertEquals("一个很长很长的标题超过十...", shadowOf(manager).getNotification(4).extras.getString(Notification.EXTRA_TEXT));
		Intent open = shadowOf(exam.contentIntent).getSavedIntent();
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("id", 0));

		// Clearing first shows that a second pass on the same day posts nothing again.
		manager.cancelAll();
		// another pass over the focus news (about a second per news)
		for (int i = 0; i < 8; i++) {
			// Each round is 100 ms plus idle's 400 ms, about 4 s in all, long enough for both
			// focus news to be looked at again.
			Thread.sleep(100);
			Screens.idle();
		}
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
		// The day record lists notified ids in the order they were sent: the new news 4 before the
		// seed news 1.
		assertEquals("4,1", new TodaySharedDeal(home).getTodayFocus());
	}

	@Test
	public void theDayRecordStartsANewListOnANewDay() {
		TodaySharedDeal deal = new TodaySharedDeal(RuntimeEnvironment.getApplication());
		// Within one date each id is appended after a comma; a new date replaces both the date and
		// the list, so 3 stands alone.
		deal.setTodayTime("2026-12-14", 1);
		deal.setTodayTime("2026-12-14", 2);
		assertEquals("1,2", deal.getTodayFocus());
		deal.setTodayTime("2026-12-15", 3);
		assertEquals("3", deal.getTodayFocus());
		assertEquals("2026-12-15", deal.getTodayTime());
	}
}
