/*
 * Shows one list of task records for a chosen status and module. The activity hosts a
 * TaskListFragment built from its intent extras. The fragment reads the status from its arguments
 * and the module name and label from the hosting activity's intent. It then loads records off the
 * main thread with BackgroundTask, which fills mTasks and then sets the list adapter on the UI
 * thread. Tapping a row opens that record's detail, and the menu offers add, search and a refresh
 * that reruns the same load.
 */
package org.garvelio.task;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import org.garvelio.R;
import org.garvelio.bean.Record;
import org.garvelio.edit.FirstDialogFragment;
import org.garvelio.list.CRMModule;
import org.garvelio.list.CustomListAdapters;
import org.garvelio.utils.DSLog;
import org.garvelio.versionutils.GlobalMethodActivity;
import org.garvelio.versionutils.IntentActivity;

public class TaskListView extends SherlockFragmentActivity {
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the earlier one and adding again would stack a second list. The action
        // bar setup also sits inside this check, so it runs only on first creation.
        if (savedInstanceState == null) {
			TaskListFragment detail = new TaskListFragment(); // Create fragment
			// The launching intent's extras become the fragment's arguments, and GetIntent later
			// looks there for "taskstatus".
			detail.setArguments(getIntent().getExtras());	// create bundle(extra) for fragment from intent extras
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commit(); // Adding fragment
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setIcon(R.drawable.ic_drawer);
        }
    }
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.finish();
	}
	
	public static class TaskListFragment extends SherlockListFragment {
		
		private ArrayList<Record> mTasks;
		private String mModuleName;
		private String mModuleLabel;
		private String mRecordName;
		private String mTaskStatus;
		private SharedPreferences mSP;
		
		@Override
	    public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Preferences are read before GetIntent and the load, since BackgroundTask passes mSP
			// to TaskListUtility.GetTasks.
			mSP = PreferenceManager.getDefaultSharedPreferences(getActivity());
			GetIntent(); // get intent
			getActivity().setTitle(mModuleLabel);
			setHasOptionsMenu(true);
			setListShown(true);
			// The load starts only after the fields above are set, because doInBackground reads
			// mModuleName and mTaskStatus.
			new BackgroundTask().execute(); // Async Execution
		}
		
		private void GetIntent() {
			// With no arguments, getArguments() returns null and the call throws, so the status
			// falls back to "Today". A bundle that is present but lacks the key yields null
			// instead.
			try {
				mTaskStatus = getArguments().getString("taskstatus");
			}
			catch (Exception e) {
				mTaskStatus = "Today";
			}
			// Name and label each default to "Tasks" when the intent lacks that extra. For
			// example, an intent carrying only moduleName "Calls" gives name "Calls" and label
			// "Tasks".
			mModuleName = getActivity().getIntent().getStringExtra("moduleName") == null ? "Tasks" : getActivity().getIntent().getStringExtra("moduleName");
			mModuleLabel = getActivity().getIntent().getStringExtra("moduleLabel") == null ? "Tasks" : getActivity().getIntent().getStringExtra("moduleLabel");
		}
		/**
		 * listview click
		 */
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			super.onListItemClick(l, v, position, id);
            // position indexes mTasks directly, which matches the rows as long as the adapter was
            // built from this same list. The module name fills the last two parameters.
            IntentActivity.RecordToDetail(getActivity(), mTasks.get(position).getId(), mTasks.get(position).GetFieldLabel(), mModuleName, mModuleName);
		}
		
		/**
		 * create search and add menus
		 */
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.menu_record, menu);
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// The method returns false for every item, including the three it handles.
			switch (item.getItemId()) {
				
				case R.id.add_button:
					IntentActivity.AddInEdit(getActivity(), mModuleName, mModuleLabel); // launch edit view
					break;
					
				case R.id.search_button:
					// The search dialog gets the preferences, the module name and label, and the
					// string "recordsSearch" as its last argument.
					FirstDialogFragment firstDialog = new FirstDialogFragment(mSP, null, mModuleName, 0, mModuleLabel, null, "recordsSearch");
					firstDialog.show(getSherlockActivity().getSupportFragmentManager(), "firstSearchDialog");
					break;
				
				case R.id.refresh_button:
					// A new task is created each time because an AsyncTask instance can be
					// executed only once.
					new BackgroundTask().execute();
					break;
			}
			return false;
		}
		
		/**
		 * onPreExecute shows a modal progress dialog, doInBackground fills the fragment's mTasks,
		 * and onPostExecute sets the adapter and dismisses the dialog.
		 */
		class BackgroundTask extends AsyncTask<Void , Void ,Void> {
			
			ProgressDialog mDialog;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				// The indeterminate dialog is stored so onPostExecute can dismiss it.
				mDialog = ProgressDialog.show(getActivity(), "", getString(R.string.progress_bar_loading), true);
			}
			
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// On success mTasks is replaced by the fetched list; on failure it keeps its
					// earlier value.
					mTasks = TaskListUtility.GetTasks(mSP, getActivity(), mModuleName, mTaskStatus,null);
					new CRMModule(mModuleName, getActivity());
				}
				catch (final Exception e) {
					// The failure is posted to the UI thread because doInBackground runs on a
					// worker thread.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							GlobalMethodActivity.LoginAgain(getActivity(), e);
						}
					});
				}
				// This is logged whether the load succeeded or failed.
				DSLog.w("DONE", "Done with syncing");
				return null;
			}
			
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// mTasks is null only while no load has succeeded, and then no adapter is set; a
				// list left before its load ended (another status, a rotation) gets none either.
				if (mTasks != null && getActivity() != null)
					setListAdapter(new CustomListAdapters.ModuleListAdapter(getActivity(), mTasks, "", mRecordName, mModuleName, mModuleLabel, "recordList")); // fill listview
				// The dialog is dismissed even when no adapter was set.
				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
			}
		}
		
	}
}
