package com.cysanix.clink.libraries.mms.ansimmms.mms;

/**
 * Column maps for MMS rows of the message providers, laid out like SMSItem: ITEMHEADER names the
 * 46 columns (8 fixed ones, then the message fields from index 8 to 45), and each DEVICEITEMDATA
 * row gives, in the same order, the provider column that holds the field, or the text "null" when
 * that provider has none. Row i has itemtype "i" at column 3, its manufacturer at column 4 and
 * its provider URI at column 5; its rows line up with MMSPartItem and MMSAddrItem rows. Rows 4 and
 * 5 are the models of MMSData.SAME_IMA800S and SAME_IMA760S.
 */
public class MMSItem
{
	public static final String TAG = "mms";

	/**
	 * Same order as the first DEVICEITEMDATA rows, so URI[i] is the provider of row i. Entry 0 is
	 * the summary row and names no provider.
	 */
	public static final String[] URI = new String[] {
			"null", MMSData.SSMMS5, MMSData.SSMMS4, MMSData.OMAMMS
	};

	public static final String[][] ITEMHEADER = new String[][] {
			{ "module", "header", "headerversion", "itemtype", "manfacture", "uri", "model", "osversion", "thread_id", "date", "date_sent", "msg_box", "read", "m_id", "sub", "sub_cs", "ct_t", "ct_l", "exp", "m_cls", "m_type", "v", "m_size", "pri", "rr", "rpt_a", "resp_st", "st", "tr_id", "retr_st", "retr_txt", "retr_txt_cs", "read_status", "ct_cls", "resp_txt", "d_tm", "d_rpt", "locked", "seen", "address", "body", "status", "sub_type", "mms5_status", "insert_time", "alert_time" }
	};

	public static final String[][] DEVICEITEMDATA = new String[][] {
			/*0.저장요약정보*/ { "module", "header", "headerversion", "0", "manfacture", "null", "model", "osversion", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null" },
			/*1.Samsung sec.message.mms*/ { "module", "header", "headerversion", "1", "samsung", "content://sec.message.mms/", "model", "osversion", "null", "delivery_time", "null", "box_id", "null", "null", "title", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "mdn_1st", "snippet", "status", "sub_type", "null", "null", "null" },
			/*2.Samsung com.sec.mms.provider*/ { "module", "header", "headerversion", "2", "samsung", "content://com.sec.mms.provider/", "model", "osversion", "null", "RegTime", "null", "MainType", "Status", "null", "Title", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "MDN1st", "Title", "null", "null", "null", "null", "null" },
			/*3.OMA content://mms/*/ { "module", "header", "headerversion", "3", "manufacturer_default", "content://mms/", "model", "osversion", "thread_id", "date", "date_sent", "msg_box", "read", "m_id", "sub", "sub_cs", "ct_t", "ct_l", "exp", "m_cls", "m_type", "v", "m_size", "pri", "rr", "rpt_a", "resp_st", "st", "tr_id", "retr_st", "retr_txt", "retr_txt_cs", "read_status", "ct_cls", "resp_txt", "d_tm", "d_rpt", "locked", "seen", "null", "null", "null", "null", "null", "null", "null" },
			/*4.SKY IM-A800S*/ { "module", "header", "headerversion", "4", "pantech", "content://mms/", "model", "osversion", "thread_id", "date", "date_sent", "msg_box", "read", "m_id", "sub", "sub_cs", "ct_t", "ct_l", "exp", "m_cls", "m_type", "v", "m_size", "pri", "rr", "rpt_a", "resp_st", "st", "tr_id", "retr_st", "retr_txt", "retr_txt_cs", "read_status", "ct_cls", "resp_txt", "d_tm", "d_rpt", "locked", "seen", "null", "null", "null", "null", "null", "null", "null" },
			/*5.SKY IM-A760S*/ { "module", "header", "headerversion", "5", "pantech", "content://mms/", "model", "osversion", "thread_id", "date", "date_sent", "msg_box", "read", "m_id", "sub", "sub_cs", "ct_t", "ct_l", "exp", "m_cls", "m_type", "v", "m_size", "pri", "rr", "rpt_a", "resp_st", "st", "tr_id", "retr_st", "retr_txt", "retr_txt_cs", "read_status", "ct_cls", "resp_txt", "d_tm", "d_rpt", "locked", "seen", "null", "null", "null", "null", "null", "null", "null" },
	};
}
