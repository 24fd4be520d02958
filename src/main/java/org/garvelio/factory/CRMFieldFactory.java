/*
 * Picks the CRMField subclass for a field description from its "type" string, compared without
 * regard to case. Any type not listed falls back to a plain text field. A missing "type" key
 * throws before any field is built.
 */
package org.garvelio.factory;

import org.json.JSONObject;

public class CRMFieldFactory {
	
	/**
	 * Return the proper field for the 'type' of the field description
	 */
	public static CRMField getField(JSONObject jsoDesc, JSONObject jsoValue) throws Exception {	
		
		String type =  jsoDesc.getString("type");
		
		if (type.equalsIgnoreCase("enum"))
		{
			return new CRMPicklistField(jsoDesc, jsoValue);
		}
			
		else if (type.equalsIgnoreCase("datetimecombo")||type.equalsIgnoreCase("date")
				||type.equalsIgnoreCase("time"))
		{
			// "date", "time" and "datetimecombo" share one button-based field. The field keeps the
			// exact type and passes it on to the picker and to CreateDateTime.
			return new CRMDateTimeField(jsoDesc, jsoValue);
		} 
		
		else if (type.equalsIgnoreCase("parent"))
			{
			return new CRMParentField(jsoDesc, jsoValue);
			}
		
		else if (type.equalsIgnoreCase("bool"))
			{
			return new CRMBooleanField(jsoDesc, jsoValue);
			}

		else if (type.equalsIgnoreCase("phone"))  // Phone Field
			{
			return new CRMPhoneField(jsoDesc, jsoValue);
			}

		else if (type.equalsIgnoreCase("relate"))  // Related Field
			{
		 return new CRMRelatedField(jsoDesc, jsoValue);
			}
					
		else {
		return new CRMTextField(jsoDesc, jsoValue);
	
		}
	
	}
}
