/*
 * Holds one row's worth of text values as a mutable bean, with one getter and one setter per field
 * and no other logic. DataBase fills it from cursors and puts values into fields by where they are
 * needed, not by name: a record or task name may go into fieldName, fieldLabel or subject, and a
 * status from a module row, a task or a TaskStatus entry goes into eventstatus.
 */
package org.garvelio.bean;

public class Record 
{
	/**
	 * Has no initializer, so it starts as null while every other field starts as the empty string;
	 * GetFieldMandatory returns null until a value is set.
	 */
	private String fieldMandatory;
	private String fieldName = "";
	private String subTitle1 = "";
	private String subTitle2 = "";
	private String fieldLabel = "";
	private String id = "";
	private String fieldType = "";
	/**
	 * Read and written through getIdOfField and setIdOfField; the field below it uses
	 * getIdOfFieldValue and setIdOfFieldValue.
	 */
	private String idAssociatedWithField = "";
	private String idAssociatedWithFieldValue = "";
	private String fieldRelatedModule = "";
	private String ModuleName = "";
	/**
	 * Reached through setStartDate and getstartDate; task lists store a task's due text here.
	 */
	private String date_start = "";
	private String start_time = "";
	private String description = "";
	private String subject = "";
	private String activitytype ="";
	private String eventstatus ="";
	private String moduleLabel ="";

        public String getModuleLabel()
	{
		return moduleLabel;
	}
	public void setModuleLabel(String moduleLabel)
	{
		this.moduleLabel = moduleLabel;
	}
          
	public void setIdOfField(String idAssociatedWithField)
	{
		this.idAssociatedWithField = idAssociatedWithField;
	}
	
	public String getIdOfField()
	{
		return idAssociatedWithField;
	}
	public String getSubTitle1()
	{
		return subTitle1;
	}
	public void setSubTitle1(String subTitle1)
	{
		this.subTitle1 = subTitle1;
	}
	public String getSubTitle2()
	{
		return subTitle2;
	}
	public void setSubTitle2(String subTitle2)
	{
		this.subTitle2 = subTitle2;
	}
	public void setIdOfFieldValue(String idAssociatedWithFieldValue)
	{
		this.idAssociatedWithFieldValue = idAssociatedWithFieldValue;
	}
	public String getIdOfFieldValue()
	{
		return idAssociatedWithFieldValue;
	}
	
	public void SetFieldLabel(String fieldlabel){
		this.fieldLabel = fieldlabel;
	}
	
	public String GetFieldLabel(){
		return fieldLabel;
	}
	
	public void SetFieldType(String fieldtype){
		this.fieldType = fieldtype;
	}
	
	public String GetFieldType(){
		return fieldType;
	}
	
	public void SetFieldMandatory(String fieldmandatory){
		this.fieldMandatory = fieldmandatory;
	}
	
	public String GetFieldMandatory(){
		return fieldMandatory;
	}
	
	public void setFieldName(String fieldname){
		this.fieldName = fieldname;
	}
	
	/**
	 * Spelled with a lower-case f, unlike setFieldName. Every setter here stores whatever it
	 * receives, so a null read from a cursor replaces the empty-string default.
	 */
	public String getfieldName(){
		return fieldName;
	}
	
	public void SetFieldRelatedModule(String fieldrelatedmodule){
		this.fieldRelatedModule = fieldrelatedmodule;
	}
	public String GetFieldRelatedModule(){
		return fieldRelatedModule;
	}
	
	public void setId(String id){
		this.id = id;
	}
	public String getId(){
		return id;
	}
	
	public void SetModule(String ModuleName){
		this.ModuleName = ModuleName;
	}
	public String getModule(){
		return ModuleName;
	}
	
	public void setStartDate(String date){
		this.date_start = date;
	}
	public String getstartDate(){
		return date_start;
	}
	
	public void setStartTime(String start_time){
		this.start_time = start_time;
	}
	public String getStartTime(){
		return start_time;
	}
	
	public void setDescription(String description){
		this.description = description;
	}
	public String getDescription(){
		return description;
	}
	
	public void setSubject(String subject){
		this.subject = subject;
	}
	public String getSubject(){
		return subject;
	}
	
	public void setActivityType(String activitytype){
		this.activitytype = activitytype;
	}
	public String getActivityType(){
		return activitytype;
	}
	
	public void setEventStatus(String eventstatus){
		this.eventstatus = eventstatus;
	}
	public String getEventStatus(){
		return eventstatus;
	}
	
}
