package com.welvaza.welvaza13;

/**
 * 
 * this interface defines the methods for updating parent preferences.
 * 
 */
public interface ParentPreference {

	/**
	 * Implementers update the parent's data types from the given entry numbers.
	 */
	public abstract void updateDataTypes(int anEntryNum[]);

}
