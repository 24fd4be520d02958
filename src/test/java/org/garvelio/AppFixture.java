/*
 * Gives every test a fresh CrmServer on a free loopback port, with instance_url pointed at it, and
 * stops it afterwards. The helpers restart the server on edited data, log in as admin and pump the
 * main looper until a condition holds. They also start an activity through its whole startup and
 * flatten a view tree into text. The tests compare that text with expected strings.
 */
package org.garvelio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import org.garvelio.utils.UserAccessUtility;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.crm.CrmServer;

/**
 * Starts the CRM server stand-in on a free loopback port for each test and points the app's
 * "instance_url" setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFixture {

	protected CrmServer server;
	protected Context app;
	protected SharedPreferences sp;

	@Before
	public void startServer() {
		server = new CrmServer("stubs/crm-data.json");
		// Port 0 lets the server take any free port, and the port it returns builds the URL.
		int port = server.start(0);
		app = RuntimeEnvironment.getApplication();
		sp = PreferenceManager.getDefaultSharedPreferences(app);
		sp.edit().putString("instance_url", "http://127.0.0.1:" + port).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Restarts the stand-in on its data file with one text in it replaced. */
	protected void serveWith(String text, String replacement) throws Exception {
		// The old server stops first; the new one starts on a new port, so instance_url is
		// rewritten below.
		server.stop();
		Path data = Files.createTempFile("crm-data", ".json");
		// A plain text replace on the data file's contents; text that does not occur leaves the
		// data unchanged.
		Files.writeString(data, Files.readString(Path.of("stubs/crm-data.json")).replace(text, replacement));
		server = new CrmServer(data.toString());
		Files.delete(data);
		sp.edit().putString("instance_url", "http://127.0.0.1:" + server.start(0)).commit();
	}

	/** Logs in as admin, as LoginActivity does. */
	protected void login() throws Exception {
		sp.edit().putString("user_name_preferences", "admin").putString("password_preferences", "admin123").commit();
		// Login reads the URL and credentials from the preferences, so the puts above and the URL
		// from startServer must already be committed.
		UserAccessUtility.Login(sp);
	}

	/** Runs the main looper until cond holds; the app's AsyncTasks work on real threads. */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		// Twenty seconds in all before the test fails.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Runs queued main-thread work, such as onPostExecute, that background threads have
			// posted since the last pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			// Lets the real background threads make progress between passes.
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
		// setup carries the activity through create, start and resume, so its views and fragments
		// exist on return.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Every shown text in a view tree, one a line. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// A view not VISIBLE hides its whole subtree, children included.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Empty TextViews add nothing, so a row with title "A", an empty text and a child "B"
		// gives "A\nB\n".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
