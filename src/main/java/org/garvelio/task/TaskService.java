/*
 * Runs one sync pass of task records in the background each time the service is started, then
 * stops itself. BackgroundThread first calls GoogleAuthGenerator.GoogleWork, then reads the last
 * sync time from the "SyncHistory" database. With none stored, it clears "TaskRecords" and fetches
 * every task. Otherwise it fetches tasks modified between that time and the server's gmt_time,
 * then syncs Google tasks changed since then. When either branch succeeds, it records the current
 * time as the new last sync.
 */
package org.garvelio.task;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.api.client.util.DateTime;

import org.sugarcrm.google.tasks.DateParser;
import org.sugarcrm.google.tasks.GoogleAuthGenerator;
import org.garvelio.database.DataBase;
import org.garvelio.utils.DSLog;
import org.garvelio.utils.UserAccessUtility;

public class TaskService extends Service {

	/**
	 * Set in onCreate, which runs before any start command launches the sync.
	 */
	SharedPreferences mSP;

	public void onCreate() {
		super.onCreate();
		mSP = PreferenceManager.getDefaultSharedPreferences(this);
		Toast.makeText(this,"Service onCreate",Toast.LENGTH_LONG);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Toast.makeText(this,"Service onStart",Toast.LENGTH_LONG);
		new BackgroundThread().execute();
		// Not sticky: a service killed mid-sync is not restarted by the system, so the next sync
		// waits for another start.
		return START_NOT_STICKY;
	}

	public IBinder onBind(Intent intent) {
		Toast.makeText(this,"Service onBind",Toast.LENGTH_LONG);
		return null;
	}

	public void onDestroy() {
		super.onDestroy();
		Toast.makeText(this,"Service onDestroy",Toast.LENGTH_LONG);
	}

	class BackgroundThread extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			GoogleAuthGenerator.GoogleWork(); // authenticate user
			DataBase db = new DataBase(TaskService.this, "SyncHistory");
			String lastSync = db.selectLastSync(); // get last sync time
			try {
				String sugarGMTTime = UserAccessUtility.GetSugarVersion(mSP).getString("gmt_time");
				// An empty stored time marks the first run.
				if (lastSync.length() == 0) {
					//for first time
					db.deleteAll("TaskRecords");
					TaskListUtility.FetchTasks(mSP, TaskService.this, "", "Tasks");
				}
				else {
					//for second times
					DSLog.w("2nd SUGAR", "updated fields from sugar");
					// The filter is built by concatenation, so for lastSync "A" and gmt_time "B"
					// it reads tasks.date_modified between 'A' and 'B'.
					TaskListUtility.FetchTasks(mSP, TaskService.this, "tasks.date_modified between '" + lastSync + "' and '" + sugarGMTTime + "'", "Tasks");
					DSLog.w("2nd GOOGLE", "updated fields from google");
					TaskListUtility.SyncGoogleTasks(mSP, TaskService.this, DateParser.toRfc3339(lastSync));
					// The history table is cleared before the new time is inserted below.
					db.deleteAll("SyncHistory");
				}
				DateTime datetime = new DateTime(System.currentTimeMillis());
				String presentTime = DateParser.fromRfc3339(datetime.toString()); // current time converted from rfc3339 date-time format
				db.insertSyncHistory(presentTime);
			}
			catch (Exception e) {
				DSLog.e("SERVICE ERROR", e.getMessage(), null);
			}
			finally {
				db.close();
			}
			// Reached after both success and failure, so the service ends once the pass is done.
			stopSelf();
			return null;
		}
	}
}
