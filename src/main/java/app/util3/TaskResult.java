package app.util3;

/**
 * The three values a background load hands to its UI step: counts, what is supported and what is
 * permitted (each keyed the same way by the caller).
 */
public class TaskResult<C, S, P> {
    public final C counts;
    public final S supported;
    public final P permissions;

    public TaskResult(C counts, S supported, P permissions) {
        this.counts = counts;
        this.supported = supported;
        this.permissions = permissions;
    }
}
