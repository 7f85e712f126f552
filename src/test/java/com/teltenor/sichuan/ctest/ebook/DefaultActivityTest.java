package com.teltenor.sichuan.ctest.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.teltenor.sichuan.ctest.common.Constant;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultActivityTest {

	@Test
	public void splashBuildsTheLibraryDatabaseAndOpensTheHomeScreen() throws Exception {
		DefaultActivity splash = Robolectric.buildActivity(DefaultActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 400 && next == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(LibsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		SQLiteDatabase db = SQLiteDatabase.openDatabase(Constant.DB_PATH + "/" + Constant.DB_R, null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor tables = db.rawQuery("select count(*) from sqlite_master where type='table' and name in "
				+ "('SetFiles','IsOpens','Libs','MyFamous')", null);
		tables.moveToFirst();
		assertEquals(4, tables.getInt(0));
		Cursor seed = db.rawQuery("select db, isready from Libs where id=1", null);
		assertTrue(seed.moveToFirst());
		assertEquals("ctest.apk", seed.getString(0));
		assertEquals(1, seed.getInt(1));
		db.close();

		LibsActivity home = Robolectric.buildActivity(LibsActivity.class, next).setup().get();
		ListView list = (ListView) home.findViewById(R.id.lvBooks);
		View row = list.getAdapter().getView(0, null, list);
		View tile = row.findViewById(R.id.llb1);
		assertEquals(View.VISIBLE, tile.getVisibility());
		assertEquals(0xff9d48a1, ((ColorDrawable) tile.getBackground()).getColor());
		assertEquals(View.GONE, row.findViewById(R.id.llb2).getVisibility());
	}
}
