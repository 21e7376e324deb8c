/*
 * Static lookup tables that tie lowercase manufacturer and model strings to the integer codes in
 * SUPPORT_CODE. One table lists manufacturers marked supported. Two nested groups list, per item
 * type, the models and manufacturers whose alarm, calendar or message items are marked not
 * supported, one group for restore and one for backup. Every table is a HashMap filled in a static
 * initializer. Each nested class fills its own tables the first time it is used, independently of
 * the outer class. The class has no methods and only holds this data.
 */
package com.cysanix.clink.libraries;

import java.util.HashMap;
import java.util.Map;

public class ClinkSupportConst {

    /**
     * Zero is the one value meaning supported; the three refusal codes are distinct multiples of
     * 1000, so callers can compare against them directly.
     */
    public static class SUPPORT_CODE {
        public static final int SUPPORT = 0;
        public static final int NOT_SUPPORT_MANUFACTURER = 1000;
        public static final int NOT_SUPPORT_DEVICE = 2000;
        public static final int NOT_SUPPORT_ITEM = 3000;
    }

    /**
     * Every entry added below maps to SUPPORT, so a present key and a non-null value mean the same
     * thing here. HashMap.get returns null for an absent key, and matching is exact and
     * case-sensitive.
     */
    public static final Map<String, Integer> SUPPORT_MANUFACTURER = new HashMap<>();
    /**
     * Same key-to-code shape as SUPPORT_MANUFACTURER, but no entry is put into this map in this
     * class, so a get returns null unless other code adds entries.
     */
    public static final Map<String, Integer> NOT_SUPPORTED_DEVICE = new HashMap<>();

    /**
     * Restore-side tables: a key present here maps to NOT_SUPPORT_ITEM for that one item type
     * only, leaving the device's other item types unaffected.
     */
    public static class NOT_SUPPORTED_RESTORE_ITEM {
        /**
         * Keys are lowercase model strings, some containing spaces; a lookup string must match
         * exactly, including case and spacing.
         */
        public static class MODEL {
            public static final Map<String, Integer> ALARM = new HashMap<>();
            public static final Map<String, Integer> CALENDAR = new HashMap<>();
            public static final Map<String, Integer> MMS = new HashMap<>();

            static {
                // The four backup-side alarm models further down are all repeated in this list, so
                // a model refused for alarm backup is refused for alarm restore too, while the
                // other models here are refused only on restore.
                ALARM.put("tg-l800s", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                ALARM.put("sol", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                ALARM.put("sol prime", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                ALARM.put("lm-x625n", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                ALARM.put("lm-x220n", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                ALARM.put("lm-q730n", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                ALARM.put("lm-q815s", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                ALARM.put("lm-q720s", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                ALARM.put("lm-q725s", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                ALARM.put("lgm-g600sp", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                ALARM.put("lgm-g600s", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                ALARM.put("lm-v510n", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                ALARM.put("lm-y120s", SUPPORT_CODE.NOT_SUPPORT_ITEM);

                // Only the restore side has an MMS table, so these tables block no model from MMS
                // backup.
                MMS.put("gt-i9105p", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                MMS.put("shv-e120l", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                MMS.put("samsung-sgh-i777", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                MMS.put("samsung-sgh-i727", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                MMS.put("sgh-i727r", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                MMS.put("shv-e120s", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                MMS.put("shv-e120k", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                MMS.put("sgh-t989", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                MMS.put("shv-e110s", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                MMS.put("gt-i9100m", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                MMS.put("gt-i9100", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                MMS.put("shv-m250s", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                MMS.put("shw-m250k", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                MMS.put("shw-m250l", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                MMS.put("shw-m250s", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                MMS.put("sc-03d", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                MMS.put("isw11sc", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                MMS.put("sc-02c", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                MMS.put("sgh-i727", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                MMS.put("gt-i9100g", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                MMS.put("shv-120l", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                MMS.put("gt-i9100t", SUPPORT_CODE.NOT_SUPPORT_ITEM);

                // The same four calendar models appear in the backup-side table, making calendar
                // refusal the same for backup and restore.
                CALENDAR.put("nexus 5x", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                CALENDAR.put("nexus 6p", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                CALENDAR.put("lm-v510n", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                CALENDAR.put("lg-h791", SUPPORT_CODE.NOT_SUPPORT_ITEM);
            }
        }

        /**
         * Keys are manufacturer strings rather than models. All three also appear in
         * SUPPORT_MANUFACTURER as SUPPORT, so a manufacturer can be supported overall while its
         * alarm item is still refused.
         */
        public static class MANUFACTURER {
            public static final Map<String, Integer> ALARM = new HashMap<>();

            static {
                ALARM.put("google", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                ALARM.put("huawei", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                ALARM.put("xiaomi", SUPPORT_CODE.NOT_SUPPORT_ITEM);
            }
        }
    }

    /**
     * Backup-side counterpart of NOT_SUPPORTED_RESTORE_ITEM, with the same key form and codes but
     * only alarm and calendar tables.
     */
    public static class NOT_SUPPORTED_BACKUP_ITEM {
        public static class MODEL {
            public static final Map<String, Integer> ALARM = new HashMap<>();
            public static final Map<String, Integer> CALENDAR = new HashMap<>();

            static {
                ALARM.put("tg-l800s", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                ALARM.put("sol", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                ALARM.put("sol prime", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                ALARM.put("lm-y120s", SUPPORT_CODE.NOT_SUPPORT_ITEM);

                CALENDAR.put("nexus 5x", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                CALENDAR.put("nexus 6p", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                CALENDAR.put("lm-v510n", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                CALENDAR.put("lg-h791", SUPPORT_CODE.NOT_SUPPORT_ITEM);
            }
        }

        /**
         * Holds the same keys as the restore-side manufacturer alarm table, but the two maps are
         * filled separately, so both must be edited to keep them matching.
         */
        public static class MANUFACTURER {
            public static final Map<String, Integer> ALARM = new HashMap<>();

            static {
                ALARM.put("google", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                ALARM.put("huawei", SUPPORT_CODE.NOT_SUPPORT_ITEM);
                ALARM.put("xiaomi", SUPPORT_CODE.NOT_SUPPORT_ITEM);
            }
        }
    }

    static {
        // Runs once when the outer class is initialized. Keys are compared exactly, so an entry
        // spelled with an upper-case letter matches only a lookup string with that same casing.
        SUPPORT_MANUFACTURER.put("acer", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("tcl", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("allview", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("archos", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("asus", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("benq", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("blackberry", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("blu", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("celkon", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("dell", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("foxconn", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("gigabyte", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("gionee", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("google", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("htc", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("huawei", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("icemobile", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("i-mobile", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("intex", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("karbonn", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("kt tech", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("kyocera", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("lava", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("lenovo", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("lg", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("lge", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("maxwest", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("meizu", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("micromax", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("motorola", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("nec", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("niu", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("nokia", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("oppo", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("orange", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("panasonic", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("pantech", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("parla", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("philips", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("plum", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("posh", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("prestigio", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("qmobile", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("samsung", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("sharp", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("sk telesys", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("sonim", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("sony", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("sonyEricson", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("spice", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("tg&company", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("t-mobile", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("unnecto", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("vertu", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("verykool", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("vivo", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("vodafone", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("wiko", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("xiaomi", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("xolo", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("yezz", SUPPORT_CODE.SUPPORT);
        SUPPORT_MANUFACTURER.put("zte", SUPPORT_CODE.SUPPORT);
    }

}
