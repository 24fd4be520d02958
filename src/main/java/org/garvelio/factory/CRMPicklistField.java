/*
 * Shows an enum field as a spinner of the option values from the description's "options" object,
 * with empty values left out. The listener copies each selection into the spinner's tag, and
 * getValueFromView returns that tag. The saved value is therefore the item the spinner last
 * reported as selected. For a new record no selection is set, so the spinner starts on its first
 * item.
 */
package org.garvelio.factory;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class CRMPicklistField extends CRMField {

	public CRMPicklistField(JSONObject jsoDesc, JSONObject jsoValue) throws Exception {
		super(jsoDesc, jsoValue);		
	}

	@Override
	public View getView(SherlockFragment fragment, boolean isEditing, int index) throws Exception {	
		final Spinner spinner = new Spinner(fragment.getActivity());		
		spinner.setId(index);
		
		final JSONObject jso = mJsonDesc.getJSONObject("options");
		final JSONArray jsoArray = jso.names();
		
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(fragment.getActivity(), android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		for(int pos = 0; pos < jsoArray.length(); pos++) {
			// Each option is an object whose "value" string is both shown and saved. For example,
			// options {"a":{"value":"Open"},"b":{"value":""}} yield the single item "Open".
			String spinnerValue = jso.getJSONObject(jsoArray.getString(pos)).getString("value");
			
			if (spinnerValue.length() != 0) {
				adapter.add(spinnerValue);
			}
		}		

		spinner.setAdapter(adapter);
		
		if (isEditing) {
			// A stored value that is not among the listed options, an empty one included, is added,
			// so it is selected and saving keeps it.
			String storedValue = mJsonValue.getJSONObject(mFieldName).getString("value");
			// getPosition returns -1 when the value is absent, which triggers the add.
			if (adapter.getPosition(storedValue) < 0)
				adapter.add(storedValue);
			// For example, with options Open and Closed and a stored "Pending", the adapter
			// becomes Open, Closed, Pending and position 2 is selected.
			spinner.setSelection(adapter.getPosition(storedValue));
		}
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos,	long id) {
				try {					
										
					// The tag holds the adapter item itself. getValueFromView converts it to a
					// string.
					spinner.setTag(parent.getItemAtPosition(pos));
					
					} catch (Exception e) {
						e.printStackTrace();
					}

			}					

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		return spinner;
	}

	@Override
	public Map<String, String> getValueFromView(View view) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
						
		// With no options nothing is ever selected and the tag stays null; the value is then empty.
		map.put(mFieldName, (((Spinner) view).getTag() == null) ? "" : ((Spinner) view).getTag().toString());
			
		return map;
	}
	

}
