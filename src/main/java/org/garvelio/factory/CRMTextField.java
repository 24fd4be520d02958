/*
 * Fallback for any type the factory doesn't map elsewhere. It shows a single EditText with plain
 * text input, filled with the stored value when editing and empty otherwise. The EditText's
 * current text is read back under the field name.
 */
package org.garvelio.factory;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class CRMTextField extends CRMField {

	public CRMTextField(JSONObject jsoDesc, JSONObject jsoValue) throws Exception {
		super(jsoDesc, jsoValue);
	}

	@Override
	public View getView(SherlockFragment fragment, boolean isEditing,	int index) throws Exception {
		EditText editText = new EditText(fragment.getActivity());
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		editText.setId(index);

		// When editing, the record must hold an object with a "value" string under the field name,
		// or this throws.
		editText.setText((isEditing)?mJsonValue.getJSONObject(mFieldName).getString("value"):"");
		return editText;
	}

	@Override
	public Map<String, String> getValueFromView(View view) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		
		map.put(mFieldName,  ((EditText) view).getText().toString());
		
		return map;
	}
}
