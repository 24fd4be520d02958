package org.garvelio.edit;

/**
 * 
 * Helper class to hold field details
 */
public class Fields {
	/**
	 * Stored as an EditText tag by UpdateField, keeping the field name and id apart from the
	 * displayed text.
	 */
	public String fieldName,fieldValue;
	
	public Fields(String fieldName,String fieldValue){
		this.fieldName=fieldName;
		this.fieldValue=fieldValue;
	}
 }
