/*
 * One row of a filter list: either a section header holding a header name, or an item with a name,
 * an id and a checked flag driven by the list's checkbox. mtype doubles as the adapter's view
 * type, ITEM or SECTION, and the selected flag is kept separately from checked.
 */
package com.dalmedor.main;

public class FilterEntry 
{ 

	public static final int ITEM = 0; 
	public static final int SECTION = 1; 
    public int sectionPosition; 
    public int listPosition;
    
	private String mFilterHeaderName; 
	private String mFilterName;
	private String mFilterId;
	
	private boolean checked; 
	private boolean isGroupHeader = false; 
	public int mtype = 0; 
	private boolean selected;	

	/**
	 * This constructor leaves mtype as ITEM and the id as null.
	 */
	public FilterEntry (String FilterName){ 
		checked = false; 
		mFilterName = FilterName; 
		}

	/**
	 * Marks the entry as a header, but the type is whatever the caller passes; the adapter pins
	 * only type SECTION.
	 */
	public FilterEntry (String FilterHeaderName,int type){ 
		mFilterHeaderName = FilterHeaderName; 
		mtype =type; isGroupHeader =true; }

	public FilterEntry (String FilterName,String FilterId,int type){ 
		checked = false; 
		mFilterName = FilterName; 
		mFilterId = FilterId; 
		isGroupHeader = false; 
		mtype =type;
		}

	public String getFilterHeader() { 
		return mFilterHeaderName; 	
		}
	public String getFilterName()	{	
		return mFilterName; 
		}

	public String getFilterId()	{	
		return mFilterId; 
		}

	public boolean isGroupHeader() {	
		return isGroupHeader; 
		}

	public void setGroupHeader(boolean isGroupHeader) {
		this.isGroupHeader = isGroupHeader; 
		}

	public void setChecked(boolean checked) { 
		this.checked = checked; 
		}

	 public boolean isChecked() {
		
		return checked; 
		}
	 
	 public void toggleChecked ()
	 {
		 checked = !checked; 
		
		 
	 }
	// Getter Setter for Selected
	 
	 
	 public void setSelected (boolean selected)
	 {
		 this.selected = selected;
	 }
	 
	  public boolean isSelected ()
	 {
	 
		  return selected;
	 }
	  

	 /**
	  * Resets the texts, id, type and header flag, but keeps the checked and selected states.
	  */
	 public void clear() {
		 mFilterHeaderName = null;
		 mFilterName = null; 
		 mFilterId = null; 
		 mtype = 0; 

		 isGroupHeader = false; 
	} }
