package app.mms;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.skt.prod.cloud.application.CloudApplication;

import app.util2.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds MMS settings read from the mms_config XML resource of the com.android.mms package. Each
 * field keeps its initializer value unless a matching entry is found.
 */
public class SystemMmsConfig {

    public static String uaProfileUrl = null;
    public static boolean transIdEnabled = false;
    /**
     * Integer.MAX_VALUE stands for "no limit". Negative values from the config are mapped back to
     * it.
     */
    public static int recipientLimit = Integer.MAX_VALUE;
    public static int aliasMinChars = 2;
    public static int aliasMaxChars = 48;
    public static boolean groupMmsEnabled = true;

    /**
     * Skips everything before the first start tag, such as text and comments. Throws if the
     * document ends first or if that tag's name differs from expectedName.
     */
    public static void assertStartTag(XmlPullParser parser, String expectedName) throws XmlPullParserException, IOException {
        int type;
        do {
            type = parser.next();
            if (type == XmlPullParser.START_TAG) {
                break;
            }
        } while (type != XmlPullParser.END_DOCUMENT);

        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        if (!parser.getName().equals(expectedName)) {
            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() + ", expected " + expectedName);
        }
    }

    // Skips to the next start tag or to the end of the document
    public static void advanceToStartTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        int type;
        do {
            type = parser.next();
            if (type == XmlPullParser.START_TAG) {
                return;
            }
        } while (type != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Returns silently when the package or resource cannot be found. A parse or number error stops
     * reading at that entry, so fields assigned before it keep their new values and later ones
     * keep their defaults.
     */
    public static void loadMmsSettings(Context context) {
        String err = null;
        Resources resources;
        XmlResourceParser parser = null;
        try {
            // Any exception here, including a failed lookup of mms_config, is swallowed and leaves
            // parser null.
            resources = CloudApplication.getInstance().getPackageManager().getResourcesForApplication("com.android.mms");
            parser = resources.getXml(resources.getIdentifier("mms_config", "xml", "com.android.mms"));
        } catch(Exception e) { }

        if (parser == null) {
            return;
        }

        try {
            assertStartTag(parser, "mms_config");

            while (true) {
                advanceToStartTag(parser);
                String tag = parser.getName();
                // A null name means END_DOCUMENT was reached, so every entry has been read.
                if (tag == null) {
                    break;
                }
                // Only the first attribute is examined. An entry whose first attribute is not
                // "name" is skipped.
                String attr1 = parser.getAttributeName(0);
                String value1 = parser.getAttributeValue(0);
                String value2 = null;
                // Consumes the element's text. For an empty element, value2 stays null, which
                // reads as false for bool and throws NumberFormatException for int.
                int type = parser.next();
                if (type == XmlPullParser.TEXT) {
                    value2 = parser.getText();
                }

                if (!"name".equalsIgnoreCase(attr1)) {
                    continue;
                }

                // Tag names are matched case-sensitively, while setting names ignore case.
                if ("bool".equals(tag)) {
                    if ("enabledMMS".equalsIgnoreCase(value1)) {
                        "true".equalsIgnoreCase(value2);
                    } else if ("enabledTransID".equalsIgnoreCase(value1)) {
                        transIdEnabled = "true".equalsIgnoreCase(value2);
                    } else if ("enabledNotifyWapMMSC".equalsIgnoreCase(value1)) {
                        "true".equalsIgnoreCase(value2);
                    } else if ("aliasEnabled".equalsIgnoreCase(value1)) {
                        "true".equalsIgnoreCase(value2);
                    } else if ("allowAttachAudio".equalsIgnoreCase(value1)) {
                        "true".equalsIgnoreCase(value2);
                    } else if ("enableMultipartSMS".equalsIgnoreCase(value1)) {
                        "true".equalsIgnoreCase(value2);
                    } else if ("enableSlideDuration".equalsIgnoreCase(value1)) {
                        "true".equalsIgnoreCase(value2);
                    } else if ("enableMMSReadReports".equalsIgnoreCase(value1)) {
                        "true".equalsIgnoreCase(value2);
                    } else if ("enableSMSDeliveryReports".equalsIgnoreCase(value1)) {
                        "true".equalsIgnoreCase(value2);
                    } else if ("enableMMSDeliveryReports".equalsIgnoreCase(value1)) {
                        "true".equalsIgnoreCase(value2);
                    } else if ("enableGroupMms".equalsIgnoreCase(value1)) {
                        groupMmsEnabled = "true".equalsIgnoreCase(value2);
                    }
                }
                else if ("int".equals(tag)) {
                    // A non-numeric value throws NumberFormatException. This ends the whole loop,
                    // not just this entry.
                    if ("maxMessageSize".equalsIgnoreCase(value1)) {
                        int maxMessageSize = Integer.parseInt(value2);
                    } else if ("maxImageHeight".equalsIgnoreCase(value1)) {
                        int maxImageHeight = Integer.parseInt(value2);
                    } else if ("maxImageWidth".equalsIgnoreCase(value1)) {
                        int maxImageWidth = Integer.parseInt(value2);
                    } else if ("defaultSMSMessagesPerThread".equalsIgnoreCase(value1)) {
                        int smsToStoreThreshold = Integer.parseInt(value2);
                    } else if ("defaultMMSMessagesPerThread".equalsIgnoreCase(value1)) {
                        int mmsToStoreThreshold = Integer.parseInt(value2);
                    } else if ("minMessageCountPerThread".equalsIgnoreCase(value1)) {
                        int smsToStoreMinThreshold = Integer.parseInt(value2);
                    } else if ("maxMessageCountPerThread".equalsIgnoreCase(value1)) {
                        int smsToStoreMaxThreshold = Integer.parseInt(value2);
                    } else if ("recipientLimit".equalsIgnoreCase(value1)) {
                        recipientLimit = Integer.parseInt(value2);
                        // For example, -1 becomes Integer.MAX_VALUE, meaning unlimited.
                        if (recipientLimit < 0) {
                            recipientLimit = Integer.MAX_VALUE;
                        }
                    } else if ("httpSocketTimeout".equalsIgnoreCase(value1)) {
                        int httpSocketTimeout = Integer.parseInt(value2);
                    } else if ("minimumSlideElementDuration".equalsIgnoreCase(value1)) {
                        int minimumSlideElementDuration = Integer.parseInt(value2);
                    } else if ("maxSizeScaleForPendingMmsAllowed".equalsIgnoreCase(value1)) {
                        int maxSizeScaleForPendingMmsAllowed = Integer.parseInt(value2);
                    } else if ("aliasMinChars".equalsIgnoreCase(value1)) {
                        aliasMinChars = Integer.parseInt(value2);
                    } else if ("aliasMaxChars".equalsIgnoreCase(value1)) {
                        aliasMaxChars = Integer.parseInt(value2);
                    } else if ("smsToMmsTextThreshold".equalsIgnoreCase(value1)) {
                        int smsToMmsTextThreshold = Integer.parseInt(value2);
                    } else if ("maxMessageTextSize".equalsIgnoreCase(value1)) {
                        int maxMessageTextSize = Integer.parseInt(value2);
                    } else if ("maxSubjectLength".equalsIgnoreCase(value1)) {
                        int maxSubjectLength = Integer.parseInt(value2);
                    }
                }
                else if ("string".equals(tag)) {
                    if ("userAgent".equalsIgnoreCase(value1)) {

                    } else if ("uaProfTagName".equalsIgnoreCase(value1)) {

                    } else if ("uaProfUrl".equalsIgnoreCase(value1)) {
                        uaProfileUrl = value2;
                    } else if ("httpParams".equalsIgnoreCase(value1)) {

                    } else if ("httpParamsLine1Key".equalsIgnoreCase(value1)) {

                    } else if ("emailGatewayNumber".equalsIgnoreCase(value1)) {

                    }
                }
            }
        } catch (XmlPullParserException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("MmsConfig", "loadMmsSettings caught ", e);
            }
        } catch (NumberFormatException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("MmsConfig", "loadMmsSettings caught ", e);
            }
        } catch (IOException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("MmsConfig", "loadMmsSettings caught ", e);
            }
        } finally {
            // parser cannot be null here, because the null case returned before the try.
            parser.close();
        }

        // uaProfUrl is the only setting reported as missing. It is logged and does not fail the
        // load.
        if (uaProfileUrl == null) {
            err = "uaProfUrl";
        }

        if (err != null) {
            String message = String.format("MmsConfig.loadMmsSettings mms_config.xml missing %s setting", err);
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("MmsConfig", message);
            }
        }

    }

}
