/*
 * Encodes and decodes a five-field request made of a wide string, two longs, a value in the
 * DWORDLONG encoding and a Date. Send and ReceiveRequest walk the fields in one shared order.
 * getSize sums the matching per-field sizes, and ReceiveRequest returns that sum. Responses carry
 * no payload here: Receive reads nothing and SendResponse writes nothing. getNewListItem supplies
 * BackupDir_List entries.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;
import java.util.Date;

public class Api_BackupDir extends DS_ApiMessage {
    public String reqDirName;
    public long reqDirType;
    public long reqReqID;
    /**
     * reqID is a Java long but travels with the DWORDLONG helpers, unlike reqReqID, which uses the
     * plain long helpers. getSize accordingly counts it with getDWORDLONGSize.
     */
    public long reqID;
    public Date reqLastBackup;

    public static final int API_MESSION_ID = 214;
    public static final int API_MESSION_VER = 14;

    // R_LIST
    public static final DS_Operation R_LIST = new DS_Operation(0, true, false, false, true);

    // R_REQUEST
    public static final DS_Operation R_REQUEST = new DS_Operation(1, true, false, true, false);

    @Override
    public int Receive(DS_Communicator communicator) throws java.io.IOException {
        return 0;
    }

    @Override
    public int ReceiveRequest(DS_Communicator communicator) throws java.io.IOException {
        // Read order mirrors Send: name, type, request id, DWORDLONG id, then the date.
        this.reqDirName = DS_CommunicationApi.receive_WString(communicator);
        this.reqDirType = DS_CommunicationApi.receive_long(communicator);
        this.reqReqID = DS_CommunicationApi.receive_long(communicator);
        this.reqID = DS_CommunicationApi.receive_DWORDLONG(communicator);
        this.reqLastBackup = DS_CommunicationApi.receive_Date(communicator);

        return getSize();
    }

    @Override
    public int getSize() {
        int size = 0;
        size += DS_CommunicationApi.getWSize(reqDirName);
        size += DS_CommunicationApi.getSize(reqDirType);
        size += DS_CommunicationApi.getSize(reqReqID);
        size += DS_CommunicationApi.getDWORDLONGSize(reqID);
        // reqLastBackup is sized through the Date overload; this total is also what ReceiveRequest
        // reports after decoding.
        size += DS_CommunicationApi.getSize(reqLastBackup);
        return size;
    }

    @Override
    public int getVersion() {
        return API_MESSION_VER;
    }

    @Override
    public int getRequestNumber() {
        return API_MESSION_ID;
    }

    @Override
    public DS_Sendable getNewListItem() {
        return new BackupDir_List();
    }

    @Override
    public void Send(DS_Communicator communicator) throws java.io.IOException {
        DS_CommunicationApi.send_WString(communicator, reqDirName);
        DS_CommunicationApi.send_long(communicator, reqDirType);
        DS_CommunicationApi.send_long(communicator, reqReqID);
        DS_CommunicationApi.send_DWORDLONG(communicator, reqID);
        DS_CommunicationApi.send_Date(communicator, reqLastBackup);
    }

    public void SendResponse(DS_Communicator communicator) throws java.io.IOException {}

    public BackupDir_List getResponseList(int index) {
        // The inherited ResponseList entry is cast to BackupDir_List; an entry of another type
        // throws ClassCastException here.
        return (BackupDir_List)ResponseList.get(index);
    }

    public BackupDir_List getRequestList(int index) {
        return (BackupDir_List)RequestList.get(index);
    }
}
