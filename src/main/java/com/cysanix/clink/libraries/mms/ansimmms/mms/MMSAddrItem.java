/*
 * Describes the columns of the MMS address table as parallel string tables: one generic header
 * row, six device rows and per-model presets. Column positions are fixed: header, headerversion
 * and uri come first, then msg_id, contact_id, address, charset and type. The int constants give
 * those positions and the table sizes. An absent column is the four-letter string "null", not a
 * Java null, so lookups must compare text.
 */
package com.cysanix.clink.libraries.mms.ansimmms.mms;

public class MMSAddrItem {

    public static final String  TAG = "mmsaddr";
    
    /**
     * Index 3 is the first column after header, headerversion and uri. From there on, ITEMHEADER,
     * DEVICEITEMDATA and PREITEMDATA give each column the same meaning; for example, index 3 is
     * msg_id in all three.
     */
    public static final int     ITEM_COLUMN_INIT = 3;
    /**
     * Equals the eight entries found in every row of all three tables.
     */
    public static final int     ITEM_COLUMN_MAX = 8;
    /**
     * Equals the six rows of DEVICEITEMDATA, indexes 0 to 5.
     */
    public static final int     ITEM_ROW_COUNT = 6;
    /**
     * Index 5 holds address in ITEMHEADER, DEVICEITEMDATA and PREITEMDATA alike.
     */
    public static final int     ADDRESS_INDEX = 5;
    /**
     * Index 2 is uri only in ITEMHEADER and DEVICEITEMDATA. PREITEMDATA keeps its URI at index 0,
     * the model at 1 and the SDK at 2, so this index reads the SDK column there.
     */
    public static final int     URI_INDEX = 2;
    
    public static final String  OMA_ADDR = "/addr/"; //주소 Uri
    public static final String  OMA_ADDR_WITHOUT_SLASH = "addr/"; //주소 Uri

    /**
     * A single row of column names in the fixed order, read by position rather than by key.
     */
    public final static String[][]   ITEMHEADER = new String[][]{
                                                               //header,    version,      uri      ,  msg_id,   contact_id,  address,  charset,     type
        /*0.헤더*/                     {"header"  , "headerversion", "uri","msg_id"     ,  "contact_id","address",      "charset", "type"},
    };

    public static final String[][]  DEVICEITEMDATA = new String[][]{
  
                                                               //header,    version,      uri       , msg_id   contact_id  address,  charset,     type
          /*0.저장요약정보헤더*/             {"header"  , "headerversion",   "null"     , "null"  , "null"     , "null" , "null"   , "null" },  
          /*1.메세지이름*/                  {"header"  , "headerversion",   "null"     , "null"  , "null"     , "null" , "null"   , "null" }, 
          /*2.메세지ID -  메세지가 저장되는 Table*/  {"header"  , "headerversion",   "null"     , "null"  , "null"     , "null" , "null"   , "null" }, 
          /*3.첨부파일Table*/                {"header"  , "headerversion",   "content://mms/addr/"   , "msg_id"   ,"contact_id"   ,"address" , "charset"  , "type"}, 
          /*4.첨부파일Uri*/                 {"header"  , "headerversion",   "content://mms/addr/"   , "msg_id"   ,"contact_id"   ,"address" , "charset"  , "type"}, 
          /*5.첨부파일복사요약정보에서사용되는행*/  {"header"  , "headerversion",   "content://mms/addr/"   , "msg_id"   ,"contact_id"   ,"address" , "charset"  , "type"},
    };
    
    public static final String[][]   PREITEMDATA = new String[][]{
                                                               //URI      ,   CM,    SDK,     msg_id,   contact_id, address, charset, type
            
        /*0.SKY - IM-A760S*/           {"content://mms/addr/","IM-A760S","4.0.4","msg_id","contact_id","address","charset","type" }, 
        /*1.SKY - IM-A800S*/           {"content://mms/addr/","IM-A800S","2.3.5","msg_id","contact_id","address","charset","type" },
        /*2.SKY - IM-A840S*/           {"content://mms/addr/","IM-A840S","4.0.4","msg_id","contact_id","address","charset","type" },
        /*3.SKY - IM-A850S*/           {"content://mms/addr/","IM-A850S","4.0.4","msg_id","contact_id","address","charset","type" },
        /*4.SKY - IM-A860S*/           {"content://mms/addr/","IM-A860S","4.1.2","msg_id","contact_id","address","charset","type" },
        /*5.LG  - LG-F180S*/           {"content://mms/addr/","LG-F180S","4.1.2","msg_id","contact_id","address","charset","type" },
        /*6.LG  - LG-F200S*/           {"content://mms/addr/","LG-F200S","4.0.4","msg_id","contact_id","address","charset","type" },
        /*7.LG  - LG-F240S*/           {"content://mms/addr/","LG-F240S","4.1.2","msg_id","contact_id","address","charset","type" },
        /*8.SAM - SHV-E110S*/          {"null"               ,"SHV-E110S","2.3.5","null","null"       ,"null"    ,"null"  ,"null" },
        /*9.SAM - SHV-E160S*/          {"null"               ,"SHV-E160S","4.0.4","null","null"       ,"null"    ,"null"  ,"null" },
        /*10.SAM - SHV-E210S*/         {"content://mms/addr/","SHV-E210S","4.1.2","msg_id","contact_id","address" ,"charset" ,"type" },
        /*11.SAM - SHV-E220S*/         {"content://mms/addr/","SHV-E220S","4.1.2","msg_id","contact_id","address" ,"charset" ,"type" },  
        /*12.SAM - SHV-E250S*/         {"content://mms/addr/","SHV-E250S","4.1.2","msg_id","contact_id","address" ,"charset" ,"type" },
        /*13.SAM - SHV-E270S*/         {"content://mms/addr/","SHV-E270S","4.1.2","msg_id","contact_id","address" ,"charset" ,"type" },  
        /*14.SAM - SHW-M110S*/         {"null"               ,"SHW-M110S","2.3.6","null","null"       ,"null"    ,"null"  ,"null" },
        /*15.SAM - SHW-M250S*/         {"null"               ,"SHW-M250S","4.0.3","null","null"       ,"null"    ,"null"  ,"null" },
        /*16.SAM - SHW-M440S*/         {"content://mms/addr/","SHW-M440S","4.0.4","msg_id","contact_id","address" ,"charset" ,"type" }, 
        /*17.SAM - SHW-M240S*/         {"null"               ,"SHW-M240S","2.2.1","null","null"       ,"null"    ,"null"  ,"null" },
        /*18.LG  - LG-SU660*/          {"null"               ,"LG-SU660" ,"4.0.4","null","null"       ,"null"    ,"null"  ,"null" },
        /*19.SAM - SHV-E300S*/         {"content://mms/addr/","SHV-E300S","4.2.1","msg_id","contact_id","address" ,"charset" ,"type" },    
        /*20.SKY - IM-A870S*/          {"content://mms/addr/","IM-A870S","4.1.2","msg_id","contact_id","address","charset","type" },
        /*21.LG  - LG-F260S*/          {"content://mms/addr/","LG-F260S","4.1.2","msg_id","contact_id","address","charset","type" },
        /*22.SKY - IM-A840SP*/         {"content://mms/addr/","IM-A840SP","4.1.2","msg_id","contact_id","address","charset","type" },
        /*23.SAM - SHV-E330S*/         {"content://mms/addr/","SHV-E330S","4.2.1","msg_id","contact_id","address" ,"charset" ,"type" },
        
    };
}
