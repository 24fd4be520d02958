/*
 * Holds the data for one entry row. Its public fields are changed in place by the adapter, and
 * because isSection returns false the entry layout and checkbox are drawn for it.
 */
package org.garvelio.selection.item;

public class EntryItem implements Item{
	
    public  String subtitle1="";
    public String subtitle2="",name="",id="",date_start="",eventstatus="";
    
    public EntryItem(String id,String name,String subtitle1,String subtitle2,String status,String date_start) {
        this.name=name;
        this.subtitle1=subtitle1;
        this.subtitle2=subtitle2;
        this.id=id;
        this.date_start=date_start;
        this.eventstatus=status;
    }
 
    @Override
    public boolean isSection() {
        return false;
    }
    
 
}
