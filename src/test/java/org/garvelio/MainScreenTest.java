/*
 * Tests the module list on DroidSugarMain, the way LeftAndRightActivity picks its fragment from
 * intent extras, and signing out. Each test logs in through the fixture, starts a screen, and
 * waits for it to load. It then checks views, the fragment in android.R.id.content, and the
 * intents Robolectric records in place of starting activities or services. To follow a path
 * further, a test starts the next screen from the captured intent itself. State shared across
 * steps lives in the stub server, the shared preferences `sp`, and the app's SQLite database,
 * which `rows` reads directly.
 */
package org.garvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.garvelio.edit.EditView;
import org.garvelio.list.CallListActivity;
import org.garvelio.list.DetailList;
import org.garvelio.list.ModuleList;
import org.garvelio.list.record.RecordList;
import org.garvelio.task.TaskService;
import org.garvelio.task.TaskStatePager;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The main screen's modules, the record host LeftAndRightActivity and signing out.
 */
public class MainScreenTest extends AppFixture {

	/** The module labels the data file lists, less the four the app leaves out, in the app's order (by label). */
	@SuppressWarnings("unchecked")
	private static List<String> expectedModuleLabels() throws Exception {
		// Reads stubs/crm-data.json relative to the working directory; if the file is missing,
		// Files.readString throws and the test fails before any screen starts.
		Map<String, Object> data = (Map<String, Object>) JSONValue.parse(
				Files.readString(Path.of("stubs/crm-data.json"), StandardCharsets.UTF_8));
		List<String> labels = new ArrayList<>();
		for (Map<String, Object> m : (List<Map<String, Object>>) data.get("modules")) {
			// Filters by module_key but collects module_label. A module with no module_key makes
			// contains(null) throw NullPointerException, because Set.of rejects null lookups.
			if (!Set.of("Emails", "Home", "Documents", "Calendar").contains((String) m.get("module_key"))) {
				labels.add((String) m.get("module_label"));
			}
		}
		// A null comparator means natural String order, which is case-sensitive, so an uppercase
		// initial sorts before any lowercase one.
		labels.sort(null);
		return labels;
	}

