/*
 * Accepts a file name only when the whole name matches the pattern, because matches() is used
 * instead of find(). LoaderThreadPool uses it to count cpuN entries.
 */
package image.loader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public final class PatternFilenameFilter implements FilenameFilter {
    public final Pattern pattern;

    public PatternFilenameFilter(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public boolean accept(File dir, String fileName) {
        return pattern.matcher(fileName).matches();
    }
}
