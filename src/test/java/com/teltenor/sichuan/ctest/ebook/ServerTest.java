/*
 * Base of the tests that need the server; subclasses reach the running one through stub.
 */
package com.teltenor.sichuan.ctest.ebook;

import com.teltenor.sichuan.ctest.common.Constant;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

/**
 * Test base: each test starts from a clean app folder with the stub server at its seed state, and
 * ends with the server and the app's polling loops stopped.
 */
public abstract class ServerTest {

	protected StubServer stub;

	@Before
	public void startServer() throws Exception {
		Screens.clean();
		stub = StubServer.start();
	}

	@After
	public void stopServer() {
		// The flags go false before the server stops, so the app's loops end instead of calling a
		// server that is gone.
		Constant.RUN = false;
		Constant.FRUN = false;
		Constant.URUN = false;
		StubServer.stop();
	}
}
