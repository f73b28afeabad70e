/*
 * Package-only IOException for a bad header; toString puts the class label before the message.
 */
package ds.api.abstractapi;

import java.io.IOException;

class InvalidHeader extends IOException
{
 InvalidHeader()
 {

 }

 InvalidHeader(String msg)
 {
   super(msg);
 }

 public String toString()
 {
   return "InvalidHeader: " + getMessage();
 }
}
