/*
 * Tests TryService: the home start must launch it and set Constant.URUN, and then three archives
 * are left in DOWN_PATH, one with an entry, one empty and one cut short. Started by hand, the
 * service must award 6 points once, for the whole archive only, mark only that file in
 * FileCacheDao and send com.android.sendbroad last, while never holding the damaged archive open
 * more than once.
 */
package com.teltenor.sichuan.ctest.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.PreferencesManager;
import com.teltenor.sichuan.ctest.ebook.LibsActivity;
import com.teltenor.sichuan.ctest.ebook.Screens;
import com.teltenor.sichuan.ctest.ebook.ServerTest;
import com.teltenor.sichuan.ctest.model.FileCacheDao;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class TryServiceTest extends ServerTest {

	/**
	 * Entry names are written in GB2312 and the content as UTF-8 bytes; a null entry gives an
	 * archive with no entries at all.
	 */
	private static File zip(String name, String entry) throws Exception {
		File f = new File(Constant.DOWN_PATH, name);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f), Charset.forName("GB2312"));
		if (entry != null) {
			out.putNextEntry(new ZipEntry(entry));
			out.write("试用应用的安装包内容".getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
		return f;
	}

	@Test
	public void aCompleteDownloadIsReportedOnceAndEarnsSixPoints() throws Exception {
		LibsActivity home = Screens.home();
		Intent started = null;
		// Keeps the last service intent aimed at TryService by its class name.
		for (Intent i = shadowOf(home).getNextStartedService(); i != null; i = shadowOf(home).getNextStartedService()) {
			if (i.getComponent() != null && TryService.class.getName().equals(i.getComponent().getClassName())) {
				started = i;
			}
		}
		assertTrue(started != null && Constant.URUN);

		new File(Constant.DOWN_PATH).mkdirs();
		zip("good.zip", "应用说明.txt");
		zip("empty.zip", null);
		File broken = zip("broken.zip", "数据.bin");
		byte[] whole = Files.readAllBytes(broken.toPath());
		// Keeping only the first half drops the central directory at the end of the file, so the
		// archive can no longer be opened as a zip.
		Files.write(broken.toPath(), Arrays.copyOf(whole, whole.length / 2));
		final PreferencesManager pm = new PreferencesManager(home);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pm.getBoolean("init_score");
			}
		});
		// Written only after init_score is set, so the home start's own score setup has run before
		// the starting 10 goes in; 10 + 6 = 16.
		pm.save("total_score", "10");

		Robolectric.buildService(TryService.class, started).create().startCommand(0, 1);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "16".equals(pm.get("total_score"));
			}
		});
		// A further 2.5 s in which a second award would take the total past 16.
		Thread.sleep(2500);
		assertEquals("16", pm.get("total_score"));
		// the damaged archive, read again on every pass, is held open at most once
		int open = 0;
		// Counts this process's descriptors that point at the broken file; this needs Linux /proc,
		// and a descriptor that closes between listing and reading is skipped.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				open += broken.getCanonicalPath().equals(Files.readSymbolicLink(fd.toPath()).toString()) ? 1 : 0;
			} catch (Exception gone) {}
		}
		assertTrue(open <= 1);
		FileCacheDao dao = new FileCacheDao();
		assertTrue(dao.isDownFile("good.zip"));
		assertFalse(dao.isDownFile("empty.zip"));
		assertFalse(dao.isDownFile("broken.zip"));
		List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.android.sendbroad", sent.get(sent.size() - 1).getAction());
	}
}
