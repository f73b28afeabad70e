/*
 * Exchanges a request of a wide string followed by a Date, and a response holding one Date. The
 * request side is written by Send, read back by ReceiveRequest in the same order, and measured by
 * getSize. The response side is written by SendResponse and read by Receive. Receive returns the
 * response date's size directly, because getSize does not include response fields.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;
import java.util.Date;

public class Api_BoxRemoteWipe extends DS_ApiMessage {
    public String reqNocGuid;
    public Date reqStatusDate;
    /**
     * Only Receive and SendResponse use respStatusDate; the request methods leave it unchanged.
     */
    public Date respStatusDate;

    public static final int API_MESSION_ID = 0x153E;
    public static final int API_MESSION_VER = 5;

    // R_UPDATE
    public static final DS_Operation R_UPDATE = new DS_Operation(0, true, false, true, false);

    // R_UPDATESETTINGS
    public static final DS_Operation R_UPDATESETTINGS = new DS_Operation(1, true, false, true, false);

    // R_LIST
    public static final DS_Operation R_LIST = new DS_Operation(2, true, true, false, true);

    // R_REQUEST
    public static final DS_Operation R_REQUEST = new DS_Operation(3, false, false, false, true);

    @Override
    public int Receive(DS_Communicator communicator) throws java.io.IOException {
        // Receive reads just the response date and sizes it with the Date overload rather than
        // calling getSize.
        this.respStatusDate = DS_CommunicationApi.receive_Date(communicator);
        int size = 0;
        size += DS_CommunicationApi.getSize(respStatusDate);
        return size;
    }

    @Override
    public int ReceiveRequest(DS_Communicator communicator) throws java.io.IOException {
        // The string is read first and the date second, the same order Send uses; swapping either
        // side breaks decoding.
        this.reqNocGuid = DS_CommunicationApi.receive_WString(communicator);
        this.reqStatusDate = DS_CommunicationApi.receive_Date(communicator);

        return getSize();
    }

    @Override
    public int getSize() {
        int size = 0;
        size += DS_CommunicationApi.getWSize(reqNocGuid);
        size += DS_CommunicationApi.getSize(reqStatusDate);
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
        return new BoxRemoteWipe_List();
    }

    @Override
    public void Send(DS_Communicator communicator) throws java.io.IOException {
        DS_CommunicationApi.send_WString(communicator, reqNocGuid);
        DS_CommunicationApi.send_Date(communicator, reqStatusDate);
    }

    public void SendResponse(DS_Communicator communicator) throws java.io.IOException {
        // Writes only the response date, the same single value Receive reads.
        DS_CommunicationApi.send_Date(communicator, respStatusDate);
    }

    public BoxRemoteWipe_List getResponseList(int index) {
        return (BoxRemoteWipe_List)ResponseList.get(index);
    }

    public BoxRemoteWipe_List getRequestList(int index) {
        // The RequestList entry is cast to BoxRemoteWipe_List, the type getNewListItem produces;
        // another type throws ClassCastException.
        return (BoxRemoteWipe_List)RequestList.get(index);
    }
}
