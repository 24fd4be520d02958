/*
 * Tests LoginActivity against the stub server by filling its fields and clicking Log in. It then
 * checks what lands in the shared preferences, which screen starts next, how many login requests
 * the server saw, and which dialog or toast appears. A failed login or a server that is too old
 * leaves no session in preferences and keeps the login screen open. An expired session is renewed
 * by the list screen, which then restarts itself with its own intent.
 */
package org.garvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.garvelio.list.record.RecordList;
import org.garvelio.versionutils.ExceptionEnum;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in through the launcher's own fields and button, and the expired session that logs
 * in again by itself.
 */
public class LoginTest extends AppFixture {

	/** Types the URL, user and password into LoginActivity's fields and clicks Log in. */
	private LoginActivity typeAndLogIn(String user, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
		// The URL field points the login at the stub server.
		EditText url = (EditText) login.findViewById(R.id.instance_url);
		url.setText(server.url());
		((EditText) login.findViewById(R.id.user_name)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		return login;
	}

	/** The latest dialog that is not the progress dialog. */
	private static AlertDialog latestDialog() {
		android.app.Dialog d = ShadowAlertDialog.getLatestDialog();
		// ProgressDialog is itself an AlertDialog, so it is excluded; returning null lets callers
		// keep waiting for the real message.
		return d instanceof AlertDialog && !(d instanceof ProgressDialog) ? (AlertDialog) d : null;
	}

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void goodUserStoresTheSessionAndOpensTheMainScreen() throws Exception {
		// Cleared so that every value checked below comes from this login.
		sp.edit().clear().commit();
		LoginActivity login = typeAndLogIn("admin", "admin123");
		// The login runs behind a progress dialog, which goes once it is done.
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Logging in…", ((TextView) progress.findViewById(android.R.id.message)).getText().toString());
		// The wait ends only once the session is stored and the screen is finishing; checking the
		// progress dialog earlier could find it still showing.
		waitFor(() -> sp.getString("session_preferences", null) != null && login.isFinishing());
		assertFalse(progress.isShowing());

		assertEquals(server.url(), sp.getString("instance_url", null));
		assertEquals("admin", sp.getString("user_name_preferences", null));
		assertEquals("admin123", sp.getString("password_preferences", null));
		assertEquals(32, sp.getString("session_preferences", "").length());
		assertEquals("1", sp.getString("userId_preferences", null));
		assertEquals("admin", sp.getString("userName_preferences", null));
		assertEquals("Y-m-d", sp.getString("dateFormat_preferences", null));
		assertEquals("H:i", sp.getString("timeFormat_preferences", null));
		assertEquals("US Dollars", sp.getString("currencyName_preferences", null));
		assertEquals("v4", sp.getString("rest_version_preferences", null));
		assertEquals("6.5.16", sp.getString("sugar_version_preferences", null));
		// A single login request, so all the stored values came from one call.
		assertEquals(1, server.requestCount("login"));

		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(DroidSugarMain.class.getName(), next.getComponent().getClassName());
		// No second activity was started after the main screen.
		assertNull(shadowOf(login).getNextStartedActivity());
		// The session works: the main screen it opens lists the server's modules.
		DroidSugarMain main = start(DroidSugarMain.class, next);
		// The adapter is set only after the module list has been fetched with the new session.
		waitFor(() -> ((android.widget.ListView) main.findViewById(R.id.module_list)).getAdapter() != null);
		assertTrue(texts(main.findViewById(R.id.module_list)).contains("Accounts"));
	}

	@Test
	public void withAGoogleAccountSetUpLoginOpensGoogleSetup() throws Exception {
		// A stored Google account changes which screen a successful login opens.
		sp.edit().putString("google_account_name", "someone@example.com").commit();
		LoginActivity login = typeAndLogIn("admin", "admin123");
		waitFor(login::isFinishing);
		assertNotNull(sp.getString("session_preferences", null));
		assertEquals(GoogleSetup.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsErrorTenAndChangesNothingElse() throws Exception {
		LoginActivity login = typeAndLogIn("admin", "wrong");
		waitFor(() -> latestDialog() != null && latestDialog().isShowing());

		// The message shown is the one ExceptionEnum gives for code 10, and the next line checks
		// its text as well.
		assertEquals(ExceptionEnum.getErrorMessage(10), message(latestDialog()));
		assertEquals("Login attempt failed please check the username and password", message(latestDialog()));
		assertNull(sp.getString("session_preferences", null));
		assertNull(sp.getString("userId_preferences", null));
		assertNull(sp.getString("userName_preferences", null));
		assertNull(sp.getString("dateFormat_preferences", null));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// One request, so the failure came from the server's answer and the login was not retried.
		assertEquals(1, server.requestCount("login"));
		// Still on the login screen, which keeps what was typed.
		assertEquals("admin", ((EditText) login.findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void serverOlderThan621ShowsTheVersionMessage() throws Exception {
		// A version below 6.2.1 is refused.
		server.setVersion("6.1.0");
		LoginActivity login = typeAndLogIn("admin", "admin123");
		waitFor(() -> latestDialog() != null && latestDialog().isShowing());

		assertEquals("This application supports SugarCRM version 6.2.1 and above only", message(latestDialog()).trim());
		assertFalse(message(latestDialog()).contains("-sugarcrmError-"));
		// No login request was made, so the version check stops the login before it is sent.
		assertEquals(0, server.requestCount("login"));
		assertNull(sp.getString("session_preferences", null));
		assertNull(sp.getString("userId_preferences", null));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void anExpiredSessionLogsInAgainAndRestartsTheScreen() throws Exception {
		// This first login is one of the two counted below.
		login();
		Map<String, Object> values = new LinkedHashMap<>();
		values.put("name", "Acme Rockets");
		values.put("assigned_user_id", "1");
		server.addRecord("Accounts", values);
		String oldSession = sp.getString("session_preferences", null);
		assertNotNull(oldSession);
		// The stored session is now unknown to the server, so the screen's next request fails.
		server.expireSessions();

		Intent intent = new Intent(app, LeftAndRightActivity.class)
				.putExtra("moduleName", "Accounts").putExtra("moduleLabel", "Accounts");
		LeftAndRightActivity screen = start(LeftAndRightActivity.class, intent);
		// The record list is shown first, and the screen only then finishes to log in again.
		assertTrue(screen.getSupportFragmentManager().findFragmentById(android.R.id.content)
				instanceof RecordList.RecordListFragment);
		waitFor(screen::isFinishing);
		assertEquals("Session expired, logging in again…", ShadowToast.getTextOfLatestToast());

		// Logged in again in the background, with a new session that the server knows.
		String newSession = sp.getString("session_preferences", null);
		assertNotNull(newSession);
		assertNotEquals(oldSession, newSession);
		// Two logins: the one at the start and the automatic one.
		assertEquals(2, server.requestCount("login"));

		// The same screen is restarted with its own intent...
		Intent restart = shadowOf(screen).getNextStartedActivity();
		assertNotNull(restart);
		assertEquals(LeftAndRightActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals("Accounts", restart.getStringExtra("moduleName"));
		assertEquals("Accounts", restart.getStringExtra("moduleLabel"));
		// No recordId, just like the intent the screen was first started with.
		assertNull(restart.getStringExtra("recordId"));

		// ...and then shows its data.
		LeftAndRightActivity again = start(LeftAndRightActivity.class, restart);
		waitFor(() -> texts(again.getWindow().getDecorView()).contains("Acme Rockets"));
		assertFalse(again.isFinishing());
		// Still two, so the restarted screen used the new session without another login.
		assertEquals(2, server.requestCount("login"));
	}
}
