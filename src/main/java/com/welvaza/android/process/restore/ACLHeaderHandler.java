/*
 * Collects ACL bytes that may arrive split across several restore chunks, and reads a version
 * number from the combined bytes.
 */
package com.welvaza.android.process.restore;

import com.welvaza.welvaza13.AppSettings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Parse and store ACL header data
 *
 */

public class ACLHeaderHandler
{
    private byte[] dataBuff;
    
    public ACLHeaderHandler()
    {
        dataBuff = new byte[0];
    }
    
    /**
     * Appends by allocating a new array and copying both arrays into it, so each call costs the
     * full length collected so far.
     */
    public void parseACLData(byte[] buffer)
    {
        byte[] tempData = dataBuff;
        dataBuff = new byte[tempData.length + buffer.length];
        
        System.arraycopy(tempData, 0, dataBuff, 0, tempData.length);
        System.arraycopy(buffer, 0, dataBuff, tempData.length, buffer.length);
    }
    
    /**
     * Returns 0 when nothing was collected, 1 when fewer than ACL_HEADER_LEN bytes arrived, and
     * otherwise the first four bytes read little-endian.
     */
    public int getVersion()
    {
    	int ver;
    	
    	if (dataBuff.length == 0) {
    		ver = 0;
    	} else if (dataBuff.length < AppSettings.ACL_HEADER_LEN) {
    		ver = 1;
    	} else {
        	ByteBuffer bb = ByteBuffer.wrap(dataBuff);
        	bb = bb.order(ByteOrder.LITTLE_ENDIAN);
    		ver = bb.getInt();
    	}
    	
    	return ver;
    }
}
