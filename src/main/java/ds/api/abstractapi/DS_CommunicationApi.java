package ds.api.abstractapi;

import ds.errmsg.ExceptionHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

/**
 * provides support for receiving and sending primitive types.
 */
public class DS_CommunicationApi
{
    private static final int INIT_STRING_SIZE = 10000;

    private static final long LONG_MASK = 0xFFFFFFFFL;

    private static byte[] receive = new byte[INIT_STRING_SIZE];

    static int MAX_UNICODE_STRING_LEN = 4040;

    public static long receive_long(DS_Communicator c) throws IOException
    {

        long LongValue = c.getByte();
        LongValue = ((LongValue) & 0xff);
        LongValue = LongValue << 8;

        long LongLowerValue1 = c.getByte();
        LongLowerValue1 = ((LongLowerValue1) & 0xff);
        LongValue += LongLowerValue1;
        LongValue = LongValue << 8;

        long LongLowerValue2 = c.getByte();
        LongLowerValue2 = ((LongLowerValue2) & 0xff);
        LongValue += LongLowerValue2;
        LongValue = LongValue << 8;

        long LongLowerValue3 = c.getByte();
        LongLowerValue3 = ((LongLowerValue3) & 0xff);
        LongValue += LongLowerValue3;

        return (int)LongValue;
    }

    /**
     * sends a long number in Big Endian format (MS at the lowest address)
     */
    public static void send_long(DS_Communicator c,long val) throws IOException
    {
        byte b[] = new byte[4];
        int value =(int) val;
        byte aux= (byte) ( value & 0x000000FF);
        b[3] =aux ; value= value>>8;
        aux= (byte) ( value & 0x000000FF);
        b[2] =aux ; value= value>>8;
        aux= (byte) ( value & 0x000000FF);
        b[1] =aux ; value= value>>8;
        aux= (byte) ( value & 0x000000FF);
        b[0] =aux ;
        c.sendByte(b[0]);
        c.sendByte(b[1]);
        c.sendByte(b[2]);
        c.sendByte(b[3]);
    }

    /**
     * Reads a length-prefixed string, one byte per character.
     * @param c communicator
     * @param maxlen the size of the string
     */
    public synchronized static String receive_String(DS_Communicator c, int maxlen) throws IOException
    {
        maxlen++;
        //read the first 4 bytes - represents the string length
        int length = (int)receive_long(c);
        if(length < 0) throw new IOException("Invalid data length");
        int total = length;
        
        if(length > maxlen) {
            //big problem due to the need to get off the remaining bytes for this string
            ExceptionHandler.PrintException(new Exception("wrong string size...don't know how to recover.."));
            length = maxlen;
        }
        
        //read the string
        if(length > receive.length) receive = new byte[length];
        int i = total;
        c.getBytes( receive , 0, length);
        for(int k = length; k < total; k++) c.getByte();
        //advance the buffer pointer to a 4 byte boundary
        while(i%4 != 0)
        { i++;
          c.getByte();
        }
        StringBuffer buf = new StringBuffer("");
        for (i = 0; i < length; i++)
        { int ch = receive[i];
          if(ch<0) ch = 256+ch;
          buf.append( (char) ch);
        }
        return buf.toString();
    }

    /**
     * Reads a UTF-16BE string whose length prefix is given in bytes.
     * @param c communicator
     * @return the string in Unicode format
     */
    public synchronized static String receive_WString(DS_Communicator c) throws IOException
    {
        int maxlen = MAX_UNICODE_STRING_LEN;
        //read the first 4 bytes - represents the string length
        int length = (int)receive_long(c);
        if(length < 0) throw new IOException("Invalid data length");
        long total = length;
        
        if(length > (maxlen * 2)) {
            //big problem due to the need to get off the remaining bytes for this string
            ExceptionHandler.PrintException(new Exception("wrong string size...don't know how to recover.."));
            length = maxlen * 2;
        }
        //read the string
        if(length > receive.length) receive = new byte[length];
        long i = total;
        c.getBytes( receive , 0, length);
        for(long k = length; k < total; k++) c.getByte();
        //advance the buffer pointer to a 4 byte boundary
        while(i%4 != 0)
        { i++;
          c.getByte();
        }
        return new String(receive, 0, length, "UTF-16BE");
    }

