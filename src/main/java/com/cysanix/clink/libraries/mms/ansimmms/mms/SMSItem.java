/*
 * Static lookup tables map a fixed list of SMS item fields to the column names used by four
 * message content-provider URIs, plus a per-device table of the URI and column names for known
 * model and OS-version pairs. ITEMHEADER gives the field order; each DEVICEITEMDATA row lines up
 * with it one-to-one. PREITEMDATA rows start at the uri field, so they line up shifted by
 * PRE_CURRENT_ITEM_GAP. A "null" string entry marks a field that source has no column for.
 */
package com.cysanix.clink.libraries.mms.ansimmms.mms;

/**
 * Holds only constants, and every array is public and mutable.
 */
public class SMSItem
{
	/**
	 * Positions within an ITEMHEADER or DEVICEITEMDATA row; index 8 has no constant and holds
	 * "address".
	 */
	public static final int MODULE_INDEX = 0;
	public static final int HEADER_INDEX = 1;
	public static final int HEADERVERSION_INDEX = 2;
	public static final int ITEMTYPE_INDEX = 3;
	public static final int MANFACTURE_INDEX = 4;
	public static final int URI_INDEX = 5;
	public static final int MODEL_INDEX = 6;
	public static final int OSVERSION_INDEX = 7;
	/**
	 * Index 9 is "date" in ITEMHEADER; DEVICEITEMDATA rows hold that source's own date column name
	 * there, such as "delivery_time" or "RegTime".
	 */
	public static final int DATE_INDEX = 9;

	/**
	 * Adding this to a PREITEMDATA column gives the matching ITEMHEADER column: PREITEMDATA index
	 * 0 (uri) becomes 5, and index 3 ("address") becomes 8, "address" in ITEMHEADER.
	 */
	public static final int PRE_CURRENT_ITEM_GAP = 5;

	/**
	 * Equals the number of DEVICEITEMDATA rows and URI entries.
	 */
	public static final int ITEM_ROW_COUNT = 4;
	/**
	 * The last valid column index: ITEMHEADER has 23 names, at indices 0 through 22.
	 */
	public static final int ITEM_COLUMN_MAX = 22;
	/**
	 * The first column after osversion, so columns ITEM_COLUMN_INIT to ITEM_COLUMN_MAX (8 to 22,
	 * 15 columns) hold the message fields proper.
	 */
	public static final int ITEM_COLUMN_INIT = 8;

	/**
	 * A single row of 23 field names that fixes the column order for both data tables.
	 */
	public static final String[][] ITEMHEADER = new String[][] {
			{ "module", "header", "headerversion", "itemtype", "manfacture", "uri", "model", "osversion", "address",
					"date", "type", "read", "status", "body", "subject", "modifiedtime", "lastupdatetime", "display", "boxid",
					"mms5status", "detailtype", "subtype", "locked" }
	};

	/**
	 * Each row has 23 entries, aligned with ITEMHEADER. Index 3 holds the row's own index as a
	 * string ("0" to "3"). Index 5 holds the same URI as URI at that index. The other entries up
	 * to index 7 repeat the header names instead of carrying data.
	 */
	public static final String[][] DEVICEITEMDATA = new String[][] {
			{ "module", "header", "headerversion", "0", "manfacture", "content://com.btb.ums.provider.MessageProvider/sms/", "model", "osversion", "MDN1st",
					"DeliveryTime", "BoxID", "null", "null", "Title", "null", "null", "LastUpdateTime", "null", "null", "null", "null", "null", "null" },
			{ "module", "header", "headerversion", "1", "manfacture", "content://sec.message.sms/", "model", "osversion", "mdn_1st",
					"delivery_time", "box_id", "is_read", "null", "title", "null", "null", "null", "null", "null", "null", "null", "sub_type", "null" },
			{ "module", "header", "headerversion", "2", "manfacture", "content://com.sec.mms.provider/message/", "model", "osversion", "MDN1st",
					"RegTime", "MainType", "Status", "null", "Title", "null", "null", "null", "Display", "null", "null", "DetailType", "SubType", "null" },
			{ "module", "header", "headerversion", "3", "manfacture", "content://sms/", "model", "osversion", "address", "date", "type", "read",
					"status", "body", "subject", "null", "null", "null", "null", "null", "null", "null", "locked" }
	};

