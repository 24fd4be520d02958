/*
 * Lets the user pick a task status from a spinner and shows the matching task list below it. The
 * activity hosts TaskFragmentDisplay, which fills the spinner with six fixed status labels. Each
 * selection replaces the container's content with an ActivityListFragment that carries the label
 * under "taskstatus". That fragment in turn places a TaskListView.TaskListFragment with the same
 * argument in its own frame. Both the activity and the display fragment register the current
 * activity with GoogleAuthGenerator and call startService when created.
 */
package org.garvelio.task;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.sugarcrm.google.tasks.GoogleAuthGenerator;
import org.garvelio.R;

public class TaskStatePager extends SherlockFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The activity is registered before startService is called, in the same order as in the
		// fragment's onCreate.
		GoogleAuthGenerator.setActivity(this);
		if (savedInstanceState == null) {
			TaskFragmentDisplay fragment = new TaskFragmentDisplay();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_drawer);
		GoogleAuthGenerator.startService();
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
    protected void onDestroy() {
        super.onDestroy();
		this.finish();
    }
	
	public static class TaskFragmentDisplay extends SherlockFragment {
		
		static final int NUM_ITEMS = 3;
		private View mLayout;
		
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
			GoogleAuthGenerator.setActivity(getActivity());
			GoogleAuthGenerator.startService();
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_pager, container, false);
			// Every replace in CreateFragment targets this view's id, so it must be set here
			// before any spinner selection.
			mLayout = v.findViewById(R.id.container);
			SetSpinner(v);
			return v;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}
		
		private void SetSpinner(View v) {
			Spinner eventspinner = (Spinner)v.findViewById(R.id.taskspinner); // spinner view
			// The labels are passed on unchanged as the status, so TaskListFragment receives, for
			// example, "Next 7 days" exactly as shown.
			String taskarr[] = {"Today", "Next 7 days", "Upcomings", "Overdue", "Completed", "No Dates"};
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, taskarr);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			eventspinner.setAdapter(adapter);
			
			// The spinner also fires onItemSelected for its initial selection, so the "Today" list
			// appears without any user action.
			eventspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					CreateFragment(parent.getItemAtPosition(pos).toString());
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		
		public void CreateFragment(String fragLabel) {
			FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
			// The label travels in the fragment's arguments, which the framework keeps when it
			// recreates the fragment through the empty constructor.
			Fragment fragment = new ActivityListFragment(fragLabel); // use this for fragment whch is added in container
			// replace removes the earlier list, so only the selected one stays in the container.
			ft.replace(mLayout.getId(), fragment).commit();
		}
		
		@Override
		public void onDestroyView() {
			super.onDestroyView();
		}
		
		public static class ActivityListFragment extends SherlockFragment {
			
			private View mFrameLayout;
			private View mView;
			private String mFragTag;
			
			/**
			 * The framework needs this constructor to recreate the fragment; the status then comes
			 * from the saved arguments.
			 */
			public ActivityListFragment() {
			}
			
			public ActivityListFragment(String fragName) {
				Bundle args = new Bundle();
				args.putString("taskstatus", fragName);
				setArguments(args);
			}
			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				// The arguments must hold "taskstatus"; a fragment created without any arguments
				// has a null getArguments() and this line throws.
				mFragTag = getArguments().getString("taskstatus");
				mView = inflater.inflate(R.layout.fragment_pager_list, container, false);
				mFrameLayout = mView.findViewById(R.id.frame_layout);
				return mView;
			}
			
			@Override
			public void onActivityCreated(Bundle savedInstanceState) {
				super.onActivityCreated(savedInstanceState);
				// The child list is placed only once the activity exists, because SetFragment goes
				// through getSherlockActivity().
				SetFragment();
			}
			
			
			public void SetFragment() {
				// The activity's fragment manager is used, not a child manager, so the list joins
				// the activity's fragments with mFrameLayout's id as its container.
				FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
				Fragment fragment = new TaskListView.TaskListFragment(); // use this for fragment whch is added in container
				Bundle extras = new Bundle();
				extras.putString("taskstatus", mFragTag);
				fragment.setArguments(extras);
				// replace leaves a single list fragment in the frame.
				ft.replace(mFrameLayout.getId(), fragment).commit();
			}
			
			@Override
			public void onDestroyView() {
				super.onDestroyView();
			}
		}
	}
}
