/*
 * Holds the column names, type and read-flag values, query projections and content URIs for each
 * message store the SMS component can read, plus a backup-count setting shared by the whole
 * process. Each store codes the same ideas with its own values. For example, RECV is "1" in
 * DEFAULT_SMS, "2" in LG_UMS and SAMSUNG_SMS, and "0" in LG_MESSAGE and SAMSUNG_MMS. So a type or
 * read value taken from one store has to be mapped, not copied, when it is written to another.
 * CLINK_SMS uses letters instead of digits.
 */
package com.cysanix.clink.libraries.sms;

public class SMSConstants {

	/** Default settings for backup count*/
	public static int maxBackupCount=0;
	/**
	 * The field is static, so every caller in the process shares one value. Zero is both its
	 * starting value and the value that unsetMaxBackupCount puts back.
	 */
	public static int getMaxBackupCount() {
		return maxBackupCount;
	}
	public static void setMaxBackupCount(int count) {
		SMSConstants.maxBackupCount = count;	
	}
	public static void unsetMaxBackupCount() {
		SMSConstants.maxBackupCount = 0;
	}

	public static class DEFAULT_SMS {
		public static class FIELD {
			public static final String ID				= "_id";
			public static final String TYPE				= "type";	// inbox: 1, outbox: 2
			public static final String READ				= "read";	// Yes: "1", No: "0"
			public static final String STATUS			= "status";
			public static final String ADDRESS			= "address";
			public static final String BODY				= "body"; // SMS body
			public static final String DATE				= "date";
		}
		
		public static class TYPE {
			public static final String RECV			= "1";
			public static final String SEND			= "2";
		}

		public static class READ {
			public static final String YES			= "1";
			public static final String NO			= "0";
		}
		/**
		 * These are the columns asked for from the default store. ID and STATUS are defined but
		 * not requested, and the order here is the order of the cursor's columns.
		 */
		public static final String[] PROJECTION = { FIELD.READ, FIELD.BODY, FIELD.DATE, FIELD.TYPE, FIELD.ADDRESS };
	}
	
	public static class LG_UMS {
		public static class FIELD {
			/**
			 * These names are mixed case, unlike the lower-case columns of the default store, so
			 * they cannot be swapped between the two stores.
			 */
			public static final String DELIVERYTIME = "DeliveryTime";
			public static final String BOXID		= "BoxID";
			public static final String MDN1ST		= "MDN1st";
			public static final String TITLE		= "Title";
			public static final String STATUS		= "Status";
			
			public static final String MAINTYPE		= "MainType";
			public static final String SUBTYPE		= "SubType";
			public static final String MESSAGEID	= "MessageID";
		}
		
		public static class TYPE {
			/**
			 * These values clash with DEFAULT_SMS, where "2" means sent, so an LG_UMS type must
			 * never be read with DEFAULT_SMS.TYPE.
			 */
			public static final String RECV		= "2";
			public static final String SEND		= "3";
		}
		
		//수신과 발신 한번에..
		public static final String[] PROJECTION = { FIELD.DELIVERYTIME, FIELD.BOXID, FIELD.MDN1ST, FIELD.TITLE, FIELD.STATUS };
	}
	
	public static class LG_MESSAGE {
		public static class FIELD {
			public static final String ID				= "_id";
			public static final String READ				= "read";			// Yes: 1, No: 0
			public static final String BODY				= "body"; 		// SMS body
			
			public static final String DB_TYPE 			= "db_type";
			public static final String MSG_TYPE			= "msg_type";
			public static final String SENDER 			= "sender";
			public static final String SENDER_ORIGIN 	= "sender_origin";
			public static final String RECIPIENT_1 = "recipient_1";
			public static final String NUM_OF_RECIPIENTS	= "num_of_recipients";
			
			public static final String DATE				= "date";
			public static final String TIME				= "time";
			public static final String NEW 				= "new";
			public static final String MODIFIED 			= "modified";
			public static final String MODIFIED_TIME 		= "modified_time";
			public static final String TID 				= "tid";
		}
		
		public static class TYPE {
			public static final String RECV		= "0";
			public static final String SEND		= "1";
		}

		public static class READ {
			public static final String YES			= "1";
			public static final String NO			= "0";
		}
		
