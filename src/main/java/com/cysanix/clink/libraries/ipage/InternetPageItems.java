/*
 * Wraps the list of internet pages for restore. The list starts empty, but setInternetPageItems
 * can replace it with any list, including null, and restore checks for both null and empty. The
 * getter returns the held list itself, not a copy.
 */
package com.cysanix.clink.libraries.ipage;

import com.cysanix.clink.libraries.ComponentItems;

import java.util.ArrayList;
import java.util.List;

/**
 * InternetPageItems
 *
 * <pre>
 *     Backup/Restore resource bean
 * </pre>
 */

public class InternetPageItems extends ComponentItems {
    public List<InternetPageItem> internetPageItems = new ArrayList<InternetPageItem>();

    public List<InternetPageItem> getInternetPageItems() {
        return internetPageItems;
    }

    public void setInternetPageItems(List<InternetPageItem> internetPageItems) {
        this.internetPageItems = internetPageItems;
    }
}
