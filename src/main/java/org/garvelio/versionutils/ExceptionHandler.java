/*
 * Shows an error dialog for a caught exception and picks its text by looking at the exception's
 * message and string form. Server errors tagged with a marker show their own text. URI,
 * number-format and host or connection failures map to string resources, and a null message means
 * no record was found. Network failures get a dialog that cannot be cancelled: Retry restarts the
 * current screen, chosen by the context's class name, and Settings opens the system settings.
 */
package org.garvelio.versionutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import org.garvelio.LeftAndRightActivity;
import org.garvelio.R;

public class ExceptionHandler {

	public static void AlertGenerator(final Context con, Exception e) {

		AlertDialog.Builder builder = new AlertDialog.Builder(con);

		builder.setTitle("Error");
		builder.setPositiveButton("OK", null);

		if ((e.getMessage() != null)) {
			// The marker check comes first and uses getMessage, so a tagged message wins whatever
			// the exception type; the later checks use toString, whose text begins with the
			// exception class name.
			if (e.getMessage().contains("-sugarcrmError-")) {
				builder.setMessage(e.getMessage().replace("-sugarcrmError-", ""))
						.show();
			} else if (e.toString().contains("URISyntaxException")) {
				builder.setMessage(con.getString(R.string.invalid_url_error))
						.show();
			} else if (e.toString().contains("NumberFormatException")) {
				builder.setMessage(con.getString(R.string.not_number)).show();
			} else if (e.toString().contains("UnknownHostException")
					|| e.toString().contains("HttpHostConnectException")) {
				builder.setMessage(con.getString(R.string.internet_error))
						.setCancelable(false)
						.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Class names are compared exactly, so a subclass or any
										// other activity is not restarted and Retry only closes
										// the dialog.
										if (con.getClass().getName().equals("org.garvelio.DroidSugarMain")) {
											Intent in = new Intent(con, con.getClass());
											in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											con.startActivity(in);
										} else if (con.getClass().getName().equals("org.garvelio.LoginActivity")) {
											Intent in = new Intent(con, con.getClass());
											in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											con.startActivity(in);
										} else if (con.getClass().getName().equals("org.garvelio.LeftAndRightActivity")) {
											String moduleName = ((Activity) con).getIntent().getStringExtra("moduleName");
											String moduleLabel = ((Activity) con).getIntent().getStringExtra("moduleLabel");
											String recordName = ((Activity) con).getIntent().getStringExtra("recordName");
											String recordId = ((Activity) con).getIntent().getStringExtra("recordId");
											String mode = ((Activity) con).getIntent().getStringExtra("mode");
											Intent intent = new Intent();
											intent.setClass(con, LeftAndRightActivity.class);
											intent.putExtra("recordId", recordId);
											intent.putExtra("recordName", recordName);
											intent.putExtra("moduleName", moduleName);
											intent.putExtra("moduleLabel", moduleLabel);
											intent.putExtra("mode", mode);
											((Activity) con).setIntent(intent);
											// "add" reopens the edit form rather than restarting
											// this activity; no mode (detail or list) restarts it.
											if ("add".equals(mode)) {
												// Requires the context to be a FragmentActivity.
												IntentActivity.AddInEdit((FragmentActivity) con, moduleName, moduleLabel);
											} else {
												con.startActivity(intent);
												((Activity) con).overridePendingTransition(R.anim.slide_in,R.anim.slide_exit);
												((Activity) con).finish();
											}
										}
									}
								})
						.setNegativeButton("Settings",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										con.startActivity(new Intent("android.settings.SETTINGS"));
									}
								});
				builder.show();
			} else {
				// Any other exception that has a message shows no dialog; its stack trace is only
				// printed.
				e.printStackTrace();
			}
		} else {
			builder.setMessage(con.getString(R.string.no_record_found)).show();
		}
	}
}
