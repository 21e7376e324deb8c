/*
 * Holds one MMS message as raw JSON, which restoreItems parses.
 */
package com.cysanix.clink.libraries.mms;

import com.cysanix.clink.libraries.ComponentItem;

/**
 * MMS 단일 아이템
 */
public class MmsItem extends ComponentItem {

    public String jsonString;
}
