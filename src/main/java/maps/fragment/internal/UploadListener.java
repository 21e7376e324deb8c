package maps.fragment.internal;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The lifecycle calls a map fragment passes on to its remote map.
 */
public interface UploadListener {
    void create(Activity activity, Bundle options, Bundle savedInstanceState);

    void onCreate(Bundle savedInstanceState);

    View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroyView();

    void onDestroy();

    void onLowMemory();

    void onSaveInstanceState(Bundle outState);
}
