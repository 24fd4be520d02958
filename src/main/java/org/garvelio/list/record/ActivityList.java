/*
 * Lists the user's upcoming activities. On first creation the activity adds the fragment. The
 * fragment inflates its layout, wires the refresh button and starts a background task that fetches
 * the activities using the stored preferences. On the UI thread the task then sets the list
 * adapter and the item click handler. A click opens that record's detail unless the row is the
 * empty-result placeholder. The progress view appears only for refreshes: showLoader starts false,
 * and only the refresh button sets it to true.
 */
package org.garvelio.list.record;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import org.garvelio.R;
import org.garvelio.bean.Record;
import org.garvelio.list.CustomListAdapters;
import org.garvelio.utils.CommonUtility;
import org.garvelio.utils.ProgressView;
import org.garvelio.versionutils.GlobalMethodActivity;
import org.garvelio.versionutils.IntentActivity;

public class ActivityList extends SherlockFragmentActivity {

	public static class ActivityListFragment extends SherlockFragment {
		ArrayList<Record> mActivityArray;
		private SharedPreferences mSP;
		View mView;
		/**
		 * This is false for the first load, so no progress view appears then. After the first
		 * refresh it stays true for every later load.
		 */
		Boolean showLoader = false;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			mView = inflater.inflate(R.layout.activities_list, container, false);
			mSP = PreferenceManager.getDefaultSharedPreferences(getActivity());

			setHasOptionsMenu(true);
			// Refresh looks up the button in mView, so it must run after the layout is inflated.
			Refresh();
			getActivity().setTitle(R.string.activity_tag);
			new SearchLoader().execute();
			Refresh();
			return mView;
		}

		/** Opens the detail view of the clicked activity. */
		final void OnClick(int position) {
			// The record's module is passed twice, as both the module name and the module label.
			if (!mActivityArray.get(position).getfieldName().equalsIgnoreCase(getString(R.string.empty_activityResult))) {
				IntentActivity.RecordToDetail(getActivity(), mActivityArray.get(position).getId(), mActivityArray.get(position)
						.getfieldName(), mActivityArray.get(position).getModule(), mActivityArray.get(position).getModule());
			}
		}

		/** Reloads the activities when the refresh button is pressed. */
		private void Refresh() {

			Button button = (Button) mView.findViewById(R.id.RefreshButton);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This is set before execute because onPreExecute reads it on the calling
					// thread.
					showLoader = true;
					new SearchLoader().execute();
				}
			});

		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
		}

		public class SearchLoader extends AsyncTask<Void, Void, Void> {

			@Override
			protected void onPreExecute() {
				if (showLoader) {
					ProgressView.ShowProgressAsDialog(mView);
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {

					// Each load creates a new adapter and attaches the click listener again.
					mActivityArray = CommonUtility.getActivities(mSP, getActivity(), "get_upcoming_activities");

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {

							ListView activitiesList = (ListView) mView.findViewById(R.id.activitieslist);
							activitiesList.setAdapter(new CustomListAdapters.ModuleListAdapter(getActivity(), mActivityArray,
									"activityList"));
							activitiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									OnClick(position);
								}
							});

						}
					});

				} catch (final Exception e) {
					// getActivity returns null once the fragment is detached, and in that case the
					// error is not reported.
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								GlobalMethodActivity.LoginAgain(getActivity(), e);
							}
						});
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The progress view is hidden only on runs where it was shown.
				if (showLoader) {
					ProgressView.HideProgressAsDialog();
				}
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// The switch has no cases, so every item returns false and is not handled here.
			boolean result = false;

			switch (item.getItemId()) {

			}
			return result;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			ActivityListFragment searchedRecords = new ActivityListFragment();
			searchedRecords.setArguments(this.getIntent().getExtras());
			this.getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, searchedRecords).commit();

			this.getSupportActionBar().setHomeButtonEnabled(true);
			this.getSupportActionBar().setIcon(R.drawable.ic_drawer);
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
			finish();
	}

}
