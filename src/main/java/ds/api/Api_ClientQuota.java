/*
 * Encodes and decodes a request of a long, a boolean and three wide strings of fixed widths 12, 50
 * and 10. Send, ReceiveRequest and getSize pass the same width for each string, so all three must
 * change together. Receive reads nothing and SendResponse writes nothing. List entries are
 * ClientQuota_List.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

public class Api_ClientQuota extends DS_ApiMessage {
    public long reqBoxID;
    /**
     * reqShowUsedSize is a boolean with its own send, receive and size overloads.
     */
    public boolean reqShowUsedSize;
    public String reqDSBoxNumber;
    public String reqAccountName;
    public String reqAccountNum;

    public static final int API_MESSION_ID = 0x1E4;
    public static final int API_MESSION_VER = 6;

    // R_UPDATE
    public static final DS_Operation R_UPDATE = new DS_Operation(0, true, false, true, true);

    // R_LIST
    public static final DS_Operation R_LIST = new DS_Operation(1, true, false, false, true);

    // R_SHOW
    public static final DS_Operation R_SHOW = new DS_Operation(2, true, false, false, true);

    @Override
    public int Receive(DS_Communicator communicator) throws java.io.IOException {
        // Returns zero with no read, so no response fields are decoded.
        return 0;
    }

    @Override
    public int ReceiveRequest(DS_Communicator communicator) throws java.io.IOException {
        this.reqBoxID = DS_CommunicationApi.receive_long(communicator);
        this.reqShowUsedSize = DS_CommunicationApi.receive_boolean(communicator);
        // Each string read takes its width as an argument: 12 for reqDSBoxNumber, 50 for
        // reqAccountName and 10 for reqAccountNum. They come in that order, after the id and the
        // flag.
        this.reqDSBoxNumber = DS_CommunicationApi.receive_WString(communicator, 12);
        this.reqAccountName = DS_CommunicationApi.receive_WString(communicator, 50);
        this.reqAccountNum = DS_CommunicationApi.receive_WString(communicator, 10);

        return getSize();
    }

    @Override
    public int getSize() {
        int size = 0;
        size += DS_CommunicationApi.getSize(reqBoxID);
        size += DS_CommunicationApi.getSize(reqShowUsedSize);
        // The width-taking getWSize overload receives the same widths as receive_WString and
        // send_WString.
        size += DS_CommunicationApi.getWSize(reqDSBoxNumber, 12);
        size += DS_CommunicationApi.getWSize(reqAccountName, 50);
        size += DS_CommunicationApi.getWSize(reqAccountNum, 10);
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
        return new ClientQuota_List();
    }

    @Override
    public void Send(DS_Communicator communicator) throws java.io.IOException {
        DS_CommunicationApi.send_long(communicator, reqBoxID);
        DS_CommunicationApi.send_boolean(communicator, reqShowUsedSize);
        DS_CommunicationApi.send_WString(communicator, reqDSBoxNumber, 12);
        DS_CommunicationApi.send_WString(communicator, reqAccountName, 50);
        DS_CommunicationApi.send_WString(communicator, reqAccountNum, 10);
    }

    public void SendResponse(DS_Communicator communicator) throws java.io.IOException {}

    public ClientQuota_List getResponseList(int index) {
        // Casts the inherited ResponseList entry to ClientQuota_List, the type getNewListItem
        // creates; any other element type throws ClassCastException.
        return (ClientQuota_List)ResponseList.get(index);
    }

    public ClientQuota_List getRequestList(int index) {
        return (ClientQuota_List)RequestList.get(index);
    }
}
