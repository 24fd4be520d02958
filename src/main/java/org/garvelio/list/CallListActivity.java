/*
 * Shows a module's records as a list grouped by due date into Today, Tomorrow, Next 7 Days and
 * Later, ten entries at a time as the user scrolls. The activity only hosts CallListFragment. Its
 * Background task builds the CRMModule and requests get_entry_list when the local database has no
 * values for the module, then queries each date section into the shared items list. On the UI
 * thread it hands the first ten entries to an adapter, and the scroll listener starts LoadNextPage
 * to append further slices of items. The refresh action deletes the cached records and runs
 * Background again.
 */
package org.garvelio.list;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;

import org.garvelio.R;
import org.garvelio.database.DataBase;
import org.garvelio.edit.FirstDialogFragment;
import org.garvelio.selection.item.EntryAdapter;
import org.garvelio.selection.item.EntryItem;
import org.garvelio.selection.item.Item;
import org.garvelio.selection.item.SectionItem;
import org.garvelio.utils.CommonUtility;
import org.garvelio.versionutils.GlobalMethodActivity;
import org.garvelio.versionutils.IntentActivity;

/**
 * Show the listing of Call module Enhanced UI
 * 
 */
public class CallListActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the first creation adds the fragment. After a restore the fragment manager brings
		// back the existing one, and adding again would stack two lists.
		if (savedInstanceState == null) {
			CallListFragment calllist = new CallListFragment();
			calllist.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, calllist).commit();
		}
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_drawer);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	public static class CallListFragment extends SherlockFragment {
		/**
		 * Number of entries the adapter receives per page, for the first page and for each
		 * LoadNextPage run.
		 */
		protected static final int PAGESIZE = 10;
		View mView;
		private MoPubView mBanner;
		SharedPreferences mSP;
		private CRMModule mModule;
		private DataBase db;
		EntryAdapter adapter;
		/**
		 * Full result set built by Background, section headers included. The adapter holds only
		 * the pages copied from it so far, in the same order.
		 */
		ArrayList<Item> items;
		String mModuleName, mModuleLabel;
		ListView list;
		private MenuItem add = null;
		/**
		 * Set when a next-page load starts and cleared in LoadNextPage.onPostExecute. Repeated
		 * scroll callbacks therefore start one load at a time.
		 */
		protected boolean loading = false;
		protected View footerView;
		private RelativeLayout adlayout;
		/**
		 * Written by LoadNextPage on the background thread and read in its onPostExecute.
		 */
		private ArrayList<Item> newlist;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mSP = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// Must run before setTitle, which needs mModuleLabel from the intent extras.
			GetIntent();
			getActivity().setTitle(mModuleLabel); // Show Module name as
													// Heading
		}

		// Menu Inclusion
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			// Disable menu creation for Documents and Users modules
			if (!(mModuleName.equalsIgnoreCase("Documents") || mModuleName
					.equalsIgnoreCase("Users"))) {
				inflater.inflate(R.menu.menu_record, menu);
				add = menu.findItem(R.id.add_button);
				// Hidden until Background finds the module creatable, when includeaddbutton shows
				// it.
				add.setVisible(false);
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.add_button:
				IntentActivity
						.AddInEdit(getActivity(), mModuleName, mModuleLabel);
				break;

			case R.id.search_button:
				FirstDialogFragment firstDialog = new FirstDialogFragment(
						mSP, null, mModuleName, 0, mModuleLabel, null,
						"recordsSearch");
				firstDialog.show(getSherlockActivity()
						.getSupportFragmentManager(), "firstSearchDialog");
				break;

			case R.id.refresh_button:
				// Deleting this module's cached records makes the next Background run find no
				// values and request the list from the server again.
				DataBase db = new DataBase(getActivity());
				db.delete("moduleRecord", mModuleName);
				db.close();
				// The adapter is emptied at once so old rows vanish while the reload runs.
				// Background also starts a fresh items list.
				adapter.items.clear();
				adapter.notifyDataSetChanged();
				new Background().execute();
				break;
			default:
				break;
			}
			return false;
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				final ViewGroup container, Bundle savedInstanceState) {
			mView = inflater.inflate(R.layout.call_list, container, false);
			list = (ListView) mView.findViewById(R.id.ca_list);
			mBanner = (MoPubView) mView.findViewById(R.id.bannerview);
			adlayout = (RelativeLayout) mView.findViewById(R.id.mopub_container);
			// When enable_ad_preferences is on, the banner and its container are hidden and no ad
			// is requested. Otherwise an ad loads only when a network is available.
			if (mSP.getBoolean("enable_ad_preferences", false)) {
				adlayout.setVisibility(View.GONE);
				mBanner.setVisibility(View.GONE);
			} else {
				mBanner.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
				if (CommonUtility
						.isNetworkAvailable(getSherlockActivity())) {
					try {
						mBanner.loadAd();
					} catch (Exception e) {
						e.printStackTrace();

					}
				}
			}
			return mView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Section headers ignore clicks, and only EntryItem rows open the detail
					// screen. Indexing items by the list position works because the adapter shows
					// items in order from its start.
					if (!items.get(position).isSection()) {
						EntryItem i = (EntryItem) items.get(position);
						IntentActivity.RecordToDetail(getActivity(), i.id,
								i.name, mModuleName, mModuleLabel);
					}
				}
			});
			// Loading starts only after onCreateView has built the list and the click listener is
			// set.
			new Background().execute();
		}


		private void GetIntent() {
			// Get the Modulename and Module Label from Pervious Activity
			mModuleName = getActivity().getIntent().getStringExtra("moduleName");
			mModuleLabel = getActivity().getIntent().getStringExtra("moduleLabel");
			setHasOptionsMenu(true);
		}

		// Pagination of Results
		public ArrayList<Item> getData(int skipResults, int pageSize) {
			ArrayList<Item> newdata = new ArrayList<Item>(pageSize);
			int top = skipResults + pageSize;
			if (top > items.size()) {
				top = items.size();
			}
			newdata.addAll(items.subList(skipResults, top));
			return newdata;
		}

		class Background extends AsyncTask<Void, Void, Void> {

			ProgressDialog mDialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// A new list on each run, so a refresh does not append to the previous result.
				items = new ArrayList<Item>();
				mDialog = ProgressDialog
						.show(getActivity(),
								"",
								getString(R.string.progress_bar_loading),
								true);

			}

			@Override
			protected Void doInBackground(Void... params) {
				try {

					// Reads or fetches the creatable flag that includeaddbutton uses later.
					mModule = new CRMModule(mModuleName, getActivity());
					db = new DataBase(getActivity());
					if (!db.hasvalues(mModuleName)) {
						CommonUtility
								.getResponseWithModuleName(mSP, getActivity(),
										"get_entry_list", "", mModuleName, 0,
										100, null);
					}
					// Each section header is added before its query; selectRecord removes it again
					// when the query finds nothing. Records due before today match none of the four.
					items.add(new SectionItem("Today"));
					// Dates are compared as YYYY-MM-DD strings, so the time part of due_date is
					// ignored. SQLite takes 'now' as the current UTC date.
					String query = "moduleName like '%" + mModuleName
							+ "%' and strftime('%Y-%m-%d', due_date) = strftime('%Y-%m-%d', 'now')";
					db.selectRecord(mModuleName, query, items);
					items.add(new SectionItem("Tomorrow"));
					query = "moduleName like '%"
							+ mModuleName
							+ "%' and "
							+ "strftime('%Y-%m-%d', due_date) == strftime('%Y-%m-%d', 'now','+1 day')";
					db.selectRecord(mModuleName, query, items);
					items.add(new SectionItem("Next 7 Days"));
					// Covers day +2 through day +7 inclusive, so Tomorrow's records are not
					// counted twice.
					query = "moduleName like '%"
							+ mModuleName
							+ "%' and strftime('%Y-%m-%d', due_date) "
							+ "BETWEEN strftime('%Y-%m-%d', 'now','+2 day') and strftime('%Y-%m-%d', 'now','+7 day')";
					db.selectRecord(mModuleName, query, items);
					items.add(new SectionItem("Later"));
					// Strictly after day +7, starting where Next 7 Days ends.
					query = "moduleName like '%"
							+ mModuleName
							+ "%' "
							+ " and   strftime('%Y-%m-%d', due_date) > strftime('%Y-%m-%d','now','+7 day')";
					db.selectRecord(mModuleName, query, items);

					// Accessing UI Thread
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							includeaddbutton(); // Show Add button when
												// createable field
												// is
												// true
							adapter = new EntryAdapter(getActivity(),
									getData(0, PAGESIZE), mModuleName);
							// Empty only when all four queries found nothing and removed their
							// headers. A single no-record header is then shown in place of the
							// empty first page.
							if (items.size() == 0) {
								items.add(new SectionItem(getResources()
										.getString(R.string.no_record_found)));
								adapter = new EntryAdapter(getActivity(),
										items, mModuleName);
							}

							// Setting up the Loading View to be shown while
							// scrolling
							footerView = ((LayoutInflater) getActivity()
									.getSystemService(
											Context.LAYOUT_INFLATER_SERVICE))
									.inflate(R.layout.lscomposer_loadingview,
											null, false);

							// On older Android versions addFooterView works only before
							// setAdapter. Adding and removing the footer here lets onScroll add it
							// again later.
							list.addFooterView(footerView);
							list.setAdapter(adapter);
							list.removeFooterView(footerView);
							list.setOnScrollListener(scrollListener);
							EnhanceUI();

						}
					});

					CommonUtility.setRepeatingAlarm(getActivity(),
							mModuleName, mModuleLabel);
					db.close();

				} catch (Exception e) {
					// Any failure in the load is passed to LoginAgain on the UI thread, while the
					// fragment is still attached.
					if (db != null) {
						db.close();
					}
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
				super.onPostExecute(result);
				// Runs whether the load succeeded or failed, since doInBackground catches every
				// exception and returns normally.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}

			// Applying Divider to Listview
			final void EnhanceUI() {
				// Transparent at both ends with the colour in the middle, so each 1-pixel divider
				// fades toward the edges.
				int[] colorsl = new int[] { Color.TRANSPARENT, 0xFF34B4E3, Color.TRANSPARENT };

				GradientDrawable gradientDrawableListDivider;

				gradientDrawableListDivider = new GradientDrawable(
						GradientDrawable.Orientation.RIGHT_LEFT, colorsl);

				list.setDivider(gradientDrawableListDivider);
				list.setDividerHeight(1);
			}

			AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					if (load(firstVisibleItem, visibleItemCount, totalItemCount)
							&& !loading) {
						loading = true;
						// The footer is added as non-selectable so the loading row cannot be
						// clicked. list.getCount() counts it from now on, which LoadNextPage
						// allows for.
						list.addFooterView(footerView, null, false);
						new LoadNextPage().execute();
					}
				}
			};

			// Including the Add UI Button visible if isEditable attribute is
			// true
			void includeaddbutton() {
				// add is null for Documents and Users or before the menu exists, and the button
				// then stays hidden.
				if (mModule.isEditable() && add != null) {
					add.setVisible(true);
				}
			}

			protected boolean load(int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last child is laid out and its bottom fits inside the list,
				// meaning the user has scrolled fully to the end.
				boolean isLastItem = ((firstVisibleItem + visibleItemCount) == totalItemCount && list
						.getChildAt((visibleItemCount - 1)) != null
						&& list.getChildAt(
								(visibleItemCount - 1)).getBottom() <= list
								.getHeight());
				// True while items has entries the adapter does not show yet.
				boolean havemoreRows = adapter.getCount() < items.size();
				return (havemoreRows && isLastItem);
			}

			class LoadNextPage extends AsyncTask<Void, Void, Void> {

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					loading = false;
					// Appended in order, so adapter positions keep matching indexes in items for
					// the click handler.
					for (int i = 0; i < newlist.size(); i++) {
						adapter.add(newlist.get(i));
					}

					list.removeFooterView(footerView);
					adapter.setchkbox();
					adapter.notifyDataSetChanged();

				}

				@Override
				protected Void doInBackground(Void... params) {

					try {
						// The one-second pause keeps the loading footer on screen before the rows
						// are appended.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Log.e("PagingButtons", e.getMessage());
					}
					// getCount includes the footer added in onScroll, so subtracting one gives the
					// entries already shown. With 10 rows plus the footer this calls getData(10,
					// 10) and gets entries 10 to 19.
					newlist = getData(list.getCount() - 1, PAGESIZE);
					return null;
				}
			}
		}
	}
}
