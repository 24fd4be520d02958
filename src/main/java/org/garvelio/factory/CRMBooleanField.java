/*
 * Renders a boolean field as a CheckBox and reads it back as the string "1" or "0". When editing,
 * the box starts checked only if the record's stored value is exactly "1". For a new record it
 * always starts unchecked.
 */
package org.garvelio.factory;

import android.view.View;
import android.widget.CheckBox;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class CRMBooleanField extends CRMField {

	public CRMBooleanField(JSONObject jsoDesc, JSONObject jsoValue) throws Exception {
		super(jsoDesc, jsoValue);
	}

	@Override
	public View getView(final SherlockFragment fragment, boolean isEditing, final int index) throws Exception {		
		CheckBox checkBox = new CheckBox(fragment.getActivity());
		checkBox.setId(index);
		
 
			// When editing, mJsonValue must hold an object under the field name with a "value"
			// string, or getJSONObject or getString throws and getView fails.
			checkBox.setChecked((isEditing)?mJsonValue.getJSONObject(mFieldName).getString("value").equals("1"):false);
		
		// The listener mirrors the checked state into the tag as "1" or "0". getValueFromView
		// reads isChecked directly, not this tag.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					CheckBox checkBox =  (CheckBox) v;
					if (checkBox.isChecked())
					{
						checkBox.setTag("1");
						checkBox.setChecked(true);
					}
					else 
					{
						checkBox.setTag("0");
						checkBox.setChecked(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return checkBox;
	}

	@Override
	public Map<String, String> getValueFromView(View view) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		
		// The boolean is stored as the string "1" or "0"
		String value = (((CheckBox) view).isChecked()) ? "1" : "0";
		
		map.put(mFieldName, value);
		
		return map;
	}
	

	
}
