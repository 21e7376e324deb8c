/*
 * Ascending or descending order, with int codes 0 and 1.
 */
package app.content.model;

public enum SortOrder {
    ASC(0), DESC(1),;
    public int code;

    SortOrder(int code) {
        this.code = code;
    }

}
