/*
 * Carries one geolocation record for a box across a DS_Communicator. Send writes the sixteen
 * public fields in a fixed order, and Receive reads them back in that same order. getSize sums the
 * per-field sizes in the same order, so any field added, removed, retyped or moved has to be
 * changed in all three methods together. Receive ends by returning getSize() computed from the
 * values it has just read, not a count taken from the stream.
 */
package ds.api;

import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;
import java.util.Date;

public class BoxGeoLocInfo_List implements DS_Sendable
{
	public long AccountID;
	public long BoxID;
	public long TraceDevice;
	public long Interval;
	/**
	 * Latitude and Longitude are the only doubles in this record, so they go through send_double
	 * and receive_double rather than the long helpers used for the numeric fields around them.
	 */
	public double Latitude;
	public double Longitude;
	public Date  TimeStamp;
	public long   Type;
	public String CountryCode;
	public String ProvinceName;
	public String CityName;
	public String PostalZIP;
	public long Accuracy;
	public String ComputerName;
	public String IPAddr;
	public Date   StatusDate;


	public BoxGeoLocInfo_List()
	{
		super();

	}
	@Override
	public int getSize()
	{
		int size = 0;

		size += DS_CommunicationApi.getSize(AccountID);
		size += DS_CommunicationApi.getSize(BoxID);
		size += DS_CommunicationApi.getSize(TraceDevice);
		size += DS_CommunicationApi.getSize(Interval);
		size += DS_CommunicationApi.getSize(Latitude);
		size += DS_CommunicationApi.getSize(Longitude);
		size += DS_CommunicationApi.getSize(TimeStamp);
		size += DS_CommunicationApi.getSize(Type);
		// CountryCode is the only string here passed the extra argument 3. getWSize, send_WString
		// and receive_WString must all get that same value, or the computed size stops agreeing
		// with what is written and read.
		size += DS_CommunicationApi.getWSize(CountryCode,3);
		size += DS_CommunicationApi.getWSize(ProvinceName);
		size += DS_CommunicationApi.getWSize(CityName);
		size += DS_CommunicationApi.getWSize(PostalZIP);
		size += DS_CommunicationApi.getSize(Accuracy);
		size += DS_CommunicationApi.getWSize(ComputerName);
		size += DS_CommunicationApi.getWSize(IPAddr);
		size += DS_CommunicationApi.getSize(StatusDate);

		return size;
	}

	@Override
	public void Send(DS_Communicator c) throws IOException
	{
		DS_CommunicationApi.send_long(c, AccountID);
		DS_CommunicationApi.send_long(c, BoxID);
		DS_CommunicationApi.send_long(c, TraceDevice);
		DS_CommunicationApi.send_long(c, Interval);
		DS_CommunicationApi.send_double(c, Latitude);
		DS_CommunicationApi.send_double(c, Longitude);
		DS_CommunicationApi.send_Date(c, TimeStamp);
		DS_CommunicationApi.send_long(c, Type);
		DS_CommunicationApi.send_WString(c, CountryCode,3);
		DS_CommunicationApi.send_WString(c, ProvinceName);
		DS_CommunicationApi.send_WString(c, CityName);
		DS_CommunicationApi.send_WString(c, PostalZIP);
		DS_CommunicationApi.send_long(c, Accuracy);
		DS_CommunicationApi.send_WString(c, ComputerName);
		DS_CommunicationApi.send_WString(c, IPAddr);
		DS_CommunicationApi.send_Date(c, StatusDate);

	}

	@Override
	public int Receive(DS_Communicator c) throws IOException
	{
		AccountID = DS_CommunicationApi.receive_long(c);
		BoxID = DS_CommunicationApi.receive_long(c);
		TraceDevice = DS_CommunicationApi.receive_long(c);
		Interval = DS_CommunicationApi.receive_long(c);
		Latitude = DS_CommunicationApi.receive_double(c);
		Longitude = DS_CommunicationApi.receive_double(c);
		TimeStamp = DS_CommunicationApi.receive_Date(c);
		Type = DS_CommunicationApi.receive_long(c);
		CountryCode = DS_CommunicationApi.receive_WString(c, 3);
		ProvinceName = DS_CommunicationApi.receive_WString(c);
		CityName = DS_CommunicationApi.receive_WString(c);
		PostalZIP = DS_CommunicationApi.receive_WString(c);
		Accuracy = DS_CommunicationApi.receive_long(c);
		ComputerName = DS_CommunicationApi.receive_WString(c);
		IPAddr = DS_CommunicationApi.receive_WString(c);
		StatusDate = DS_CommunicationApi.receive_Date(c);
		
		// The result is the sum getSize produces for the fields as they now stand after the reads
		// above.
		return getSize();
	}

}