	private static ListView moduleList(DroidSugarMain main) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.module_list);
		// Waits until every adapter item has a child view, so callers can read all rows through
		// getChildAt; checking only for the adapter could see a half-laid-out list.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
		return list;
	}

	private static Fragment shown(LeftAndRightActivity screen) {
		// The screens place their single fragment in the window's content view, so this returns
		// the fragment on show, or null if none was added.
		return screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private LeftAndRightActivity open(String... extras) {
		Intent intent = new Intent(app, LeftAndRightActivity.class);
		// Extras come as key, value pairs, so an odd count makes extras[i + 1] throw
		// ArrayIndexOutOfBoundsException for the last key.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return start(LeftAndRightActivity.class, intent);
	}

	private String addAccount(String name) {
		// A LinkedHashMap keeps the fields in insertion order. The server's returned id is what
		// later tests pass as recordId.
		Map<String, Object> values = new LinkedHashMap<>();
		values.put("name", name);
		values.put("assigned_user_id", "1");
		return server.addRecord("Accounts", values);
	}

	private int rows(String table) {
		// Opened read-only, so counting never changes what the app stored. The table name is
		// spliced straight into the SQL, so only literal table names belong here.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("DroidSugarDB").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		// count(*) always returns exactly one row, so moveToFirst succeeds even for an empty
		// table. The cursor closes before the finally block closes the database.
		try (Cursor c = db.rawQuery("select count(*) from " + table, null)) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}

	@Test
	public void modulesShowAsTheServerListsThemAndAClickOpensTheRecords() throws Exception {
		login();
		DroidSugarMain main = start(DroidSugarMain.class, new Intent(app, DroidSugarMain.class));
		ListView list = moduleList(main);

		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each row's text is trimmed, so padding or line ends in the row layout don't affect
			// the comparison.
			shown.add(texts(list.getChildAt(i)).trim());
		}
		assertEquals(List.of("Accounts", "Calls", "Contacts", "Meetings", "Tasks", "Users"), shown);
		// The literal list pins the six expected labels; this second check ties them to the data
		// file, less the four excluded keys, so both must agree.
		assertEquals(expectedModuleLabels(), shown);
		assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content)
				instanceof ModuleList.ModuleListFragment);
		// The welcome title is hidden on DroidSugarMain.
		assertEquals(View.GONE, main.findViewById(R.id.module_title).getVisibility());
		assertEquals("Modules", main.getTitle().toString());

		int contacts = shown.indexOf("Contacts");
		// Clicking by position and id simulates a tap on the Contacts row, which starts the
		// records screen and finishes the module list.
		list.performItemClick(list.getChildAt(contacts), contacts, list.getItemIdAtPosition(contacts));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LeftAndRightActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Contacts", next.getStringExtra("moduleName"));
		assertEquals("Contacts", next.getStringExtra("moduleLabel"));
		assertNull(next.getStringExtra("recordId"));
		assertTrue(main.isFinishing());

		Map<String, Object> contact = new LinkedHashMap<>();
		contact.put("first_name", "Ada");
		contact.put("last_name", "Lovelace");
		// The contact is added after the click but before the records screen starts, so it can
		// only appear if that screen fetches from the server on start.
		server.addRecord("Contacts", contact);
		LeftAndRightActivity records = start(LeftAndRightActivity.class, next);
		assertTrue(shown(records) instanceof RecordList.RecordListFragment);
		// Name fields are shown joined as first name, a space, then last name.
		waitFor(() -> texts(records.getWindow().getDecorView()).contains("Ada Lovelace"));
	}

	@Test
	public void leftAndRightShowsTheRightFragmentAndHomeGoesBack() throws Exception {
		login();
		String acme = addAccount("Acme Rockets");

		// A module's records.
		LeftAndRightActivity accounts = open("moduleName", "Accounts", "moduleLabel", "Accounts");
		assertTrue(shown(accounts) instanceof RecordList.RecordListFragment);
		assertEquals("Accounts", shown(accounts).getArguments().getString("moduleName"));
		waitFor(() -> texts(accounts.getWindow().getDecorView()).contains("Acme Rockets"));
		// Calls and Meetings share CallListFragment. Tasks uses the plain record list here because
		// no Google account is stored yet.
		assertTrue(shown(open("moduleName", "Calls", "moduleLabel", "Calls")) instanceof CallListActivity.CallListFragment);
		assertTrue(shown(open("moduleName", "Meetings", "moduleLabel", "Meetings")) instanceof CallListActivity.CallListFragment);
		assertTrue(shown(open("moduleName", "Tasks", "moduleLabel", "Tasks")) instanceof RecordList.RecordListFragment);

		// A record, and its edit and duplicate forms.
		LeftAndRightActivity record = open("moduleName", "Accounts", "moduleLabel", "Accounts",
				"recordId", acme, "recordName", "Acme Rockets");
		// A recordId extra switches the screen from a list to the record's details. The mode extra
		// in the next two opens switches it again to the edit form.
		assertTrue(shown(record) instanceof DetailList.DetailListFragment);
		assertEquals(acme, shown(record).getArguments().getString("recordId"));
		LeftAndRightActivity edit = open("moduleName", "Accounts", "moduleLabel", "Accounts",
				"recordId", acme, "recordName", "Acme Rockets", "mode", "edit");
		assertTrue(shown(edit) instanceof EditView.EditViewFragment);
		assertEquals("edit", shown(edit).getArguments().getString("mode"));
		LeftAndRightActivity duplicate = open("moduleName", "Accounts", "moduleLabel", "Accounts",
				"recordId", acme, "recordName", "Acme Rockets", "mode", "duplicate");
		assertTrue(shown(duplicate) instanceof EditView.EditViewFragment);
		assertEquals("duplicate", shown(duplicate).getArguments().getString("mode"));

		// Home: from a record to its module's list...
		assertTrue(shadowOf(record).clickMenuItem(android.R.id.home));
		Intent back = shadowOf(record).getNextStartedActivity();
		assertEquals(LeftAndRightActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("Accounts", back.getStringExtra("moduleName"));
		assertEquals("Accounts", back.getStringExtra("moduleLabel"));
		// Home from a record drops recordId, so the next screen is the module's list, not the
		// record again.
		assertNull(back.getStringExtra("recordId"));
		assertTrue(record.isFinishing());
		LeftAndRightActivity list = start(LeftAndRightActivity.class, back);
		assertTrue(shown(list) instanceof RecordList.RecordListFragment);

		// ...and from a list to the modules.
		assertTrue(shadowOf(list).clickMenuItem(android.R.id.home));
		Intent modules = shadowOf(list).getNextStartedActivity();
		assertEquals(DroidSugarMain.class.getName(), modules.getComponent().getClassName());
		assertTrue(list.isFinishing());

		// Tasks show by state once a Google account is set up; that screen asks for TaskService.
		sp.edit().putString("google_account_name", "someone@example.com").commit();
		LeftAndRightActivity tasks = open("moduleName", "Tasks", "moduleLabel", "Tasks");
		assertTrue(shown(tasks) instanceof TaskStatePager.TaskFragmentDisplay);
		// The service start is recorded on the application's shadow, not on the activity's.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(service);
		assertEquals(TaskService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void signOutEmptiesTheSessionPrefsAndTablesAndShowsTheLoginScreen() throws Exception {
		login();
		addAccount("Acme Rockets");
		// The session is read before sign-out so the later contains check proves the value was
		// removed, not merely never stored.
		String session = sp.getString("session_preferences", null);
		DroidSugarMain main = start(DroidSugarMain.class, new Intent(app, DroidSugarMain.class));
		moduleList(main);
		// Opening a module's records fills moduleRecord too.
		LeftAndRightActivity accounts = open("moduleName", "Accounts", "moduleLabel", "Accounts");
		waitFor(() -> texts(accounts.getWindow().getDecorView()).contains("Acme Rockets"));
		// Six ModuleName rows match the six modules the list shows.
		assertEquals(6, rows("ModuleName"));
		assertTrue(rows("moduleRecord") > 0);
		assertTrue(rows("TaskStatus") > 0);
		assertNotNull(session);

		assertTrue(shadowOf(main).clickMenuItem(R.id.signout_button));
		// Sign-out finishes the screen only after its work, so the test waits instead of asserting
		// right after the click.
		waitFor(main::isFinishing);

		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		for (String key : new String[] {"session_preferences", "user_name_preferences", "password_preferences",
				"sugar_version_preferences", "userId_preferences", "userName_preferences", "dateFormat_preferences",
				"timeFormat_preferences", "currencyName_preferences"}) {
			// contains must be false, so each key has to be removed, not just set to empty. The
			// key is passed as the message to name any leftover.
			assertFalse(key, sp.contains(key));
		}
		for (String table : new String[] {"ModuleName", "moduleRecord", "DetailViewFields", "EditViewFields",
				"TaskStatus", "Moduledes", "TaskRecords", "SyncHistory"}) {
			assertEquals(table, 0, rows(table));
		}
		// Exactly one logout request means sign-out told the server once, with no retry and no
		// skip.
		assertEquals(1, server.requestCount("logout"));

		// The login screen shows, with no user filled in.
		LoginActivity login = start(LoginActivity.class, next);
		// The user name field must be empty even though login had stored user credentials in the
		// preferences.
		assertEquals("", ((android.widget.EditText) login.findViewById(R.id.user_name)).getText().toString());
		assertTrue(texts(login.getWindow().getDecorView()).contains("Log in"));
	}
}