    /**
     * Reads a UTF-16BE string whose length prefix is given in characters.
     * @param c communicator
     * @param maxlen the size of the string
     */
    public synchronized static String receive_WString(DS_Communicator c,int maxlen) throws IOException
    {
        maxlen++;
        //read the first 4 bytes - represents the string length
        int length = (int)receive_long(c);
        if(length < 0) throw new IOException("Invalid data length");
        long total = (long)length * 2;
        length = (int)Math.min((long)length * 2, Integer.MAX_VALUE);

        if(length > (maxlen * 2)) {
            //big problem due to the need to get off the remaining bytes for this string
            ExceptionHandler.PrintException(new Exception("wrong string size...don't know how to recover.."));
            length = maxlen * 2;
        }
        //read the string
        if(length > receive.length) receive = new byte[length];
        long i = total;
        c.getBytes( receive , 0, length);
        for(long k = length; k < total; k++) c.getByte();
        //advance the buffer pointer to a 4 byte boundary
        while(i%4 != 0)
        { i++;
          c.getByte();
        }
        return new String(receive, 0, length, "UTF-16BE");
    }

    public static String receive_Opaque(DS_Communicator c,int len) throws IOException
    {//read the string
     byte[] received = new byte[len];
     c.getBytes( received , 0, len);
     //advance the buffer pointer to a 4 byte boundary
     int i =len;
     while(i%4 != 0)
     { i++;
       c.getByte();
     }
     StringBuffer buf = new StringBuffer("");
     for (i = 0; i < len; i++)
     { int ch = received[i];
       if(ch<0) ch = 256+ch;
       buf.append( (char) ch);
     }
     return buf.toString();
    }

    //***************THIS IS OPAQUE STRINGS IN UNICODE REP
    public synchronized static String receive_WOpaque(DS_Communicator c,int len) throws IOException
    {
        len = len * 2;
        //read the string
        if(len > receive.length) receive = new byte[len];
        int i = len;
        c.getBytes( receive , 0, len);
        //advance the buffer pointer to a 4 byte boundary
        while(i%4 != 0)
        { i++;
          c.getByte();
        }
        return new String(receive, 0, len, "UTF-16BE");
    }

    /**
     * Sends a fixed-size UTF-16BE string of len characters, padded with zeros.
     * @param c communicator
     * @param valueIn the string to send, may be null
     * @param len the number of characters
     */
    public static void send_WOpaque(DS_Communicator c,String valueIn, int len) throws IOException
    {long length = len * 2;
      //works directly with Unicode
     byte[] data = null;
     int unicodelen = 0;
     if (valueIn!=null)
     { data = valueIn.getBytes("UTF-16BE");
       unicodelen = data.length;
     } // end if

     //copy all the bytes to the buffer, padd with 0 all the reminding bytes
     int i=0;
     while(i<length)
     {if(i<unicodelen)
      c.sendByte(data[i]);
      else c.sendByte((byte)0);
      i++;
     }
      //advance the buffer pointer to a 4 byte boundary, so the next call to send null fillup.
     while(i%4 != 0)
     { i++;
       c.sendByte((byte)0);
     }
    }

    public static void send_bytes(DS_Communicator c,byte[] val)throws IOException
    {
     if (val!=null)
     { int i=0;
      //writing the length of the parameter
      send_int(c,val.length);
      while(i<val.length)
      {
       c.sendByte(val[i]);
       i++;
      } // end while
      //advance the buffer pointer to a 4 byte boundary, so the next call to send null fillup.
      while(i%4 != 0)
      { i++;
        c.sendByte((byte)0);
      }
     }
     else send_int(c,0);
    }

