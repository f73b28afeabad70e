/*
 * Carries one customer-level quota record across a DS_Communicator: the account, its own quota
 * settings and warning levels, a parallel set of per-box quota settings, the last warning raised,
 * and storage counters. Send, Receive and getSize each walk the same wire order. That order puts
 * LocalVDRQuota, LocalVDRUsed and VMRQuota last, even though they are declared right after
 * AccountName. Changing any field's type or position therefore means editing all three methods
 * together, and Receive returns the sum getSize computes for the values it read.
 */
package ds.api;

import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;
import java.util.Date;

public class CustomerQuota_List implements DS_Sendable
{
	public long AccountID;
	public String AccountNum;
	public String AccountName;
	/**
	 * Declared early, but sized, sent and received as the last three values.
	 */
	public long LocalVDRQuota;
	public long LocalVDRUsed;
	public long VMRQuota;

	public long Flag;
	public long CustomerQuota;
	public int CustomerQuotaUnit;
	public long Method;
	public int WarningLevel1;
	public int WarningLevel2;
	public int WarningLevel3;
	public int StopBackupLevel;
	/**
	 * The Box-prefixed fields mirror the customer quota settings above, with the same split
	 * between long and int: the quota and method are long, while the unit, warning levels and stop
	 * level are int. On the wire they follow StopBackupLevel, in declaration order.
	 */
	public long BoxQuota;
	public int BoxQuotaUnit;
	public long BoxMethod;
	public int BoxWarningLevel1;
	public int BoxWarningLevel2;
	public int BoxWarningLevel3;
	public int BoxStopLevel;
	public int LastWarningLevel;
	public Date LastWarningTime;
	/**
	 * StorageUsage alone goes through the DWORDLONG helpers rather than the long ones.
	 */
	public long StorageUsage;


	public CustomerQuota_List()
	{
		super();
	}

	@Override
	public int getSize()
	{
		int size = 0;

		size += DS_CommunicationApi.getSize(AccountID);
		// AccountNum and AccountName are the strings given the extra arguments 10 and 50. Send and
		// Receive pass the same values, and they must stay in step with this sum.
		size += DS_CommunicationApi.getWSize(AccountNum,10);
		size += DS_CommunicationApi.getWSize(AccountName,50);
		size += DS_CommunicationApi.getSize(Flag);
		size += DS_CommunicationApi.getSize(CustomerQuota);
		size += DS_CommunicationApi.getSize(CustomerQuotaUnit);
		size += DS_CommunicationApi.getSize(Method);
		size += DS_CommunicationApi.getSize(WarningLevel1);
		size += DS_CommunicationApi.getSize(WarningLevel2);
		size += DS_CommunicationApi.getSize(WarningLevel3);
		size += DS_CommunicationApi.getSize(StopBackupLevel);
		size += DS_CommunicationApi.getSize(BoxQuota);
		size += DS_CommunicationApi.getSize(BoxQuotaUnit);
		size += DS_CommunicationApi.getSize(BoxMethod);
		size += DS_CommunicationApi.getSize(BoxWarningLevel1);
		size += DS_CommunicationApi.getSize(BoxWarningLevel2);
		size += DS_CommunicationApi.getSize(BoxWarningLevel3);
		size += DS_CommunicationApi.getSize(BoxStopLevel);
		size += DS_CommunicationApi.getSize(LastWarningLevel);
		size += DS_CommunicationApi.getSize(LastWarningTime);
		// Uses the DWORDLONG sizing so the count matches the send_DWORDLONG call in Send and the
		// receive_DWORDLONG call in Receive.
		size += DS_CommunicationApi.getDWORDLONGSize(StorageUsage);
		size += DS_CommunicationApi.getSize(LocalVDRQuota);
		size += DS_CommunicationApi.getSize(LocalVDRUsed);
		size += DS_CommunicationApi.getSize(VMRQuota);

		return size;
	}

	@Override
	public void Send(DS_Communicator c) throws IOException
	{
		DS_CommunicationApi.send_long(c, AccountID);
		DS_CommunicationApi.send_WString(c, AccountNum,10);
		DS_CommunicationApi.send_WString(c, AccountName,50);
		DS_CommunicationApi.send_long(c, Flag);
		DS_CommunicationApi.send_long(c, CustomerQuota);
		DS_CommunicationApi.send_int(c, CustomerQuotaUnit);
		DS_CommunicationApi.send_long(c, Method);
		DS_CommunicationApi.send_int(c, WarningLevel1);
		DS_CommunicationApi.send_int(c, WarningLevel2);
		DS_CommunicationApi.send_int(c, WarningLevel3);
		DS_CommunicationApi.send_int(c, StopBackupLevel);
		DS_CommunicationApi.send_long(c, BoxQuota);
		DS_CommunicationApi.send_int(c, BoxQuotaUnit);
		DS_CommunicationApi.send_long(c, BoxMethod);
		DS_CommunicationApi.send_int(c, BoxWarningLevel1);
		DS_CommunicationApi.send_int(c, BoxWarningLevel2);
		DS_CommunicationApi.send_int(c, BoxWarningLevel3);
		DS_CommunicationApi.send_int(c, BoxStopLevel);
		DS_CommunicationApi.send_int(c, LastWarningLevel);
		DS_CommunicationApi.send_Date(c, LastWarningTime);
		DS_CommunicationApi.send_DWORDLONG(c, StorageUsage);
		DS_CommunicationApi.send_long(c, LocalVDRQuota);
		DS_CommunicationApi.send_long(c, LocalVDRUsed);
		DS_CommunicationApi.send_long(c, VMRQuota);
	}

	@Override
	public int Receive(DS_Communicator c) throws IOException
	{
		AccountID = DS_CommunicationApi.receive_long(c);
		AccountNum = DS_CommunicationApi.receive_WString(c, 10);
		AccountName = DS_CommunicationApi.receive_WString(c, 50);
		Flag = DS_CommunicationApi.receive_long(c);
		CustomerQuota = DS_CommunicationApi.receive_long(c);
		CustomerQuotaUnit = DS_CommunicationApi.receive_int(c);
		Method = DS_CommunicationApi.receive_long(c);
		WarningLevel1 = DS_CommunicationApi.receive_int(c);
		WarningLevel2 = DS_CommunicationApi.receive_int(c);
		WarningLevel3 = DS_CommunicationApi.receive_int(c);
		StopBackupLevel = DS_CommunicationApi.receive_int(c);
		BoxQuota = DS_CommunicationApi.receive_long(c);
		BoxQuotaUnit = DS_CommunicationApi.receive_int(c);
		BoxMethod = DS_CommunicationApi.receive_long(c);
		BoxWarningLevel1 = DS_CommunicationApi.receive_int(c);
		BoxWarningLevel2 = DS_CommunicationApi.receive_int(c);
		BoxWarningLevel3 = DS_CommunicationApi.receive_int(c);
		BoxStopLevel = DS_CommunicationApi.receive_int(c);
		LastWarningLevel = DS_CommunicationApi.receive_int(c);
		LastWarningTime = DS_CommunicationApi.receive_Date(c);
		StorageUsage = DS_CommunicationApi.receive_DWORDLONG(c);
		LocalVDRQuota = DS_CommunicationApi.receive_long(c);
		LocalVDRUsed = DS_CommunicationApi.receive_long(c);
		VMRQuota = DS_CommunicationApi.receive_long(c);
		// Recomputes the size from the twenty-four values just read.
		return getSize();
	}
}
