package org.garvelio.edit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.garvelio.R;
import org.garvelio.list.SearchedList;
import org.garvelio.utils.CommonUtility;
import org.garvelio.versionutils.ExceptionHandler;

/**
 * Dialog that asks for search text. A "recordsSearch" view opens SearchedList. Any other view
 * searches mModuleName in the background and passes the matches to SecondDialogFragment.
 */
public class FirstDialogFragment extends SherlockDialogFragment
{
	// Map to store field data
	Map<String, ArrayList<String>> mParams = new HashMap<String, ArrayList<String>>();

	SharedPreferences mSP;
	SherlockFragment mContext;
	private Button mSaveButton;
	private EditText mEditText;
	private String mFieldName;
	private int mPosition;
	private String mModuleName;
	private String mIdField;
	private String mView;

	/**
	 * Used when the system recreates the dialog, e.g. after a rotation; onCreate then reads the
	 * fields back from the arguments.
	 */
	public FirstDialogFragment() {
	}

	/**
	 * Class variables
	 * @param sp its a reference to SharedPreferences 
	 * @param con Context of Fragment which call this
	 * @param fieldName Name of the field
	 * @param fieldPosition Position of field in Layout
	 * @param referencedModule Referenced Module Name
	 * @param referencedId Field Id from which Name and Id will be store in db
	 * @param view please fill "recordsSearch"
	 */
	public FirstDialogFragment(SharedPreferences sp, SherlockFragment con, String fieldName, int fieldPosition,
			String referencedModule, String referencedId, String view) {
		mSP = sp;
		mContext = con;
		mFieldName = fieldName;
		mPosition = fieldPosition;
		mModuleName = referencedModule;
		mIdField = referencedId;
		mView = view;
		Bundle args = new Bundle();
		args.putString("fieldName", fieldName);
		args.putInt("fieldPosition", fieldPosition);
		args.putString("referencedModule", referencedModule);
		args.putString("referencedId", referencedId);
		args.putString("view", view);
		setArguments(args);
		setTargetFragment(con, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated through the no-argument constructor, so the fields come from the arguments.
		if (mSP == null) {
			mSP = PreferenceManager.getDefaultSharedPreferences(getActivity());
			mContext = (SherlockFragment) getTargetFragment();
			mFieldName = getArguments().getString("fieldName");
			mPosition = getArguments().getInt("fieldPosition");
			mModuleName = getArguments().getString("referencedModule");
			mIdField = getArguments().getString("referencedId");
			mView = getArguments().getString("view");
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle("Search " + mModuleName + ":");
		View view = inflater.inflate(R.layout.first_search_dialog, container);
		mEditText = (EditText)view.findViewById(R.id.search_query);
		mSaveButton = (Button)view.findViewById(R.id.search);

		mSaveButton.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				// Starting the search
				StartSearch();
			}
		});

		Button cancelButt = (Button)view.findViewById(R.id.cancel);
		cancelButt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				getDialog().dismiss();
				return;
			}
		});

		return view ;
	}

	private void StartSearch() {
		try {
			// On empty text the controls stay enabled and the error is thrown into the catch
			// below, so ExceptionHandler shows it as an alert.
			if(mEditText.getText().length() == 0){
				mEditText.setEnabled(true);
				mSaveButton.setEnabled(true);
				// Throwing error message for empty text search
				throw new Exception(getText(R.string.empty_search) + "-sugarcrmError-");
			}
			else{
				/**
				 *Condition will be true for search from list  
				 */
				if(mView != null && mView.equalsIgnoreCase("recordsSearch")){
					// In this branch mFieldName is sent as the module name and mModuleName as its
					// label.
					Intent intent = new Intent();
					intent.setClass(getActivity(), SearchedList.class);
					intent.putExtra("searchText", mEditText.getText().toString());
					intent.putExtra("moduleName", mFieldName);
					intent.putExtra("moduleLabel", mModuleName);
					startActivity(intent);
					getDialog().dismiss();
				}else{
					// Initialization of android background
					mEditText.setEnabled(false);
					mSaveButton.setEnabled(false);
					// Both controls are disabled while the search runs so a second search cannot
					// start. They are enabled again when the search finds nothing or fails.
					BackgroundWork bg = new BackgroundWork();
					bg.execute();
				}
			}
		}
		catch (Exception e) { // Generating alert dialog box for the error
			ExceptionHandler.AlertGenerator(getActivity(), e);
		}
	}

	/**
	 * Main Backgroung thread
	 *
	 */
	private class BackgroundWork extends AsyncTask<Void, Void, Void>
	{	
		@Override
		protected Void doInBackground(final Void... params)
		{
			try {
				// This runs off the UI thread. The result map is read as two lists, "Name" and
				// "Id", that pair up by index.
				mParams = CommonUtility.searchedList(mSP, getActivity(), mEditText.getText().toString(), mModuleName);
				System.out.println(mParams);
				ArrayList<String> mRes = mParams.get("Name");
				ArrayList<String> mRes_Id = mParams.get("Id");
				// A result counts as empty when the Name list is empty or its text contains the
				// empty-result message. The controls are re-enabled through runOnUiThread because
				// views may only be touched on the UI thread.
				if(mRes.toString().contains(getString(R.string.empty_searchResult)) || mRes.isEmpty()){
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							mSaveButton.setEnabled(true);
							mEditText.setEnabled(true);
						}
					});
					// This is thrown so the catch below posts the alert on the UI thread.
					throw new Exception(getString(R.string.empty_searchResult) + "-sugarcrmError- ");
				}
				else{
					// Dialogs are shown and dismissed on the UI thread.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							SecondDialogFragment secondDialog = 
									new SecondDialogFragment(mContext, mRes, mRes_Id,  mFieldName, mPosition, mIdField);
							secondDialog.show(getSherlockActivity().getSupportFragmentManager(), "secondDialog");
							// This dialog is closed only after the second dialog has been shown.
							FirstDialogFragment.this.getDialog().dismiss();
						}
					});
				}
			} 
			catch (final Exception e) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// A failed search leaves the dialog ready for another one.
						mSaveButton.setEnabled(true);
						mEditText.setEnabled(true);
						ExceptionHandler.AlertGenerator(getActivity(), e);
					}
				});
			}
			return null;
		}
	} // end class AsyncTask
} // fragment class end