    public static void send_bytes(DS_Communicator c,byte[] val, int length)throws IOException
    {
     if (val!=null)
     { int i=0;
      while(i<length)
      {
       c.sendByte(val[i]);
       i++;
      } // end while
      //advance the buffer pointer to a 4 byte boundary, so the next call to send null fillup.
      while(i%4 != 0)
      { i++;
        c.sendByte((byte)0);
      }
     }
     else
     { int i=0;
      while(i<length)
      {
       c.sendByte((byte)0);
       i++;
      } // end while
      //advance the buffer pointer to a 4 byte boundary, so the next call to send null fillup.
      while(i%4 != 0)
      { i++;
        c.sendByte((byte)0);
      }

     }
    }

    public static byte[] receive_bytes(DS_Communicator c) throws IOException
    {
        int length =(int)receive_long(c);
        byte [] result=readFully(c, length);
        //advance the buffer pointer to a 4 byte boundary
        int i =length;
        while(i%4 != 0)
        { i++;
          c.getByte();
        }
        return result;
    }


    private static byte[] readFully(DS_Communicator c, int length) throws IOException
    {
        if(length < 0) throw new IOException("Invalid data length");
        byte[] result = new byte[Math.min(length, INIT_STRING_SIZE)];
        int read = 0;
        while(read < length)
        {
            if(read == result.length)
                result = Arrays.copyOf(result, (int)Math.min((long)length, 2L * result.length));
            int n = result.length - read;
            c.getBytes(result, read, n);
            read += n;
        }
        return result;
    }

    public static int getSize(byte[] b)
    { int rez = 4;
      if (b!=null)
      { rez = rez + b.length;
        if (rez%4!=0)
        {rez = rez+(4-(rez%4));}
      }
      return rez;
    }

    public static byte[] receive_bytes(DS_Communicator c,int length) throws IOException
    {
        byte [] result=new byte[length];
        //advance the buffer pointer to a 4 byte boundary
        int i =length;
        c.getBytes( result , 0, length);
        while(i%4 != 0)
        { i++;
          c.getByte();
        }
        return result;
    }

    public static void send_String(DS_Communicator c,String value, int maxlen) throws IOException
    { maxlen++;
      long length = 0;
      if (value!=null)
      { length =value.length() ;
        if(length>=maxlen) length = maxlen - 1;
        send_long(c,length);
        //copy all the bytes to the buffer
        int i=0;
        while(i<length)
        {c.sendByte((byte)value.charAt(i));
         i++;
        }
        //advance the buffer pointer to a 4 byte boundary, so the next call to send null fillup.
        while(i%4 != 0)
        { i++;
          c.sendByte((byte)0);
        }
      } else send_long(c,0);
    }

    public static void send_WString(DS_Communicator c,String value) throws IOException
    {   int maxlen = MAX_UNICODE_STRING_LEN;
        //works directly with Unicode
     if (value!=null)
     { byte[] data = value.getBytes("UTF-16BE");
       int unicodelen = data.length;
       if(unicodelen>=(maxlen * 2)) unicodelen = (maxlen - 1) * 2;
       send_long(c,unicodelen);
       //copy all the bytes to the buffer
       int i=0;
       while(i<unicodelen)
       {
         c.sendByte(data[i]);
         i++;
       }//while
      //advance the buffer pointer to a 4 byte boundary, so the next call to send null fillup.
      while(i%4 != 0)
      { i++;
        c.sendByte((byte)0);
      }

     }
     else send_long(c,0);
    }
    //***************THIS IS STRINGS  IN UNICODE REP
    //the length prefix is sent in characters
    public static void send_WString(DS_Communicator c,String value, int maxlen) throws IOException
    { maxlen++;

     //works directly with Unicode
     if (value!=null)
     { byte[] data = value.getBytes("UTF-16BE");
       int unicodelen = data.length;
       if(unicodelen>=(maxlen * 2)) unicodelen = (maxlen - 1) * 2;
       send_long(c,unicodelen/2);
       //copy all the bytes to the buffer
       int i=0;
       while(i<unicodelen)
       {
         c.sendByte(data[i]);
         i++;
       }
       //advance the buffer pointer to a 4 byte boundary, so the next call to send null fillup.
       while(i%4 != 0)
       { i++;
         c.sendByte((byte)0);
       }
     }
     else send_long(c,0);
    }

