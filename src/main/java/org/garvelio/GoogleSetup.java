/*
 * Runs the Google Tasks setup as a chain of dialogs: account choice, then a background token fetch
 * in SignIn, then a task-list choice. Both choices go into the default preferences, under the keys
 * that LoginActivity and LeftAndRightActivity test for. Neither dialog can be cancelled, so the
 * screen leaves only through a completed choice. GoogleAuthGenerator keeps a static context, which
 * setActivity must fill before any of its other calls.
 */
package org.garvelio;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.sugarcrm.google.tasks.GoogleAuthGenerator;
import org.garvelio.task.TaskListUtility;

/**
 * Sets up Google Tasks: picks one of the device's Google accounts, signs it in, picks one of its
 * task lists, then stores both and opens the main screen.
 */
public class GoogleSetup extends SherlockActivity {

	private SharedPreferences mSP;
	private String mAccountName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.google_tasks);
		mSP = PreferenceManager.getDefaultSharedPreferences(this);
		// Must run before SignIn, since GoogleWork reads preferences through the context stored
		// here.
		GoogleAuthGenerator.setActivity(this);
		// With no Google account on the device the dialog lists nothing and, being uncancellable,
		// cannot be dismissed.
		final Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		String[] names = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++) {
			names[i] = accounts[i].name;
		}
		new AlertDialog.Builder(this).setTitle(R.string.choose_account).setCancelable(false)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mAccountName = accounts[which].name;
						// blockingGetAuthToken blocks, so the token fetch runs off the UI thread.
						new SignIn().execute();
					}
				}).show();
	}

	class SignIn extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// GoogleWork logs failures rather than throwing, so onPostExecute always runs; a
			// missing token surfaces only when the lists fail to load below.
			GoogleAuthGenerator.GoogleWork(mAccountName);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				HashMap<String, ArrayList<String>> lists = TaskListUtility.getTaskList();
				// The map holds parallel lists, so the title shown at position which has its id at
				// the same index in ids.
				final ArrayList<String> ids = lists.get("id");
				new AlertDialog.Builder(GoogleSetup.this).setTitle(R.string.choose_tasklist).setCancelable(false)
						.setItems(lists.get("title").toArray(new String[0]), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// commit writes before the main screen starts, so screens that
								// test google_account_name already see it.
								mSP.edit().putString("google_account_name", mAccountName)
										.putString("google_tasklist_id_preferences", ids.get(which)).commit();
								startActivity(new Intent(GoogleSetup.this, DroidSugarMain.class));
								finish();
							}
						}).show();
			} catch (Exception e) {
				// Any failure, including a failed list fetch, ends in a toast with no dialog, and
				// the activity stays open.
				Toast.makeText(GoogleSetup.this, e.toString(), Toast.LENGTH_LONG).show();
			}
		}
	}
}
