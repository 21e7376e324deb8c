package app.base.activity.page;

/**
 * A fragment shown as one page of a paged screen. Its options tell the screen how to present the
 * page; null means the screen's defaults.
 */
public interface PageFragment {

    Options getPageOptions();

    /** How a page is presented on its screen. */
    class Options {
    }
}