    public static void send_Opaque(DS_Communicator c,String value, int len) throws IOException
    { if (value!=null)
      { //copy all the bytes to the buffer
        int i=0;
        while(i<len)
        {if(value.length()>i) c.sendByte((byte)value.charAt(i));
         else c.sendByte((byte)0);
         i++;
        }
        //advance the buffer pointer to a 4 byte boundary, so the next call to send null fillup.
        while(i%4 != 0)
        { i++;
          c.sendByte((byte)0);
        }
      } else
      { int i=0;
        while(i<len)
        {c.sendByte((byte)0);
         i++;
        }
        //advance the buffer pointer to a 4 byte boundary, so the next call to send null fillup.
        while(i%4 != 0)
        { i++;
          c.sendByte((byte)0);
        }
      }
    }


    public static Date receive_Date(DS_Communicator c) throws IOException
    {
        long value =  receive_long(c);
        return new Date(1000*value);//expects the number of milliseconds since Jan 1, 1970 GMT
    }

    public static void send_Date(DS_Communicator c, Date value) throws IOException
    {
        if(value != null )
        {
         //sends the number of seconds since Jan 1, 1970 GMT
         if((value.getTime()/1000)> 0x7FFFFFFF) send_long(c,0x7FFFFFFF);
         else
         send_long(c,value.getTime()/1000);
        }
        else
            send_long(c,0);
    }
    
    public static long receive_32bits(DS_Communicator c) throws IOException
    {

        long LongValue = c.getByte();
        LongValue = ((LongValue) & 0xff);
        LongValue = LongValue << 8;

        long LongLowerValue1 = c.getByte();
        LongLowerValue1 = ((LongLowerValue1) & 0xff);
        LongValue += LongLowerValue1;
        LongValue = LongValue << 8;

        long LongLowerValue2 = c.getByte();
        LongLowerValue2 = ((LongLowerValue2) & 0xff);
        LongValue += LongLowerValue2;
        LongValue = LongValue << 8;

        long LongLowerValue3 = c.getByte();
        LongLowerValue3 = ((LongLowerValue3) & 0xff);
        LongValue += LongLowerValue3;

        return LongValue;
    }
        
    
    public static double receive_double(DS_Communicator c) throws IOException
    {
        long high = receive_32bits(c);
        long low = receive_32bits(c);

        long fullvalue = (high<<32)+low;
        
        return Double.longBitsToDouble(fullvalue);

    }
    
    public static void send_32bits(DS_Communicator c, long value) throws IOException
    {
        byte[] b = new byte[4];
        byte aux = (byte) (value & 0xFF);
        b[3] = aux;
        value >>= 8;
        aux = (byte) (value & 0xFF);
        b[2] = aux;
        value >>= 8;
        aux = (byte) (value & 0xFF);
        b[1] = aux;
        value >>= 8;
        aux = (byte) (value & 0xFF);
        b[0] = aux;

        c.sendByte(b[0]);
        c.sendByte(b[1]);
        c.sendByte(b[2]);
        c.sendByte(b[3]);
        
    }
    
    public static void send_double(DS_Communicator c,double v) throws IOException
    {
        long x = Double.doubleToLongBits(v);
        
        //first send the higher part, then the lower part
        long hi = (x>>32)&LONG_MASK;
        long lo = (x)&LONG_MASK;
        
        //now send hi and lo on send_32bits
        send_32bits(c,hi);
        send_32bits(c,lo);

    }
    

    public static long receive_DWORDLONG(DS_Communicator c) throws IOException
    {
        return (long) receive_double(c);
    }

    public static void send_DWORDLONG(DS_Communicator c, long value) throws IOException
    {
        send_double(c,(double)value);
    }


    public static int receive_int(DS_Communicator c) throws IOException
    {
        return (int)receive_long(c);
    }


    public static void send_int(DS_Communicator c,int value ) throws IOException
    {
        send_long(c,value);
    }


    public static boolean receive_boolean(DS_Communicator c) throws IOException
    {
       return (receive_long(c) != 0 );
    }

    public static void send_boolean(DS_Communicator c, boolean value) throws IOException
    {
        if(value)
            send_long(c,1);
        else
            send_long(c,0);
    }

