/*
 * Shows search results as a list in a dialog and passes the picked name and id back to the
 * fragment that opened it. The constructor keeps the results and field details in fields and also
 * in the arguments bundle, and sets the caller as the target fragment. This lets onCreate restore
 * them when the system recreates the dialog through the empty constructor. Picking a row calls
 * UpdateField on the caller, cast to EditView.EditViewFragment, then closes the dialog.
 */
package org.garvelio.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

import org.garvelio.R;
import org.garvelio.bean.Record;
import org.garvelio.list.CustomListAdapters;

public class SecondDialogFragment extends SherlockDialogFragment
{
	/**
	 * mRes and mRes_id are parallel lists: the name at index i goes with the id at index i, so
	 * mRes_id must be at least as long as mRes.
	 */
	private ArrayList<String> mRes;
	private ArrayList<String> mRes_id;
	String mFieldName;
	int mPosition;
	String mFieldWithId;
	SherlockFragment mCon;
	ArrayList<Record> mSearchedRecords;

	/**
	 * Used when the system recreates the dialog, e.g. after a rotation; onCreate then reads the
	 * fields back from the arguments.
	 */
	public SecondDialogFragment() {
	}

	public SecondDialogFragment(SherlockFragment contxt, ArrayList<String> res,
			ArrayList<String> res_id, String fieldName, int fieldPosition, String fieldNameWithId) {
		mCon = contxt;
		mRes = res;
		mRes_id = res_id;
		mFieldName = fieldName;
		mPosition = fieldPosition;
		mFieldWithId = fieldNameWithId;
		Bundle args = new Bundle();
		args.putStringArrayList("res", res);
		args.putStringArrayList("res_id", res_id);
		args.putString("fieldName", fieldName);
		args.putInt("fieldPosition", fieldPosition);
		args.putString("fieldNameWithId", fieldNameWithId);
		setArguments(args);
		setTargetFragment(contxt, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated through the no-argument constructor, so the fields come from the arguments.
		if (mRes == null) {
			mCon = (SherlockFragment) getTargetFragment();
			mRes = getArguments().getStringArrayList("res");
			mRes_id = getArguments().getStringArrayList("res_id");
			mFieldName = getArguments().getString("fieldName");
			mPosition = getArguments().getInt("fieldPosition");
			mFieldWithId = getArguments().getString("fieldNameWithId");
		}
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(R.string.label_searchedresult);
		View v = inflater.inflate(R.layout.listview, container);
		ListView list = ( ListView )v.findViewById( R.id.list );
		Button cancelButt = (Button) v.findViewById(R.id.cancelButt);

		mSearchedRecords = new ArrayList<Record>();
		// Each result becomes a Record holding its id and name; for example, names [A, B] with ids
		// [1, 2] give two rows, A with id 1 and B with id 2.
		Record[] record = new Record[mRes.size()];

		for (int i = 0; i < mRes.size(); i++) {
			record[i] = new Record();
			record[i].setId(mRes_id.get(i));
			record[i].setFieldName(mRes.get(i));
			mSearchedRecords.add(record[i]);
		}
		list.setAdapter( new CustomListAdapters.ModuleListAdapter( getActivity(), mSearchedRecords, "searchList" ) );
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			// The clicked position is used directly as an index into mRes and mRes_id, matching
			// the order in which mSearchedRecords was built.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((EditView.EditViewFragment) mCon).UpdateField(mRes.get(position), mRes_id.get(position), mFieldName, mPosition, mFieldWithId);
				getDialog().dismiss();

			}
		} );

		// Cancel closes the dialog without calling UpdateField on the caller.
		cancelButt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				getDialog().dismiss();
				return;
			}
		});

		return v;
	}
}
