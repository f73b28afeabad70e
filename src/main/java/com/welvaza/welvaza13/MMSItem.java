package com.welvaza.welvaza13;

/**
 * Holds one MMS message row. Field names match the source column names, and every field starts at
 * zero or empty.
 */
public class MMSItem{
    public int _id ;
    /**
     * These are boxed Long values, set to 0L here so that unboxing them never meets a null.
     */
    public Long thread_id ;
    public Long date ;             // long int
    public int msg_box ;
    public int read ;
    public String m_id ;
    public String sub ;
    public int sub_cs ;
    public String ct_t ;
    public String ct_l ;
    public int exp ;
    public String m_cls ;
    public int m_type ;
    public int v ;
    public String m_size ;
    public int pri ;
    public int rr ;
    public String rpt_a ;
    public String resp_st ;
    public String st ;
    public String tr_id ;
    public String retr_st ;
    public String retr_txt ;
    public String retr_txt_cs ;
    public String read_status ;
    public String ct_cls ;
    public String resp_txt ;
    public String d_tm ;
    public int d_rpt ;
    public int locked ;
    public int seen ;

    public MMSItem(){
        _id = 0 ;
        thread_id = 0L; // long int
        date = 0L ;           // long int
        msg_box = 0 ;
        read = 0 ;
        m_id = "" ;
        sub = "" ;
        sub_cs = 0 ;
        ct_t = "" ;
        ct_l = "" ;
        exp = 0 ;
        m_cls = "" ;
        m_type = 0 ;
        v = 0 ;
        m_size = "" ;
        pri = 0 ;
        rr = 0 ;
        rpt_a = "" ;
        resp_st = "" ;
        st = "" ;
        tr_id = "" ;
        retr_st = "" ;
        retr_txt = "" ;
        retr_txt_cs = "" ;
        read_status = "" ;
        ct_cls = "" ;
        resp_txt = "" ;
        d_tm = "" ;
        d_rpt = 0 ;
        locked = 0 ;
        seen = 0 ;
    }
}
