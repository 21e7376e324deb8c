/*
 * Column names, codes, projections and provider URIs for reading and writing messages across
 * several message-store layouts, each grouped in a nested class. Most nested classes split into
 * FIELD for message columns, PART for attachment columns and small code tables for box type and
 * read state. Some PROJECTION arrays repeat FIELD values as literals, so renaming a FIELD constant
 * does not change them. A static, mutable maxBackupCount with accessors is the only state and is
 * shared process-wide.
 */
package com.cysanix.clink.libraries.mms;

public class MMSConstants {
	/**
	 * Non-final and ends in a slash, so a file name can be appended directly; any code can
	 * reassign it.
	 */
	public static String FOLDER_NAME_MMS = "mms/";
		
	/**
	 * Codes are single letters, unlike the numeric strings in DEFAULT_MMS.TYPE and READ, so a
	 * value from one table never equals the other's code.
	 */
	public static class CLINK_MMS {
		public static class FIELD {
			public static final String ADDRESS = "Address";
			public static final String BODY = "Body";
			public static final String DATE = "Date";
			public static final String READ = "Read";
			public static final String TYPE = "Type";
		}
		public static class TYPE {
			public static final String RECV = "R";
			public static final String SEND = "S";
		}
		public static class READ {
			public static final String NO = "N";
			public static final String YES = "Y";
		}
	}

	public static class SAMSUNG_MMS {
		/**
		 * Literals equal to ROOTID, REGTIME, MAINTYPE, MDN1ST and TITLE in FIELD below. A query
		 * with this projection returns columns in this order.
		 */
		public static final String[] PROJECTION = 
		    new String[] {		    
	            "RootID",			
	            "RegTime",		
	            "MainType",		
	            "MDN1st",	
	            "Title",
		};

		public class FIELD {
			public static final String DETAILTYPE = "DetailType";
			public static final String DISPLAY = "Display";
			public static final String MAINTYPE = "MainType";
			public static final String MDN1ST = "MDN1st";
			public static final String MESSAGEBODY = "MessageBody";
			public static final String REGTIME = "RegTime";
			public static final String ROOTID = "RootID";
			public static final String STATUS = "Status";
			public static final String SUBTYPE = "SubType";
			public static final String TITLE = "Title";
		}
	}
		
	// SAMSUNG_MMS_FOUR
	public static class SAMSUNG_MMS_FOUR {
		public static class FIELD {
		    public static final String MSG_BOX = "MainType";
			public static final String BODY = "Title";
			public static final String DATE = "RegTime";
			public static final String ADDRESS = "MDN1st";		
			public static final String SUB = "Title";		
			public static final String READ = "Status";				
		}

		/**
		 * MID links each part row to its message's RootID, the same column name as
		 * SAMSUNG_MMS.FIELD.ROOTID.
		 */
		public static class PART {
		    public static final String MID = "RootID";	// message id
		    public static final String NAME = "FileName";
		    public static final String _ID = "ContentIDX";
		    public static final String CT = "ContentType"; // content type
 		}	
	}

	// SAMSUNG_MMS_FIVE
	public static class SAMSUNG_MMS_FIVE {
		public static class FIELD {
     	    /**
     	     * MSG_BOX and BOX_ID below are both "box_id", so either constant selects the same
     	     * column.
     	     */
     	    public static final String MSG_BOX = "box_id";
		    public static final String ADDRESS = "mdn_1st";
		    public static final String BODY = "snippet";
		    public static final String DATE = "delivery_time";
 	        public static final String SUB = "title";
 	        public static final String BOX_ID = "box_id";
 	        public static final String STATUS = "status";
 	        public static final String SUB_TYPE = "sub_type";
 	  	
		}	
		

		/**
		 * Adds CID, CONTENT_USAGE and SERVICE_TYPE, which have no counterpart in
		 * SAMSUNG_MMS_FOUR.PART.
		 */
		public static class PART {
		    public static final String MID = "message_id";
		    public static final String NAME = "file_name";
		    public static final String _ID = "_id";
		    public static final String CT = "content_type"; // content type
		    public static final String CID = "content_id"; // content id
		    public static final String CONTENT_USAGE = "content_usage";
		    public static final String SERVICE_TYPE = "service_type";
		}	
	}
		
 	/**
 	 * Each base URI ends in a slash so a path or id can be appended. The two SAMSUNG_MMS_FIVE
 	 * strings use different authorities, so query and insert do not target the same provider.
 	 */
 	public static class MMSUri {
	    public static final String OMA_MMS = "content://mms/";
		public static final String SAMSUNG_MMS_FOUR = "content://com.sec.mms.provider/mms/";
		public static final String SAMSUNG_MMS_FIVE_QUERY = "content://sec.message.mms/";
        public static final String SAMSUNG_MMS_FIVE_INSERT = "content://sec.message.sms/";
	}

 	// for DEFAULT MMS
	public static class DEFAULT_MMS {
		public static class FIELD {
			public static final String ID = "_id";
			public static final String BODY = "body";
			public static final String DATE = "date";
			public static final String TYPE = "type";
			public static final String ADDRESS = "address";
			public static final String STATUS = "status";
			public static final String READ = "read";
		}
		public static class TYPE {
			/**
			 * Stored as strings, so they compare with the text of the type column, not an int.
			 */
			public static final String RECV = "1";
			public static final String SEND = "2";
		}

