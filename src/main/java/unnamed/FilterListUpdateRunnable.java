/*
 * Applies the outcome of a label keyword request to a CloudLabelImageManager. Mode 1 treats the
 * source KeywordResult as a success: it replaces the manager state's list with the keywords and
 * notifies the callbacks. Mode 0 treats it as a failure: it empties the list and passes the result
 * code to every image callback's onError.
 */
package unnamed;

import java.util.Iterator;

import app.label.cache.CloudLabelImageManager;
import app.label.cache.LabelCallback;
import e.a.a.a.p.p.label.LabelApi;

public final class FilterListUpdateRunnable implements Runnable {
    public final Object host;
    public final Object source;
    public final int mode;

    public FilterListUpdateRunnable(int mode, Object host, Object source) {
        this.mode = mode;
        this.host = host;
        this.source = source;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                throw null;
            }
            case 1: {
                CloudLabelImageManager.State state = ((CloudLabelImageManager)this.host).state;
                // The state is disabled and its list cleared before the keywords are added, so
                // they replace the old contents instead of appending to them.
                state.setEnabled(false);
                state.getList().clear();
                ((CloudLabelImageManager)this.host).state.getList().addAll(((LabelApi.KeywordResult)this.source).getKeywords());
                // Callbacks are notified only after the list holds the new keywords.
                CloudLabelImageManager.notifyCallbacks((CloudLabelImageManager)this.host);
                return;
            }
            case 0: 
        }
        ((CloudLabelImageManager)this.host).state.getList().clear();
        CloudLabelImageManager manager = (CloudLabelImageManager)this.host;
        int code = ((LabelApi.KeywordResult)this.source).result.code;
        // Each registered image callback receives the same error code, in the order the iterator
        // yields them.
        Iterator<LabelCallback<CloudLabelImageManager.State>> iterator = manager.imageCallbacks.iterator();
        while (iterator.hasNext()) {
            iterator.next().onError(code);
        }
    }
}
