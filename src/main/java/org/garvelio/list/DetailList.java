/*
 * Shows every field of one record as a labelled list. The activity only hosts a fragment, which
 * reads the record id, name and module from the launching intent, titles the screen with the name,
 * and loads the fields on a background task behind a progress dialog. The fetched fields are
 * reordered so that a fixed set of common fields comes first, then handed to ModuleListAdapter in
 * detail mode. The options menu offers edit and duplicate only for editable modules, and a banner
 * ad loads unless a preference turns it off.
 */
package org.garvelio.list;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.Iterator;

import org.garvelio.R;
import org.garvelio.bean.Record;
import org.garvelio.utils.CommonUtility;
import org.garvelio.versionutils.GlobalMethodActivity;
import org.garvelio.versionutils.IntentActivity;
import org.garvelio.versionutils.LayoutAndRecordFetchActivity;

public class DetailList extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds the fragment only on first creation; after recreation the fragment manager restores
		// the existing one, and adding another would stack a duplicate.
		if(savedInstanceState==null)
		{
			DetailListFragment detail=new DetailListFragment();
			detail.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commit();
		}
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_drawer);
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
		try {
			super.onDestroy();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static class DetailListFragment extends SherlockFragment implements MoPubView.BannerAdListener
	{
		private ArrayList<Record> mSortedArray=new ArrayList<Record>();
			private String mModuleName;
			private String mModuleLabel;
			private String mRecordName;
			private String mRecordId;
			private boolean mBackAction;
			private ArrayList<Record> mDetailArray;
			ListView list;
			SharedPreferences mSP;
		    private MoPubView mBanner;
		    
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			View view=inflater.inflate(R.layout.detail_list, container, false);
			mSP=PreferenceManager.getDefaultSharedPreferences(getActivity());
			list=(ListView)view.findViewById(R.id.listView1);
			mBanner = (MoPubView) view.findViewById(R.id.bannerview);
            // When enable_ad_preferences is true the banner is hidden and never loaded; otherwise
            // a load is tried only with a network connection, and a failed load is printed.
            if (mSP.getBoolean("enable_ad_preferences", false)) {
            	mBanner.setVisibility(View.GONE);
           } else {
            mBanner.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID"); // Enter your Ad Unit ID from www.mopub.com
            mBanner.setBannerAdListener(this);
            if(CommonUtility.isNetworkAvailable(getSherlockActivity()))
            	try {
					mBanner.loadAd();
				} catch (Exception e) {
					e.printStackTrace();
				}
           }
			return view;
		}
		
		/**
		 * Reads from the hosting activity's intent, not from the fragment arguments; a missing
		 * string becomes null and backAction defaults to false.
		 */
		private void GetIntent()
		{
			mModuleName=getActivity().getIntent().getStringExtra("moduleName");
			mModuleLabel=getActivity().getIntent().getStringExtra("moduleLabel");
			mRecordName=getActivity().getIntent().getStringExtra("recordName");
			mRecordId=getActivity().getIntent().getStringExtra("recordId");
			mBackAction=getActivity().getIntent().getBooleanExtra("backAction", false);
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			GetIntent();
			getActivity().setTitle(mRecordName);
			setHasOptionsMenu(true);
			// GetIntent must run first, because the title, the menu's editability check and the
			// fetch all use the fields it sets.
			new BackgroundTask().execute();
		}

		
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			try {
				CRMModule module=new CRMModule(mModuleName, getActivity());
				if(module.isEditable())
				{	
					super.onCreateOptionsMenu(menu, inflater);
					inflater.inflate(R.menu.menu_detail, menu);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch(item.getItemId())
			{
				case R.id.edit_button:	
					IntentActivity.DetailToEdit(getActivity(), mModuleName, mModuleLabel, mRecordId, mRecordName);
					break;
				case R.id.duplicate_button:
					IntentActivity.DetailToDuplicate(getActivity(), mModuleName, mModuleLabel, mRecordId, mRecordName);
					break;
			}
			// Returns false for every item, including after an edit or duplicate screen is
			// started.
			return false;
		}
		
		class BackgroundTask extends AsyncTask<Void,Void,Void> 
		{ 
			ProgressDialog mDialog; 
			private BackgroundTask() {}
			protected void onPreExecute() 
			{
				// The dialog is indeterminate and shown on the UI thread; onPostExecute dismisses
				// it whether or not the fetch succeeded.
				mDialog = ProgressDialog.show(DetailListFragment.this.getActivity(),"", getString(R.string.progress_bar_loading),true); 
		    }
			@Override
			protected Void doInBackground(Void... params) 
			{  
				try
				{
					// On any failure, while the fragment is still attached, the error goes to
					// LoginAgain on the UI thread, since the background thread cannot touch views.
					mDetailArray=LayoutAndRecordFetchActivity.DetailViewFields(mSP,getActivity(), mRecordId, mModuleName);
					// A null result skips sorting and leaves mSortedArray empty, so the adapter
					// below gets an empty list.
					if(mDetailArray!=null)
					{
						sortList();
						mSortedArray.addAll(mDetailArray);
					}
				}
				catch (final Exception e)
				{
					if(getActivity()!=null)
					{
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
			protected void onPostExecute(Void result)
			{
				try {
					// Runs on the UI thread, which is why the adapter is attached here and not in
					// doInBackground.
					if(mSortedArray!=null)
						list.setAdapter(new CustomListAdapters.ModuleListAdapter(DetailListFragment.this.getActivity(),mSortedArray,mRecordId,
							mRecordName,mModuleName,mModuleLabel,"detailList"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(mDialog!=null && mDialog.isShowing())
					mDialog.dismiss();
			}
		}
		/**
		 * Calls run in priority order, each moving its field to the end of mSortedArray; the
		 * caller then appends the rest in fetched order. For fields [title, phone_work, full_name,
		 * city] the result is [full_name, title, phone_work, city].
		 */
		private void sortList()
		{
			findObj("full_name");
			findObj("title");
			findObj("phone_mobile");
			findObj("department");
			findObj("primary_address_street");
			findObj("alt_address_street");
			findObj("phone_work");
		}
		// Moves the first field with the given name to the sorted list
		private void findObj(String value)
		{
			// i follows the iterator's position so that remove(i) drops the matched record; the
			// break right after is required, since the iterator would throw on its next call once
			// the list has changed. A name that is not found changes neither list.
			int i=0;
			Record record;
			for(Iterator<Record> it = mDetailArray.iterator(); it.hasNext(); i++)
			{
				record = it.next();
				if(record.getfieldName().equals(value))
				{
					mSortedArray.add(record);
					mDetailArray.remove(i);
					break;
				}
			}
		}

		/**
		 * All five banner callbacks are empty, so ad events cause no action here.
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
