/*
 * Stand-in for the in-app billing screen (the billing service can't be had): see the README.
 * It answers that the item in the "purchase" extra is not purchased and finishes, changing
 * nothing. Only a test's own call to setAnswerPaid makes it answer paid.
 */
package org.socialmirror.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import org.garvelio.GoogleSetup;

public class InappActivity extends Activity {

	private static boolean sAnswerPaid = false;

	public static void setAnswerPaid(boolean paid) {
		sAnswerPaid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String purchase = getIntent().getStringExtra("purchase");
		if (!sAnswerPaid) {
			Toast.makeText(this, purchase + " is not purchased", Toast.LENGTH_LONG).show();
		} else if ("adpurchase".equals(purchase)) {
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putBoolean("enable_ad_preferences", true).commit();
		} else if ("gpurchase".equals(purchase)) {
			startActivity(new Intent(this, GoogleSetup.class));
		}
		finish();
	}
}
