/*
 * Picks one fragment from the intent's extras and hosts it full-screen, passing those same extras
 * on as the fragment's arguments. The choice runs in a fixed order: edit or duplicate mode first,
 * then a detail when a recordId is given, then the call/meeting agenda or the Google task pager,
 * and otherwise the plain record list. The action bar's home button leaves a detail for its
 * module's record list and leaves any other view for the module screen.
 */
package org.garvelio;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import org.garvelio.edit.EditView;
import org.garvelio.list.CallListActivity;
import org.garvelio.list.DetailList;
import org.garvelio.list.record.RecordList;
import org.garvelio.task.TaskStatePager;
import org.garvelio.versionutils.IntentActivity;

/**
 * Hosts a module's record list, a record's detail or the edit form, as the intent's extras ask.
 */
public class LeftAndRightActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the earlier fragment, and adding another
		// would stack a duplicate.
		if (savedInstanceState == null) {
			Fragment fragment = chooseFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_drawer);
	}

	private Fragment chooseFragment() {
		String mode = getIntent().getStringExtra("mode");
		String moduleName = getIntent().getStringExtra("moduleName");
		// Mode is checked first, so an edit or duplicate intent that also carries a recordId gets
		// the form, not the detail.
		if ("edit".equals(mode) || "duplicate".equals(mode)) {
			return new EditView.EditViewFragment();
		} else if (getIntent().getStringExtra("recordId") != null) {
			return new DetailList.DetailListFragment();
		} else if ("Calls".equals(moduleName) || "Meetings".equals(moduleName)) {
			return new CallListActivity.CallListFragment();
		} else if ("Tasks".equals(moduleName)
				&& PreferenceManager.getDefaultSharedPreferences(this).getString("google_account_name", null) != null) {
			return new TaskStatePager.TaskFragmentDisplay();
		}
		return new RecordList.RecordListFragment();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The same recordId test as chooseFragment, so home from a detail returns to that
			// module's list, labelled with moduleLabel.
			if (getIntent().getStringExtra("recordId") != null) {
				IntentActivity.DetailToRecordList(this, getIntent().getStringExtra("moduleName"),
						getIntent().getStringExtra("moduleLabel"), false);
			} else {
				IntentActivity.BackToModule(this);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
