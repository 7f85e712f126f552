/*
 * Checks the app's first start with the server up and with it stopped. Online, the home screen
 * shows server-supplied texts and the extra course, copies the bundled database and fetches
 * content. Offline, it still creates the local database with its four tables and one seeded
 * library, and shows a single coloured tile.
 */
package com.teltenor.sichuan.ctest.ebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.model.IsOpen;
import com.teltenor.sichuan.ctest.model.IsOpenDao;
import com.teltenor.sichuan.ctest.model.LocalInfoDao;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DefaultActivityTest extends ServerTest {

	@Test
	public void splashWithTheServerBringsItsDataHome() throws Exception {
		// An IsOpen record for book 7 is saved through LocalInfoDao before home opens, and
		// IsOpenDao reporting it open afterwards shows the record survives startup.
		Constant.init(RuntimeEnvironment.getApplication());
		IsOpen open = new IsOpen();
		open.bid = "7";
		new LocalInfoDao(RuntimeEnvironment.getApplication()).addIsOpen(open, "ctest.apk");

		LibsActivity home = Screens.home();

		assertEquals("学习导航：先学基础，再做练习", ((TextView) home.findViewById(R.id.tvNavigate)).getText().toString());
		assertEquals("欢迎使用C语言二级学习软件", ((TextView) home.findViewById(R.id.tvWel)).getText().toString());
		ListView list = (ListView) home.findViewById(R.id.lvBooks);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("C语言上机练习", ((TextView) row.findViewById(R.id.tvBook2)).getText().toString());
		assertTrue(new IsOpenDao(home).isOpen(7, "ctest.apk"));
		InputStream asset = home.getAssets().open("ctest.apk");
		// The bundled ctest.apk asset is copied byte for byte into DB_PATH.
		assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(Constant.DB_PATH, "ctest.apk").toPath()));
		assertTrue(new File(Constant.DB_PATH, "net.png").exists());
		// fig-1.png and the first usage log arrive after the home screen is shown, so both are
		// waited for.
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new File(Constant.LOCAL_CONTENT, "fig-1.png").length() > 0 && !stub.logs().isEmpty();
			}
		});
		assertTrue(new File(Constant.LOCAL_CONTENT, "fig-1.png").length() > 0);
		Map<String, String> log = stub.logs().get(0);
		assertEquals("用户登录", log.get("doing"));
		assertEquals("1", log.get("tid"));
	}

	@Test
	public void splashWithTheServerDownStillOpensTheHomeScreen() throws Exception {
		StubServer.stop();
		LibsActivity home = Screens.home();

		SQLiteDatabase db = SQLiteDatabase.openDatabase(Constant.DB_PATH + "/" + Constant.DB_R, null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor tables = db.rawQuery("select count(*) from sqlite_master where type='table' and name in "
				+ "('SetFiles','IsOpens','Libs','MyFamous')", null);
		tables.moveToFirst();
		assertEquals(4, tables.getInt(0));
		// Offline, the Libs table is seeded with just the bundled course, already marked ready.
		Cursor seed = db.rawQuery("select db, isready from Libs", null);
		assertTrue(seed.moveToFirst());
		assertEquals("ctest.apk", seed.getString(0));
		assertEquals(1, seed.getInt(1));
		assertEquals(1, seed.getCount());
		db.close();

		ListView list = (ListView) home.findViewById(R.id.lvBooks);
		View row = list.getAdapter().getView(0, null, list);
		View tile = row.findViewById(R.id.llb1);
		assertEquals(View.VISIBLE, tile.getVisibility());
		// The only tile is visible in the colour 0xff9d48a1, and the second slot is hidden.
		assertEquals(0xff9d48a1, ((ColorDrawable) tile.getBackground()).getColor());
		assertEquals(View.GONE, row.findViewById(R.id.llb2).getVisibility());
	}
}
