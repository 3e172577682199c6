/*
 * Base for the app tests: every test starts with a new server replacement and the app's static
 * state reset, and the server is stopped after it.
 */
package com.tellarix.app;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test of the app in its host: the server replacement runs for each test, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public final void serveApp() throws Exception {
		Host.serve(0);
	}

	@After
	public final void stopApp() {
		Host.stop();
	}
}
