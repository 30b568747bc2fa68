/*
 * Base class for the Robolectric tests. Each test starts with the replacement server running and
 * reset, and must end with no credentials sent over plain http. Helpers start activities through a
 * full setup, follow the intent an activity started, type into and tap views, and wait by idling
 * the main looper. Server replies are delivered on that looper, so a wait ends when its condition
 * holds or fails after ten seconds.
 */
package com.pririren.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** Starts the replacement server and the app the way a person does, and waits for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** A user of the seed data (stubs/server/seed.json). */
	protected static final String PHONE = "13800000001", PASSWORD = "123456";

	@Before
	public void startServer() {
		// The server starts once and is reset before every test, so each test sees the seed data.
		BackendServer.ensureStarted();
		BackendServer.reset();
	}

	/** No token or password went to the server over plain http. */
	@After
	public void credentialsOnlyOverHttps() {
		// Any token or password the server saw over plain http makes this fail after the test.
		assertEquals("", BackendServer.plainCredentials());
	}

	/** Logs in through the login screen as a person does; waits until the session is kept. */
	protected static void logIn(String phone, String password) {
		Activity login = start(com.pririren.bus.ui.LoginActivity.class,
				new Intent(app(), com.pririren.bus.ui.LoginActivity.class));
		type(login, R.id.edit_phone, phone);
		type(login, R.id.edit_pwd, password);
		tap(login, R.id.btn_login);
		// The login screen finishes only once the login has succeeded.
		waitFor("login", login::isFinishing);
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds (server replies arrive there). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Ten seconds of real time, since replies come from the server on other threads.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs everything posted to the main looper, including reply callbacks, before the
			// check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// A short pause lets replies arrive before the next idle.
			SystemClock.sleep(5);
		}
	}

	/** Idles the main looper for half a second of real time, so that replies still on their way arrive. */
	protected static void settle() {
		// Used where no visible sign marks the end of the work.
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		// Only the most recent toast counts; an older toast with the same text also passes if no
		// newer one was shown.
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// setup takes the activity through create, start, resume and visible.
		return controller.setup().get();
	}

	protected static MainActivity startApp() {
		return start(MainActivity.class, new Intent(app(), MainActivity.class));
	}

	/** The activity that the given one started last, created and shown. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the intent off the queue, so a second call sees the activity started after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen started from " + from, intent != null);
		assertTrue("started " + intent.getComponent() + ", not " + type.getName(),
				type.getName().equals(intent.getComponent().getClassName()));
		// The screen is built fresh from that intent; the starting activity stays as it is.
		return start(type, intent);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	protected static void tap(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	/** A radio button or check box reacts through its group, with no click listener of its own. */
	protected static void tap(View view) {
		// performClick answers false for a view without a click listener; only compound buttons
		// are allowed to do that.
		assertTrue("cannot tap " + view, view.performClick() || view instanceof CompoundButton);
		// Idling lets work posted by the click run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
