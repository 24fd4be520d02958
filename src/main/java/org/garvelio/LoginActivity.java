/*
 * Saves the typed server URL, user name and password into the default preferences, then LoginTask
 * calls UserAccessUtility.Login with those preferences off the UI thread. A progress dialog covers
 * the call. On success IntentActivity.LoginSuccessful moves on, told whether a Google account was
 * set up before. Any exception goes to GlobalMethodActivity.LoginAgain.
 */
package org.garvelio;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;

import org.garvelio.utils.UserAccessUtility;
import org.garvelio.versionutils.GlobalMethodActivity;
import org.garvelio.versionutils.IntentActivity;

/**
 * The launcher: asks for the server's URL, the user name and the password, and logs in.
 */
public class LoginActivity extends SherlockActivity {

	private SharedPreferences mSP;
	private EditText mUrl, mUserName, mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mSP = PreferenceManager.getDefaultSharedPreferences(this);
		mUrl = (EditText) findViewById(R.id.instance_url);
		mUserName = (EditText) findViewById(R.id.user_name);
		mPassword = (EditText) findViewById(R.id.password);
		// The URL and user name are refilled from the last login, while the password field always
		// starts empty.
		mUrl.setText(mSP.getString("instance_url", ""));
		mUserName.setText(mSP.getString("user_name_preferences", ""));
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login reads its inputs from the preferences, not the fields, so the commit must
				// finish before the task starts; the URL alone is trimmed.
				mSP.edit().putString("instance_url", mUrl.getText().toString().trim())
						.putString("user_name_preferences", mUserName.getText().toString())
						.putString("password_preferences", mPassword.getText().toString()).commit();
				new LoginTask().execute();
			}
		});
	}

	/**
	 * The exception is returned as the result rather than thrown, so onPostExecute, on the UI
	 * thread, can pick the branch.
	 */
	class LoginTask extends AsyncTask<Void, Void, Exception> {
		ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			mDialog = ProgressDialog.show(LoginActivity.this, "", getString(R.string.progress_login), true);
		}

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				UserAccessUtility.Login(mSP);
				return null;
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception e) {
			// Dismissed before either branch, so neither the next screen nor the error path finds
			// the dialog still shown.
			mDialog.dismiss();
			if (e == null) {
				// A Google account set up before means GoogleSetup signs it in again.
				IntentActivity.LoginSuccessful(LoginActivity.this, mSP.getString("google_account_name", null) != null);
			} else {
				GlobalMethodActivity.LoginAgain(LoginActivity.this, e);
			}
		}
	}
}
