/*
 * Holds one device lock record with six fields and encodes it for a DS_Communicator. Send and
 * Receive handle AccountID, BoxID, LockDevice, Password, Status and StatusDate in the same order,
 * and getSize adds their encoded sizes in that order.
 */
package ds.api;

import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

import java.util.Date;

public class BoxDeviceLock_List implements DS_Sendable {

	/**
	 * Opvarg "AccountID"
	 **/
	public long AccountID;
	/**
	 * Opvarg "BoxID"
	 **/
	public long BoxID;
	/**
	 * Opvarg "LockDevice"
	 **/
	public boolean LockDevice;
	/**
	 * Opvarg "Password"
	 **/
	public String Password;
	/**
	 * Opvarg "Status"
	 **/
	public long Status;
	/**
	 * Opvarg "StatusDate"
	 **/
	public Date StatusDate;

	@Override
	public int getSize() {
		int size = 0;
		size += DS_CommunicationApi.getSize(AccountID);
		size += DS_CommunicationApi.getSize(BoxID);
		size += DS_CommunicationApi.getSize(LockDevice);
		// Password is sized with getWSize like the other wide strings, matching send_WString and
		// receive_WString.
		size += DS_CommunicationApi.getWSize(Password);
		size += DS_CommunicationApi.getSize(Status);
		size += DS_CommunicationApi.getSize(StatusDate);
		return size;
	}

	@Override
	public void Send(DS_Communicator c) throws java.io.IOException {

		DS_CommunicationApi.send_long(c, AccountID);
		DS_CommunicationApi.send_long(c, BoxID);
		DS_CommunicationApi.send_boolean(c, LockDevice);
		DS_CommunicationApi.send_WString(c, Password);
		DS_CommunicationApi.send_long(c, Status);
		DS_CommunicationApi.send_Date(c, StatusDate);

	}

	@Override
	public int Receive(DS_Communicator c) throws java.io.IOException {

		// The read order must match Send, or every later field is misread.
		AccountID = DS_CommunicationApi.receive_long(c);
		BoxID = DS_CommunicationApi.receive_long(c);
		LockDevice = DS_CommunicationApi.receive_boolean(c);
		Password = DS_CommunicationApi.receive_WString(c);
		Status = DS_CommunicationApi.receive_long(c);
		StatusDate = DS_CommunicationApi.receive_Date(c);

		// Returns the size computed from the decoded values.
		return getSize();

	}

}
