/*
 * Call-log query settings for several handset vendors, plus the app's own call type codes and a
 * shared backup count limit. Each vendor class pairs its own type codes with SQL selection strings
 * and column projections built from them. The plain SELECTION forms cover calls only, while the
 * SELECTION_ALL forms also admit the message-type codes. Every vendor selection ends with the same
 * NUMBER NOT LIKE clause, so email-style entries are left out.
 */
package com.cysanix.clink.libraries.calllog;

import android.provider.CallLog;

public class CallLogConstants {

    /**
     * A global mutable limit shared by every caller; 0 is both its starting value and the value
     * unsetMaxBackupCount restores.
     */
    public static int maxBackupCount = 0;
    public static int getMaxBackupCount() {
        return CallLogConstants.maxBackupCount;
    }

    public static void setMaxBackupCount(int maxBackupCount) {
        CallLogConstants.maxBackupCount = maxBackupCount;
    }

    /**
     * Resets the limit to 0, the same value the field starts with.
     */
    public static void unsetMaxBackupCount()
    {
        maxBackupCount = 0;
    }

	/**
	 * Vendor-neutral type codes in blocks of ten: calls 0 to 4, video calls 10 to 14, SMS 20 to
	 * 22, MMS 30 to 32. Within each block, incoming is base + 1 and outgoing is base + 2, so
	 * VT_OUTGOING is 10 + 2 = 12.
	 */
	public static class CLINK_TYPE {
		public static final int CALL_BASE = 0;
		public static final int INCOMING = 1;
		public static final int OUTGOING = 2;
		public static final int MISSED = 3;
		public static final int REJECT = 4;

		public static final int VT_BASE = 10;
		public static final int VT_INCOMING = 11;
		public static final int VT_OUTGOING = 12;
		public static final int VT_MISSED = 13;
		public static final int VT_REJECT = 14;

		public static final int SMS_BASE = 20;
		public static final int SMS_INCOMING = 21;
		public static final int SMS_OUTGOING = 22;

        public static final int MMS_BASE = 30;
        public static final int MMS_INCOMING = 31;
        public static final int MMS_OUTGOING = 32;
	}
	
	public static final class DEFAULT {
		/**
		 * Evaluates to "type in (1,2,3)" from the platform's incoming, outgoing and missed codes,
		 * so rejected and vendor-specific entries are not selected.
		 */
		public static final String SELECTION = CallLog.Calls.TYPE + " in (" + CallLog.Calls.INCOMING_TYPE + "," + CallLog.Calls.OUTGOING_TYPE + "," + CallLog.Calls.MISSED_TYPE + ")";
		/**
		 * Returns the oldest entries first, as "date asc".
		 */
		public static final String SORT_ORDER = CallLog.Calls.DATE + " asc";
		public static final String NUMBER_UNKNOWN = "-2";
		public static final String[] PROJECTION = {CallLog.Calls.TYPE, CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.DATE};
	}
	
	public static final class LG {
		public static final String LG_TYPE = "lg_type";	
		public static final String DURATION_VIDEO = "duration_video";

		/**
		 * DEFAULT holds a single string, but LG keeps three candidates here, so matching code has
		 * to test a number against each element.
		 */
		public static final String NUMBER_UNKNOWN[] = {"-1", "-2", "-4" };

		/**
		 * Plain calls reuse the platform values 1, 2 and 3, while reject, video, HD video, message
		 * and unknown entries get LG's own values.
		 */
		public static class TYPE {
			public static final int INCOMING = CallLog.Calls.INCOMING_TYPE;
			public static final int OUTGOING = CallLog.Calls.OUTGOING_TYPE;
			public static final int MISSED = CallLog.Calls.MISSED_TYPE;
			public static final int REJECT = 10;
			public static final int UNKNOWN 		= 4004;
			public static final int UNKNOWN_RECV 	= 16;
			
			public static final int VT_INCOMING = 5;
			public static final int VT_OUTGOING = 6;
			public static final int VT_MISSED = 7;
			public static final int VT_REJECT = 8;
			
			public static final int SMS_INCOMING = 814;
			public static final int SMS_OUTGOING = 813;
			
			public static final int MMS_INCOMING = 820;
			public static final int MMS_OUTGOING = 819;
			
			public static final int HDV_INCOMING = 6501;
			public static final int HDV_OUTGOING = 6502;
			public static final int HDV_MISSED = 6503;
			public static final int HDV_REJECT = 6504;
		}
		
