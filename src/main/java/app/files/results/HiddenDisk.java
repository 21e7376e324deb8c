/*
 * Mutable holder for one hidden disk's ids, sizes, expiry, name and token.
 */
package app.files.results;

public class HiddenDisk {
    public long diskId;
    public long rootFolderId;
    public long capacity;
    public long usage;
    public long expireTime;

    public String name;
    public String secretToken;
}
