package com.welvaza.welvaza13;

/**
 * Holds one MMS part row. Field names match the source column names, and every string starts empty
 * rather than null.
 */
public class MMSPart {
    public int _id ;
    public int mid ;
    public int seq ;
    public String ct ;
    public String name ;
    public String chset ;
    public String cd ;
    public String fn ;
    public String cid ;
    public String cl ;
    public String ctt_s ;
    public String ctt_t ;
    public String _data ;
    public String text ;

    public MMSPart(){
        _id = 0 ;
        mid = 0 ;
        seq = 0 ;
        ct = "" ;
        name = "" ;
        chset = "" ;
        cd = "" ;
        fn = "" ;
        cid = "" ;
        cl = "" ;
        ctt_s = "" ;
        ctt_t = "" ;
        _data = "" ;
        text = "" ;
    }
}
