package com.cysanix.clink.libraries.systemsetting.date;

/**
 * The automatic-time flag as its raw settings string and the default time zone ID.
 */
public class DateItem {

    public String autoTimeZone;

    public String timeZone;
}
