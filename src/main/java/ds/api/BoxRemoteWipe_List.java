/*
 * Carries one remote-wipe request record for a box across a DS_Communicator. Send and Receive move
 * fifteen fields in one shared wire order, and getSize sums their sizes in that order. The wire
 * order is not the declaration order: StatusDate travels right after Status, and WipeEndTime goes
 * last, after Errors. A field moved in one method has to be moved in the other two as well.
 */
package ds.api;

import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;
import java.util.Date;

public class BoxRemoteWipe_List implements DS_Sendable
{
	public long ID;
	public long AccountID;
	public long BoxID;
	public long RemoteWipe;
	public Date RequestTime;
	public long Command;
	public long SetID;
	public String Path;
	public long	Status;
	/**
	 * Declared before StatusDate, but sized, sent and received last of all, after Errors.
	 */
	public Date WipeEndTime;
	public Date StatusDate;
	public String UserName;
	public String Password;
	public String UserFrom;
	public long Errors;
	
	public BoxRemoteWipe_List()
	{
		super();
		
	}

	@Override
	public int getSize()
	{
		int size = 0;
		
		size += DS_CommunicationApi.getSize(ID);
		size += DS_CommunicationApi.getSize(AccountID);
		size += DS_CommunicationApi.getSize(BoxID);
		size += DS_CommunicationApi.getSize(RemoteWipe);
		size += DS_CommunicationApi.getSize(RequestTime);
		size += DS_CommunicationApi.getSize(Command);
		size += DS_CommunicationApi.getSize(SetID);
		size += DS_CommunicationApi.getWSize(Path);
		size += DS_CommunicationApi.getSize(Status);
		size += DS_CommunicationApi.getSize(StatusDate);
		size += DS_CommunicationApi.getWSize(UserName);
		size += DS_CommunicationApi.getWSize(Password);
		size += DS_CommunicationApi.getWSize(UserFrom);
		size += DS_CommunicationApi.getSize(Errors);
		size += DS_CommunicationApi.getSize(WipeEndTime);
		
		return size;
	}

	@Override
	public void Send(DS_Communicator c) throws IOException
	{
		DS_CommunicationApi.send_long(c, ID);
		DS_CommunicationApi.send_long(c, AccountID);
		DS_CommunicationApi.send_long(c, BoxID);
		DS_CommunicationApi.send_long(c, RemoteWipe);
		DS_CommunicationApi.send_Date(c, RequestTime);
		DS_CommunicationApi.send_long(c, Command);
		DS_CommunicationApi.send_long(c, SetID);
		DS_CommunicationApi.send_WString(c, Path);
		DS_CommunicationApi.send_long(c, Status);
		// StatusDate goes out here, ahead of the three strings, so Receive reads it at this same
		// point and getSize counts it here too.
		DS_CommunicationApi.send_Date(c, StatusDate);
		DS_CommunicationApi.send_WString(c, UserName);
		DS_CommunicationApi.send_WString(c, Password);
		DS_CommunicationApi.send_WString(c, UserFrom);
		DS_CommunicationApi.send_long(c, Errors);
		DS_CommunicationApi.send_Date(c, WipeEndTime);

	}
	
	@Override
	public int Receive(DS_Communicator c) throws IOException
	{
		ID = DS_CommunicationApi.receive_long(c);
		AccountID = DS_CommunicationApi.receive_long(c);
		BoxID = DS_CommunicationApi.receive_long(c);
		RemoteWipe = DS_CommunicationApi.receive_long(c);
		RequestTime = DS_CommunicationApi.receive_Date(c);
		Command = DS_CommunicationApi.receive_long(c);
		SetID = DS_CommunicationApi.receive_long(c);
		Path = DS_CommunicationApi.receive_WString(c);
		Status = DS_CommunicationApi.receive_long(c);
		StatusDate = DS_CommunicationApi.receive_Date(c);
		UserName = DS_CommunicationApi.receive_WString(c);
		Password = DS_CommunicationApi.receive_WString(c);
		UserFrom = DS_CommunicationApi.receive_WString(c);
		Errors = DS_CommunicationApi.receive_long(c);
		// Read last to match its position at the end of Send, even though the field is declared
		// earlier in the class.
		WipeEndTime = DS_CommunicationApi.receive_Date(c);
		
		return getSize();
	}

}
