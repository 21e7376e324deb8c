/*
 * Holds a page's index, count and title, and exposes the title through the Titled interface.
 */
package app.model.page;

import app.base.activity.Titled;

public class PageItem implements Titled {

    public int index;
    public int count;
    public String title;

    public PageItem(int index, int count, String title) {
        this.index = index;
        this.count = count;
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
