/*
 * Keeps the app context in a static field and does all its work through the default preferences.
 * GoogleWork stores an OAuth token for an account. getService builds a Tasks client that sends
 * that token as a bearer header. The insert and list helpers go through getService and rethrow
 * IOExceptions unchecked. setActivity must come before every other call.
 */
package org.sugarcrm.google.tasks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskLists;

import java.io.IOException;

import org.garvelio.task.TaskService;
import org.garvelio.utils.DSLog;

/**
 * Signs the chosen Google account in through the AccountManager and gives the Google Tasks client.
 * The account is the "google_account_name" preference, the token is kept as "google_auh_token"
 * and the server is the "google_tasks_url" preference (Google's own by default).
 */
public class GoogleAuthGenerator {

	public static final String TASKS_SCOPE = "oauth2:https://www.googleapis.com/auth/tasks";
	/**
	 * The application context rather than the activity, so the static field does not hold a
	 * finished activity.
	 */
	private static Context sContext;

	public static void setActivity(Activity activity) {
		sContext = activity.getApplicationContext();
	}

	public static void startService() {
		sContext.startService(new Intent(sContext, TaskService.class));
	}

	/** Gets a token for the chosen account; must not run on the UI thread. */
	public static void GoogleWork() {
		// An account never chosen reaches GoogleWork as an empty name.
		GoogleWork(PreferenceManager.getDefaultSharedPreferences(sContext).getString("google_account_name", ""));
	}

	/** Gets a token for the named account; must not run on the UI thread. */
	public static void GoogleWork(String accountName) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);
		Account account = new Account(accountName, "com.google");
		try {
			// With notifyAuthFailure true, an account still needing the user's consent gets a
			// system notification, not a dialog here.
			String token = AccountManager.get(sContext).blockingGetAuthToken(account, TASKS_SCOPE, true);
			sp.edit().putString("google_auh_token", token).commit();
		} catch (Exception e) {
			// On failure the previous stored token, if any, is left in place.
			DSLog.e("GOOGLE AUTH", "No token for " + account.name, e);
		}
	}

	public static Tasks getService() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);
		// The token is read once per client, so a client built before a new GoogleWork keeps
		// sending the old token.
		final String token = sp.getString("google_auh_token", null);
		return new Tasks.Builder(new NetHttpTransport(), JacksonFactory.getDefaultInstance(),
				new HttpRequestInitializer() {
					@Override
					public void initialize(HttpRequest request) {
						request.getHeaders().setAuthorization("Bearer " + token);
					}
				}).setRootUrl(sp.getString("google_tasks_url", Tasks.DEFAULT_ROOT_URL))
				.setApplicationName("Garvelio").build();
	}

	public static String InsertTask(String taskList, Task task) {
		try {
			return getService().tasks().insert(taskList, task).execute().getId();
		} catch (IOException e) {
			// Network and HTTP errors reach callers as IllegalStateException wrapping the
			// IOException; the same holds for the two methods below.
			throw new IllegalStateException(e);
		}
	}

	public static TaskLists GetTaskList() {
		try {
			return getService().tasklists().list().execute();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The list's tasks changed since updatedMin, an RFC 3339 time. */
	public static com.google.api.services.tasks.model.Tasks UpdatedTasks(String taskList, String updatedMin) {
		try {
			// Only tasks whose update time is at or after updatedMin come back, which
			// DateParser.toRfc3339 can produce from a server time.
			return getService().tasks().list(taskList).setUpdatedMin(updatedMin).execute();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
