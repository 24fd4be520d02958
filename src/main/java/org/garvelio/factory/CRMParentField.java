/*
 * Builds an input for a record's parent link: a spinner of modules above a row holding a read-only
 * text box and a button. Picking a module looks up its internal name in the database and stores it
 * in mParent_type and in the text box's content description. The button then opens the fragment's
 * SearchDialog for that module. Reading the view uses the text box: the parent ID comes from its
 * tag, the module name from its content description, and the displayed name from its text.
 */
package org.garvelio.factory;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.garvelio.bean.Record;
import org.garvelio.database.DataBase;
import org.garvelio.edit.EditView;
import org.garvelio.edit.EditViewHelper;
import org.garvelio.edit.Fields;

class CRMParentField extends CRMField {
	/**
	 * Module name of the current spinner choice. The spinner listener writes it, and the button's
	 * click listener reads it. It stays empty until the spinner reports a selection.
	 */
	private String mParent_type = "";
	
	//Parent Button
	private static int mBUTTON_ID = 5353;

	public CRMParentField(JSONObject jsoDesc, JSONObject jsoValue) throws Exception {
		super(jsoDesc, jsoValue);
	}

	@Override
	public View getView(final SherlockFragment fragment, boolean isEditing, final int index) throws Exception {	
		
		// Outer holder returned by getView. The spinner goes on top and the text-and-button row
		// below it.
		LinearLayout temView = EditViewHelper.TemporaryLayout(fragment.getActivity());
		// "id_name" names the record field that holds the linked parent ID. It is both the tag's
		// field name and the key passed to SearchDialog.
		final String relatedFieldId = mJsonDesc.getString("id_name");
		final LinearLayout parentLayout = new LinearLayout(fragment.getActivity());
		parentLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		parentLayout.setBaselineAligned(fragment.getActivity().isChild());

		
		final EditText editView = new EditText(fragment.getActivity());
		editView.setTextColor(Color.WHITE);
		
		final Button button = new Button(fragment.getActivity());
		
		// Weight 1 lets the text box take the width the button leaves free, while the button keeps
		// its natural size.
		android.widget.LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
		editView.setLayoutParams(params1);
		
		android.widget.LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		button.setLayoutParams(params2);
		
		final Spinner spinner = new Spinner(fragment.getActivity());
		
		// Put the Module into the Spinner
		DataBase db = new DataBase(fragment.getActivity());
		ArrayList<Record> modules = db.selectAllModule("");
		// The connection is closed as soon as the module list is read. The listener opens its own
		// connection for each selection.
		db.close();
			
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(fragment.getActivity(), android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
		// The Calendar, Home and Emails modules are left out. For the rest, the module label is
		// shown, not its name. When editing, the record's own parent type is selected.
		String parentType = (isEditing)?mJsonValue.getJSONObject("parent_type").getString("value"):"";
		// Stays 0 for a new record or when no listed module matches, so the first shown module is
		// selected.
		int selected = 0;
		for( Record record: modules) {
			String moduleName =  record.getModule();
				if (
						moduleName.equalsIgnoreCase("Calendar") || 
						moduleName.equalsIgnoreCase("Home") || 
						moduleName.equalsIgnoreCase("Emails")
						) {
				continue;
					}
				else {
					adapter.add(record.getModuleLabel());
					// Matching is by module name, case-sensitive, while the adapter holds labels.
					// For example, with modules Accounts, Calendar and Contacts and parent type
					// "Contacts", Calendar is skipped, Accounts sits at 0, Contacts at 1, and
					// selected becomes 1.
					if (moduleName.equals(parentType))
						selected = adapter.getCount() - 1;
				}	
		}
		
		spinner.setAdapter(adapter);
		spinner.setSelection(selected);

		
		
		editView.setId(index);
		// Disabled, so the name can't be typed in and is only shown. getValueFromView is given
		// this EditText, not the outer layout.
		editView.setEnabled(false);
		editView.setText((isEditing)?mJsonValue.getJSONObject(mFieldName).getString("value"):"");
		// the tag keeps the record's parent ID, so saving leaves the link as it was
		if (isEditing)
			editView.setTag(new Fields(relatedFieldId, mJsonValue.getJSONObject(relatedFieldId).getString("value")));
		button.setId(mBUTTON_ID);
		

		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos,	long id) {
				try {
										
					// The spinner shows labels, so the chosen label is mapped back to the module's
					// name through the database before use.
					String fLabel = parent.getItemAtPosition(pos).toString();
					
					DataBase db = new DataBase(fragment.getActivity());
					mParent_type = db.selectNameOfModule(fLabel);
					db.close();
					
					// set the parent type into the edit view
					// and the module label as the button text
		
					Button parentButton = (Button) fragment.getActivity().findViewById(mBUTTON_ID);

					parentButton.setText(fLabel);
					// getValueFromView reads the parent type back from this content description.
					editView.setContentDescription(mParent_type);
					


					} catch (Exception e) {
						e.printStackTrace();
					}

			}					

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		// mParent_type is read at tap time, so the search uses the module chosen most recently,
		// not the one chosen at build time.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				((EditView.EditViewFragment)fragment).SearchDialog(mFieldName, index, mParent_type, relatedFieldId);  

			}
		});			

				
		parentLayout.addView(editView);
		parentLayout.addView(button);
		
		temView.addView(spinner);
		temView.addView(parentLayout);
		return temView;
	}

	@Override
	public Map<String, String> getValueFromView(View view) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		
		// The tag is a Fields pair of ID field name and ID. For a new record getView sets no tag,
		// and with none set the map carries no ID entry.
		Fields field = (Fields) view.getTag();
		if (field != null)
		{
			map.put(field.fieldName , field.fieldValue);
		}
		
		// For example, with id_name "parent_id" and field name "parent_name", an edited record
		// yields three keys: parent_id, parent_type and parent_name.
		map.put("parent_type" ,  ((EditText) view).getContentDescription().toString());
		map.put(mFieldName ,  ((EditText)view).getText().toString());
								
		return map;
	}
	
}
