/*
 * Orders album rows by trimmed title: missing or blank titles go last, the higher
 * leading-character category from TextSearchUtil comes first, and within a category titles compare
 * by a first-character key (a syllable-start form for category 0), then by the whole string.
 */
package album.folder.picker;

import com.skt.prod.cloud.model.AlbumData;

import app.base.activity.SelectableItem;
import app.util2.HangulUtils;
import app.util2.TextSearchUtil;
import app.util2.ValidatorUtil;

import java.util.Comparator;

/**
 * name comparator for the album
 */
public class AlbumNameComparator implements Comparator {
    @Override
    public int compare(Object input1, Object input2) {
        SelectableItem<AlbumData> item1 = (SelectableItem<AlbumData>)input1;
        SelectableItem<AlbumData> item2 = (SelectableItem<AlbumData>)input2;

        AlbumData object1 = item1.data;
        AlbumData object2 = item2.data;
        String value1 = object1.title;
        String value2 = object2.title;
        int res;

        if (value1 == null && value2 == null) {
            res = 0;
        } else if (value1 == null) {
            // A null title sorts after any non-null one, whether blank or not.
            return 1;
        } else if (value2 == null) {
            return -1;
        } else {
            value1 = value1.trim();
            value2 = value2.trim();

            // Titles are compared after trimming, so "  " counts as empty and sorts after every
            // non-blank title.
            if (ValidatorUtil.isEmpty(value1) && ValidatorUtil.isEmpty(value2)) {
                res = 0;
            } else if (ValidatorUtil.isEmpty(value1)) {
                res = 1;
            } else if (ValidatorUtil.isEmpty(value2)) {
                res = -1;
            } else {
                int row1 = TextSearchUtil.getFirstCharCategory(value1);
                int row2 = TextSearchUtil.getFirstCharCategory(value2);

                // category 3: shift the leading character by 32 and treat it as category 2
                if (row1 == 3) {
                    row1 = 2;
                    // For a leading 'b' (98) the shift gives 'B' (66); only the first character
                    // changes, so "bird" and "Bird" both become "Bird" and compare equal.
                    value1 = (char)(value1.charAt(0) - 32) + value1.substring(1);
                }

                // category 3: shift the leading character by 32 and treat it as category 2
                if (row2 == 3) {
                    row2 = 2;
                    value2 = (char)(value2.charAt(0) - 32) + value2.substring(1);
                }

                if (row1 == row2) {
                    String key1 = value1;
                    String key2 = value2;
                    if (row1 == 0) {
                        key1 = HangulUtils.toSyllableStart(value1);
                    }
                    if (row2 == 0) {
                        key2 = HangulUtils.toSyllableStart(value2);
                    }

                    // When the keys share a first character the full strings decide the order;
                    // otherwise the keys do.
                    if (key1.charAt(0) == key2.charAt(0)) {
                        res = value1.compareTo(value2);
                    } else {
                        res = key1.compareTo(key2);
                    }
                }
                // the higher category sorts first
                else if (row1 < row2) {
                    return 1;
                }
                else {
                    return -1;
                }
            }
        }

        return res;
    }
}
