package com.cysanix.clink.api.defaultsms.kitkat.message.packages.message.mms;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.cysanix.clink.libraries.utils.MLog;

import org.xmlpull.v1.XmlPullParser;

/**
 * MMS alias settings, read by init from the mms_config XML resource of the com.android.mms
 * package when the device has one; otherwise the defaults stay (aliases off, 2 to 48 chars).
 */
public class MmsConfig {

    private static boolean aliasEnabled = false;
    private static int aliasMinChars = 2;
    private static int aliasMaxChars = 48;

    public static void init(Context context) {
        XmlResourceParser parser = null;
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication("com.android.mms");
            int id = resources.getIdentifier("mms_config", "xml", "com.android.mms");
            if (id == 0) {
                return;
            }
            parser = resources.getXml(id);
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG || parser.getAttributeCount() == 0
                        || !"name".equalsIgnoreCase(parser.getAttributeName(0))) {
                    continue;
                }
                String tag = parser.getName();
                String name = parser.getAttributeValue(0);
                String value = parser.next() == XmlPullParser.TEXT ? parser.getText() : null;
                if ("bool".equals(tag) && "aliasEnabled".equalsIgnoreCase(name)) {
                    aliasEnabled = "true".equalsIgnoreCase(value);
                } else if ("int".equals(tag) && value != null) {
                    if ("aliasMinChars".equalsIgnoreCase(name)) {
                        aliasMinChars = Integer.parseInt(value.trim());
                    } else if ("aliasMaxChars".equalsIgnoreCase(name)) {
                        aliasMaxChars = Integer.parseInt(value.trim());
                    }
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    public static boolean isAliasEnabled() {
        return aliasEnabled;
    }

    public static int getAliasMinChars() {
        return aliasMinChars;
    }

    public static int getAliasMaxChars() {
        return aliasMaxChars;
    }
}
