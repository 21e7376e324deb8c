/*
 * Stand-in for the data binding runtime's DataBinderMapper (androidx.databinding:databinding-runtime,
 * served by no registry here): maps a layout id to the binding class that the layout's tagged root
 * view needs. A mapper may name the mappers of the libraries it depends on.
 */
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
