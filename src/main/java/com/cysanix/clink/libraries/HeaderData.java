package com.cysanix.clink.libraries;

/**
 * JSON body of a .clk file header (see HeaderIO): the component type letter or package name,
 * the item count, the backup date and the password hash.
 */
public class HeaderData {
    public String id;
    public int count;
    public String date;
    public String passwd;
}
