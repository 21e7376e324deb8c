/*
 * Applies the outcome of a label category request to a CloudLabelImageManager's cachedImages list.
 * Mode 1 replaces the cache with the source CategoryResult's categories and reports success to
 * every category callback. Mode 0 empties the cache and reports the result code through onError.
 * Any other mode throws a NullPointerException.
 */
package unnamed;

import app.label.cache.CloudLabelImageManager;
import app.label.cache.LabelCallback;
import app.content.model.KeywordGroup;
import e.a.a.a.p.p.label.LabelApi;

import java.util.Iterator;
import java.util.List;

public final class ListUpdateRunnable implements Runnable {
    public final Object host;
    public final Object source;
    public final int mode;

    public ListUpdateRunnable(int mode, Object host, Object source) {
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
                ((CloudLabelImageManager)this.host).cachedImages.clear();
                ((CloudLabelImageManager)this.host).cachedImages.addAll(((LabelApi.CategoryResult)this.source).getCategories());
                CloudLabelImageManager manager = (CloudLabelImageManager)this.host;
                Iterator<LabelCallback<List<KeywordGroup>>> iterator = manager.categoryCallbacks.iterator();
                while (iterator.hasNext()) {
                    // Each callback receives the manager's own cachedImages list, not a copy, so a
                    // callback that keeps it sees later clears and refills.
                    iterator.next().onSuccess(manager.cachedImages);
                }
                return;
            }
            case 0: 
        }
        ((CloudLabelImageManager)this.host).cachedImages.clear();
        CloudLabelImageManager manager = (CloudLabelImageManager)this.host;
        int code = ((LabelApi.CategoryResult)this.source).result.code;
        Iterator<LabelCallback<List<KeywordGroup>>> iterator = manager.categoryCallbacks.iterator();
        while (iterator.hasNext()) {
            // The error code comes from the result's result field and is the same for every
            // callback.
            iterator.next().onError(code);
        }
    }
}
