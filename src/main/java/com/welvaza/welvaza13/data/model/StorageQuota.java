/*
 * Builds a one-time snapshot of cloud storage quota when constructed. It reads the client quota
 * record from AppSettings and falls back to the customer record when the client one is not
 * enabled. Totals are converted to bytes, then a usage percentage, a display line and a level
 * status are derived, which the getters return unchanged. Nothing is recomputed later, so a new
 * instance is needed to see changed settings.
 */
package com.welvaza.welvaza13.data.model;

import com.welvaza.welvaza13.AppSettings;
import com.welvaza.welvaza13.Utils;

public class StorageQuota {
	 
	private int	percentage = 0;
	private String text	= new String("");
	private int	levelStatus	= AppSettings.STORAGE_QUOTA_LEVLE_NORMAL;
	
	/**
	* load Quota info 
	*/
    public StorageQuota(){
    	loadQuotaInfo();
    }
    
    /**
	 * get QuotaInfo from AppSettings and build percentage, text and level status
	 */
    private void loadQuotaInfo() {
    	long quotaTotal 		= 0;
    	int quotaTotalMethod 	= 0;
    	// Starts at 100 so each enabled warning level can only lower it through Math.min; with no
    	// level enabled, a warning needs usage of at least 100%.
    	int quotaLevel			= 100;
    	boolean bStopLevel = false;
    	
		QuotaInfo clientQuota = AppSettings.getQuotaInfo(AppSettings.DSCLIENT_QUOTA_ID);
		// Usage always comes from the client record, even when the total comes from the customer
		// record.
		long quotaUsage = clientQuota.usage;
    	if( (clientQuota.flag & AppSettings.DSCLIENT_QUOTA_ENABLED) != 0) { //check client quota enable flag, if not then check customer quota.
			quotaTotalMethod = clientQuota.method;
			quotaTotal = clientQuota.total;
			// Units other than MB and GB leave the number unchanged; for example 2 with GB becomes
			// 2*1024^3 = 2147483648.
			switch(clientQuota.totalUnit) {
				case AppSettings.STORAGE_QUOTA_UNIT_MB:
					quotaTotal = quotaTotal*1024L*1024L;
					break;
				case AppSettings.STORAGE_QUOTA_UNIT_GB:
					quotaTotal = quotaTotal*1024L*1024L*1024L;
					break;
			}
			if( (clientQuota.flag & AppSettings.DSCLIENT_QUOTA_WARNING_LEVEL_1) != 0) {
				quotaLevel = Math.min(quotaLevel, clientQuota.warningLevel1);
			}
			if( (clientQuota.flag & AppSettings.DSCLIENT_QUOTA_WARNING_LEVEL_2) != 0) {
				quotaLevel = Math.min(quotaLevel, clientQuota.warningLevel2);
			}
			if( (clientQuota.flag & AppSettings.DSCLIENT_QUOTA_WARNING_LEVEL_3) != 0) {
				quotaLevel = Math.min(quotaLevel, clientQuota.warningLevel3);
			}
			// stopLevel is a percentage beyond the total: stopLevel 10 with a total of 1000 gives
			// a threshold of 110*1000/100 = 1100.
			if( quotaUsage >= ((clientQuota.stopLevel+100))*quotaTotal/100L ) {
				bStopLevel = true;
			}
			else {
				bStopLevel = false;
			}
		}
		else {
			QuotaInfo custQuota = AppSettings.getQuotaInfo(AppSettings.CUSTOMER_QUOTA_ID);
			if( (custQuota.flag & AppSettings.CUSTOMER_QUOTA_ENABLED) != 0) {
				quotaTotalMethod = custQuota.method;
				long custQuotaTotal = custQuota.total;
				switch(custQuota.totalUnit) {
					case AppSettings.STORAGE_QUOTA_UNIT_MB:
						custQuotaTotal = custQuotaTotal*1024L*1024L;
						break;
					case AppSettings.STORAGE_QUOTA_UNIT_GB:
						custQuotaTotal = custQuotaTotal*1024L*1024L*1024L;
						break;
				}
				// The client's total is its own usage plus whatever the customer has left, never
				// less than its usage: client usage 300, customer total 1000 and customer usage
				// 800 give 300+200 = 500.
				quotaTotal = quotaUsage + Math.max(custQuotaTotal-custQuota.usage, 0);
				if( (custQuota.flag & AppSettings.CUSTOMER_QUOTA_WARNING_LEVEL_1) != 0) {
					quotaLevel = Math.min(quotaLevel, custQuota.warningLevel1);
				}
				if( (custQuota.flag & AppSettings.CUSTOMER_QUOTA_WARNING_LEVEL_2) != 0) {
					quotaLevel = Math.min(quotaLevel, custQuota.warningLevel2);
				}
				if( (custQuota.flag & AppSettings.CUSTOMER_QUOTA_WARNING_LEVEL_3) != 0) {
					quotaLevel = Math.min(quotaLevel, custQuota.warningLevel3);
				}
				// The stop test compares the customer's own usage with the customer total, not the
				// client figures.
				if( custQuota.usage >= ((custQuota.stopLevel+100))*custQuotaTotal/100L ) {
					bStopLevel = true;
				}
				else {
					bStopLevel = false;
				}
			}
		}
		
    	
    	// A zero total, when no quota is enabled or the total is 0, cannot be divided by, so any
    	// usage shows a nominal 5%.
    	if( quotaTotal == 0)
    	{
    		if(quotaUsage>0)
    		{
    			percentage = 5;
    		}
    		else
    		{
    			percentage = 0;
    		}
    	}
    	else
    	{
    		// The multiplication by 100 happens in long arithmetic before dividing: 750 of 1000
    		// gives 75. Usage above the total gives more than 100.
    		percentage = (int)(100*quotaUsage / quotaTotal);
    	}
    	
    	
    	//quota text line
    	
    	String Msg = "";
    	Msg = Msg.concat(Utils.getSizeString(quotaUsage));
		if( quotaTotal != 0) {
			Msg = Msg.concat(" of total " + Utils.getSizeString(quotaTotal));
		}
		// Method values other than these three add no qualifier to the text.
		switch( quotaTotalMethod ) {
			case AppSettings.STORAGE_QUOTA_PROTECTED_SIZE:
				Msg = Msg.concat(" protected");
				break;
			case AppSettings.STORAGE_QUOTA_STORED_SIZE:
				Msg = Msg.concat(" stored");
				break;
			case AppSettings.STORAGE_QUOTA_NATIVE_SIZE:
				Msg = Msg.concat(" native");
				break;
		}
		Msg = Msg.concat(" in Cloud");
		
		text = Msg;
		
		 
		// Stop outranks warning, and warning outranks normal.
		if( bStopLevel ) {
			levelStatus = AppSettings.STORAGE_QUOTA_LEVEL_STOP;
		}
		else if( percentage >= quotaLevel ) {
			levelStatus = AppSettings.STORAGE_QUOTA_LEVEL_WARNING;	
		}
		else {
			levelStatus = AppSettings.STORAGE_QUOTA_LEVLE_NORMAL;
		}
    }
    
    
    
    public int percentage() {
 		return percentage;
 	}
    
    public String quotaText() {
    	return text;
    }
    
    public int levelStatus() {
    	return levelStatus;
    }
    
    
}
