/*
 * Describes the MMS part (attachment) table's columns for many devices as parallel string tables:
 * one header row of generic names, six device rows and twenty-four per-model presets. Every row
 * has seventeen entries in the same column order, and the int constants give the sizes and fixed
 * positions. Providers differ in both URI and naming; for example, the same column is "ct",
 * "content_type" or "ContentType". A missing column is the string "null", so values must be
 * compared as text.
 */
package com.cysanix.clink.libraries.mms.ansimmms.mms;

/**
 * MMSPart를 관리함
 */
public class MMSPartItem {

    public static final String  TAG = "mmspart";
    
    /**
     * Index 3 is the first data column (_id). From there on, ITEMHEADER, DEVICEITEMDATA and
     * PREITEMDATA agree, while indexes 0 to 2 hold header, version and uri in the first two tables
     * but URI, model and SDK in PREITEMDATA.
     */
    public static final int     ITEM_COLUMN_INIT = 3;
    /**
     * Equals the seventeen entries of each row, from header through content_usage.
     */
    public static final int     ITEM_COLUMN_MAX = 17;
    /**
     * Row count of DEVICEITEMDATA, indexes 0 to 5.
     */
    public static final int     ITEM_ROW_COUNT = 6;
    /**
     * Position of uri in ITEMHEADER and DEVICEITEMDATA; in PREITEMDATA the URI sits at 0 and index
     * 2 is the SDK string.
     */
    public static final int     URI_INDEX = 2;

    public static final String  OMA_PART = "/part/"; //첨부파일 Uri
    
    public final static String[][] ITEMHEADER = new String[][]{
      //         header, version,                          uri                  ,     _id,   content_type ,msg_id,     cid,        file_name,  chset, cl,  seq,            fn,           cd,   x_service_type,            body,   text,    content_usage
        /*0.헤더*/  {"header","headerversion",               "uri"                  , "_id" ,"ct"    ,        "mid","cid" ,            "name",  "chset","cl", "seq",             "fn",       "cd", "service_type",           "body",  "text",   "content_usage"},
        
    };
    
    /**
     * Row 0 is "null" in every column past headerversion. Rows 1 to 5 each mirror one naming
     * scheme from PREITEMDATA in the header, headerversion, uri layout. Row 1 uses the long names
     * (content_type, message_id, content_usage), row 2 the ContentIDX, ContentType, RootID and
     * FileName set, and rows 3 to 5 the short names with differing optional columns. For example,
     * only row 5 names a body column, and it gives no seq.
     */
    public final static String[][] DEVICEITEMDATA = new String[][] {
		     //           header,     version,                                 uri                   ,_id ,    content_type ,  message_id,   content_id,     file_name,  charset,   cl,    seq,   fn,     cd,      x_service_type,     body     ,text     ,content_usage
			 /*0.정보요약*/  {"header","headerversion",                     "null"                  ,"null" ,      "null"   ,      "null",      "null",     "null" ,  "null" ,  "null", "null",  "null","null", "null",             "null"  ,  "null",    "null"},
			 /*1.안드로이드  2.3.5*/  {"header","headerversion",       "content://sec.message.mms/part/"  ,"_id" ,   "content_type" ,  "message_id", "content_id","file_name" ,  "null" ,  "null",  "null" ,"null","null",  "service_type", "null" ,   "null",    "content_usage"},
			 /*2.삼성 MB520   2.2.1*/  {"header","headerversion", "content://com.sec.mms.provider/mms_contents/" ,  "ContentIDX" , "ContentType", "RootID", "null",      "FileName",  "null" ,   "null", "null",  "null" ,"null", "null",               "null" , "null",   "null"},
			 /*3.SKY-IM-A850S   4.0.4*/  {"header","headerversion",              "content://mms/part/"  ,"_id" ,   "ct" ,      "mid","cid" ,      "name",         "chset",  "cl", "seq",   "null" ,  "null",   "null",              "null",  "text" ,  "null"},
		     /*4.SKY-IM-A800S   2.3.5*/  {"header","headerversion",              "content://mms/part/"  ,"_id" ,   "ct"    ,    "mid","cid" ,     "name",  "chset",  "cl", "seq",   "fn" ,    "cd",      " x_service_type",     "null"  ,  "text" ,  "null"},
		     /*5.SKY-IM-A760S   4.0.40*/  {"header","headerversion",              "content://mms/part/"  ,"_id" ,   "ct"    ,    "mid","cid" ,     "fn",  "chset",  "cl", "null",   "null" ,  "cd",  "service_type",                   "body",  "text" ,  "null"},
    };