		public  static final String SELECTION = CallLog.Calls.TYPE + " in (" + TYPE.INCOMING + "," + TYPE.OUTGOING + "," + TYPE.MISSED + "," + TYPE.REJECT + "," +
				TYPE.VT_INCOMING + "," + TYPE.VT_OUTGOING + "," + TYPE.VT_MISSED + "," + TYPE.VT_REJECT + "," + TYPE.UNKNOWN_RECV + "," +
						TYPE.HDV_INCOMING + "," + TYPE.HDV_OUTGOING + "," + TYPE.HDV_MISSED + "," + TYPE.HDV_REJECT + "," + TYPE.UNKNOWN + ")" +
				" and " + CallLog.Calls.NUMBER + " not like '%_@__%.__%'";
		/**
		 * Same code list and number filter as SELECTION, but tested against the lg_type column
		 * instead of type.
		 */
		public  static final String LG_TYPE_SELECTION = LG.LG_TYPE + " in (" + TYPE.INCOMING + "," + TYPE.OUTGOING + "," + TYPE.MISSED + "," + TYPE.REJECT + "," +
                TYPE.VT_INCOMING + "," + TYPE.VT_OUTGOING + "," + TYPE.VT_MISSED + "," + TYPE.VT_REJECT + "," + TYPE.UNKNOWN_RECV + "," +
                TYPE.HDV_INCOMING + "," + TYPE.HDV_OUTGOING + "," + TYPE.HDV_MISSED + "," + TYPE.HDV_REJECT + "," + TYPE.UNKNOWN + ")" +
                " and " + CallLog.Calls.NUMBER + " not like '%_@__%.__%'";
		/**
		 * Adds the four SMS and MMS codes to SELECTION's list, giving eighteen codes in all.
		 */
		public  static final String SELECTION_ALL = CallLog.Calls.TYPE + " in (" + TYPE.INCOMING + "," + TYPE.OUTGOING + "," + TYPE.MISSED + "," + TYPE.REJECT + "," + 
				TYPE.VT_INCOMING + "," + TYPE.VT_OUTGOING + "," + TYPE.VT_MISSED + "," + TYPE.VT_REJECT + "," + TYPE.UNKNOWN_RECV + "," +
						TYPE.SMS_OUTGOING + "," + TYPE.SMS_INCOMING + "," + TYPE.MMS_OUTGOING + "," + TYPE.MMS_INCOMING + "," +
						TYPE.HDV_INCOMING + "," + TYPE.HDV_OUTGOING + "," + TYPE.HDV_MISSED + "," + TYPE.HDV_REJECT + "," + TYPE.UNKNOWN + ")" + 
				" and " + CallLog.Calls.NUMBER + " not like '%_@__%.__%'";
		
		/**
		 * Four projection variants exist because the optional columns duration_video and lg_type
		 * can each be included or left out. The first four columns appear in the same order in
		 * every variant, so their positions do not depend on which variant is used.
		 */
		public static final String[] PROJECTION = {CallLog.Calls.TYPE, CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.DATE, DURATION_VIDEO};
		public static final String[] PROJECTION_WITHOUT_DURATION_VIDEO = {CallLog.Calls.TYPE, CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.DATE};
		public static final String[] PROJECTION_LGTYPE = {CallLog.Calls.TYPE, CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.DATE, DURATION_VIDEO, LG_TYPE };
        public static final String[] PROJECTION_WITHOUT_DURATION_VIDEO_LGTYPE = {CallLog.Calls.TYPE, CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.DATE, LG.LG_TYPE };
	}
	
	public static final class SK_TELESYS {
		public static class TYPE {
			public static final int INCOMING = CallLog.Calls.INCOMING_TYPE;
			public static final int OUTGOING = CallLog.Calls.OUTGOING_TYPE;
			public static final int MISSED = CallLog.Calls.MISSED_TYPE;
			/**
			 * Video and reject codes here sit in the 100s, unlike the LG values, so the two
			 * vendors' codes must not be mixed.
			 */
			public static final int VT_INCOMING = 105;
			public static final int VT_OUTGOING = 106;
			public static final int VT_MISSED = 107;
			public static final int VT_REJECT = 108;
			public static final int REJECT = 100;
			
			public static final int SMS_INCOMING = 109;
			public static final int SMS_OUTGOING = 110;
		}
		
		/**
		 * Covers plain calls, reject (100) and the four video codes 105 to 108. SELECTION_ALL adds
		 * the two SMS codes, 109 and 110.
		 */
		public final static String SELECTION = CallLog.Calls.TYPE + " in (" + CallLog.Calls.INCOMING_TYPE + "," + CallLog.Calls.OUTGOING_TYPE + "," + CallLog.Calls.MISSED_TYPE + "," + TYPE.REJECT + "," +
				TYPE.VT_INCOMING + "," +TYPE.VT_OUTGOING + "," + TYPE.VT_MISSED + "," + TYPE.VT_REJECT + ")" +
				" and " + CallLog.Calls.NUMBER + " not like '%_@__%.__%'";
		
