/*
 * Shows the list of modules. The activity adds one fragment unless the fragment manager already
 * holds one. The fragment fetches the modules on a background task behind a progress dialog, then
 * fills a ModuleListAdapter in module mode and styles the list divider. Tapping a module opens its
 * record list through IntentActivity.ModuleToRecord.
 */
package org.garvelio.list;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

import org.sugarcrm.google.tasks.GoogleAuthGenerator;
import org.garvelio.R;
import org.garvelio.bean.Record;
import org.garvelio.utils.DSLog;
import org.garvelio.versionutils.GlobalMethodActivity;
import org.garvelio.versionutils.IntentActivity;
import org.garvelio.versionutils.LayoutAndRecordFetchActivity;

public class ModuleList extends SherlockFragmentActivity {
    /** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm=this.getSupportFragmentManager();
		// Finds a fragment already placed in the content view, as happens after recreation, so
		// that a second copy is not added.
		Fragment fragment=fm.findFragmentById(android.R.id.content);
		if(fragment==null)
		{
			ModuleListFragment list=new ModuleListFragment();
			fm.beginTransaction().add(android.R.id.content, list).commit();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
	public static class ModuleListFragment extends SherlockFragment
	{
		ArrayList<Record> mModuleList = null;
		SharedPreferences mSP;
		ListView listview=null;
		private TextView title=null;
		private AsyncTask<Void,Void,Void> mBackgroundTask;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			View view=inflater.inflate(R.layout.module_list, container, false);
			mSP=PreferenceManager.getDefaultSharedPreferences(getActivity());
			listview=(ListView)view.findViewById(R.id.module_list);
			listview.setOnItemClickListener(itemClickListener);
			title=(TextView) view.findViewById(R.id.module_title);
			// The welcome line shows only when the hosting activity is not the class named here,
			// and it reads the user name from preferences.
			if(!(getActivity().getClass().getName().equals("org.garvelio.DroidSugarMain")))
				{
					title.setVisibility(View.VISIBLE);
					title.setText("Welcome "+mSP.getString("user_name_preferences", null));
				}
			return view;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Hands the activity to GoogleAuthGenerator before the fetch starts.
			GoogleAuthGenerator.setActivity(getActivity());
			getActivity().setTitle(getText(R.string.module_tag));
			mBackgroundTask= new AsyncTask<Void,Void,Void>(){
				ProgressDialog mDialog;
				protected void onPreExecute() {
					mDialog = ProgressDialog.show(ModuleListFragment.this.getActivity(),"",getString(R.string.progress_bar_loading),true); 
				}
				@Override
				protected Void doInBackground(Void... params) {
					try
					{
						// Turns DSLog logging on or off by whether the app is debuggable, logging
						// that decision first, before the module fetch runs.
						boolean value=GlobalMethodActivity.isDebuggable(ModuleListFragment.this.getActivity());
						DSLog.e("Will Log", value+"", null);
						DSLog.setLogging(value);
						mModuleList=LayoutAndRecordFetchActivity.ModuleViewGenerator(mSP,ModuleListFragment.this.getActivity());
					}catch (final Exception e)
					{
						e.printStackTrace();
						// LoginAgain logs in again on an expired session, or shows the error.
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
					// The divider is styled even after a failed fetch, but the adapter is set only
					// when a module list came back, so a failure leaves the list empty.
					EnhanceUI();
					if(mModuleList!=null)
					{
						listview.setAdapter(new CustomListAdapters.ModuleListAdapter(ModuleListFragment.this.getActivity(),mModuleList,"moduleList"));
					}
					if(mDialog!=null && mDialog.isShowing())
						mDialog.dismiss();
				}
			}.execute();
		}
		
		
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				SetIntent(position);
			}
		};
		
		/**
		 * Positions come from the adapter built on mModuleList, so they index the same list;
		 * clicks can only arrive once that adapter is set.
		 */
		final void SetIntent(int position)
		{
			IntentActivity.ModuleToRecord(getActivity(), mModuleList.get(position).getModule(), mModuleList.get(position).getModuleLabel());
		}
			
		
		final void EnhanceUI()
		{
			// A three-stop gradient with equal outer stops, drawn as a one-pixel line between
			// rows.
			int[] colors = {Color.parseColor("#081723"), Color.parseColor("#34B4E3"), Color.parseColor("#081723")};
			listview.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
			listview.setDividerHeight(1);
		}
}
}