    public static int getSize(String s, int maxlen) {
        int len = 0;

        if(s!=null) {
            len = s.length();  

            if(len > maxlen)
                len = maxlen;

            //make sure it's datatype aligned to a 4 byte boundary
            while(len % 4 != 0)
                len++;
        }
        //add the 4 bytes for the size
        len += 4;
        return len;
    }

    public static int getWSize(String s) {
        return getWSize(s,MAX_UNICODE_STRING_LEN);
    }
    
    public static int getWSize(String s, int maxlen) {
        int len = 0;

        if(s!=null) {
            len = s.length() * 2;

            if(len > (maxlen * 2))
                len = maxlen * 2;

            //make sure it's datatype aligned to a 4 byte boundary
            while(len % 4 != 0)
                len++;
        }
        //add the 4 bytes for the size
        len += 4;
        return len;
    }

    public static int getSize(long l) { return 4; }

    public static int getSize(int l) { return 4; }

    public static int getSize(Date l) { return 4; }

    public static int getSize(boolean l) { return 4; }

    public static int getDWORDLONGSize(long l) { return 8; }
    
    public static int getSize(double l) { return 8; }

    public static int getSize(float l) { return 4; }

    public static int getOpaqueSize(int len) {
        while(len % 4 != 0)
            len++;
        return len;
    }

    public static int getWOpaqueSize(String s, int size) {
        if(size % 2 != 0)
            ++size;
        return size*2;
    }
    
    // Encode / Decode stuff   
    public static String EncodeString(String val) { 
        return EncodeString(val, val.length()*2); 
    }

    public static String EncodeString(String val, int paddlen) {
        try {
            byte[] data = val.getBytes("UTF-16BE");
            for(int i= 0;i<data.length/2;i++) {
                if(data[2*i] == (byte)0xBD && data[2*i+1] == (byte)0xBD)
                {
                    data[2*i] = (byte) 0xFF;
                    data[2*i+1] = (byte) 0xFF;
                }
            }
      
            for(int i= 0;i<data.length;i++) {
                int c=  (int) data[i];
                c = 0xff & c;
                c= 0xff & (c ^ 0xbd);
                data[i] = (byte) (0xff & ((0xff & (c>>3)) + (0xff & (c<<5))));
            }

            //padd the string with '0xB7' till we reach the size in paddlen
            if(data.length<paddlen) {
                byte[] newdata = new byte[paddlen];
                Arrays.fill(newdata,(byte)0xB7);
                for(int i=0; i< data.length ; i++ ) newdata[i] = data[i];
                data = newdata;
            }

            String rez = new String(data,"UTF-16BE");
            return rez;
        } catch (Exception e) {
            ExceptionHandler.PrintException(e);
        }
        return null; 
    }


    public static String DecodeString(String val) {
        try {
            byte[] data = val.getBytes("UTF-16BE");
   
            // the encoded data ends at the first 0x0000 character
            int len = data.length;
            for(int i=0; i< data.length / 2; i++) {
                if(data[2*i] == (byte) 0 && data[2*i+1] == (byte) 0){
                	len = 2* i;
                	break;
                }
            }
   
            for(int i= 0;i<len;i++) {
                int c=  (int) data[i];
                c=0xff & c;
                int t=(0xff & ((c)<<3)) + (0xff & (c>>5))  ;
                t= 0xff & (t^0xbd);
                data[i] =(byte) t;
            }

            for(int i= 0;i<len/2;i++) {
               if(data[2*i] == (byte)0xFF && data[2*i+1] == (byte)0xFF)
               {
  	          data[2*i] = (byte) 0xBD;
  	          data[2*i+1] = (byte) 0xBD;
               }
            }
            String rez = new String(data,0,len,"UTF-16BE");
            return rez;
       } catch (Exception e) {
   ExceptionHandler.PrintException(e);
       }
       return null;
    }

    public static float receive_float(DS_Communicator c) throws IOException {
     long val = receive_32bits(c);
     return Float.intBitsToFloat((int)val);
    }

    public static void send_float(DS_Communicator c,float v) throws IOException {
     long x = Float.floatToIntBits(v);
     send_long(c,x);
    }

}