    public static final String[][] PREITEMDATA = new String[][] {
        //            URI      ,   CM,    SDK,     _id,   content_type, message_id,  content_id,     file_name,  charset,   cl,    seq,   fn,     cd,      x_service_type,     body     ,text     ,content_usage
        /*0.SKY   IM-A760S 4.0.40*/ {"content://mms/part/","IM-A760S"   ,"4.0.40"  ,"_id" ,   "ct"    ,    "mid","cid" ,     "fn",  "chset",  "cl", "null",   "null" ,  "cd",  "service_type",                   "body",  "text" ,  "null"},
        /*1.SKY    IM-A800S 2.3.5*/ {"content://mms/part/","IM-A800S" ,"2.3.5",  "_id" ,    "ct"    ,    "mid","cid" ,    "name",    "chset",  "cl", "seq",   "fn" ,    "cd",      " x_service_type",     "null"  ,  "text" ,  "null"},
        /*2.SKY    IM-A840S 4.0.4*/ {"content://mms/part/","IM-A840S" ,"4.0.4"   ,"_id" ,     "ct"    ,        "mid","cid" ,    "name",    "chset",  "cl", "seq",   "null" ,  "null",  "null",               "null",  "text" ,  "null"},
        /*3.SKY    IM-A850S 4.0.4*/ {"content://mms/part/","IM-A850S" ,"4.0.4"   ,"_id" ,  "ct"    ,        "mid","cid" ,    "name", "chset",  "cl", "seq",   "null" ,  "null",  "null",               "null",  "text" ,  "null"},
        /*4.SKY    IM-A860S 4.1.2*/ {"content://mms/part/","IM-A860S" ,"4.1.2"   ,"_id" ,  "ct"    ,        "mid","cid" ,   "name", "chset",  "cl", "seq",   "null" ,  "null",  "null",               "null",  "text" ,  "null"},
        /*5.LG     LG-F180S 4.1.2*/ {"content://mms/part/","LG-F180S" ,"4.1.2"   ,"_id" ,   "ct"      ,      "mid","cid" ,    "name", "chset",  "cl", "seq",    "fn" ,  "null",    "null",               "null",  "text" ,  "null"},
        /*6.LG     LG-F200S 4.0.4*/ {"content://mms/part/","LG-F200S" ,"4.0.4"   ,"_id" ,   "ct"      ,  "mid","cid" ,    "name", "chset",  "cl",  "seq",   "null" ,  "null",  "null",               "null",  "text" ,  "null"},
        /*7.LG     LG-F240S 4.1.2*/ {"content://mms/part/","LG-F240S" ,"4.1.2"   ,"_id" ,   "ct"      ,     "mid","cid" ,  "name", "chset",  "cl",  "seq",  "fn" ,  "null",  "null",                "null" ,  "text" ,  "null" },
        /*8.SAM  SHV-E110S 2.3.5*/ {"content://sec.message.mms/part/","SHV-E110S" ,"2.3.5"   ,"_id" ,   "content_type" ,  "message_id", "content_id","file_name" ,  "null",    "null",  "null" , "null",   "null",  "service_type", "null" ,   "null",    "content_usage"},
        /*9.SAM  SHV-E160S 4.0.4*/ {"content://sec.message.mms/part/","SHV-E160S","4.0.4"    ,"_id" , "content_type" ,    "message_id", "content_id","file_name" ,  "null",    "null", "null",  "null",   "null",  "service_type",   "null" , "null",      "content_usage"},
        /*10.SAM SHV-E210S 4.1.2*/ {"content://mms/part/","SHV-E210S" ,"4.1.2"    ,"_id" , "ct"       ,     "mid","cid" ,  "name", "chset", "cl", "seq",  "fn" ,  "null",   "null",             "null",  "text" ,   "null"},
        /*11.SAM SHV-E220S 4.1.2*/ {"content://mms/part/","SHV-E220S" ,"4.1.2"    ,"_id" , "ct"       ,     "mid","cid" ,  "name", "chset", "cl", "seq",  "fn" ,  "null",   "null",             "null",  "text" ,   "null"},
        /*12.SAM SHV-E250S 4.1.2*/ {"content://mms/part/","SHV-E250S" ,"4.1.2"    ,"_id" , "ct"       ,     "mid","cid" ,  "name",  "chset",  "cl",   "seq" ,"fn" ,  "null",    "null",             "null",  "text" ,  "null"},
        /*13.SAM SHV-E270S 4.1.2*/ {"content://mms/part/","SHV-E270S" ,"4.1.2"    ,"_id" , "ct"       ,     "mid","cid" ,  "name", "chset", "cl",  "seq",  "null","null",    "null",             "null",  "text" , "null"},
        /*14.SAM SHW-M110S 2.3.6*/ {"content://com.sec.mms.provider/mms_contents/","SHW-M110S" ,"2.3.6"   ,"ContentIDX" , "ContentType" ,  "RootID", "null",  "FileName" ,  "null",    "null",  "null" , "null",   "null",  "null",   "null",           "null",     "null"},

        /*15.SAM SHW-M250S 4.0.3*/ {"content://com.sec.mms.provider/mms_contents/","SHW-M250S","4.0.3"  ,"ContentIDX"  ,  "ContentType" , "RootID", "null", "FileName" ,  "null",    "null",  "null" , "null",   "null",  "null",   "null",           "null",   "null"},
        /*16.SAM SHW-M440S 4.0.4*/ {"content://mms/part/","SHW-M440S","4.0.4"  ,"_id" ,  "ct"      ,      "mid","cid" ,  "name",  "chset",  "cl",    "seq", "fn",  "null",  "null",    "null",	  "text" , "null"},
        /*17.SAM SHW-M240S 2.2.1*/ {"content://com.sec.mms.provider/mms_contents/","SHW-M240S","2.2.1"    ,"ContentIDX"  ,   "ContentType" , "RootID",   "null",  "FileName" ,   "null", "null",   "null" ,  "null",   "null",   "null", "null",  "null",   "null"},
        /*18.LG   LG-SU660 4.0.4*/ {"null",                       "LG-SU660" ,    "4.0.4"   ,"null" , "null",          "null",         "null",      "null",             "null",         "null",        "null" ,         "null",             "null",             "null",             "null",              "null",       "null"},
        /*19.SAM SHV-E300S 4.1.2*/ {"content://mms/part/","SHV-E300S" ,"4.1.2"    ,"_id" , "ct"       ,   "mid","cid" ,  "name",  "chset",  "cl",   "seq", "fn" ,  "null",   "null",             "null",  "text" , "null"},
        /*20.SKY   IM-A870S 4.1.2*/ {"content://mms/part/","IM-A870S"   ,"4.1.2"  ,"_id" ,   "ct"    ,    "mid","cid" ,     "name",  "chset",  "cl", "seq",   "null" ,  "null",   "null",              "null",  "text" ,  "null"},
        /*21.LG   LG-F260S 4.1.2*/ {"content://mms/part/","LG-F260S", "4.1.2",  "_id" ,   "ct"      ,  "mid","cid" ,  "name",  "chset",  "cl",    "seq",   "fn" ,  "null",  "null",                "null" , "text" , "null"},
        /*22.SKY  IM-A840SP 4.1.2*/ {"content://mms/part/","IM-A840SP"     ,"4.1.2" ,"_id" ,   "ct"    ,    "mid","cid" ,       "name", "chset", "cl", "seq", "null", "null",  "null",                "null",  "text" , "null"},
        /*23.SAM SHV-E330S 4.1.2*/ {"content://mms/part/","SHV-E330S" ,"4.1.2"    ,"_id" , "ct"       ,     "mid","cid" ,    "name", "chset",    "cl", "seq",  "fn" ,  "null",  "null",                 "null",  "text" ,  "null"},
    };
    
}
