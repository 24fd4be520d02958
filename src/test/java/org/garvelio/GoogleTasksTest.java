/*
 * Exercises Google Tasks support against two stubs: the CRM server, and a TasksServer that serves
 * task lists and accepts only the token it was given. Each test either signs in by writing the
 * chosen account and list-2 straight into preferences, or walks through GoogleSetup. Opening the
 * task screen asks for a TaskService; runService runs it and drain waits for the background work
 * it queued. Results are checked in the stub's stored tasks, in the CRM records and in the local
 * TaskRecords table, which maps each CRM id to its Google id.
 */
package org.garvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.ListFragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.garvelio.database.DataBase;
import org.garvelio.task.TaskService;
import org.garvelio.versionutils.IntentActivity;
import org.garvelio.versionutils.LayoutAndRecordFetchActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.sugarcrm.google.tasks.GoogleAuthGenerator;

import stub.tasks.TasksServer;

public class GoogleTasksTest extends AppFixture {

	/**
	 * Stub Google Tasks server; only requests that carry its token succeed.
	 */
	private TasksServer google;
	/**
	 * Added second of the two accounts, so it is item 1 in the account chooser.
	 */
	private final Account me = new Account("me@example.com", "com.google");

	@Before
	public void startGoogle() throws Exception {
		google = new TasksServer("token-123");
		google.addList("list-1", "Personal");
		google.addList("list-2", "Work");
		// Points the app at the stub through the preference holding the Tasks URL, using the port
		// that start returns.
		sp.edit().putString("google_tasks_url", "http://127.0.0.1:" + google.start(0) + "/").commit();
		shadowOf(AccountManager.get(app)).addAccount(new Account("other@example.com", "com.google"));
		shadowOf(AccountManager.get(app)).addAccount(me);
	}