		public final static String SELECTION_ALL = CallLog.Calls.TYPE + " in (" + CallLog.Calls.INCOMING_TYPE + "," + CallLog.Calls.OUTGOING_TYPE + "," + CallLog.Calls.MISSED_TYPE + "," + TYPE.REJECT + "," +
				TYPE.VT_INCOMING + "," +TYPE.VT_OUTGOING + "," + TYPE.VT_MISSED + "," + TYPE.VT_REJECT + "," + 
				TYPE.SMS_INCOMING + "," + TYPE.SMS_OUTGOING +")" +
				" and " + CallLog.Calls.NUMBER + " not like '%_@__%.__%'";
		
		public static final String NUMBER_UNKNOWN = "-1";		
	}
	
	public static final class MOTOROLA  {
		public static class TYPE {
			public static final int INCOMING = CallLog.Calls.INCOMING_TYPE;
			public static final int OUTGOING = CallLog.Calls.OUTGOING_TYPE;			
			public static final int MISSED = CallLog.Calls.MISSED_TYPE;
			/**
			 * Derived from the platform missed code 3, so SMS_INCOMING is 4 and SMS_OUTGOING is 5.
			 */
			public static final int SMS_INCOMING = CallLog.Calls.MISSED_TYPE +1;
			public static final int SMS_OUTGOING = CallLog.Calls.MISSED_TYPE +2;
			
			/**
			 * REJECT has the same value as INCOMING, 1, so the two constants compare equal.
			 */
			public static final int REJECT = INCOMING;
		}
		
		/**
		 * Calls only, types 1 to 3; SELECTION_ALL also admits the SMS codes 4 and 5.
		 */
		public final static String SELECTION = CallLog.Calls.TYPE + " in (" + TYPE.INCOMING + "," + TYPE.OUTGOING + "," + TYPE.MISSED +")" + 
				" and " + CallLog.Calls.NUMBER + " not like '%_@__%.__%'";
		public final static String SELECTION_ALL = CallLog.Calls.TYPE + " in (" + TYPE.INCOMING + "," + TYPE.OUTGOING + "," + TYPE.MISSED + "," + TYPE.SMS_INCOMING + "," + TYPE.SMS_OUTGOING + ")" +
				" and " + CallLog.Calls.NUMBER + " not like '%_@__%.__%'";
		public static final String NUMBER_UNKNOWN = "-2";
	}
	
	/**
	 * Pantech spreads an entry over several columns: type holds the direction, type_ex the kind of
	 * entry, reject a 0 or 1 flag, and msgtype a text label.
	 */
	public static final class PANTECH {
		public static class REJECT {
			public static final int NO = 0;
			public static final int YES = 1;
		}
		public static class TYPEEX {
			public static final int CALL = 0;
			public static final int MSG = 1;
			public static final int VT = 3;
			public static final int CALL_OLD = 4;
		}
		public static class TYPE {
			public static final int INCOMING = CallLog.Calls.INCOMING_TYPE;
			public static final int OUTGOING = CallLog.Calls.OUTGOING_TYPE;
			public static final int MISSED = CallLog.Calls.MISSED_TYPE;
		}
		public static class MSGTYPE {
			public static final String MMS = "MMS";
			public static final String SMS = "SMS";
		}
		
		public  static final String REJECT_FIELD = "reject";
		public  static final String MSGTYPE_FIELD = "msgtype";
		public  static final String TYPEEX_FIELD = "type_ex";
		public  static final String FEATURE_FIELD = "feature";

		/**
		 * Restricts type to 1, 2 and 3 and type_ex to 0, 3 and 4. SELECTION_ALL adds type_ex 1 for
		 * messages; neither form lists type_ex 2.
		 */
		public final static String SELECTION = CallLog.Calls.TYPE + " in (" + TYPE.INCOMING + "," + TYPE.OUTGOING + "," + TYPE.MISSED + ")" +
				" and " + TYPEEX_FIELD + " in (" + TYPEEX.CALL + "," + TYPEEX.VT + "," + TYPEEX.CALL_OLD+ ")" + " and " + CallLog.Calls.NUMBER + " not like '%_@__%.__%'";
		public final static String SELECTION_ALL = CallLog.Calls.TYPE + " in (" + TYPE.INCOMING + "," + TYPE.OUTGOING + "," + TYPE.MISSED + ")" +
				" and " + TYPEEX_FIELD + " in (" + TYPEEX.CALL + "," + TYPEEX.MSG + "," + TYPEEX.VT + "," + TYPEEX.CALL_OLD + ")" + " and " + CallLog.Calls.NUMBER + " not like '%_@__%.__%'";
		
