/*
 * Sends a single long request field and decodes a wide-string response into respSizeCookie. Unlike
 * the other messages, getVersion and getRequestNumber return the literals 1 and 5054 rather than
 * named constants, and the class defines no SendResponse. getSize covers only the request field,
 * so Receive computes the response size itself.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

public class Api_BackupSizeCookie extends DS_ApiMessage {
    public long reqReqID;
    public String respSizeCookie;

    // R_REQUEST
    public static final DS_Operation R_REQUEST = new DS_Operation(0, true, true, false, false);

    @Override
    public int Receive(DS_Communicator communicator) throws java.io.IOException {
        // Receive returns the size of the decoded cookie alone, computed here with getWSize
        // because getSize counts only reqReqID.
        this.respSizeCookie = DS_CommunicationApi.receive_WString(communicator);
        int size = 0;
        size += DS_CommunicationApi.getWSize(respSizeCookie);
        return size;
    }

    @Override
    public int ReceiveRequest(DS_Communicator communicator) throws java.io.IOException {
        this.reqReqID = DS_CommunicationApi.receive_long(communicator);
        return getSize();
    }

    @Override
    public int getSize() {
        int size = 0;
        size += DS_CommunicationApi.getSize(reqReqID);
        return size;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public int getRequestNumber() {
        return 5054;
    }

    @Override
    public DS_Sendable getNewListItem() {
        return new BackupSizeCookie_List();
    }

    @Override
    public void Send(DS_Communicator communicator) throws java.io.IOException {
        // Only reqReqID is written; respSizeCookie moves in the other direction, through Receive.
        DS_CommunicationApi.send_long(communicator, reqReqID);
    }

    public BackupSizeCookie_List getResponseList(int index) {
        return (BackupSizeCookie_List)ResponseList.get(index);
    }

    public BackupSizeCookie_List getRequestList(int index) {
        return (BackupSizeCookie_List)RequestList.get(index);
    }
}
