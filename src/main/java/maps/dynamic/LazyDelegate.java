package maps.dynamic;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Iterator;
import java.util.LinkedList;

import maps.fragment.internal.UploadListener;

/**
 * Passes a fragment's lifecycle calls to a delegate that is created later. Calls made before the
 * delegate exists are queued and replayed, in order, once {@link #setReadyListener} has produced
 * it.
 */
public abstract class LazyDelegate<T extends UploadListener> {

    private static final int STATE_CREATED = 1;
    private static final int STATE_VIEW = 2;
    private static final int STATE_STARTED = 4;
    private static final int STATE_RESUMED = 5;

    public T delegate;
    public Bundle savedState;
    private final LinkedList<Action<T>> pending = new LinkedList<>();
    private final ClinkClient<T> readyListener = new DelegateReadyCallback<>(this);

    private interface Action<T> {
        int state();

        void run(T delegate);
    }

    /**
     * Starts creating the delegate; the listener is told when it exists.
     */
    public abstract void setReadyListener(ClinkClient<T> listener);

    final void runPending() {
        while (!pending.isEmpty()) {
            pending.removeFirst().run(delegate);
        }
        savedState = null;
    }

    private void run(Bundle saved, Action<T> action) {
        if (delegate != null) {
            action.run(delegate);
            return;
        }
        pending.add(action);
        if (saved != null) {
            if (savedState == null) {
                savedState = (Bundle) saved.clone();
            } else {
                savedState.putAll(saved);
            }
        }
        setReadyListener(readyListener);
    }

    private void dropFrom(int state) {
        Iterator<Action<T>> it = pending.iterator();
        while (it.hasNext()) {
            if (it.next().state() >= state) it.remove();
        }
    }

    public void create(final Activity activity, final Bundle options, final Bundle savedInstanceState) {
        run(savedInstanceState, new Action<T>() {
            public int state() { return 0; }

            public void run(T d) { d.create(activity, options, savedState != null ? savedState : savedInstanceState); }
        });
    }

    public void onCreate(final Bundle savedInstanceState) {
        run(savedInstanceState, new Action<T>() {
            public int state() { return STATE_CREATED; }

            public void run(T d) { d.onCreate(savedState != null ? savedState : savedInstanceState); }
        });
    }

    public View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final FrameLayout frame = new FrameLayout(inflater.getContext());
        run(savedInstanceState, new Action<T>() {
            public int state() { return STATE_VIEW; }

            public void run(T d) {
                frame.removeAllViews();
                frame.addView(d.createView(inflater, container, savedState != null ? savedState : savedInstanceState));
            }
        });
        return frame;
    }

    public void onStart() {
        run(null, new Action<T>() {
            public int state() { return STATE_STARTED; }

            public void run(T d) { d.onStart(); }
        });
    }

    public void onResume() {
        run(null, new Action<T>() {
            public int state() { return STATE_RESUMED; }

            public void run(T d) { d.onResume(); }
        });
    }

    public void onPause() {
        if (delegate != null) {
            delegate.onPause();
        } else {
            dropFrom(STATE_RESUMED);
        }
    }

    public void onStop() {
        if (delegate != null) {
            delegate.onStop();
        } else {
            dropFrom(STATE_STARTED);
        }
    }

    public void onDestroyView() {
        if (delegate != null) {
            delegate.onDestroyView();
        } else {
            dropFrom(STATE_VIEW);
        }
    }

    public void onDestroy() {
        if (delegate != null) {
            delegate.onDestroy();
        } else {
            dropFrom(STATE_CREATED);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (delegate != null) {
            delegate.onSaveInstanceState(outState);
        } else if (savedState != null && outState != null) {
            outState.putAll(savedState);
        }
    }

    public void onLowMemory() {
        if (delegate != null) {
            delegate.onLowMemory();
        }
    }
}
