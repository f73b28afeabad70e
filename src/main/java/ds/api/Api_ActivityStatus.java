/*
 * Encodes and decodes a request message of six numeric fields, identified by the id and version
 * that getRequestNumber and getVersion return. Send writes the fields in a fixed order, and
 * ReceiveRequest reads them back in that same order. ReceiveRequest then returns getSize as the
 * count it took. No response payload is carried: Receive reads nothing and SendResponse writes
 * nothing. List entries are created as ActivityStatus_List items.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

public class Api_ActivityStatus extends DS_ApiMessage {
    public long reqSessionID;
    /**
     * reqClientStop is the only int field. It goes through send_int, receive_int and the int
     * getSize overload, so changing its type means changing all three places.
     */
    public int reqClientStop;
    public long reqErrors;
    public long reqWarnings;
    public long reqStatus;
    public long reqActivityType;

    public static final int API_MESSION_ID = 0x1214;
    public static final int API_MESSION_VER = 4;

    // R_UPDATE
    public static final DS_Operation R_UPDATE = new DS_Operation(0, true, false, false, false);

    // R_UPDATESESSION
    public static final DS_Operation R_UPDATESESSION = new DS_Operation(1, true, false, false, false);

    @Override
    public int Receive(DS_Communicator communicator) throws java.io.IOException {
        // Returns zero without reading from the communicator, so a response to this message has no
        // payload.
        return 0;
    }

    @Override
    public int ReceiveRequest(DS_Communicator communicator) throws java.io.IOException {
        // Fields are read in the exact order Send writes them; reordering either side shifts every
        // later field.
        this.reqSessionID = DS_CommunicationApi.receive_long(communicator);
        this.reqClientStop = DS_CommunicationApi.receive_int(communicator);
        this.reqErrors = DS_CommunicationApi.receive_long(communicator);
        this.reqWarnings = DS_CommunicationApi.receive_long(communicator);
        this.reqStatus = DS_CommunicationApi.receive_long(communicator);
        this.reqActivityType = DS_CommunicationApi.receive_long(communicator);

        // The count is recomputed from the decoded field values by getSize, not measured from the
        // stream.
        return getSize();
    }

    @Override
    public int getSize() {
        int size = 0;
        size += DS_CommunicationApi.getSize(reqSessionID);
        size += DS_CommunicationApi.getSize(reqClientStop);
        size += DS_CommunicationApi.getSize(reqErrors);
        size += DS_CommunicationApi.getSize(reqWarnings);
        size += DS_CommunicationApi.getSize(reqStatus);
        size += DS_CommunicationApi.getSize(reqActivityType);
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
        return new ActivityStatus_List();
    }

    @Override
    public void Send(DS_Communicator communicator) throws java.io.IOException {
        DS_CommunicationApi.send_long(communicator, reqSessionID);
        DS_CommunicationApi.send_int(communicator, reqClientStop);
        DS_CommunicationApi.send_long(communicator, reqErrors);
        DS_CommunicationApi.send_long(communicator, reqWarnings);
        DS_CommunicationApi.send_long(communicator, reqStatus);
        DS_CommunicationApi.send_long(communicator, reqActivityType);
    }

    public void SendResponse(DS_Communicator communicator) throws java.io.IOException {}

    public ActivityStatus_List getResponseList(int index) {
        return (ActivityStatus_List)ResponseList.get(index);
    }

    public ActivityStatus_List getRequestList(int index) {
        return (ActivityStatus_List)RequestList.get(index);
    }
}
