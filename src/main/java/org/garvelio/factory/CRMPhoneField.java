/*
 * Builds a phone-number row: an EditText with the phone input type beside a button labelled with
 * the field's label. A tap on the button calls the fragment's PhoneBookSearch with this index and
 * field name, so the fragment must be an EditView.EditViewFragment. Reading takes the EditText's
 * text, so the view passed to getValueFromView must be that EditText, not the row.
 */
package org.garvelio.factory;

import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.garvelio.edit.EditView;

class CRMPhoneField extends CRMField {

	public CRMPhoneField(JSONObject jsoDesc, JSONObject jsoValue) throws Exception {
		super(jsoDesc, jsoValue);
		
	}

	
	@Override
	public View getView(final SherlockFragment fragment, boolean isEditing, final int index) throws Exception {			
				
		final LinearLayout phoneLayout = new LinearLayout(fragment.getActivity());
		phoneLayout.setOrientation(android.widget.LinearLayout.HORIZONTAL);
		
		final EditText editView = new EditText(fragment.getActivity());
		final Button button = new Button(fragment.getActivity());
		
		// Weight 1 lets the text box fill the width beside the button, which keeps its natural
		// size.
		android.widget.LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
		editView.setLayoutParams(params1);
		
		android.widget.LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		button.setLayoutParams(params2);
					
		// Phone number input
		editView.setId(index);
		editView.setInputType(InputType.TYPE_CLASS_PHONE);
		// Every colon is removed, not just a trailing one. For example, "Office Phone:" becomes
		// "Office Phone".
		button.setText(mFieldLabel.replace(":" , ""));
		
		phoneLayout.addView(editView);
		phoneLayout.addView(button);
		
		
		// Baseline alignment is on only when the activity is embedded as a child of another.
		phoneLayout.setBaselineAligned(fragment.getActivity().isChild());
													
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((EditView.EditViewFragment)fragment).PhoneBookSearch(index, mFieldName);
				
			}
		});
								
			// When editing, the record must hold an object with a "value" string under the field
			// name, or this throws.
			editView.setText((isEditing)?mJsonValue.getJSONObject(mFieldName).getString("value"):"");
			
			return phoneLayout;

	}
	
	
	@Override
	public Map<String, String> getValueFromView(View view) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		
		
			// The text is stored exactly as shown, an empty string included.
			map.put(mFieldName,  ((EditText)view).getText().toString());

			return map;
	}	
}
