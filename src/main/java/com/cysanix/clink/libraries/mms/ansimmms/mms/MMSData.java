/*
 * Groups MMS constants: provider base URIs, a per-manufacturer charset table, and message-type
 * code arrays laid out in pairs. Each TYPE_ array has a TYPE_CONVERT_ array of the same length for
 * its provider family, so the two can be read side by side by index. The device-model lists hold
 * exact model strings.
 */
package com.cysanix.clink.libraries.mms.ansimmms.mms;

public class MMSData {

    public static final String  TAG = "mms";
    public static final String  MODULE = "MMS";

    /**
     * Base URIs for three MMS providers; each ends in a slash, so a table segment such as "part/"
     * can follow directly.
     */
    public static final String  SSMMS5 =      "content://sec.message.mms/";
    public static final String  SSMMS4 =      "content://com.sec.mms.provider/mms/";
    public static final String  OMAMMS =      "content://mms/";

    public static final String  MANUFACTURER_DEFAULT = "manufacturer_default";
    public static final String  ENCODING_ISO_8859_1 = "iso-8859-1";
    public static final String  ENCODING_UTF_8 = "UTF-8";
    
    /**
     * One-element version list; SMSData's counterpart holds "0" instead of "1".
     */
    public static final String[]    HEADER_VERSION = new String[] {
        "1",
    };

    /**
     * Columns are base URI, manufacturer, charset and model, and every row uses OMAMMS. The
     * charset is ISO-8859-1 except in rows 2 and 9, which use UTF-8. Rows 10 to 13 repeat row 9's
     * manufacturer but name a model and use ISO-8859-1, and row 6 likewise adds a model to row 5's
     * manufacturer.
     */
    public static final String[][]    SUB_CS = new String[][] {
                  //   URI        , manufacturer          ,  charset         //   model
        /*0.  DEFAULT*/			  {OMAMMS , MANUFACTURER_DEFAULT , ENCODING_ISO_8859_1 , "" },
        /*1.  FOXCONN*/           {OMAMMS , "foxconn"            , ENCODING_ISO_8859_1 , "" },
        /*2.  SAMSUNG*/			  {OMAMMS , "samsung"            , ENCODING_UTF_8      , "" },
        /*3.  LG*/			      {OMAMMS , "lge"                , ENCODING_ISO_8859_1 , "" },
        /*4.  PANTECH*/			  {OMAMMS , "pantech"            , ENCODING_ISO_8859_1 , "" },
        /*5.  TCL*/			      {OMAMMS , "tcl"                , ENCODING_ISO_8859_1 , "" },
        /*6.  TCL IDOL4S*/		  {OMAMMS , "tcl"                , ENCODING_ISO_8859_1 , "idol4s" },
        /*7.  XIAOMI*/			  {OMAMMS , "xiaomi"             , ENCODING_ISO_8859_1 , "" },
        /*8.  HUAWEI*/			  {OMAMMS , "huawei"             , ENCODING_ISO_8859_1 , "" },
        /*9.  SONY*/			  {OMAMMS , "sony"               , ENCODING_UTF_8      , "" },
        /*10. SONY-H8296*/		  {OMAMMS , "sony"               , ENCODING_ISO_8859_1 , "H8296" },
        /*11. SONY-D6653*/		  {OMAMMS , "sony"               , ENCODING_ISO_8859_1 , "D6653" },
        /*12. SONY-D6503*/		  {OMAMMS , "sony"               , ENCODING_ISO_8859_1 , "D6503" },
        /*13. SONY-H8324*/		  {OMAMMS , "sony"               , ENCODING_ISO_8859_1 , "H8324" },
        /*14. BLACKBERRY*/		  {OMAMMS , "blackberry"         , ENCODING_ISO_8859_1 , "" },
    };
    
    /**
     * OMA type codes; position i pairs with position i of TYPE_CONVERT_OMA, so "4" pairs with "3".
     */
    public static final String[]    TYPE_OMA = new String[] {
        "1", "2", "3", "4",
    };
    
    public static final String[]    TYPE_SSMMS4 = new String[] {
        "0", "1", "2", "3", "4", "7", "10", "11",   	
    };
    
    public static final String[]    TYPE_SSMMS5 = new String[] {
        "2", "3", "4", "5", "7", "8", "9",
    };
    
    public static final String[]    TYPE_LGMMS5 = new String[] {
        "2", "3", "4", "5", "7", "8", "9",
    };
    
    public static final String[]    TYPE_CONVERT_OMA = new String[] {
        "1", "2", "3", "3",
    };
    
    /**
     * Read against TYPE_SSMMS4 by position, "3" pairs with "1", "7" with "2" and "10" with "0",
     * folding eight codes into 0, 1 and 2.
     */
    public static final String[]    TYPE_CONVERT_SSMMS4 = new String[] {
    	  "0", "1", "2", "1", "0", "2", "0", "1",
    };

    /**
     * Matches TYPE_SSMMS5 by position, folding seven codes into 2, 3 and 4: "5" and "7" pair with
     * "2", while "8" and "9" pair with "3". The LGMMS5 pair below holds the same values.
     */
    public static final String[]    TYPE_CONVERT_SSMMS5 = new String[] {
        "2", "3", "4",  "2", "2", "3", "3",
    };

    public static final String[]    TYPE_CONVERT_LGMMS5 = new String[] {
        "2", "3", "4",  "2", "2", "3", "3",
    };
    
    public static final String[]    BODY_IN_PDU_DEVICE = new String[] {
				"IM-A800S",
				"SHV-E110S",
				"SHV-E160S",
				"SHW-M110S",
				"SHW-M250S",
				"SHW-M240S",
				"SHV-E120S",
				"IM-A810S",
		    "TG-L800S",
    };
    

    
    public static final String[]    SAME_IMA800S = new String[] {
        "IM-A800S",
        "IM-A810S",
    };
    

    public static final String[]    SAME_IMA760S = new String[] {
        "IM-A760S",
    };
    

}
