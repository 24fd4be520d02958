/*
 * Lists the records of one module, named by the "moduleName" extra and defaulting to Tasks.
 * RecordList adds RecordListFragment once; the fragment reads its extras, then runs
 * BackgroundTask, which loads the module and its records off the UI thread and builds a
 * PaginationComposerAdapter on the UI thread. The options menu offers add, search and refresh, and
 * refresh deletes the module's stored records and runs a new BackgroundTask. A MoPub banner is
 * shown unless ads have been turned off in the preferences.
 */
package org.garvelio.list.record;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;

import org.garvelio.R;
import org.garvelio.bean.Record;
import org.garvelio.database.DataBase;
import org.garvelio.edit.FirstDialogFragment;
import org.garvelio.list.CRMModule;
import org.garvelio.utils.CommonUtility;
import org.garvelio.utils.ProgressView;
import org.garvelio.versionutils.GlobalMethodActivity;
import org.garvelio.versionutils.IntentActivity;
import org.garvelio.versionutils.LayoutAndRecordFetchActivity;

public class RecordList extends SherlockFragmentActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		if (savedInstanceState == null) {
			
			RecordListFragment rlf = new RecordListFragment();
			rlf.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, rlf).commit();
		}
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_drawer);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		finish();
	}

public static class RecordListFragment extends SherlockFragment implements MoPubView.BannerAdListener {

		CRMModule mModule = null;
		ArrayList<Record> mRecordArray;
		SharedPreferences mSP;
		DynamicListView mLsComposer;
		PaginationComposerAdapter mAdapter;
		Menu mMenu;
		MenuItem add;
		String mModuleName, mModuleLabel, mTaskStatus;
		private BackgroundTask mThread;
		View mView;
		private MoPubView mBanner;
		private AsyncTask<Void, Void, Void> mBackgroundTask;
		
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			// Any failure while building the view is printed and null is returned, leaving the
			// fragment without a view.
			try {
				mView = inflater.inflate(R.layout.record_list, container,
						false);
				mSP = PreferenceManager.getDefaultSharedPreferences(getActivity());
				// GetIntent must run first: the title, BackgroundTask and the options menu all
				// read the module name it sets.
				GetIntent();

				getActivity().setTitle(mModuleLabel);
				
				mThread = new BackgroundTask();
				mThread.execute();
				
				mBanner = (MoPubView)mView.findViewById(R.id.bannerview);  
				
				// The banner loads only when ads are enabled and the network is available; a load
				// failure is printed and the list still shows.
				if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("enable_ad_preferences",false)==true){
					mBanner.setVisibility(View.GONE);
					}else{
						
						mBanner.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
						mBanner.setBannerAdListener(this);
						if (CommonUtility.isNetworkAvailable(getSherlockActivity()))
						{
							try{
								mBanner.loadAd();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}}
					}
				return mView;	
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
	    public void onDestroy() {
	        super.onDestroy();
	        // cancel(true) interrupts a running fetch, and a cancelled task skips onPostExecute,
	        // so the progress layout and list are left alone.
	        if (mThread != null) {
	            mThread.cancel(true);
	        }
	    }

		class BackgroundTask extends AsyncTask<Void, Void, Void> {

			private BackgroundTask() {
			}

			@Override
			protected void onPreExecute() {
				ProgressView.ShowProgressasLayout(mView);
			}

