package com.welvaza.welvaza13;

/**
 * Holds one MMS address row. Every field starts at zero or empty, never null.
 */
public class MMSAddr{
    public int _id ;
    public int msg_id ;
    public String contact_id ;
    public String address ;
    public int type ;
    public String charset ;

    public MMSAddr(){
        _id = 0 ;
        msg_id = 0 ;
        contact_id = "" ;
        address = "" ;
        type = 0 ;
        charset = "" ;
    }
}
