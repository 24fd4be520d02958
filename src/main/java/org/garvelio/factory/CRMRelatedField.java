/*
 * Builds a row for a field that links to a record in another module: a read-only EditText showing
 * the linked name, and a button that opens the fragment's SearchDialog for the module named in
 * "related_module". The EditText's tag carries a Fields pair of the ID field ("id_name") and the
 * linked ID. getValueFromView returns that pair along with the displayed name. For a link to users
 * with no name shown, the current user from shared preferences is filled in.
 */
package org.garvelio.factory;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.garvelio.database.DataBase;
import org.garvelio.edit.EditView;
import org.garvelio.edit.Fields;

class CRMRelatedField extends CRMField {
	
	public CRMRelatedField(JSONObject jsoDesc, JSONObject jsoValue) throws Exception {
		super(jsoDesc, jsoValue);
	
	}

	@Override
	public View getView(final SherlockFragment fragment, boolean isEditing, final int index) throws Exception {					
			  
		// The module name may carry colons. They are stripped before the users check and before it
		// is passed to the search.
		final String relatedModule = mJsonDesc.getString("related_module");
		final String relatedFieldId = mJsonDesc.getString("id_name");
			
		 //LinearLayout is the holder

		final LinearLayout relatedLayout = new LinearLayout(fragment.getActivity());
		
		
		relatedLayout.setOrientation(android.widget.LinearLayout.HORIZONTAL);
		
		relatedLayout.setBaselineAligned(fragment.getActivity().isChild());

		
	
		final EditText editView = new EditText(fragment.getActivity());
		editView.setTextColor(Color.WHITE);
		   
		final Button button = new Button(fragment.getActivity());
	
		// Weight 1 lets the text box fill the width beside the button, which keeps its natural
		// size.
		android.widget.LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
		
		editView.setLayoutParams(params1);
		editView.setSingleLine(true);
		
		android.widget.LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		button.setLayoutParams(params2);
	
		editView.setId(index);
		// Disabled, so the name can't be typed in and is only shown. getValueFromView is given
		// this EditText, not the row.
		editView.setEnabled(false);
	
		editView.setText((isEditing)?mJsonValue.getJSONObject(mFieldName).getString("value"):"");	
		// the tag keeps the record's related ID, so saving leaves the link as it was
		if (isEditing)
			editView.setTag(new Fields(relatedFieldId, mJsonValue.getJSONObject(relatedFieldId).getString("value")));
				
				
			
			
		//===========================================
		// get the current user and username over here
		//============================================
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
			
		// The default applies to new records and also to edited records whose stored name is blank
		// or only spaces. For example, a related module "Users:" with empty text matches once the
		// colon is removed.
		if (relatedModule.replace(":", "").equalsIgnoreCase("users") && editView.getText().toString().trim().length() == 0)
		{
			DataBase db = new DataBase(fragment.getActivity());
			
			// The same "userId_preferences" ID is used twice: looked up in the database for the
			// shown name, and stored in the tag as the link.
			String user = db.getUser(sp.getString("userId_preferences", null));
			String id = sp.getString("userId_preferences", null);
			
			editView.setText(user);
			// the tag stores the related ID field
			Fields field = new Fields(relatedFieldId, id);
			editView.setTag(field);
		
			db.close();			
		}
		//======================================================		
		
		
		button.setText(mJsonDesc.getString("label").replace(":", ""));
												
		// The text box is added before the button, so it sits on the left.
		relatedLayout.addView(editView);
		relatedLayout.addView(button);
				
		
		// The search gets the field name, index, colon-free module name and ID field name, in that
		// order.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				((EditView.EditViewFragment)fragment).SearchDialog(mFieldName, index, relatedModule.replace(":", ""), relatedFieldId);
				 
			}
		});
			
		return relatedLayout;				
		
	}
	
	
	
	@Override
	public Map<String, String> getValueFromView(View view) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		
		// The tag is null only when the record is new and the users default didn't apply. The map
		// then has no ID entry.
		Fields fields = (Fields) view.getTag();
		if (fields != null)
		{
			
			map.put(fields.fieldName, fields.fieldValue);
			
		}		
		
		// The displayed name is stored under the field name, beside the ID under id_name.
		map.put(mFieldName,  ((EditText) view).getText().toString());		
					
		return map;
	}
	

	
}
