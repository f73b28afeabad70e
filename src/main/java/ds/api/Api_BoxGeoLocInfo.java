/*
 * Carries a request of a wide string, a Date and a long options value, and a response of a single
 * Date. Send and ReceiveRequest handle the request fields in one shared order, and getSize sums
 * their sizes for ReceiveRequest to return. Receive and SendResponse handle only respStatusDate.
 * Receive therefore computes its own size with the Date overload instead of calling getSize, which
 * counts request fields only.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;
import java.util.Date;

public class Api_BoxGeoLocInfo extends DS_ApiMessage {
    public String reqNocGuid;
    public Date reqStatusDate;
    /**
     * reqOptions is the last request field, read and written after the date; getSize counts it
     * with the long overload.
     */
    public long reqOptions;
    public Date respStatusDate;

    public static final int API_MESSION_ID = 0x153C;
    public static final int API_MESSION_VER = 4;

    // R_UPDATE
    public static final DS_Operation R_UPDATE = new DS_Operation(0, true, false, true, false);

    // R_UPDATESETTINGS
    public static final DS_Operation R_UPDATESETTINGS = new DS_Operation(1, true, false, true, false);

    // R_LIST
    public static final DS_Operation R_LIST = new DS_Operation(2, true, true, false, true);

    // R_DEACTIV
    public static final DS_Operation R_DEACTIV = new DS_Operation(3, true, false, false, false);

    // R_REQUEST
    public static final DS_Operation R_REQUEST = new DS_Operation(4, false, false, false, true);

    @Override
    public int Receive(DS_Communicator communicator) throws java.io.IOException {
        // Receive decodes only the response date, and its return value is the size of that one
        // value.
        this.respStatusDate = DS_CommunicationApi.receive_Date(communicator);
        int size = 0;
        size += DS_CommunicationApi.getSize(respStatusDate);
        return size;
    }

    @Override
    public int ReceiveRequest(DS_Communicator communicator) throws java.io.IOException {
        // Reads follow Send's order: guid string, status date, then options.
        this.reqNocGuid = DS_CommunicationApi.receive_WString(communicator);
        this.reqStatusDate = DS_CommunicationApi.receive_Date(communicator);
        this.reqOptions = DS_CommunicationApi.receive_long(communicator);

        return getSize();
    }

    @Override
    public int getSize() {
        int size = 0;
        size += DS_CommunicationApi.getWSize(reqNocGuid);
        size += DS_CommunicationApi.getSize(reqStatusDate);
        size += DS_CommunicationApi.getSize(reqOptions);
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
        return new BoxGeoLocInfo_List();
    }

    @Override
    public void Send(DS_Communicator communicator) throws java.io.IOException {
        DS_CommunicationApi.send_WString(communicator, reqNocGuid);
        DS_CommunicationApi.send_Date(communicator, reqStatusDate);
        DS_CommunicationApi.send_long(communicator, reqOptions);
    }

    /**
     * SendResponse writes only respStatusDate, matching the single read in Receive, so the
     * response has the same layout in both directions.
     */
    public void SendResponse(DS_Communicator communicator) throws java.io.IOException {
        DS_CommunicationApi.send_Date(communicator, respStatusDate);
    }

    public BoxGeoLocInfo_List getResponseList(int index) {
        return (BoxGeoLocInfo_List)ResponseList.get(index);
    }

    public BoxGeoLocInfo_List getRequestList(int index) {
        // Casts the inherited RequestList entry to BoxGeoLocInfo_List, the type getNewListItem
        // returns; a mismatched entry throws ClassCastException.
        return (BoxGeoLocInfo_List)RequestList.get(index);
    }
}