	/**
	 * Same order as the DEVICEITEMDATA rows, so an index found here selects the matching row
	 * there.
	 */
	public static final String[] URI = new String[] {
			"content://com.btb.ums.provider.MessageProvider/sms/", "content://sec.message.sms/",
			"content://com.sec.mms.provider/message/", "content://sms/"
	};
	/**
	 * Each row has 18 entries: URI, model and OS version, then 15 column names for ITEMHEADER
	 * indices 8 to 22. A row's entries from index 3 repeat those of the DEVICEITEMDATA row with
	 * the same URI from index 8 on.
	 */
	public static final String[][] PREITEMDATA = new String[][] {
			{ "content://sms/", "IM-A760S", "4.0.4", "address", "date", "type", "read", "status", "body", "subject", "null", "null", "null", "null", "null", "null", "null", "locked" },
			{ "content://sms/", "IM-A800S", "2.3.5", "address", "date", "type", "read", "status", "body", "subject", "null", "null", "null", "null", "null", "null", "null", "locked" },
			{ "content://sms/", "IM-A840S", "4.0.4", "address", "date", "type", "read", "status", "body", "subject", "null", "null", "null", "null", "null", "null", "null", "locked" },
			{ "content://sms/", "IM-A850S", "4.0.4", "address", "date", "type", "read", "status", "body", "subject", "null", "null", "null", "null", "null", "null", "null", "locked" },
			{ "content://sms/", "IM-A860S", "4.1.2", "address", "date", "type", "read", "status", "body", "subject", "null", "null", "null", "null", "null", "null", "null", "locked" },
			{ "content://sms/", "LG-F180S", "4.1.2", "address", "date", "type", "read", "status", "body", "subject", "null", "null", "null", "null", "null", "null", "null", "locked" },
			{ "content://sms/", "LG-F200S", "4.0.4", "address", "date", "type", "read", "status", "body", "subject", "null", "null", "null", "null", "null", "null", "null", "locked" },
			{ "content://sms/", "LG-F240S", "4.1.2", "address", "date", "type", "read", "status", "body", "subject", "null", "null", "null", "null", "null", "null", "null", "locked" },
			{ "content://sec.message.sms/", "SHV-E110S", "2.3.5", "mdn_1st", "delivery_time", "box_id", "is_read", "null", "title", "null", "null", "null", "null", "null", "null", "null", "sub_type", "null" },
			{ "content://sec.message.sms/", "SHV-E160S", "4.0.4", "mdn_1st", "delivery_time", "box_id", "is_read", "null", "title", "null", "null", "null", "null", "null", "null", "null", "sub_type", "null" },
			{ "content://sms/", "SHV-E210S", "4.1.2", "address", "date", "type", "read", "status", "body", "subject", "null", "null", "null", "null", "null", "null", "null", "locked" },
			{ "content://sms/", "SHV-E220S", "4.1.2", "address", "date", "type", "read", "status", "body", "subject", "null", "null", "null", "null", "null", "null", "null", "locked" },
			{ "content://sms/", "SHV-E250S", "4.1.2", "address", "date", "type", "read", "status", "body", "subject", "null", "null", "null", "null", "null", "null", "null", "locked" },
			{ "content://sms/", "SHV-E270S", "4.1.2", "address", "date", "type", "read", "status", "body", "subject", "null", "null", "null", "null", "null", "null", "null", "locked" },
			{ "content://com.sec.mms.provider/message/", "SHW-M110S", "2.3.6", "MDN1st", "RegTime", "MainType", "Status", "null", "Title", "null", "null", "null", "Display", "null", "null", "DetailType", "SubType", "null" },
			{ "content://com.sec.mms.provider/message/", "SHW-M250S", "4.0.3", "MDN1st", "RegTime", "MainType", "Status", "null", "Title", "null", "null", "null", "Display", "null", "null", "DetailType", "SubType", "null" },
			{ "content://sms/", "SHW-M440S", "4.0.4", "address", "date", "type", "read", "status", "body", "subject", "null", "null", "null", "null", "null", "null", "null", "locked" },
			{ "content://com.sec.mms.provider/message/", "SHW-M240S", "2.2.1", "MDN1st", "RegTime", "MainType", "Status", "null", "Title", "null", "null", "null", "Display", "null", "null", "DetailType", "SubType", "null" },
			{ "content://com.btb.ums.provider.MessageProvider/sms/", "LG-SU660", "4.0.4", "MDN1st", "DeliveryTime", "BoxID", "null", "null", "Title", "null", "null", "LastUpdateTime", "null", "null", "null", "null", "null", "null" },
			{ "content://sms/", "SHV-E300S", "4.2.1", "address", "date", "type", "read", "status", "body", "subject", "null", "null", "null", "null", "null", "null", "null", "locked" },
			{ "content://sms/", "IM-A870S", "4.1.2", "address", "date", "type", "read", "status", "body", "subject", "null", "null", "null", "null", "null", "null", "null", "locked" },
			{ "content://sms/", "LG-F260S", "4.1.2", "address", "date", "type", "read", "status", "body", "subject", "null", "null", "null", "null", "null", "null", "null", "locked" },
			{ "content://sms/", "IM-A840SP", "4.1.2", "address", "date", "type", "read", "status", "body", "subject", "null", "null", "null", "null", "null", "null", "null", "locked" },
			{ "content://sms/", "SHV-E330S", "4.2.1", "address", "date", "type", "read", "status", "body", "subject", "null", "null", "null", "null", "null", "null", "null", "locked" },
	};
}
