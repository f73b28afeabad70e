/*
 * Carries one per-box quota record across a DS_Communicator: the box and owning account, quota
 * settings, three warning levels, a stop level, the last warning raised, and storage counters.
 * Send, Receive and getSize each repeat one wire order. That order differs from the declaration
 * order, because LocalVDRQuota, LocalVDRUsed and VMRQuota are declared near the top but travel as
 * the last three values. Each field goes through a helper matched to its type: long, int, Date or
 * wide string. StorageUsage is the one field that uses a separate DWORDLONG form.
 */
package ds.api;

import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;
import java.util.Date;

public class ClientQuota_List implements DS_Sendable
{
	public long BoxID;
	public String DSBoxNumber;
	/**
	 * These three quota fields are declared first, but they are the final three values sized, sent
	 * and received.
	 */
	public long LocalVDRQuota;
	public long LocalVDRUsed;
	public long VMRQuota;

	public long AccountID;
	public String AccountName;
	public String AccountNum;

	public long Flag;
	public long ClientQuota;
	/**
	 * The six int fields use send_int, receive_int and the int overload of getSize. Changing one
	 * of them to long would change which helper runs on every path, so such a change must be made
	 * in all three methods at once.
	 */
	public int ClientQuotaUnit;
	public long Method;
	public int WarningLevel1;
	public int WarningLevel2;
	public int WarningLevel3;
	public int StopBackupLevel;
	public int LastWarningLevel;
	public Date LastWarningTime;
	/**
	 * StorageUsage is the only field here that goes through the DWORDLONG helpers instead of the
	 * long ones, and it has to stay that way in getSize, Send and Receive alike.
	 */
	public long StorageUsage;


	public ClientQuota_List()
	{
		super();
	}

	@Override
	public int getSize()
	{
		int size = 0;

		size += DS_CommunicationApi.getSize(BoxID);
		// DSBoxNumber and AccountNum carry the extra arguments 12 and 10. Send and Receive repeat
		// the same values, and they must stay in step with this sum.
		size += DS_CommunicationApi.getWSize(DSBoxNumber,12);
		size += DS_CommunicationApi.getSize(AccountID);
		size += DS_CommunicationApi.getWSize(AccountName);
		size += DS_CommunicationApi.getWSize(AccountNum,10);
		size += DS_CommunicationApi.getSize(Flag);
		size += DS_CommunicationApi.getSize(ClientQuota);
		size += DS_CommunicationApi.getSize(ClientQuotaUnit);
		size += DS_CommunicationApi.getSize(Method);
		size += DS_CommunicationApi.getSize(WarningLevel1);
		size += DS_CommunicationApi.getSize(WarningLevel2);
		size += DS_CommunicationApi.getSize(WarningLevel3);
		size += DS_CommunicationApi.getSize(StopBackupLevel);
		size += DS_CommunicationApi.getSize(LastWarningLevel);
		size += DS_CommunicationApi.getSize(LastWarningTime);
		size += DS_CommunicationApi.getDWORDLONGSize(StorageUsage);
		size += DS_CommunicationApi.getSize(LocalVDRQuota);
		size += DS_CommunicationApi.getSize(LocalVDRUsed);
		size += DS_CommunicationApi.getSize(VMRQuota);

		return size;
	}

	@Override
	public void Send(DS_Communicator c) throws IOException
	{
		DS_CommunicationApi.send_long(c, BoxID);
		DS_CommunicationApi.send_WString(c, DSBoxNumber,12);
		DS_CommunicationApi.send_long(c, AccountID);
		DS_CommunicationApi.send_WString(c, AccountName);
		DS_CommunicationApi.send_WString(c, AccountNum,10);
		DS_CommunicationApi.send_long(c, Flag);
		DS_CommunicationApi.send_long(c, ClientQuota);
		DS_CommunicationApi.send_int(c, ClientQuotaUnit);
		DS_CommunicationApi.send_long(c, Method);
		DS_CommunicationApi.send_int(c, WarningLevel1);
		DS_CommunicationApi.send_int(c, WarningLevel2);
		DS_CommunicationApi.send_int(c, WarningLevel3);
		DS_CommunicationApi.send_int(c, StopBackupLevel);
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
		BoxID = DS_CommunicationApi.receive_long(c);
		DSBoxNumber = DS_CommunicationApi.receive_WString(c, 12);
		AccountID = DS_CommunicationApi.receive_long(c);
		AccountName = DS_CommunicationApi.receive_WString(c);
		AccountNum = DS_CommunicationApi.receive_WString(c, 10);
		Flag = DS_CommunicationApi.receive_long(c);
		ClientQuota = DS_CommunicationApi.receive_long(c);
		ClientQuotaUnit = DS_CommunicationApi.receive_int(c);
		Method = DS_CommunicationApi.receive_long(c);
		WarningLevel1 = DS_CommunicationApi.receive_int(c);
		WarningLevel2 = DS_CommunicationApi.receive_int(c);
		WarningLevel3 = DS_CommunicationApi.receive_int(c);
		StopBackupLevel = DS_CommunicationApi.receive_int(c);
		LastWarningLevel = DS_CommunicationApi.receive_int(c);
		LastWarningTime = DS_CommunicationApi.receive_Date(c);
		StorageUsage = DS_CommunicationApi.receive_DWORDLONG(c);
		LocalVDRQuota = DS_CommunicationApi.receive_long(c);
		LocalVDRUsed = DS_CommunicationApi.receive_long(c);
		VMRQuota = DS_CommunicationApi.receive_long(c);
		// Returns the size recomputed from the nineteen values just read.
		return getSize();
	}
}
