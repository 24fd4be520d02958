/*
 * Shows the records that match a search within one module. On first creation the activity adds a
 * list fragment, which reads the search text, module name and module label from the launching
 * intent. The fragment then runs a background task that fetches the matches using the stored
 * preferences, and installs the list adapter on the UI thread. Tapping a row opens that record's
 * detail. The menu adds a record, opens a new search dialog, or runs the same search again. The
 * action bar's home button goes back to the module's record list.
 */
package org.garvelio.list;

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
import org.garvelio.utils.CommonUtility;
import org.garvelio.versionutils.GlobalMethodActivity;
import org.garvelio.versionutils.IntentActivity;

public class SearchedList extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment is added only on first creation, because after a recreation the fragment
		// manager restores the existing one and adding it again would stack a second list.
		if (savedInstanceState == null) {
			SearchedListFragment searchedRecords = new SearchedListFragment();
			searchedRecords.setArguments(this.getIntent().getExtras());
			this.getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, searchedRecords).commit();
		}
		this.getSupportActionBar().setHomeButtonEnabled(true);
		this.getSupportActionBar().setIcon(R.drawable.ic_drawer);
	}

	public static class SearchedListFragment extends SherlockListFragment {
		public String mSearchText;
		public String mModuleName, mModuleLabel;

		private ArrayList<Record> mSearchedArray;

		SharedPreferences mSP;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			mSP = PreferenceManager.getDefaultSharedPreferences(getActivity());

			// These extras are read from the activity's intent, not from the fragment's arguments.
			// A missing label makes the title read "Searched null".
			mSearchText = getActivity().getIntent().getStringExtra("searchText");
			mModuleName = getActivity().getIntent().getStringExtra("moduleName");
			mModuleLabel = getActivity().getIntent().getStringExtra("moduleLabel");

			setListShown(true);
			setHasOptionsMenu(true);

			// The query runs each time the fragment's activity is created, so a recreated screen
			// fetches the results again.
			new SearchLoader().execute();
			getActivity().setTitle("Searched " + mModuleLabel);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			super.onListItemClick(l, v, position, id);

			// A row whose field name equals the empty-result text, ignoring case, is treated as a
			// placeholder and does not open a detail view.
			if (!mSearchedArray.get(position).getfieldName()
					.equalsIgnoreCase(getString(R.string.empty_searchResult))) {
				IntentActivity.toDetail(getActivity(), mSearchedArray.get(position).getId(), mSearchedArray.get(position)
						.getfieldName(), mModuleName, mModuleLabel);
			}
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.menu_search, menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// The result stays false for every item, including the three handled below.
			boolean result = false;

			switch (item.getItemId()) {
			case R.id.add_button:
				IntentActivity.AddInEdit(getActivity(), mModuleName, mModuleLabel);
				break;

			case R.id.search_button:
				FirstDialogFragment firstDialog = new FirstDialogFragment(mSP, null, mModuleName, 0, mModuleLabel, null,
						"recordsSearch");
				firstDialog.show(getSherlockActivity().getSupportFragmentManager(), "firstSearchDialog");
				break;

			case R.id.refresh_button:
				// Refresh
				new SearchLoader().execute();
				break;
			}
			return result;
		}

		/**
		 * Its progress dialog is shown before the fetch and closed after it.
		 */
		private class SearchLoader extends AsyncTask<Void, Void, Void> {
			ProgressDialog mDialog;

			@Override
			protected void onPreExecute() {
				mDialog = ProgressDialog.show(SearchedListFragment.this.getActivity(), "",
						SearchedListFragment.this.getString(R.string.progress_bar_searching), true);
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {

					// The fetch runs on the background thread, while the adapter is set through
					// runOnUiThread because views may only be changed on the UI thread.
					mSearchedArray = CommonUtility.getSearchResults(mSP, getActivity(), "search_by_module", mSearchText,
							mModuleName);

					SearchedListFragment.this.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setListAdapter(new CustomListAdapters.ModuleListAdapter(getActivity(), mSearchedArray,
									"searchList"));
						}
					});

				} catch (final Exception e) {
					// Any failure is passed to LoginAgain on the UI thread while the fragment is still
					// attached, and the list keeps its previous adapter.
					if (SearchedListFragment.this.getActivity() != null) {
						SearchedListFragment.this.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								GlobalMethodActivity.LoginAgain(SearchedListFragment.this.getActivity(), e);
							}
						});
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// This runs after a failed fetch as well, since doInBackground catches every
				// exception and returns normally.
				mDialog.dismiss();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The module name and label come again from the intent, so the record list opens for the
		// same module that was searched.
		if (item.getItemId() == android.R.id.home) {
			IntentActivity.SearchToRecordList(this, getIntent().getStringExtra("moduleName"),
					getIntent().getStringExtra("moduleLabel"));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
}
