/*
 * Compiled regular expressions that recognize camera file names in three naming styles.
 */
package app.util;

import java.util.regex.Pattern;

public enum CameraFileNameFormat {
    /**
     * The group captures the date_time_ prefix before the counter, for example 20200101_120000_
     * from 20200101_120000_3.jpg.
     */
    GALAXY("^(\\d{8}_\\d{6}_)\\d{1,}\\.\\D+"),
    LG_G_SERIES("(\\d{8}_\\d{6}_Burst)\\d+\\.\\D+"),
    NEXUS_SERIES("\\d{5}IMG_\\d{5}(_BURST\\d{14})(_COVER)?\\.\\D+");

    public Pattern pattern;

    CameraFileNameFormat(String regexString) {
        this.pattern = Pattern.compile(regexString);
    }
}
