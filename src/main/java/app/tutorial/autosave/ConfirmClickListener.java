/*
 * Debounced handler for the tutorial's confirm button; it passes the fragment to confirmAndFinish,
 * which saves the choices and closes the screen.
 */
package app.tutorial.autosave;

import android.view.View;

import e.a.a.b.a.support.DebouncedClickListener;

public class ConfirmClickListener extends DebouncedClickListener
{
    public final TutorialFragment fragment;

    public ConfirmClickListener( final TutorialFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void onDebouncedClick( final View v )
    {
        TutorialFragment.confirmAndFinish(this.fragment);
    }
}
