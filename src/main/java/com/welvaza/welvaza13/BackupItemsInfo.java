/*
 * Pairs a backup item type id with a per-item generation limit.
 */
package com.welvaza.welvaza13;

public class BackupItemsInfo
{

	public int ItemID;
	public int MaxGen;
}
