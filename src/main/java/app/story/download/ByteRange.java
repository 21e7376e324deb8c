/*
 * Immutable start, end and size values that Gson maps from the JSON keys named in the annotations,
 * plus a pattern for text shaped like digits-digits=digits.
 */
package app.story.download;

import com.google.gson.annotations.SerializedName;

import java.util.regex.Pattern;

public class ByteRange {
    /**
     * Every group is [0-9]*, so a match can leave any group empty.
     */
    public static final Pattern RANGE_PATTERN = Pattern.compile("([0-9]*)-([0-9]*)=([0-9]*)");
    @SerializedName("End")
    public final long end;
    @SerializedName("START")
    public final long start;
    @SerializedName("SIZE")
    public final long size;

    public ByteRange(long start, long end, long size) {
        this.start = start;
        this.end = end;
        this.size = size;
    }

    public long getSize() {
        return this.size;
    }

    public long getEnd() {
        return this.end;
    }

    public long getStart() {
        return this.start;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
