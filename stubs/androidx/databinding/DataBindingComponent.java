/*
 * Stand-in for the data binding runtime (androidx.databinding:databinding-runtime), which no
 * registry here serves: the component a binding is built with. The app's bindings take no
 * binding adapters from it, so it declares none.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
