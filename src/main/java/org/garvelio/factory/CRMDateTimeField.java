/*
 * Shows a date, time or date-time field as a button whose text is the value, and returns that text
 * unchanged when the form is read. For a new record, the starting text comes from
 * GlobalMethodActivity.CreateDateTime, given the field type. A tap hands the field name, index and
 * type to the fragment's SelectDateTime, so the fragment must be an EditView.EditViewFragment or
 * the cast throws.
 */
package org.garvelio.factory;

import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.garvelio.edit.EditView;
import org.garvelio.versionutils.GlobalMethodActivity;

class CRMDateTimeField extends CRMField {

	public CRMDateTimeField(JSONObject jsoDesc, JSONObject jsoValue) throws Exception {
		super(jsoDesc, jsoValue);
	}

	@Override
	public View getView(final SherlockFragment fragment, boolean isEditing,	final int index) throws Exception {				
		Button dateTimeButton = new Button(fragment.getActivity());
		dateTimeButton.setId(index);
		dateTimeButton.setText((isEditing?mJsonValue.getJSONObject(mFieldName).getString("value"):GlobalMethodActivity.CreateDateTime(mFieldType)));
		
		dateTimeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				((EditView.EditViewFragment)fragment).SelectDateTime(mFieldName, index, mFieldType);
			}
		});
		
		return dateTimeButton;
	}

	@Override
	public Map<String, String> getValueFromView(View view) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// Whatever text the button shows at read time is saved as it stands, with no parsing or
		// formatting.
		map.put(mFieldName, ((Button)view).getText().toString());
		return map;
	}

	
}
