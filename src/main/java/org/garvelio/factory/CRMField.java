/*
 * Base for every form field kind. The constructor reads name, required, label and type from the
 * field description and keeps the record's value object. Subclasses use these to build an input
 * view and to turn that view back into name-to-value pairs. A missing key among the four makes the
 * constructor throw.
 */
package org.garvelio.factory;

import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.Map;

import org.json.JSONObject;

public abstract class CRMField {
	
	protected JSONObject mJsonDesc;
	protected JSONObject mJsonValue;
	
	protected String mFieldName;
	protected String mFieldLabel;
	protected String mFieldType;
	
	protected boolean mIsMandatory = false;
		
	public CRMField(JSONObject jsoDesc, JSONObject jsoValue) throws Exception {
		mJsonDesc = jsoDesc;
		mJsonValue = jsoValue;
		
		mFieldName = jsoDesc.getString("name");
		// Only a "required" value of exactly 1 marks the field mandatory. 0 or any other integer
		// leaves it optional.
		mIsMandatory = mJsonDesc.getInt("required") == 1;
		mFieldLabel = mJsonDesc.getString("label");
		mFieldType = mJsonDesc.getString("type");
		
	}
	
	public abstract View getView(SherlockFragment fragment, boolean isEditing, int index) throws Exception;
	
	public abstract Map<String, String> getValueFromView(View view) throws Exception;
	

	public boolean isMandatory() {
		return mIsMandatory;
	}
	
	public String getFieldName() {
		return mFieldName;
	}
	
	public String getFieldLabel() {
		return mFieldLabel;
	}
	
	public String getFieldType() {
		return mFieldType;
	}
	
	public Spanned getDisplayLabel() {				
		// A mandatory label gets an asterisk in a colored font tag. For example, "Name:" displays
		// as "Name:*" with the asterisk colored.
		return (mIsMandatory)?Html.fromHtml(mFieldLabel + "<font color=\"#FF4000\">" + "*"):Html.fromHtml(mFieldLabel);
	}

}