		/**
		 * Both DATE and TIME are requested along with MODIFIED_TIME. SENDER_ORIGIN,
		 * NUM_OF_RECIPIENTS, NEW, MODIFIED and TID are defined but left out.
		 */
		public static final String[] PROJECTION = { FIELD.BODY, FIELD.READ, FIELD.DB_TYPE, FIELD.SENDER, FIELD.RECIPIENT_1, FIELD.DATE, FIELD.TIME, FIELD.MODIFIED_TIME };
	}
	
	public static class SAMSUNG_SMS {
		public static class FIELD {
			public static final String ID				= "_id";			
			public static final String IS_READ			= "is_read";			
			public static final String BOX_ID			= "box_id";			
			public static final String MESSAGEBODY 		= "MessageBody"; 		// SMS body
			public static final String MAIN_TYPE 			= "main_type";		
			public static final String SUB_TYPE 			= "sub_type";		
			public static final String TITLE 				= "title";		
			public static final String STATUS			 	= "status";		
			public static final String MDN_1ST			 	= "mdn_1st";		
			/**
			 * The column names here are in snake case, while SAMSUNG_MMS uses CamelCase names such
			 * as MDN1st for the same idea, so the two groups' FIELD classes cannot be swapped.
			 */
			public static final String DELIVERY_TIME	 	= "delivery_time";		
		}
		
		public static class TYPE {
			public static final String RECV			= "2";
			public static final String SEND			= "3";
		}
		
		//수신과 발신 한번에..
		public static final String[] PROJECTION = { FIELD.BOX_ID, FIELD.DELIVERY_TIME, FIELD.IS_READ, FIELD.MDN_1ST, FIELD.TITLE };
	}
	
	public static class SAMSUNG_MMS {
		/**
		 * Unlike the other FIELD groups, this one is an inner class rather than a static nested
		 * one. Its constant strings can still be read as FIELD.X without an instance, as the
		 * PROJECTION below does.
		 */
		public class FIELD {
			public static final String MESSAGEBODY 	= "MessageBody"; 		// SMS body
			public static final String ROOTID		 	= "RootID";		
			public static final String REGTIME		 	= "RegTime";		
			public static final String MAINTYPE		 	= "MainType";
			public static final String SUBTYPE 			= "SubType";		
			public static final String STATUS		 	 	= "Status";
			public static final String DISPLAY		 	= "Display";
			public static final String TITLE		 		= "Title";
			public static final String MDN1ST		 	= "MDN1st";
			public static final String DETAILTYPE		= "DetailType";
		}
		
		public static class TYPE {
			public static final String RECV			= "0";
			public static final String SEND			= "1";
		}
		
		//수신과 발신 한번에..
		public static final String[] PROJECTION = { FIELD.ROOTID, FIELD.REGTIME, FIELD.MAINTYPE, FIELD.MDN1ST, FIELD.TITLE };
	}

	public static class CLINK_SMS {
		public static class FIELD {
			public static final String TYPE		= "Type";		// inbox: R, outbox: S
			public static final String READ		= "Read";		// Yes: "Y", No: "N"
			public static final String ADDRESS	= "Address";
			public static final String BODY		= "Body"; 		// SMS body
			public static final String DATE		= "Date";
		}

		/**
		 * These single letters are what CLINK_SMS stores in its Type column, where the device
		 * stores use digit strings.
		 */
		public static class TYPE {
			public static final String RECV = "R";
			public static final String SEND = "S";
		}

		public static class READ {
			public static final String YES = "Y";
			public static final String NO = "N";
		}
	}
	
	public static class SMSUri {
		/**
		 * SMSImpl parses each of these strings exactly as written and queries it to find out
		 * whether that provider exists on the device. All of them end with a slash.
		 */
		public static final String DEFAULT_SMS = "content://sms/";
		public static final String LG_MESSAGE = "content://com.lge.messageprovider/msg/";
		public static final String SAMSUNG_BTB = "content://com.btb.sec.mms.provider/message/";
		public static final String SAMSUNG_SMS = "content://sec.message.sms/";
		public static final String SAMSUNG_MMS = "content://com.sec.mms.provider/message/";
		public static final String LG_BTB_UMS = "content://com.btb.ums.provider.MessageProvider/sms/";
	}
}