			@Override
			protected Void doInBackground(Void... params) {

				try {
					mModule = new CRMModule(mModuleName, getActivity());
					// The fetch runs here, off the UI thread; the views are built afterwards
					// through runOnUiThread.
					mRecordArray = (ArrayList<Record>)LayoutAndRecordFetchActivity.GetRecords(mSP, getActivity(), mModuleName, null);
					
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The fragment may be gone by now, for example when add was tapped.
							if (getActivity() == null) {
								return;
							}
							mLsComposer = (DynamicListView) mView.findViewById(R.id.lsComposer);
							mLsComposer
									.setAdapter(mAdapter = new PaginationComposerAdapter(
											mSP, getActivity(), mRecordArray,
											mModuleName, mModuleLabel, mTaskStatus));

							// mMenu is null for Documents and Users, or before the options menu
							// exists. The catch absorbs that case.
							try {
								// This pairs with onCreateOptionsMenu: whichever of the two runs
								// after the module is loaded is the one that makes add visible.
								if (mModule.isEditable() == true) {
									mMenu.findItem(R.id.add_button).setVisible(true);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// The footer loading view is attached only when the first page has
							// more than 10 rows, so shorter lists show none.
							if (mAdapter.getCount() > 10) {
								mLsComposer.setLoadingView(getActivity()
										.getLayoutInflater().inflate(
												R.layout.lscomposer_loadingview,
												null));
							}
							mAdapter.notifyMayHaveMorePages();
						}
					});

					
					
				} catch (final Exception e) {
					// Any failure in the fetch goes to LoginAgain on the UI thread, unless the
					// fragment has already left its activity.
					if(getActivity()!=null){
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
				// On a first load that failed before the adapter was built, mLsComposer is still
				// null and only the progress layout is hidden.
				if (!isCancelled()) {
					 ProgressView.HideProgressAsLayout();
					if(mLsComposer != null){
						mLsComposer.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		

		private void GetIntent() {

			// An intent without extras gives the fragment no arguments, and then no task status.
			mTaskStatus = getArguments() == null ? null : getArguments().getString("taskstatus");

			// Missing extras fall back to Tasks for both the module name and its label.
			mModuleName = (getActivity().getIntent().getStringExtra("moduleName") == null ? "Tasks"
					: getActivity().getIntent().getStringExtra("moduleName"));

			mModuleLabel = (getActivity().getIntent().getStringExtra(
					"moduleLabel") == null ? "Tasks" : getActivity().getIntent()
					.getStringExtra("moduleLabel"));
			// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
			// called.
			setHasOptionsMenu(true);
		}
		
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
			super.onCreateOptionsMenu(menu, inflater);
			// Documents and Users get no record menu
			if (!mModuleName.equalsIgnoreCase("Documents")
					&& !mModuleName.equalsIgnoreCase("Users")) {
				inflater.inflate(R.menu.menu_record, menu);
				// mModule is null until BackgroundTask has built it, so add stays hidden until
				// then.
				menu.findItem(R.id.add_button).setVisible(mModule != null && mModule.isEditable());
				mMenu = menu;
			}

		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			switch (item.getItemId()) {
			case R.id.add_button:
				IntentActivity.AddInEdit(getActivity(), mModuleName, mModuleLabel);
				break;

			case R.id.search_button:
				FirstDialogFragment firstDialog = new FirstDialogFragment(mSP,
						null, mModuleName, 0, mModuleLabel, null, "recordsSearch");
				firstDialog.show(getSherlockActivity().getSupportFragmentManager(),
						"firstSearchDialog");

				break;

			case R.id.refresh_button:
				if(mLsComposer !=null){
				// The list stays hidden until the new task's onPostExecute shows it again.
				mLsComposer.setVisibility(View.GONE);
				}
				
				DataBase db = new DataBase(getActivity());

				// The module's stored rows are removed from the local table before the new
				// BackgroundTask loads records again.
				db.delete("moduleRecord", mModuleName);
				db.close();

				// an AsyncTask can run only once, so a new one is needed for each refresh
				mThread = new BackgroundTask();
				mThread.execute();

				break;

			default:
				break;
			}

			// false is returned for every item, including those handled above.
			return false;
		}
		/**
		 * These banner callbacks take no action; they exist because the fragment is registered as
		 * the banner's listener.
		 */
		@Override
		public void onBannerClicked(MoPubView banner) {
		}
		
		@Override
		public void onBannerCollapsed(MoPubView banner) {
		}
		
		@Override
		public void onBannerExpanded(MoPubView banner) {
		}
		
		@Override
		public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
		}
		
		@Override
		public void onBannerLoaded(MoPubView banner) {
		}
	}

}