	@After
	public void stopGoogle() {
		google.stop();
		// Cleared after every test, because it is a JVM-wide property that the spinner tests set.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Set-up stores the chosen account and task list, then opens the main screen. */
	@Test
	public void setUpStoresAccountAndListAndOpensMain() throws Exception {
		// The token for the Tasks scope matches the stub's, so fetching the lists succeeds.
		AccountManager.get(app).setAuthToken(me, GoogleAuthGenerator.TASKS_SCOPE, "token-123");
		GoogleSetup setup = start(GoogleSetup.class, new Intent(app, GoogleSetup.class));
		final AlertDialog accounts = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(accounts).clickOnItem(1);
		// The list chooser replaces the account chooser once the lists are fetched.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != accounts);
		ShadowAlertDialog lists = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Lists appear in the order they were added, so item 1 is Work, which is list-2.
		assertEquals("Work", lists.getItems()[1].toString());
		lists.clickOnItem(1);
		assertEquals("me@example.com", sp.getString("google_account_name", null));
		assertEquals("token-123", sp.getString("google_auh_token", null));
		assertEquals("list-2", sp.getString("google_tasklist_id_preferences", null));
		assertEquals(DroidSugarMain.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
	}

	/** A sign-in that gets no token shows the error and offers no task list. */
	@Test
	public void setUpWithoutTokenShowsError() throws Exception {
		// No token is set here, so the stub refuses the request.
		start(GoogleSetup.class, new Intent(app, GoogleSetup.class));
		final AlertDialog accounts = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(accounts).clickOnItem(1);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("401"));
		// The account chooser is still the latest dialog, so no list chooser was opened.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == accounts);
		assertNull(sp.getString("google_tasklist_id_preferences", null));
		assertNull(sp.getString("google_account_name", null));
	}

	/** The first run copies the server's tasks to Google and TaskRecords; a later run syncs both ways, in GMT. */
	@Test
	public void syncsBothWays() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// A zone far from GMT makes any local-time shift show up in the due times checked below;
		// finally restores the old zone so other tests are unaffected.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			signedIn();
			String bank = server.addRecord("Tasks", task("Call the bank", "Not Started", "2030-05-01 09:00:00"));
			String memo = server.addRecord("Tasks", task("Write memo", "Completed", ""));
			openTasks();
			// The first run sends both CRM tasks to list-2 and records their Google ids.
			runService();
			assertEquals(2, google.tasks("list-2").size());
			Map<String, String> inGoogle = google.task("list-2", googleId(bank));
			assertEquals("Call the bank", inGoogle.get("title"));
			assertEquals("needsAction", inGoogle.get("status"));
			// The CRM due time goes to Google unchanged as GMT: 09:00:00 stays 09:00 in the Z
			// form, even though the default zone is ahead of GMT.
			assertEquals("2030-05-01T09:00:00.000Z", inGoogle.get("due"));
			// A Completed CRM task becomes a completed Google task, while Not Started became
			// needsAction above.
			assertEquals("completed", google.task("list-2", googleId(memo)).get("status"));

			String lastSync = new DataBase(app, "SyncHistory").selectLastSync();
			// Stamps the CRM change with the last sync time, so the second run treats it as
			// changed.
			server.updateRecord("Tasks", bank, Map.of("name", "Call the bank at noon", "date_modified", lastSync));
			// Changes the memo in Google and adds a new Google task; both should be pulled into
			// the CRM.
			google.putTask("list-2", Map.of("id", googleId(memo), "title", "Write the memo"));
			String added = google.putTask("list-2", Map.of("title", "Buy stamps", "due", "2030-06-02T00:00:00.000Z"));
			// Reopening the screen makes it ask for the service again, which runService needs.
			openTasks();
			runService();
			assertEquals("Call the bank at noon", google.task("list-2", googleId(bank)).get("title"));
			assertEquals("Write the memo", server.record("Tasks", memo).get("name"));
			// The third CRM record is the one created from the Google task.
			Map<String, String> stamps = server.records("Tasks").get(2);
			assertEquals("Buy stamps", stamps.get("name"));
			// Google's midnight Z due time is stored as 00:00:00, again without a zone shift.
			assertEquals("2030-06-02 00:00:00", stamps.get("date_due"));
			// The new CRM record is mapped in TaskRecords to the Google task that produced it.
			assertEquals(added, googleId(stamps.get("id")));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** A run that fails at Google records no sync time, so the next run fetches everything again. */
	@Test
	public void failedSyncIsRetriedAsFirst() throws Exception {
		signedIn();
		String bank = server.addRecord("Tasks", task("Call the bank", "Not Started", "2030-05-01 09:00:00"));
		// With an expired token the stub rejects this run.
		AccountManager.get(app).setAuthToken(me, GoogleAuthGenerator.TASKS_SCOPE, "expired");
		openTasks();
		runService();
		// An empty last sync time means the next run counts as a first run.
		assertEquals("", new DataBase(app, "SyncHistory").selectLastSync());
		AccountManager.get(app).setAuthToken(me, GoogleAuthGenerator.TASKS_SCOPE, "token-123");
		openTasks();
		runService();
		// The bank task carries an old modified time, so only a full first-run fetch sends it to
		// Google.
		assertEquals("Call the bank", google.task("list-2", googleId(bank)).get("title"));
	}

	/** Each due state lists the tasks due so (a server "Not Started" task among them); a click opens the record. */
	@Test
	public void listsTasksByDueState() throws Exception {
		signedIn();
		String today = server.addRecord("Tasks", task("Pay rent", "Not Started", day(0)));
		server.addRecord("Tasks", task("Book flights", "In Progress", day(3)));
		server.addRecord("Tasks", task("Renew lease", "Deferred", day(20)));
		server.addRecord("Tasks", task("Send invoice", "Not Started", day(-5)));
		server.addRecord("Tasks", task("File taxes", "Completed", day(0)));
		server.addRecord("Tasks", task("Water plants", "Pending Input", ""));
		LeftAndRightActivity tasks = openTasks();
		runService();
		drain();
		String[] shown = {"Book flights", "Renew lease", "Send invoice", "File taxes", "Water plants", "Pay rent"};
		// Makes Robolectric's spinner fire its selection listener, which the screen uses to switch
		// lists; stopGoogle clears it.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		Spinner spinner = (Spinner) tasks.findViewById(R.id.taskspinner);
		for (int i = 0; i < shown.length; i++) {
			// shown[i] is the list at position i + 1, so position 0, today's tasks, comes last.
			// The spinner starts at 0, and Android does not report selecting the position already
			// selected.
			spinner.setSelection((i + 1) % shown.length);
			final String title = shown[i];
			// The list is rebuilt after the selection, so the test waits for the expected title
			// before checking.
			waitFor(() -> texts(list(tasks)).contains(title));
			for (String other : shown) {
				// Each position shows only its own task. File taxes, although due today, appears
				// only at position 4 and not with Pay rent at position 0.
				assertEquals(other, other.equals(title), texts(list(tasks)).contains(other));
			}
		}
		ListView rows = list(tasks);
		// The first row of today's list is Pay rent, whose id the opened screen receives.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent opened = shadowOf(tasks).getNextStartedActivity();
		assertEquals(LeftAndRightActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(today, opened.getStringExtra("recordId"));
	}

	/** Tomorrow and day 7 are in Next 7 days, day 8 in Upcomings, so no dated task is left out. */
	@Test
	public void dueBoundsLeaveNoGap() throws Exception {
		signedIn();
		server.addRecord("Tasks", task("Tomorrow", "Not Started", day(1)));
		server.addRecord("Tasks", task("Day seven", "Not Started", day(7)));
		server.addRecord("Tasks", task("Day eight", "Not Started", day(8)));
		LeftAndRightActivity tasks = openTasks();
		runService();
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		Spinner spinner = (Spinner) tasks.findViewById(R.id.taskspinner);
		for (int i : new int[] {1, 2}) {
			spinner.setSelection(i);
			waitFor(() -> texts(list(tasks)).contains(i == 1 ? "Day seven" : "Day eight"));
			for (String title : new String[] {"Tomorrow", "Day seven", "Day eight"}) {
				// With i == 1, Tomorrow and Day seven are expected and Day eight is not; with i ==
				// 2 only Day eight is expected, and the xor gives exactly that.
				assertEquals(title, i == 1 ^ title.equals("Day eight"), texts(list(tasks)).contains(title));
			}
		}
	}

	/** A new status replaces the shown list, and the screen can be recreated with the list on it. */
	@Test
	public void statusReplacesListAndSurvivesRecreation() throws Exception {
		signedIn();
		server.addRecord("Tasks", task("Book flights", "Not Started", day(3)));
		ActivityController<LeftAndRightActivity> screen = Robolectric.buildActivity(LeftAndRightActivity.class, tasksIntent()).setup();
		runService();
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		((Spinner) screen.get().findViewById(R.id.taskspinner)).setSelection(1);
		waitFor(() -> texts(list(screen.get())).contains("Book flights"));
		// A single child in the container shows that the new selection replaced the list instead
		// of adding another.
		assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.container)).getChildCount());
		// recreate rebuilds the activity, and the list must come back in the new instance.
		screen.recreate();
		waitFor(() -> texts(list(screen.get())).contains("Book flights"));
	}

	/** A task saved in the form reaches Google only once Google is set up, then at once; editing it updates that task. */
	@Test
	public void taskSavedInFormReachesGoogle() throws Exception {
		login();
		LayoutAndRecordFetchActivity.ModuleViewGenerator(sp, app);
		// The status list stored from the generated layouts has Deferred at index 4.
		assertEquals("Deferred", new DataBase(app).SelectStatusList().get(4).getEventStatus());
		saveForm(start(LeftAndRightActivity.class, tasksIntent()), null, "Plain task");
		// Without Google set up, a saved task sends nothing to Google.
		assertTrue(google.tasks("list-2").isEmpty());
		signedIn();
		LeftAndRightActivity tasks = openTasks();
		runService();
		// Once the service has run with Google set up, a saved task reaches Google at once,
		// without another runService.
		String id = saveForm(tasks, null, "Form task");
		String googleId = googleId(id);
		assertEquals("Form task", google.task("list-2", googleId).get("title"));
		saveForm(start(LeftAndRightActivity.class, tasksIntent().putExtra("mode", "edit").putExtra("recordId", id)), id, "Form task edited");
		assertEquals("Form task edited", google.task("list-2", googleId).get("title"));
		// Two tasks: Plain task, picked up by the service run, and Form task; the edit added none.
		assertEquals(2, google.tasks("list-2").size());
	}

	/** Fills the Tasks form's subject (a new form when id is null), saves it and returns the id of the record it opens. */
	private String saveForm(LeftAndRightActivity host, String id, String name) throws Exception {
		if (id == null) {
			IntentActivity.AddInEdit(host, "Tasks", "Tasks");
		}
		waitFor(() -> host.findViewById(R.id.editview_linearlayout) != null
				&& ((ViewGroup) host.findViewById(R.id.editview_linearlayout)).getChildCount() > 0);
		((EditText) host.findViewById(R.id.editview_linearlayout).findViewById(0)).setText(name);
		shadowOf(host).clickMenuItem(R.id.save_button);
		// Saving ends by opening the record, which signals that the save has finished.
		waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		return shadowOf(host).getNextStartedActivity().getStringExtra("recordId");
	}

	private void signedIn() throws Exception {
		login();
		AccountManager.get(app).setAuthToken(me, GoogleAuthGenerator.TASKS_SCOPE, "token-123");
		// Stores what GoogleSetup would store, which skips its dialogs.
		sp.edit().putString("google_account_name", me.name).putString("google_tasklist_id_preferences", "list-2").commit();
	}

	private Intent tasksIntent() {
		return new Intent(app, LeftAndRightActivity.class).putExtra("moduleName", "Tasks").putExtra("moduleLabel", "Tasks");
	}

	private LeftAndRightActivity openTasks() {
		return start(LeftAndRightActivity.class, tasksIntent());
	}

	/** Runs the TaskService the task screen asked for, until its work is done. */
	private void runService() throws Exception {
		// Takes the service intent the task screen started, and fails if the screen did not ask
		// for TaskService.
		Intent intent = shadowOf((Application) app).getNextStartedService();
		assertEquals(TaskService.class.getName(), intent.getComponent().getClassName());
		// startCommand enters the service directly; drain then waits for work it queued on
		// AsyncTask's serial executor.
		Robolectric.buildService(TaskService.class, intent).create().startCommand(0, 1);
		drain();
	}

	private static void drain() throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so once this marker runs, every
		// task queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
	}

	private static ListView list(LeftAndRightActivity activity) {
		// The task list is the ListFragment placed in frame_layout.
		return ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout)).getListView();
	}

	private String googleId(String sugarId) {
		// Finds the TaskRecords row whose sugarId column holds the CRM id and returns its
		// googleId.
		return new DataBase(app, "TaskRecords").checkIdInTaskRecords(sugarId, "sugarId").get("googleId");
	}

	private static Map<String, String> task(String name, String status, String due) {
		Map<String, String> values = new HashMap<>();
		values.put("name", name);
		values.put("status", status);
		values.put("date_due", due);
		values.put("description", "notes of " + name);
		// A fixed old modified time; syncsBothWays overwrites it to mark a record as changed.
		values.put("date_modified", "2020-01-01 00:00:00");
		return values;
	}

	private static String day(int offset) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, offset);
		// The day at the given offset from today in the default zone, at noon, in the same text
		// form as the CRM's due dates.
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 12:00:00";
	}
}