		public static final String NUMBER_UNKNOWN[] = {"-1", "-2" };
		/**
		 * Adds type_ex to the four common columns so each row's entry kind is returned with it.
		 */
		public static final String[] PROJECTION = {CallLog.Calls.TYPE, CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.DATE, TYPEEX_FIELD};
		
	}
	
	/**
	 * Samsung rows carry the direction and reject state in type and the entry kind in logtype,
	 * whose values step in hundreds.
	 */
	public static final class SAMSUNG {
		public  static final String LOGTYPE_FIELD = "logtype";
		
		public final static String[] PROJECTION = {CallLog.Calls.TYPE, CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.DATE, LOGTYPE_FIELD};

		/**
		 * Resolves to type in (1,2,3,4) and logtype in (100,500,1000); the _ALL variant below also
		 * admits the message kinds 200 and 300.
		 */
		public final static String SELECTION_PRE16 = CallLog.Calls.TYPE + " in (" + CallLog.Calls.INCOMING_TYPE + "," + CallLog.Calls.OUTGOING_TYPE + "," + CallLog.Calls.MISSED_TYPE + "," + TYPE.REJECT + ")" 
				+ " and " + LOGTYPE_FIELD + " in (" + LOGTYPE.CALL + "," + LOGTYPE.VT + "," + LOGTYPE.HDV + ")" 
				+ " and " + CallLog.Calls.NUMBER + " not like '%_@__%.__%'";//CHN 닷(.)이 붙은 알수 없는 번호
		
		public final static String SELECTION_PRE16_ALL = CallLog.Calls.TYPE + " in (" + CallLog.Calls.INCOMING_TYPE + "," + CallLog.Calls.OUTGOING_TYPE + "," + CallLog.Calls.MISSED_TYPE + "," + TYPE.REJECT + ")" 
				+ " and " + LOGTYPE_FIELD + " in (" + LOGTYPE.CALL + "," + LOGTYPE.MMS + "," + LOGTYPE.SMS + "," + LOGTYPE.VT + "," + LOGTYPE.HDV + ")" 
				+ " and " + CallLog.Calls.NUMBER + " not like '%_@__%.__%'";//CHN 닷(.)이 붙은 알수 없는 번호
		

		/**
		 * Identical to the PRE16 forms except that the reject code is REJECT_NEW, 5, in place of
		 * REJECT, 4.
		 */
		public final static String SELECTION_POST16 = CallLog.Calls.TYPE + " in (" + CallLog.Calls.INCOMING_TYPE + "," + CallLog.Calls.OUTGOING_TYPE + "," + CallLog.Calls.MISSED_TYPE + "," + TYPE.REJECT_NEW + ")" + 
				" and " + LOGTYPE_FIELD + " in (" + LOGTYPE.CALL + "," + LOGTYPE.VT + "," + LOGTYPE.HDV + ")" + 
				" and " + CallLog.Calls.NUMBER + " not like '%_@__%.__%'";//CHN 닷(.)이 붙은 알수 없는 번호
		
		public final static String SELECTION_POST16_ALL = CallLog.Calls.TYPE + " in (" + CallLog.Calls.INCOMING_TYPE + "," + CallLog.Calls.OUTGOING_TYPE + "," + CallLog.Calls.MISSED_TYPE + "," + TYPE.REJECT_NEW + ")" + 
				" and " + LOGTYPE_FIELD + " in (" + LOGTYPE.CALL + "," + LOGTYPE.MMS + "," + LOGTYPE.SMS + "," + LOGTYPE.VT + "," + LOGTYPE.HDV + ")" + 
				" and " + CallLog.Calls.NUMBER + " not like '%_@__%.__%'";//CHN 닷(.)이 붙은 알수 없는 번호
		
		public static final String NUMBER_UNKNOWN[] = {"-1", "-2"};

		public static class TYPE {
			public static final int INCOMING = CallLog.Calls.INCOMING_TYPE;
			public static final int OUTGOING = CallLog.Calls.OUTGOING_TYPE;
			public static final int MISSED = CallLog.Calls.MISSED_TYPE;
			/**
			 * Counted up from the platform missed code 3, so REJECT is 4 and REJECT_NEW is 5.
			 */
			public static final int REJECT = MISSED +1;
			public static final int REJECT_NEW = MISSED +2;
		}
		
		public static class LOGTYPE {
			public static final int CALL = 100;
			public static final int MMS = 200;
			public static final int SMS = 300;
			public static final int VT = 500;
			public static final int HDV = 1000;
		}
	}

}
