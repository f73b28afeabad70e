/*
 * Encodes and decodes a fourteen-field request: numeric ids and flags, a wide-string directory
 * name, three values in DWORDLONG encoding, an opaque signature of width 16 and a Date. Send,
 * ReceiveRequest and getSize each walk the fields in the same order, and ReceiveRequest returns
 * getSize after decoding. Receive reads nothing and SendResponse writes nothing, so the response
 * side has no payload of its own. getNewListItem supplies list entries as BackupFileW_List.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;
import java.util.Date;

public class Api_BackupFileW extends DS_ApiMessage {
    public long reqBackupType;
    public long reqFlag;
    public String reqDirName;
    public long reqGenID;
    public long reqStreamSize;
    public long reqFileDelta;
    /**
     * reqSignature is a String exchanged as an opaque block of width 16. The same 16 is passed to
     * receive_Opaque, getOpaqueSize and send_Opaque, and the three must stay equal.
     */
    public String reqSignature;
    public long reqID;
    public long reqFileID;
    public long reqDirID;
    public long reqSetID;
    public long reqTransmitAmount;
    public long reqPrevBakTime;
    public Date reqBackupTime;

    public static final int API_MESSION_ID = 0x1E0;
    public static final int API_MESSION_VER = 4;

    // R_ADD
    public static final DS_Operation R_ADD = new DS_Operation(0, true, false, true, false);

    // R_LIST
    public static final DS_Operation R_LIST = new DS_Operation(1, true, false, false, true);

    // R_REQUEST
    public static final DS_Operation R_REQUEST = new DS_Operation(2, true, false, true, false);

    // R_REQUESTDIR
    public static final DS_Operation R_REQUESTDIR = new DS_Operation(3, true, false, false, false);

    // R_CANCEL
    public static final DS_Operation R_CANCEL = new DS_Operation(4, true, false, false, false);

    // R_CLOSE
    public static final DS_Operation R_CLOSE = new DS_Operation(5, true, false, true, false);

    @Override
    public int Receive(DS_Communicator communicator) throws java.io.IOException {
        // Returns zero without touching the communicator, so no response fields are decoded for
        // this message.
        return 0;
    }

    @Override
    public int ReceiveRequest(DS_Communicator communicator) throws java.io.IOException {
        // Read order must match Send field for field. The three DWORDLONG reads (stream size,
        // delta, transmit amount) and the opaque read sit at fixed positions, so inserting a field
        // moves every one after it.
        this.reqBackupType = DS_CommunicationApi.receive_long(communicator);
        this.reqFlag = DS_CommunicationApi.receive_long(communicator);
        this.reqDirName = DS_CommunicationApi.receive_WString(communicator);
        this.reqGenID = DS_CommunicationApi.receive_long(communicator);
        // reqStreamSize uses the DWORDLONG reader, so its encoding differs from the plain long
        // fields around it.
        this.reqStreamSize = DS_CommunicationApi.receive_DWORDLONG(communicator);
        this.reqFileDelta = DS_CommunicationApi.receive_DWORDLONG(communicator);
        // The width 16 is supplied by this caller, and getSize counts this field through
        // getOpaqueSize(16) without looking at reqSignature's value.
        this.reqSignature = DS_CommunicationApi.receive_Opaque(communicator, 16);
        this.reqID = DS_CommunicationApi.receive_long(communicator);
        this.reqFileID = DS_CommunicationApi.receive_long(communicator);
        this.reqDirID = DS_CommunicationApi.receive_long(communicator);
        this.reqSetID = DS_CommunicationApi.receive_long(communicator);
        this.reqTransmitAmount = DS_CommunicationApi.receive_DWORDLONG(communicator);
        this.reqPrevBakTime = DS_CommunicationApi.receive_long(communicator);
        this.reqBackupTime = DS_CommunicationApi.receive_Date(communicator);

        return getSize();
    }

    @Override
    public int getSize() {
        int size = 0;
        size += DS_CommunicationApi.getSize(reqBackupType);
        size += DS_CommunicationApi.getSize(reqFlag);
        size += DS_CommunicationApi.getWSize(reqDirName);
        size += DS_CommunicationApi.getSize(reqGenID);
        size += DS_CommunicationApi.getDWORDLONGSize(reqStreamSize);
        size += DS_CommunicationApi.getDWORDLONGSize(reqFileDelta);
        // Unlike the other terms, this one does not take the field's value. The total is therefore
        // the same whatever reqSignature holds, null included.
        size += DS_CommunicationApi.getOpaqueSize(16);
        size += DS_CommunicationApi.getSize(reqID);
        size += DS_CommunicationApi.getSize(reqFileID);
        size += DS_CommunicationApi.getSize(reqDirID);
        size += DS_CommunicationApi.getSize(reqSetID);
        size += DS_CommunicationApi.getDWORDLONGSize(reqTransmitAmount);
        size += DS_CommunicationApi.getSize(reqPrevBakTime);
        size += DS_CommunicationApi.getSize(reqBackupTime);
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
        return new BackupFileW_List();
    }

    @Override
    public void Send(DS_Communicator communicator) throws java.io.IOException {
        DS_CommunicationApi.send_long(communicator, reqBackupType);
        DS_CommunicationApi.send_long(communicator, reqFlag);
        DS_CommunicationApi.send_WString(communicator, reqDirName);
        DS_CommunicationApi.send_long(communicator, reqGenID);
        DS_CommunicationApi.send_DWORDLONG(communicator, reqStreamSize);
        DS_CommunicationApi.send_DWORDLONG(communicator, reqFileDelta);
        DS_CommunicationApi.send_Opaque(communicator, reqSignature, 16);
        DS_CommunicationApi.send_long(communicator, reqID);
        DS_CommunicationApi.send_long(communicator, reqFileID);
        DS_CommunicationApi.send_long(communicator, reqDirID);
        DS_CommunicationApi.send_long(communicator, reqSetID);
        DS_CommunicationApi.send_DWORDLONG(communicator, reqTransmitAmount);
        DS_CommunicationApi.send_long(communicator, reqPrevBakTime);
        DS_CommunicationApi.send_Date(communicator, reqBackupTime);
    }

    public void SendResponse(DS_Communicator communicator) throws java.io.IOException {}

    public BackupFileW_List getResponseList(int index) {
        return (BackupFileW_List)ResponseList.get(index);
    }

    public BackupFileW_List getRequestList(int index) {
        // Casts the inherited RequestList entry to BackupFileW_List, the type getNewListItem
        // creates; any other element type fails with ClassCastException.
        return (BackupFileW_List)RequestList.get(index);
    }
}
