/*
 * Reads the MMS settings XML shipped in the com.android.mms package and copies a few of its values
 * into static fields that the rest of the program reads. loadMmsSettings opens the resource,
 * checks that the root element is mms_config, then walks each later element, taking its first
 * attribute as the setting name and its text as the value, and dispatches on the element's tag
 * (bool, int or string). The two parser helpers drive that walk. If the resource cannot be opened
 * the fields keep their initial values; a parse error stops the walk but keeps whatever was
 * already assigned.
 */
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

public class SystemMmsConfig {

    /**
     * Initial values stand until loadMmsSettings overwrites them; uaProfileUrl stays null until a
     * loaded config supplies uaProfUrl.
     */
    public static String uaProfileUrl = null;
    public static boolean transIdEnabled = false;
    public static int recipientLimit = Integer.MAX_VALUE;
    public static int aliasMinChars = 2;
    public static int aliasMaxChars = 48;
    public static boolean groupMmsEnabled = true;

    /**
     * Skips text, comments and other events until the first start tag, then demands that its name
     * equal expectedName; a document whose first element is <foo> throws "found foo, expected
     * mms_config", and one with no element throws "No start tag found".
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
            // Each call consumes at least one event, so calling it while on a start tag moves to
            // the next one rather than staying put; at END_DOCUMENT getName() returns null, which
            // ends the caller's loop.
            type = parser.next();
            if (type == XmlPullParser.START_TAG) {
                return;
            }
        } while (type != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Each call re-parses the file and reassigns only the fields whose settings appear in it, so
     * values from an earlier call survive if a later file omits them.
     */
    public static void loadMmsSettings(Context context) {
        String err = null;
        Resources resources;
        XmlResourceParser parser = null;
        try {
            // Any failure here, such as the package not being installed or getIdentifier returning
            // 0 so that getXml throws, is swallowed and leaves parser null.
            resources = CloudApplication.getInstance().getPackageManager().getResourcesForApplication("com.android.mms");
            parser = resources.getXml(resources.getIdentifier("mms_config", "xml", "com.android.mms"));
        } catch(Exception e) { }

        // Without a parser nothing is read or logged, and the static fields keep their values.
        if (parser == null) {
            return;
        }

        try {
            assertStartTag(parser, "mms_config");

            while (true) {
                // At END_DOCUMENT getName() is null, which is the loop's only normal exit.
                advanceToStartTag(parser);
                String tag = parser.getName();
                if (tag == null) {
                    break;
                }
                // Only the first attribute is looked at: <bool name="enableGroupMms">true</bool>
                // gives attrName "name" and entryName "enableGroupMms".
                String attrName = parser.getAttributeName(0);
                String entryName = parser.getAttributeValue(0);
                String text = null;
                // Consumes the element's text. For an empty element, text stays null, which
                // reads as false for bool and throws NumberFormatException for int.
                int type = parser.next();
                if (type == XmlPullParser.TEXT) {
                    text = parser.getText();
                }

                // The text was already consumed above, so skipping here still moves the parser
                // past this element's content; elements whose first attribute is not name are
                // ignored.
                if (!"name".equalsIgnoreCase(attrName)) {
                    continue;
                }

                // Tag names are matched case-sensitively and entry names case-insensitively; a
                // bool is true only for the text "true" in any letter case, so "1" or a missing
                // text gives false.
                if ("bool".equals(tag)) {
                    if ("enabledMMS".equalsIgnoreCase(entryName)) {
                        "true".equalsIgnoreCase(text);
                    } else if ("enabledTransID".equalsIgnoreCase(entryName)) {
                        transIdEnabled = "true".equalsIgnoreCase(text);
                    } else if ("enabledNotifyWapMMSC".equalsIgnoreCase(entryName)) {
                        "true".equalsIgnoreCase(text);
                    } else if ("aliasEnabled".equalsIgnoreCase(entryName)) {
                        "true".equalsIgnoreCase(text);
                    } else if ("allowAttachAudio".equalsIgnoreCase(entryName)) {
                        "true".equalsIgnoreCase(text);
                    } else if ("enableMultipartSMS".equalsIgnoreCase(entryName)) {
                        "true".equalsIgnoreCase(text);
                    } else if ("enableSlideDuration".equalsIgnoreCase(entryName)) {
                        "true".equalsIgnoreCase(text);
                    } else if ("enableMMSReadReports".equalsIgnoreCase(entryName)) {
                        "true".equalsIgnoreCase(text);
                    } else if ("enableSMSDeliveryReports".equalsIgnoreCase(entryName)) {
                        "true".equalsIgnoreCase(text);
                    } else if ("enableMMSDeliveryReports".equalsIgnoreCase(entryName)) {
                        "true".equalsIgnoreCase(text);
                    } else if ("enableGroupMms".equalsIgnoreCase(entryName)) {
                        groupMmsEnabled = "true".equalsIgnoreCase(text);
                    }
                }
                else if ("int".equals(tag)) {
                    if ("maxMessageSize".equalsIgnoreCase(entryName)) {
                        int maxMessageSize = Integer.parseInt(text);
                    } else if ("maxImageHeight".equalsIgnoreCase(entryName)) {
                        int maxImageHeight = Integer.parseInt(text);
                    } else if ("maxImageWidth".equalsIgnoreCase(entryName)) {
                        int maxImageWidth = Integer.parseInt(text);
                    } else if ("defaultSMSMessagesPerThread".equalsIgnoreCase(entryName)) {
                        int smsToStoreThreshold = Integer.parseInt(text);
                    } else if ("defaultMMSMessagesPerThread".equalsIgnoreCase(entryName)) {
                        int mmsToStoreThreshold = Integer.parseInt(text);
                    } else if ("minMessageCountPerThread".equalsIgnoreCase(entryName)) {
                        int smsToStoreMinThreshold = Integer.parseInt(text);
                    } else if ("maxMessageCountPerThread".equalsIgnoreCase(entryName)) {
                        int smsToStoreMaxThreshold = Integer.parseInt(text);
                    } else if ("recipientLimit".equalsIgnoreCase(entryName)) {
                        // Example: text "-1" parses to -1 and is replaced by Integer.MAX_VALUE;
                        // text "abc" throws NumberFormatException, which ends the whole walk.
                        recipientLimit = Integer.parseInt(text);
                        if (recipientLimit < 0) {
                            recipientLimit = Integer.MAX_VALUE;
                        }
                    } else if ("httpSocketTimeout".equalsIgnoreCase(entryName)) {
                        int httpSocketTimeout = Integer.parseInt(text);
                    } else if ("minimumSlideElementDuration".equalsIgnoreCase(entryName)) {
                        int minimumSlideElementDuration = Integer.parseInt(text);
                    } else if ("maxSizeScaleForPendingMmsAllowed".equalsIgnoreCase(entryName)) {
                        int maxSizeScaleForPendingMmsAllowed = Integer.parseInt(text);
                    } else if ("aliasMinChars".equalsIgnoreCase(entryName)) {
                        aliasMinChars = Integer.parseInt(text);
                    } else if ("aliasMaxChars".equalsIgnoreCase(entryName)) {
                        aliasMaxChars = Integer.parseInt(text);
                    } else if ("smsToMmsTextThreshold".equalsIgnoreCase(entryName)) {
                        int smsToMmsTextThreshold = Integer.parseInt(text);
                    } else if ("maxMessageTextSize".equalsIgnoreCase(entryName)) {
                        int maxMessageTextSize = Integer.parseInt(text);
                    } else if ("maxSubjectLength".equalsIgnoreCase(entryName)) {
                        int maxSubjectLength = Integer.parseInt(text);
                    }
                }
                else if ("string".equals(tag)) {
                    if ("userAgent".equalsIgnoreCase(entryName)) {

                    } else if ("uaProfTagName".equalsIgnoreCase(entryName)) {

                    } else if ("uaProfUrl".equalsIgnoreCase(entryName)) {
                        // Stays null for an empty element and then counts as missing in the check
                        // below.
                        uaProfileUrl = text;
                    } else if ("httpParams".equalsIgnoreCase(entryName)) {

                    } else if ("httpParamsLine1Key".equalsIgnoreCase(entryName)) {

                    } else if ("emailGatewayNumber".equalsIgnoreCase(entryName)) {

                    }
                }
            }
        } catch (XmlPullParserException e) {
            // Each of these failures abandons the remaining elements but keeps the fields set so
            // far, and execution continues to the uaProfUrl check.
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
            // parser is non-null here because of the early return above.
            parser.close();
        }

        // uaProfUrl is the only setting whose absence is reported; the check reads the static
        // field, so a value left by an earlier call also counts as present.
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
