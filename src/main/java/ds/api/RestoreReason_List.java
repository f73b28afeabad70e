/*
 * Serializes a flat record of 31 fields to and from a DS_Communicator: 16 LONG values, 7 DWORDLONG
 * counters, 6 unbounded strings and 2 DateTime values. getSize, Send and Receive walk the fields
 * in exactly the same sequence, each using the size, send or receive helper that matches the
 * field's wire type. Because of that, adding, removing or moving a field means editing all three
 * methods together. Receive fills the public fields in place and returns getSize computed on what
 * it has just read.
 */
package ds.api;

import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;
import java.util.Date;

public class RestoreReason_List implements DS_Sendable {

	/**
	 * The fields are declared in the same order they are sized, sent and received, so the
	 * declaration order here mirrors the wire layout.
	 */
	public long AccountID;
	public long ReqID;
	public long ActivityID;
	public String BackupSetName;
	public String Share;
	public long BackupType;
	public long RestoreType; 
	public long LicenseType;
	public long ReasonID; 
	/**
	 * These seven counters are held in Java long but go through the separate DWORDLONG size, send
	 * and receive helpers rather than the LONG ones, and must stay on those helpers in all three
	 * methods.
	 */
	public long ProtNumTotal;
	public long ProtSizeTotal;
	public long ProtNumRestored;
	public long ProtSizeRestored;
	public long StreamSizeRestored;
	public long NativeNumTotal;
	public long NativeNumRestored;
	/**
	 * StartTime and EndTime use the Date helpers. BoxID sits between them on the wire, so moving
	 * it next to the other LONG fields would change what a peer reads at that position.
	 */
	public Date StartTime;
	public long BoxID;
	public Date EndTime;
	public long Status;
	public long Error;
	public long Warnings;
	public long Flags;
	public long CountryID;
	public long EmployeesID;
	public long IndustryID;
	public String AccountNum;
	public String AccountName;
	public String DSBoxNumber;
	/**
	 * TenantID is the only LONG that comes after the trailing strings, placed between DSBoxNumber
	 * and TenantName in every method.
	 */
	public long TenantID;
	public String TenantName;
	
	@Override
	public int getSize() {
		// Adds one term per field, 31 in all. The six strings pass their current value to the
		// one-argument getWSize with no bound, while the LONG, DWORDLONG and date terms come from
		// their own helpers.
		int Offset = 0;
		Offset += DS_CommunicationApi.getSize (AccountID); /* LONG */
		Offset += DS_CommunicationApi.getSize (ReqID); /* LONG */
		Offset += DS_CommunicationApi.getSize (ActivityID); /* LONG */
		Offset += DS_CommunicationApi.getWSize (BackupSetName); /* String */
		Offset += DS_CommunicationApi.getWSize (Share); /* String */
		Offset += DS_CommunicationApi.getSize (BackupType); /* LONG */
		Offset += DS_CommunicationApi.getSize (RestoreType); /* LONG */
		Offset += DS_CommunicationApi.getSize (LicenseType); /* LONG */
		Offset += DS_CommunicationApi.getSize (ReasonID); /* LONG */
		// These seven terms must use getDWORDLONGSize to match the send_DWORDLONG calls in Send.
		Offset += DS_CommunicationApi.getDWORDLONGSize (ProtNumTotal); /* DWORDLONG */
		Offset += DS_CommunicationApi.getDWORDLONGSize (ProtSizeTotal); /* DWORDLONG */
		Offset += DS_CommunicationApi.getDWORDLONGSize (ProtNumRestored); /* DWORDLONG */
		Offset += DS_CommunicationApi.getDWORDLONGSize (ProtSizeRestored); /* DWORDLONG */
		Offset += DS_CommunicationApi.getDWORDLONGSize (StreamSizeRestored); /* DWORDLONG */
		Offset += DS_CommunicationApi.getDWORDLONGSize (NativeNumTotal); /* DWORDLONG */
		Offset += DS_CommunicationApi.getDWORDLONGSize (NativeNumRestored); /* DWORDLONG */
		Offset += DS_CommunicationApi.getSize (StartTime); /* DateTime */
		Offset += DS_CommunicationApi.getSize (BoxID); /* LONG */
		Offset += DS_CommunicationApi.getSize (EndTime); /* DateTime */
		Offset += DS_CommunicationApi.getSize (Status); /* LONG */
		Offset += DS_CommunicationApi.getSize (Error); /* LONG */
		Offset += DS_CommunicationApi.getSize (Warnings); /* LONG */
		Offset += DS_CommunicationApi.getSize (Flags); /* LONG */
		Offset += DS_CommunicationApi.getSize (CountryID); /* LONG */
		Offset += DS_CommunicationApi.getSize (EmployeesID); /* LONG */
		Offset += DS_CommunicationApi.getSize (IndustryID); /* LONG */
		Offset += DS_CommunicationApi.getWSize (AccountNum); /* String */
		Offset += DS_CommunicationApi.getWSize (AccountName); /* String */
		Offset += DS_CommunicationApi.getWSize (DSBoxNumber); /* String */
		Offset += DS_CommunicationApi.getSize (TenantID); /* LONG */
		Offset += DS_CommunicationApi.getWSize (TenantName); /* String */
		return Offset;
	}

