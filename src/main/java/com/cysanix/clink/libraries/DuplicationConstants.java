/*
 * Groups arrays of column names by item type and, within a type, by source layout, with the SMS
 * groups naming theirs dbFieldNames. It holds names only and defines no behavior.
 */
package com.cysanix.clink.libraries;

public class DuplicationConstants {
    public static class Alarm {
        public static class SAMSUNG_ALARM {
            public static String NAME = "name";
            public static String ALARMTIME = "alarmtime";
            public static String REPEATTYPE = "repeattype";
        }

        public static class SAMSUNG_DESKCLOCK {
            /**
             * Each array is one shared static instance that is not final, so a changed element or
             * a reassignment is seen by every reader.
             */
            public static String[] fieldNames = {"hour", "minutes", "daysofweek", "message"};
        }

        public static class LGE_ALARM {
            public static String[] fieldNames = {"hour", "minutes", "daysofweek"};
        }
    }

    public static class Bookmark {
        public static class LGE_V10 {
            /**
             * Computed once at class initialization, giving the upper-case form of each name,
             * while DEFAULT below keeps the lowercase forms.
             */
            public static String[] fieldNames = {"url".toUpperCase()};
        }

        public static class SAMSUNG_SBROWSER {
            public static String[] fieldNames = {"title".toUpperCase(), "url".toUpperCase()};
        }

        public static class DEFAULT {
            public static String[] fieldNames = {"title", "url"};
        }
    }

    public static class Calendar {
        public static String[] fieldNames = {"title", "dtstart"};
    }

    public static class CallLog {
        public static String[] fieldNames = {"date", "type", "number"};
    }

    public static class SMS {
        public static class SAMSUNG_SMS {
            public static String[] dbFieldNames = {"delivery_time", "box_id", "mdn_1st"};
        }

        public static class SAMSUNG_MMS {
            /**
             * Mixed-case names like these are kept exactly as written, unlike the upper-cased
             * bookmark names.
             */
            public static String[] dbFieldNames = {"RegTime", "MainType", "MDN1st", "SubType"};
        }

        public static class LG_MESSAGE {
            public static String[] dbFieldNames = {"time", "db_type", "sender", "recipient_1"};
        }

        public static class LG_UMS {
            public static String[] dbFieldNames = {"DeliveryTime", "BoxID", "MDN1st"};
        }

        public static class DEFAULT {
            public static String[] dbFieldNames = {"date", "type", "address"};
        }
    }

}
