/*
 * Central error reporting for the API layer. PrintException writes an exception to the Android log
 * under the "ExceptionHandler" tag. It also stores the exception's toString text through
 * AppSettings.addErrLogs. ReportMsgError wraps a failed exchange (header, response, operation and
 * message) in a MessageException and sends it down the same path. Both static methods are
 * synchronized on the class, so concurrent reports run one at a time.
 */
package ds.errmsg;

import android.util.Log;

import com.welvaza.welvaza13.AppSettings;

import ds.api.abstractapi.DS_ApiHeader;
import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_ApiResponse;
import ds.api.abstractapi.DS_Operation;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Date;

public class ExceptionHandler {

    public synchronized static void PrintException(Exception e) {
        Log.e("ExceptionHandler", "error", e);
        // For a MessageException, toString gives only the response's ErrorText, so the stored
        // entry carries no class name.
        AppSettings.addErrLogs(786534, e.toString());
    }

    public synchronized static void ReportMsgError(DS_ApiHeader rec_H, DS_ApiResponse rec_R, DS_Operation oper, DS_ApiMessage msg) {
        // All four arguments should be non-null. printStackTrace reads every one of them, and
        // toString reads rec_R, so a null argument causes a NullPointerException when the
        // exception is printed.
        MessageException e = new MessageException(rec_H, rec_R, oper, msg);
        PrintException(e);
    }

    /**
     * No message is passed to the superclass, so the exception's description comes only from the
     * overridden toString.
     */
    public static class MessageException extends Exception {
        public DS_ApiHeader rec_H;
        public DS_ApiResponse rec_R;
        public DS_Operation oper;
        public DS_ApiMessage msg;

        public MessageException(DS_ApiHeader rec_H, DS_ApiResponse rec_R, DS_Operation oper, DS_ApiMessage msg) {
            this.rec_H = rec_H;
            this.rec_R = rec_R;
            this.oper = oper;
            this.msg = msg;
        }

        /**
         * Time is the moment of printing, not the moment of the failure. The three overloads print
         * the same fields and should be changed together.
         */
        public void printStackTrace() {
            System.out.println("Api Error Message: " + this.rec_R.ErrorText);
            System.out.println("  Time:" + new Date().toString());
            System.out.println("  Message Name: " + this.msg.getClass().getName());
            System.out.println("  Message:  " + this.rec_R.function);
            System.out.println("  Function: " + this.oper.function);
            System.out.println("  Version:  " + this.rec_H.getVersion());
            System.out.println("  Sequence: " + this.rec_H.getSequenceNumber());
            System.out.println("  More:    " + this.rec_H.getMore());
            super.printStackTrace();
        }

        public void printStackTrace(PrintStream w) {
            w.println("Api Error Message: " + this.rec_R.ErrorText);
            w.println("  Time:" + new Date().toString());
            w.println("  Message Name: " + this.msg.getClass().getName());
            w.println("  Message:  " + this.rec_R.function);
            w.println("  Function: " + this.oper.function);
            w.println("  Version:  " + this.rec_H.getVersion());
            w.println("  Sequence: " + this.rec_H.getSequenceNumber());
            w.println("  More:    " + this.rec_H.getMore());
            super.printStackTrace(w);
        }

        public void printStackTrace(PrintWriter w) {
            w.println("Api Error Message: " + this.rec_R.ErrorText);
            w.println("  Time:" + new Date().toString());
            w.println("  Message Name: " + this.msg.getClass().getName());
            w.println("  Message:  " + this.rec_R.function);
            w.println("  Function: " + this.oper.function);
            w.println("  Version:  " + this.rec_H.getVersion());
            w.println("  Sequence: " + this.rec_H.getSequenceNumber());
            w.println("  More:    " + this.rec_H.getMore());
            super.printStackTrace(w);
        }

        public String toString() {
            // Concatenating with "" turns a null ErrorText into the text "null" instead of
            // returning null.
            return "" + this.rec_R.ErrorText;
        }
    }
}