	/**
	 * Writes the fields in the order getSize counts them. Nothing is checked first, so if a helper
	 * throws IOException, the earlier helper calls have already run.
	 */
	@Override
	public void Send(DS_Communicator c) throws IOException {
		DS_CommunicationApi.send_long (c, AccountID); /* LONG */
		DS_CommunicationApi.send_long (c, ReqID); /* LONG */
		DS_CommunicationApi.send_long (c, ActivityID); /* LONG */
		DS_CommunicationApi.send_WString (c, BackupSetName); /* String */
		DS_CommunicationApi.send_WString (c, Share); /* String */
		DS_CommunicationApi.send_long (c, BackupType); /* LONG */
		DS_CommunicationApi.send_long (c, RestoreType); /* LONG */
		DS_CommunicationApi.send_long (c, LicenseType); /* LONG */
		DS_CommunicationApi.send_long (c, ReasonID); /* LONG */
		DS_CommunicationApi.send_DWORDLONG (c, ProtNumTotal); /* DWORDLONG */
		DS_CommunicationApi.send_DWORDLONG (c, ProtSizeTotal); /* DWORDLONG */
		DS_CommunicationApi.send_DWORDLONG (c, ProtNumRestored); /* DWORDLONG */
		DS_CommunicationApi.send_DWORDLONG (c, ProtSizeRestored); /* DWORDLONG */
		DS_CommunicationApi.send_DWORDLONG (c, StreamSizeRestored); /* DWORDLONG */
		DS_CommunicationApi.send_DWORDLONG (c, NativeNumTotal); /* DWORDLONG */
		DS_CommunicationApi.send_DWORDLONG (c, NativeNumRestored); /* DWORDLONG */
		// The dates are written with send_Date, and BoxID comes between them, as in getSize and
		// Receive.
		DS_CommunicationApi.send_Date (c, StartTime); /* DateTime */
		DS_CommunicationApi.send_long (c, BoxID); /* LONG */
		DS_CommunicationApi.send_Date (c, EndTime); /* DateTime */
		DS_CommunicationApi.send_long (c, Status); /* LONG */
		DS_CommunicationApi.send_long (c, Error); /* LONG */
		DS_CommunicationApi.send_long (c, Warnings); /* LONG */
		DS_CommunicationApi.send_long (c, Flags); /* LONG */
		DS_CommunicationApi.send_long (c, CountryID); /* LONG */
		DS_CommunicationApi.send_long (c, EmployeesID); /* LONG */
		DS_CommunicationApi.send_long (c, IndustryID); /* LONG */
		DS_CommunicationApi.send_WString (c, AccountNum); /* String */
		DS_CommunicationApi.send_WString (c, AccountName); /* String */
		DS_CommunicationApi.send_WString (c, DSBoxNumber); /* String */
		DS_CommunicationApi.send_long (c, TenantID); /* LONG */
		DS_CommunicationApi.send_WString (c, TenantName); /* String */
	}

	/**
	 * Overwrites each field in turn from the communicator. If a read throws IOException, the
	 * fields before it already hold new values and the later ones keep their old values.
	 */
	@Override
	public int Receive(DS_Communicator c) throws IOException {
		AccountID = DS_CommunicationApi.receive_long (c); /* LONG */
		ReqID = DS_CommunicationApi.receive_long (c); /* LONG */
		ActivityID = DS_CommunicationApi.receive_long (c); /* LONG */
		BackupSetName = DS_CommunicationApi.receive_WString (c);
		/* String */
		Share = DS_CommunicationApi.receive_WString (c); /* String */
		BackupType = DS_CommunicationApi.receive_long (c); /* LONG */
		RestoreType = DS_CommunicationApi.receive_long (c); /* LONG */
		LicenseType = DS_CommunicationApi.receive_long (c); /* LONG */
		ReasonID = DS_CommunicationApi.receive_long (c); /* LONG */
		// These DWORDLONG reads mirror the send_DWORDLONG calls and must stay in the same seven
		// positions.
		ProtNumTotal = DS_CommunicationApi.receive_DWORDLONG (c);
		/* DWORDLONG */
		ProtSizeTotal = DS_CommunicationApi.receive_DWORDLONG (c);
		/* DWORDLONG */
		ProtNumRestored = DS_CommunicationApi.receive_DWORDLONG (c);
		/* DWORDLONG */
		ProtSizeRestored = DS_CommunicationApi.receive_DWORDLONG (c);
		/* DWORDLONG */
		StreamSizeRestored = DS_CommunicationApi.receive_DWORDLONG (c);
		/* DWORDLONG */
		NativeNumTotal = DS_CommunicationApi.receive_DWORDLONG (c);
		/* DWORDLONG */
		NativeNumRestored = DS_CommunicationApi.receive_DWORDLONG (c);
		/* DWORDLONG */
		StartTime = DS_CommunicationApi.receive_Date (c); /* DateTime */
		// BoxID is read between the two dates, matching where Send wrote it.
		BoxID = DS_CommunicationApi.receive_long (c); /* LONG */
		EndTime = DS_CommunicationApi.receive_Date (c); /* DateTime */
		Status = DS_CommunicationApi.receive_long (c); /* LONG */
		Error = DS_CommunicationApi.receive_long (c); /* LONG */
		Warnings = DS_CommunicationApi.receive_long (c); /* LONG */
		Flags = DS_CommunicationApi.receive_long (c); /* LONG */
		CountryID = DS_CommunicationApi.receive_long (c); /* LONG */
		EmployeesID = DS_CommunicationApi.receive_long (c); /* LONG */
		IndustryID = DS_CommunicationApi.receive_long (c); /* LONG */
		// The three strings are read with no bound, matching the unbounded send_WString calls.
		AccountNum = DS_CommunicationApi.receive_WString (c);
		/* String */
		AccountName = DS_CommunicationApi.receive_WString (c);
		/* String */
		DSBoxNumber = DS_CommunicationApi.receive_WString (c);
		/* String */
		TenantID = DS_CommunicationApi.receive_long (c); /* LONG */
		// TenantName is the last field read; getSize is then evaluated on the full set of received
		// values.
		TenantName = DS_CommunicationApi.receive_WString (c);
		/* String */
		return getSize ();
	}
}
