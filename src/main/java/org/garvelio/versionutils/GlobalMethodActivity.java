/*
 * Static helpers shared across screens: a debug-build check, a connectivity check, recovery from
 * failed server calls, and current-time strings for date fields. LoginAgain reads a numeric server
 * error code from the exception message. On code 11 it logs in again in the background and
 * restarts the caller. Otherwise it shows the code's message or passes the exception to
 * ExceptionHandler.AlertGenerator.
 */
package org.garvelio.versionutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.garvelio.R;
import org.garvelio.task.TaskService;
import org.garvelio.utils.CommonUtility;
import org.garvelio.utils.DSLog;
import org.garvelio.utils.UserAccessUtility;

public class GlobalMethodActivity {

	public static boolean isDebuggable(Context ctx) throws Exception {
		boolean debuggable = false;
		PackageManager pm = ctx.getPackageManager();
		ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(),0);
		// True when the application is built as debuggable; getApplicationInfo throws if the
		// package name is not found, so callers must handle the declared exception.
		debuggable = (0 != ((appinfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE)));
		return debuggable;
	}

	public static boolean isConnected(Context con) {
		ConnectivityManager conMan = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Either network being connected counts; a type the device lacks has no NetworkInfo.
		NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI), mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if ((wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) || (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED))
			return true;
		else
			return false;
	}

	public static void LoginAgain(final Context con, Exception e) {
		try {

			// A null or non-numeric message makes parseInt throw NumberFormatException, which
			// sends control to the outer catch; "10" shows the login-failed text and "11" starts
			// the re-login.
			int excNo = Integer.parseInt(e.getMessage());
			if (excNo == 11) {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected void onPreExecute() {
						if (con instanceof Activity)
							Toast.makeText(con, con.getText(R.string.regenrate_session), Toast.LENGTH_LONG).show();
					}

					@Override
					protected Void doInBackground(Void... params) {
						try {
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
							SharedPreferences.Editor prefEdit = sp.edit();
							String session;
							// Logs in again using the default preferences and saves the returned
							// session id under session_preferences before the screen or
							// TaskService restarts.
							session = UserAccessUtility.getResponse(sp, "login", "session").getString("id");
							prefEdit.putString("session_preferences", session);
							prefEdit.commit();
							if (con instanceof Activity) {
								// The activity is relaunched with its own intent, so it repeats
								// its work with the new session.
								con.startActivity(((Activity) con).getIntent());
								((Activity) con).finish();
							} else if (con instanceof Service) {
								con.startService(new Intent(con, TaskService.class));
							}
						} catch (final Exception e) {
							DSLog.w("RELOGIN", "Exception 1");
							e.printStackTrace();
							// The failed re-login is shown as any other failure would be.
							if (con instanceof Activity)
								((Activity) con).runOnUiThread(new Runnable() {
									public void run() {
										// Posted to the UI thread because the call may build
										// dialogs; if the new exception's message is not a number,
										// it ends in the outer catch.
										LoginAgain(con, e);
									}
								});
						}
						return null;
					}
				}.execute();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(con);
				builder.setTitle("Error");
				builder.setPositiveButton("OK", null);
				builder.setMessage(ExceptionEnum.getErrorMessage(excNo)).show();
			}
		} catch (Exception e1) {
			DSLog.w("RELOGIN", "Exception 2");
			// Tests the original exception e, not e1; this catch also receives the
			// IllegalArgumentException that getErrorMessage throws for an unlisted code.
			if (CommonUtility.isNetworkAvailable(con) && e.toString().contains("UnknownHostException")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(con);
				builder.setTitle("Error");
				builder.setPositiveButton("OK", null);
				builder.setMessage(con.getText(R.string.unknownhost_error)).show();
			} else {
				ExceptionHandler.AlertGenerator(con, e);
			}
		}
	}

	/**
	 * Formats the current moment in the default time zone, in the same shapes DatetimeActivity
	 * returns: full date-time for datetimecombo, date only for date, and time only for any other
	 * type.
	 */
	public static String CreateDateTime(String fieldType) {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String returnDate;
		if (fieldType.equalsIgnoreCase("datetimecombo")) {
			returnDate = format.format(date);
		} else if (fieldType.equalsIgnoreCase("date")) {
			format = new SimpleDateFormat("yyyy-MM-dd");
			returnDate = format.format(date);
		} else {
			format = new SimpleDateFormat("HH:mm:ss");
			returnDate = format.format(date);
		}
		return returnDate;
	}

}
