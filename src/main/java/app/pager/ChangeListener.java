package app.pager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// Listens to a holder's remove animation.
public class ChangeListener extends ItemChangeAnimator.ListenerAdapter
{

    public ChangeListener(ItemChangeAnimator owner, RecyclerView.b0_2 holder, z.h.q.q animation)
{
        super();
        this.owner = owner;
        this.holder = holder;
        viewPropertyAnimator = animation;
    }

    /**
     * Alpha is restored for reuse. The holder leaves removeAnimations before
     * dispatchFinishedIfIdle so the idle check can pass.
     */
    @Override
    public void b(View view)
    {
        viewPropertyAnimator.a((z.h.q.r) null);
        view.setAlpha(1.0F);
        owner.h(this.holder);
        owner.removeAnimations.remove(this.holder);
        owner.dispatchFinishedIfIdle();
    }

    @Override
    public void c(View view)
    {
        owner.i(this.holder);
    }

    public final z.h.q.q viewPropertyAnimator;
    public final RecyclerView.b0_2 holder;
    public final ItemChangeAnimator owner;
}
