package ds.api.apihandlers;

import ds.api.Api_KeepAlive;
import ds.api.abstractapi.DS_ApiHeader;
import ds.api.abstractapi.DS_ApiManager;
import ds.api.abstractapi.DS_ApiRequest;
import ds.api.abstractapi.DS_ApiResponse;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_RequestListener;
import ds.errmsg.ExceptionHandler;

/**
 * Handles DataStream KeepAlive messages
 */
public class KeepAliveHandler implements DS_RequestListener{
	DS_ApiManager manager;

	/**
	 * Creates a KeepAliveHandler
	 *
	 * @param man DS_ApiManager for sending responses to the DataStream server
	 */
	public KeepAliveHandler(DS_ApiManager man){
		manager = man;
	}

	/**
	 * Processes a toplevel api request and sends the response to the DataStream server
	 *
	 * @param head DS_ApiHeader of request message
	 * @param request DS_ApiRequest of request message
	 * @param connection DS_Communicator connection used for receiving request, and sending response
	 */
	public void onReceiveRequest(DS_ApiHeader head, DS_ApiRequest request, DS_Communicator connection){

		// Any payload bytes are read and thrown away so the next message starts where it should. A
		// read error is printed and the loop goes on.
		for(int i=0; i<request.msglen; i++){
			// This prints once for every extra byte.
			System.out.println("Keep Alive: too much data...");
			try{
				connection.getByte();
			} // so that we do not confuse the channel..
			catch(Exception e){System.out.println(e);}
		}
		Api_KeepAlive myapi = new Api_KeepAlive();
		myapi.Response = new DS_ApiResponse();
		// The response function number is the request function number plus one.
		myapi.Response.function = Api_KeepAlive.R_REQUEST.function + 1;
		myapi.Response.flags = 0;
		myapi.Response.status = 0;
		myapi.Response.ErrorText = "";
		myapi.Response.msglen = 0;
		try{
			// With no header, sequence number 1 is used in place of the request's own.
			if(head != null)
				manager.SendResponse(myapi, Api_KeepAlive.R_REQUEST, head.getSequenceNumber());
			else
				manager.SendResponse(myapi, Api_KeepAlive.R_REQUEST, 1);
		}catch(Exception e){ ExceptionHandler.PrintException(e);}
	}

   /**
    * Return which top level json message numbers this handler can process
    *
    * @return int[] array with message numbers that can be processed by this handler
    */
	public int[] getApiNumber(){
		// This handler answers only message number 10.
		int [] returnarray = { 10 };

		return returnarray;
	}
}