		public static class READ {
			public static final String NO = "0";
			public static final String YES = "1";
		}
		/**
		 * Built from FIELD constants, so it tracks renames there. Column order is read, body,
		 * date, type, address, and ID and STATUS are not requested.
		 */
		public static final String[] PROJECTION = new String[] {
			FIELD.READ,
			FIELD.BODY,
			FIELD.DATE,
			FIELD.TYPE,
			FIELD.ADDRESS,
		};
	}
	
	
	public static class SAMSUNG_SMS {
		public static class FIELD {
			public static final String ID = "_id";
			public static final String BOX_ID = "box_id";
			public static final String MAIN_TYPE = "main_type";
			public static final String SUB_TYPE = "sub_type";
			public static final String MDN_1ST = "mdn_1st";		
			public static final String MESSAGEBODY = "MessageBody";
			public static final String DELIVERY_TIME = "delivery_time";
			public static final String TITLE = "title";
			public static final String STATUS = "status";
			public static final String IS_READ = "is_read";			
		}
		/**
		 * Literals equal to BOX_ID, DELIVERY_TIME, IS_READ, MDN_1ST and TITLE. MESSAGEBODY, ID,
		 * MAIN_TYPE and STATUS are not requested.
		 */
		public static final String[] PROJECTION = 
		    new String[] {		    
	            "box_id",				
	            "delivery_time",	
	            "is_read",	
	            "mdn_1st",		
	            "title", 
		};
	}
		
	public static class LG_MESSAGE {
		public static class FIELD {
			public static final String ID = "_id";
			public static final String READ = "read";
			public static final String BODY = "body";			
			public static final String DB_TYPE = "db_type";
			public static final String SENDER = "sender";
			public static final String DATE = "date";
			public static final String TIME = "time";
			public static final String RECIPIENT_1 = "recipient_1";
			public static final String MODIFIED_TIME = "modified_time";
			public static final String SENDER_ORIGIN = "sender_origin";			
			public static final String TID = "tid";
			public static final String MODIFIED = "modified";
			public static final String NEW = "new";			
			public static final String MSG_TYPE = "msg_type";			
			public static final String NUM_OF_RECIPIENTS = "num_of_recipients";			
		}		
		/**
		 * Requests both date and time plus modified_time, but not _id, so rows fetched with it
		 * cannot be located again by id.
		 */
		public static final String[] PROJECTION = 
		    new String[] {		    	           
		           "body",
		           "read",		           
		           "db_type",		           
		           "sender",		           
		           "recipient_1",		           
		           "date",
		           "time",		           		           		          
		           "modified_time",
		};
		
		public static class READ {
		    public static final String YES = "1";
		    public static final String NO = "0";
		}		
	}
	
	public static class LG_UMS {
		public static class FIELD {
			public static final String MESSAGEID = "MessageID";
			public static final String TITLE = "Title";			
			public static final String DELIVERYTIME = "DeliveryTime";
			public static final String SUBTYPE = "SubType";			
			public static final String MDN1ST = "MDN1st";
			public static final String MAINTYPE = "MainType";			
			public static final String BOXID = "BoxID";						
			public static final String STATUS = "Status";						
		}		
		/**
		 * Five of the eight FIELD columns; MessageID, SubType and MainType are not requested.
		 */
		public static final String[] PROJECTION = 
		    new String[] {		    	           
		           "DeliveryTime",
		           "BoxID",		           
		           "MDN1st",		           
		           "Title",		           		           		          
		           "Status",
		};		
	}
	
	/**
	 * Three tables: message columns in FIELD, recipients in ADDR joined by msg_id, and parts in
	 * PART joined by mid.
	 */
	public static class OMA_MMS {
		public static class FIELD {
			public static final String M_TYPE = "m_type";
			public static final String SUB = "sub";
			public static final String SUB_CS = "sub_cs";			
			public static final String DATE = "date";
			public static final String THREAD_ID = "thread_id";
			public static final String MSG_BOX = "msg_box";
			public static final String READ = "read";
		}
		
		public static class ADDR {
			public static final String ADDRESS = "address";
			public static final String MSG_ID = "msg_id";
			public static final String TYPE = "type";
			public static final String CHARSET = "charset";
			public static final String CONTACT_ID = "contact_id";			
		}
		
		public static class PART {
			public static final String _ID = "_id";
			public static final String MID = "mid";		// message id
			public static final String SEQ = "seq";
			public static final String CT = "ct";		// content type
			public static final String NAME = "name";	// file name
			public static final String CHSET = "chset";
			public static final String CL = "cl";
			public static final String CID = "cid";		
			public static final String TEXT = "text";
		}						
	}

	public static int getMaxBackupCount() {
		return maxBackupCount;
	}

	/**
	 * Stores any int without range checks; negative values are kept as given.
	 */
	public static void setMaxBackupCount(int maxBackupCount) {
		MMSConstants.maxBackupCount = maxBackupCount;
	}
	
	/**
	 * Returns the value to 0, the same as its initial value.
	 */
	public static void unsetMaxBackupCount() {
		MMSConstants.maxBackupCount = 0;
	}
	
	/**
	 * Public and non-final, so it can be written directly and bypass these accessors; one value is
	 * shared by every caller in the process.
	 */
	public static int maxBackupCount = 0;
}
