/*
 * Adds an options menu to the module list it extends. The menu_main items open the
 * upcoming-activity list or the plugin list, and sign out goes through UserAccessUtility.SignOut
 * with the default preferences. If sign-out throws, GlobalMethodActivity.LoginAgain gets the
 * exception. Item ids the switch does not name, home included, fall back to ModuleList's handling.
 */
package org.garvelio;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.garvelio.list.ModuleList;
import org.garvelio.list.record.ActivityList;
import org.garvelio.list.record.PluginList;
import org.garvelio.utils.UserAccessUtility;
import org.garvelio.versionutils.GlobalMethodActivity;

/**
 * The main screen after login: the server's modules, and a menu for the upcoming activities, the
 * plugins and signing out.
 */
public class DroidSugarMain extends ModuleList {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.activities_button:
			startActivity(new Intent(this, ActivityList.class));
			return true;
		case R.id.plugins_button:
			startActivity(new Intent(this, PluginList.class));
			return true;
		case R.id.signout_button:
			try {
				UserAccessUtility.SignOut(PreferenceManager.getDefaultSharedPreferences(this), this);
			} catch (Exception e) {
				GlobalMethodActivity.LoginAgain(this, e);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
