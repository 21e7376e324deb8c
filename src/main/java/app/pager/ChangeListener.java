/*
 * Drives one holder's fade-out for an ItemChangeAnimator. On start it reports the removal as
 * starting. On end it detaches itself, restores full alpha so the recycled view is visible again,
 * reports the removal finished and drops the holder from the owner's running removals.
 */
package app.pager;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;

// Listens to a holder's remove animation.
public class ChangeListener extends ItemChangeAnimator.ListenerAdapter
{

    public ChangeListener(ItemChangeAnimator owner, RecyclerView.ViewHolder holder, ViewPropertyAnimatorCompat animation)
{
        super();
        this.owner = owner;
        this.holder = holder;
        viewPropertyAnimator = animation;
    }

    @Override
    public void onAnimationEnd(View view)
    {
        viewPropertyAnimator.setListener((ViewPropertyAnimatorListener) null);
        view.setAlpha(1.0F);
        owner.dispatchRemoveFinished(this.holder);
        // This must come before the idle check, because while the holder stays in
        // removeAnimations, isRunning() reports busy and no finish is dispatched.
        owner.removeAnimations.remove(this.holder);
        owner.dispatchFinishedIfIdle();
    }

    @Override
    public void onAnimationStart(View view)
    {
        owner.dispatchRemoveStarting(this.holder);
    }

    public final ViewPropertyAnimatorCompat viewPropertyAnimator;
    public final RecyclerView.ViewHolder holder;
    public final ItemChangeAnimator owner;
}
