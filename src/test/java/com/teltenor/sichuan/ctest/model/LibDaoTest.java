/*
 * Tests LibDao on a database made fresh by Constant.initialDB after clean, which already holds one
 * library, ctest.apk, with id 1. lib builds a library with the given name and client version, and
 * web is a file under LOCAL_CONTENT whose removal shows that add cleared the downloaded content.
 */
package com.teltenor.sichuan.ctest.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.ebook.Screens;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibDaoTest {

	private LibDao dao;
	private File web;

	@Before
	public void setUp() throws Exception {
		Screens.clean();
		Constant.initialDB(RuntimeEnvironment.getApplication());
		dao = new LibDao(RuntimeEnvironment.getApplication());
		web = new File(Constant.LOCAL_CONTENT, "fig-1.png");
	}

	private Lib lib(String name, int cversion) {
		Lib lib = new Lib();
		lib.name = lib.oName = name;
		lib.ico = "x.png-ff000000";
		lib.db = name + ".apk";
		lib.dbversion = 1;
		lib.cversion = cversion;
		return lib;
	}

	private void webContent() throws Exception {
		web.getParentFile().mkdirs();
		web.createNewFile();
	}

	@Test
	public void addInsertsANewLibraryAndUpdatesOnlyAChangedClientVersion() throws Exception {
		webContent();
		// A new name is inserted, and the content file is deleted.
		assertTrue(dao.add(lib("a", 1)));
		assertTrue(dao.isExists("a"));
		assertEquals("ctest.apk", dao.getById(1));
		assertFalse(web.exists());

		webContent();
		// With the same cversion, add returns false and leaves the file in place.
		assertFalse(dao.add(lib("a", 1)));
		assertTrue(web.exists());

		Lib changed = lib("a", 3);
		changed.dbversion = 9;
		// A changed cversion updates the row and clears the content again, yet dbversion keeps its
		// stored 1 rather than the 9 passed; there are still two libraries, the seed one and a.
		assertTrue(dao.add(changed));
		assertFalse(web.exists());
		Lib stored = dao.searchByName("a");
		assertEquals(3, stored.cversion);
		assertEquals(1, stored.dbversion);
		assertEquals(2, dao.searchAll().size());
	}

	@Test
	public void libraryItemsComeThreeToARowPaddedToTheAskedCount() throws Exception {
		dao.add(lib("a", 1));
		dao.add(lib("b", 1));
		dao.add(lib("c", 1));
		// Three libraries to a row, padded with empty rows to the asked count: asking for 5 gives
		// a, b and c in row 0, ctest.apk alone in row 1, and three empty rows.
		List<LibItem> items = dao.searchLibItems(5);
		assertEquals(5, items.size());
		// ordered by num: the three new ones (num 0) before the seed library (num 1)
		assertEquals("a.apk", items.get(0).libs[0].db);
		assertEquals("c.apk", items.get(0).libs[2].db);
		assertEquals("ctest.apk", items.get(1).libs[0].db);
		assertNull(items.get(1).libs[1]);
		assertNull(items.get(4).libs[0]);
		// The count is a floor, not a cap: four libraries need 2 rows, so asking for 1 still gives
		// 2.
		assertEquals(2, dao.searchLibItems(1).size());
	}
}
