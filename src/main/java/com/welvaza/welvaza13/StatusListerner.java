package com.welvaza.welvaza13;

/**
 *  Listener for displaying status
 */
public interface StatusListerner {
	public void setStatus (String status);
}
