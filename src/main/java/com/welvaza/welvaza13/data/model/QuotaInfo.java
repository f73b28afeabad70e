package com.welvaza.welvaza13.data.model;

/**
 * Holds one quota's limits, warning levels and current usage as public fields, with no checks.
 */
public class QuotaInfo {
	public int quotaID;
	public int method;					// the quota method
	public long total;					// the size of the quota 
	public int totalUnit;
	public long usage;					// the usage for the quota
	public int warningLevel1;			// the first warning level
	public int warningLevel2;			// the second warning level
	public int warningLevel3;			// the third warning level
	public int stopLevel;				// the stop level
	public int flag;
}
