package app.pager;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests are only queued by e(holder), d(holder) and the a(...) overloads, and start when e()
 * runs. The pending* lists hold entries not yet started. The *List lists hold batches waiting on a
 * delay. The *Animations lists hold holders whose animation is running. c() reports busy while any
 * of these is non-empty.
 */
public class ItemChangeAnimator extends z.t.c.p
{

    public ItemChangeAnimator()
    {
        pendingRemovals = new ArrayList<>();
        pendingAdditions = new ArrayList<>();
        pendingMoves = new ArrayList<>();
        pendingChanges = new ArrayList<>();
        additionsList = new ArrayList<>();
        movesList = new ArrayList<>();
        changesList = new ArrayList<>();
        addAnimations = new ArrayList<>();
        moveAnimations = new ArrayList<>();
        removeAnimations = new ArrayList<>();
        changeAnimations = new ArrayList<>();
    }

    /**
     * The holder stays in addAnimations until callback b, so c() keeps reporting busy until the
     * fade ends.
     */
    public final void animateAddImpl(final RecyclerView.b0_2 holder)
    {
        final View view = holder.e_4;
        final z.h.q.q animation = z.h.q.o.a(view);
        addAnimations.add(holder);
        animation.a(1.0F);
        animation.a(c);
        animation.a(new ListenerAdapter() {

            @Override
            public void a(View view)
            {
                view.setAlpha(1.0F);
            }

            @Override
            public void b(View view)
            {
                animation.a((z.h.q.r) null);
                ItemChangeAnimator.this.a(holder);
                // It is removed before dispatchFinishedIfIdle, otherwise c() would still see this
                // holder and the finish would not be dispatched.
                addAnimations.remove(holder);
                dispatchFinishedIfIdle();
            }

            @Override
            public void c(View view)
            {
                ItemChangeAnimator.this.f(holder);
            }
        });
        animation.b();
    }

    /**
     * Either holder may be null, and each present side animates on its own. The old view slides by
     * (toX - fromX, toY - fromY) while fading to 0. The new view slides from the offset and alpha
     * 0 set in a(old, new, ...) back to zero translation and alpha 1.
     */
    public final void animateChangeImpl(final ChangeInfo changeInfo)
    {
        View newView = null;
        RecyclerView.b0_2 oldHolder = changeInfo.oldHolder;
        View oldView;
        if(oldHolder == null)
            oldView = null;
        else
            oldView = oldHolder.e_4;
        RecyclerView.b0_2 newHolder = changeInfo.newHolder;
        if(newHolder != null)
            newView = newHolder.e_4;
        if(oldView != null)
        {
            final z.h.q.q oldViewAnim = z.h.q.o.a(oldView);
            oldViewAnim.a(f);
            changeAnimations.add(changeInfo.oldHolder);
            oldViewAnim.d(changeInfo.toX - changeInfo.fromX);
            oldViewAnim.e(changeInfo.toY - changeInfo.fromY);
            oldViewAnim.a(0.0F);
            oldViewAnim.a(new ListenerAdapter() {

                @Override
                public void b(View view)
                {
                    oldViewAnim.a((z.h.q.r) null);
                    // Alpha and translation are restored before the holder is reported, so the
                    // view is left in its resting state.
                    view.setAlpha(1.0F);
                    view.setTranslationX(0.0F);
                    view.setTranslationY(0.0F);
                    ItemChangeAnimator.this.a(changeInfo.oldHolder);
                    changeAnimations.remove(changeInfo.oldHolder);
                    if(!ItemChangeAnimator.this.c())
                        ItemChangeAnimator.this.a();
                }

                @Override
                public void c(View view)
                {
                    ItemChangeAnimator.this.a(changeInfo.oldHolder, true);
                }
            });
            oldViewAnim.b();
        }
        if(newView != null)
        {
            final z.h.q.q newViewAnimation = z.h.q.o.a(newView);
            changeAnimations.add(changeInfo.newHolder);
            newViewAnimation.d(0.0F);
            newViewAnimation.e(0.0F);
            newViewAnimation.a(f);
            newViewAnimation.a(1.0F);
            final View animatedNewView = newView;
            newViewAnimation.a(new ListenerAdapter() {

                @Override
                public void b(View view)
                {
                    newViewAnimation.a((z.h.q.r) null);
                    animatedNewView.setAlpha(1.0F);
                    animatedNewView.setTranslationX(0.0F);
                    animatedNewView.setTranslationY(0.0F);
                    ItemChangeAnimator.this.a(changeInfo.newHolder);
                    changeAnimations.remove(changeInfo.newHolder);
                    if(!ItemChangeAnimator.this.c())
                        ItemChangeAnimator.this.a();
                }

                @Override
                public void c(View view)
                {
                    ItemChangeAnimator.this.a(changeInfo.newHolder, false);
                }
            });
            newViewAnimation.b();
        }
    }

    /**
     * The view starts at the negative offset set in a(holder, fromX, ...). Animating translation
     * to 0 slides it into its laid-out place. Only axes that moved are animated.
     */
    public final void animateMoveImpl(final RecyclerView.b0_2 holder, int fromX, int fromY, int toX, int toY)
    {
        final View view = holder.e_4;
        final int deltaX = toX - fromX;
        final int deltaY = toY - fromY;
        if(deltaX != 0)
            z.h.q.o.a(view).d(0.0F);
        if(deltaY != 0)
            z.h.q.o.a(view).e(0.0F);
        final z.h.q.q animation = z.h.q.o.a(view);
        moveAnimations.add(holder);
        animation.a(e_4);
        animation.a(new ListenerAdapter() {

            @Override
            public void a(View view)
            {
                // Only the axes that were animated are reset.
                if(deltaX != 0)
                    view.setTranslationX(0.0F);
                if(deltaY != 0)
                    view.setTranslationY(0.0F);
            }

            @Override
            public void b(View view)
            {
                animation.a((z.h.q.r) null);
                ItemChangeAnimator.this.a(holder);
                moveAnimations.remove(holder);
                dispatchFinishedIfIdle();
            }

            @Override
            public void c(View view)
            {
                ItemChangeAnimator.this.g(holder);
            }
        });
        animation.b();
    }

    /**
     * Walking from the end keeps indices valid if entries are removed from the list during the
     * walk.
     */
    public final void cancelAnimations(List<RecyclerView.b0_2> list)
    {
        for(int index = -1 + list.size(); index >= 0; index--)
            z.h.q.o.a(list.get(index).e_4).a();

    }

    public final void dispatchFinishedIfIdle()
    {
        if(!c())
            a();
    }

    /**
     * Detaches holder from whichever side of changeInfo holds it, resets its view and reports it
     * via a(holder). It returns false and touches nothing if holder is on neither side. If holder
     * is on both sides, only newHolder is cleared.
     */
    public final boolean clearChangeInfoHolder(ChangeInfo changeInfo, RecyclerView.b0_2 holder)
    {
        boolean cleared;
        if(changeInfo.newHolder != holder)
        {
            if(changeInfo.oldHolder == holder)
                changeInfo.oldHolder = null;
            else
                return false;
        } else
        {
            changeInfo.newHolder = null;
        }
        holder.e_4.setAlpha(1.0F);
        holder.e_4.setTranslationX(0.0F);
        holder.e_4.setTranslationY(0.0F);
        a(holder);
        cleared = true;
        return cleared;
    }

    /**
     * A ChangeInfo is dropped only once both of its sides are null. The walk goes backwards
     * because entries are removed in place.
     */
    public final void removeHolderFromChanges(List<ChangeInfo> list, RecyclerView.b0_2 holder)
    {
        for(int index = -1 + list.size(); index >= 0; index--)
        {
            ChangeInfo changeInfo = list.get(index);
            if(clearChangeInfoHolder(changeInfo, holder) && changeInfo.oldHolder == null && changeInfo.newHolder == null)
                list.remove(changeInfo);
        }

    }

    /**
     * The default interpolator comes from a fresh ValueAnimator and is cached statically once.
     * b(holder) then ends anything queued or running for this holder, so each new request starts
     * from its end state.
     */
    public final void prepareAnimation(RecyclerView.b0_2 holder)
    {
        if(defaultInterpolator == null)
            defaultInterpolator = (new ValueAnimator()).getInterpolator();
        holder.e_4.animate().setInterpolator(defaultInterpolator);
        b(holder);
    }

    /**
     * Queues a removal, which does not start before e(). It always returns true.
     */
    @Override
    public boolean e(RecyclerView.b0_2 holder)
    {
        prepareAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    /**
     * Start coordinates include the current translation, so an interrupted move continues from
     * where the view is drawn. For example, fromX 100 with translationX -20 gives startX 80. With
     * toX 150, deltaX is 70 and the view is set to translationX -70, so it still appears at 80
     * until it is animated to 0.
     */
    @Override
    public boolean a(RecyclerView.b0_2 holder, int fromX, int fromY, int toX, int toY)
    {
        View view = holder.e_4;
        int startX = (int)((float)fromX + view.getTranslationX());
        int startY = (int)((float)fromY + holder.e_4.getTranslationY());
        // Translation must be read before this call, because b(holder) zeroes it when the holder
        // has a pending move.
        prepareAnimation(holder);
        int deltaX = toX - startX;
        int deltaY = toY - startY;
        boolean scheduled;
        // With no distance to cover, the holder is reported finished at once and nothing is
        // queued.
        if(deltaX == 0 && deltaY == 0)
        {
            a(holder);
            scheduled = false;
        } else
        {
            if(deltaX != 0)
                view.setTranslationX(-deltaX);
            if(deltaY != 0)
                view.setTranslationY(-deltaY);
            pendingMoves.add(new MoveInfo(holder, startX, startY, toX, toY));
            scheduled = true;
        }
        return scheduled;
    }

    @Override
    public boolean a(RecyclerView.b0_2 oldHolder, RecyclerView.b0_2 newHolder, int fromX, int fromY, int toX, int toY)
    {
        // Identical holders are treated as a plain move.
        if(oldHolder == newHolder)
            return a(oldHolder, fromX, fromY, toX, toY);
        // Translation and alpha are saved before prepareAnimation, which can reset them, and
        // restored afterwards, so the old view fades from its current state.
        float translationX = oldHolder.e_4.getTranslationX();
        float translationY = oldHolder.e_4.getTranslationY();
        float alpha = oldHolder.e_4.getAlpha();
        prepareAnimation(oldHolder);
        // The old view's offset is excluded from the delta. For example, moving from 0 to 50 with
        // translationX 10 gives deltaX 40.
        int deltaX = (int)(((float)(toX - fromX) - translationX));
        int deltaY = (int)(((float)(toY - fromY) - translationY));
        oldHolder.e_4.setTranslationX(translationX);
        oldHolder.e_4.setTranslationY(translationY);
        oldHolder.e_4.setAlpha(alpha);
        // A change may have no new holder, in which case only the old view animates.
        if(newHolder != null)
        {
            prepareAnimation(newHolder);
            newHolder.e_4.setTranslationX(-deltaX);
            newHolder.e_4.setTranslationY(-deltaY);
            newHolder.e_4.setAlpha(0.0F);
        }
        pendingChanges.add(new ChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY));
        return true;
    }

    /**
     * Forces every queued, delayed and running animation of this holder to its end state and
     * reports each one finished. The holder is removed from all lists, and the finish is
     * dispatched if nothing else is busy.
     */
    @Override
    public void b(RecyclerView.b0_2 holder)
    {
        View view = holder.e_4;
        // Any running view animation for this holder is cancelled first.
        z.h.q.o.a(view).a();
        for(int index = -1 + pendingMoves.size(); index >= 0; index--)
        {
            if(pendingMoves.get(index).holder == holder)
            {
                view.setTranslationY(0.0F);
                view.setTranslationX(0.0F);
                RecyclerView.k.b listener = this.a_4;
                if(listener != null)
                    ((RecyclerView.l)listener).a(holder);
                pendingMoves.remove(index);
            }
        }

        removeHolderFromChanges(pendingChanges, holder);
        if(pendingRemovals.remove(holder))
        {
            view.setAlpha(1.0F);
            RecyclerView.k.b listener = this.a_4;
            if(listener != null)
                ((RecyclerView.l)listener).a(holder);
        }
        if(pendingAdditions.remove(holder))
        {
            view.setAlpha(1.0F);
            RecyclerView.k.b listener = this.a_4;
            if(listener != null)
                ((RecyclerView.l)listener).a(holder);
        }
        for(int index = -1 + changesList.size(); index >= 0; index--)
        {
            ArrayList<ChangeInfo> changes = changesList.get(index);
            removeHolderFromChanges(changes, holder);
            if(changes.isEmpty())
                changesList.remove(index);
        }

        for(int index = -1 + movesList.size(); index >= 0; index--)
        {
            ArrayList<MoveInfo> moves = movesList.get(index);
            for(int moveIndex = -1 + moves.size(); moveIndex >= 0; moveIndex--)
            {
                if(moves.get(moveIndex).holder == holder)
                {
                    view.setTranslationY(0.0F);
                    view.setTranslationX(0.0F);
                    RecyclerView.k.b listener = this.a_4;
                    if(listener != null)
                        ((RecyclerView.l)listener).a(holder);
                    moves.remove(moveIndex);
                    if(moves.isEmpty())
                        movesList.remove(index);
                    // Only the first match in each batch is handled. movesList.remove(index) does
                    // not disturb the outer loop because it runs backwards.
                    break;
                }
            }
        }

        for(int index = -1 + additionsList.size(); index >= 0; index--)
        {
            ArrayList<RecyclerView.b0_2> additions = additionsList.get(index);
            if(additions.remove(holder))
            {
                view.setAlpha(1.0F);
                RecyclerView.k.b listener = this.a_4;
                if(listener != null)
                    ((RecyclerView.l)listener).a(holder);
                if(additions.isEmpty())
                    additionsList.remove(index);
            }
        }

        removeAnimations.remove(holder);
        addAnimations.remove(holder);
        changeAnimations.remove(holder);
        moveAnimations.remove(holder);
        if(!c())
            a();
    }

    /**
     * This is true whenever the payload list is non-empty. Otherwise the base class decides.
     */
    @Override
    public boolean a(RecyclerView.b0_2 holder, List<Object> list)
    {
        boolean reusable;
        if(!list.isEmpty() || super.a(holder, list))
            reusable = true;
        else
            reusable = false;
        return reusable;
    }

    /**
     * Jumps everything to its end in a fixed order: pending entries that never started, then
     * delayed batches, then running animations, and finally a(). The later steps run only while
     * c() still reports busy.
     */
    @Override
    public void b()
    {
        for(int index = -1 + pendingMoves.size(); index >= 0; index--)
        {
            MoveInfo moveInfo = pendingMoves.get(index);
            View view = moveInfo.holder.e_4;
            view.setTranslationY(0.0F);
            view.setTranslationX(0.0F);
            a(moveInfo.holder);
            pendingMoves.remove(index);
        }

        for(int index = -1 + pendingRemovals.size(); index >= 0; index--)
        {
            h(pendingRemovals.get(index));
            pendingRemovals.remove(index);
        }

        for(int index = -1 + pendingAdditions.size(); index >= 0; index--)
        {
            RecyclerView.b0_2 holder = pendingAdditions.get(index);
            holder.e_4.setAlpha(1.0F);
            RecyclerView.k.b listener = this.a_4;
            if(listener != null)
                ((RecyclerView.l)listener).a(holder);
            pendingAdditions.remove(index);
        }

        for(int index = -1 + pendingChanges.size(); index >= 0; index--)
        {
            ChangeInfo changeInfo = pendingChanges.get(index);
            if(changeInfo.oldHolder != null)
                clearChangeInfoHolder(changeInfo, changeInfo.oldHolder);
            if(changeInfo.newHolder != null)
                clearChangeInfoHolder(changeInfo, changeInfo.newHolder);
        }

        // clearChangeInfoHolder only empties the sides of each entry, so the list itself is
        // cleared here.
        pendingChanges.clear();
        if(c())
        {
            for(int index = -1 + movesList.size(); index >= 0; index--)
            {
                ArrayList<MoveInfo> moves = movesList.get(index);
                for(int moveIndex = -1 + moves.size(); moveIndex >= 0; moveIndex--)
                {
                    MoveInfo moveInfo = moves.get(moveIndex);
                    View view = moveInfo.holder.e_4;
                    view.setTranslationY(0.0F);
                    view.setTranslationX(0.0F);
                    a(moveInfo.holder);
                    moves.remove(moveIndex);
                    if(moves.isEmpty())
                        movesList.remove(moves);
                }

            }

            for(int index = -1 + additionsList.size(); index >= 0; index--)
            {
                ArrayList<RecyclerView.b0_2> additions = additionsList.get(index);
                for(int additionIndex = -1 + additions.size(); additionIndex >= 0; additionIndex--)
                {
                    RecyclerView.b0_2 holder = additions.get(additionIndex);
                    holder.e_4.setAlpha(1.0F);
                    RecyclerView.k.b listener = this.a_4;
                    if(listener != null)
                        ((RecyclerView.l)listener).a(holder);
                    additions.remove(additionIndex);
                    if(additions.isEmpty())
                        additionsList.remove(additions);
                }

            }

            for(int index = -1 + changesList.size(); index >= 0; index--)
            {
                ArrayList<ChangeInfo> changes = changesList.get(index);
                for(int changeIndex = -1 + changes.size(); changeIndex >= 0; changeIndex--)
                {
                    ChangeInfo changeInfo = changes.get(changeIndex);
                    if(changeInfo.oldHolder != null)
                        clearChangeInfoHolder(changeInfo, changeInfo.oldHolder);
                    if(changeInfo.newHolder != null)
                        clearChangeInfoHolder(changeInfo, changeInfo.newHolder);
                    if(changes.isEmpty())
                        changesList.remove(changes);
                }

            }

            // Running animations are cancelled only after every queued and delayed entry has been
            // flushed.
            cancelAnimations(removeAnimations);
            cancelAnimations(moveAnimations);
            cancelAnimations(addAnimations);
            cancelAnimations(changeAnimations);
            a();
        }
    }

    /**
     * Busy while anything is queued, delayed or running. The finish is dispatched only when this
     * is false.
     */
    @Override
    public boolean c()
    {
        return !pendingAdditions.isEmpty() || !pendingChanges.isEmpty() || !pendingMoves.isEmpty() || !pendingRemovals.isEmpty() || !moveAnimations.isEmpty() || !removeAnimations.isEmpty() || !addAnimations.isEmpty() || !changeAnimations.isEmpty() || !movesList.isEmpty() || !additionsList.isEmpty() || !changesList.isEmpty();
    }

    /**
     * An addition starts at alpha 0 and fades in once e() runs.
     */
    @Override
    public boolean d(RecyclerView.b0_2 holder)
    {
        prepareAnimation(holder);
        holder.e_4.setAlpha(0.0F);
        pendingAdditions.add(holder);
        return true;
    }

    /**
     * Removals start at once. Moves and changes are posted with delay d when removals ran, and
     * otherwise run now. Additions wait d plus the larger of e_4 and f, counting only phases that
     * are present. For example, with removals and moves but no changes they wait d + e_4, and with
     * only changes they wait f.
     */
    @Override
    public void e()
    {
        boolean removalsPending = !pendingRemovals.isEmpty();
        boolean movesPending = !pendingMoves.isEmpty();
        boolean changesPending = !pendingChanges.isEmpty();
        boolean additionsPending = !pendingAdditions.isEmpty();
        if(!removalsPending && !movesPending && !additionsPending && !changesPending)
            return;
        for(RecyclerView.b0_2 holder : pendingRemovals)
        {
            z.h.q.q animation = z.h.q.o.a(holder.e_4);
            removeAnimations.add(holder);
            animation.a(d);
            animation.a(0.0F);
            animation.a(new ChangeListener(this, holder, animation));
            animation.b();
        }

        pendingRemovals.clear();
        // Moves and changes start once removals are done.
        if(movesPending)
        {
            // The batch is copied so new requests can queue in pendingMoves meanwhile. It sits in
            // movesList until it starts, so b(holder) and b() can still find and end it.
            final ArrayList<MoveInfo> moves = new ArrayList<>();
            moves.addAll(pendingMoves);
            movesList.add(moves);
            pendingMoves.clear();
            Runnable runnable = new Runnable() {

                @Override
                public void run()
                {
                    for(MoveInfo moveInfo : moves)
                        animateMoveImpl(moveInfo.holder, moveInfo.fromX, moveInfo.fromY, moveInfo.toX, moveInfo.toY);
                    // Once started, the moves are tracked through moveAnimations, so the batch is
                    // discarded.
                    moves.clear();
                    movesList.remove(moves);
                }
            };
            if(removalsPending)
            {
                MoveInfo firstMove = moves.get(0);
                if(firstMove != null)
                {
                    RecyclerView.b0_2 firstHolder = firstMove.holder;
                    if(firstHolder != null)
                    {
                        // The start is posted on the first view of the batch, delayed by d so
                        // removals go first.
                        z.h.q.o.a(firstHolder.e_4, runnable, d);
                    } else
                    {
                        moves.clear();
                        movesList.remove(moves);
                    }
                } else
                {
                    moves.clear();
                    movesList.remove(moves);
                }
            } else
            {
                runnable.run();
            }
        }
        if(changesPending)
        {
            final ArrayList<ChangeInfo> changes = new ArrayList<>();
            changes.addAll(pendingChanges);
            changesList.add(changes);
            pendingChanges.clear();
            Runnable runnable1 = new Runnable() {

                @Override
                public void run()
                {
                    for(ChangeInfo changeInfo : changes)
                        animateChangeImpl(changeInfo);
                    changes.clear();
                    changesList.remove(changes);
                }
            };
            if(removalsPending)
            {
                ChangeInfo firstChange = changes.get(0);
                if(firstChange != null)
                {
                    RecyclerView.b0_2 firstHolder = firstChange.oldHolder;
                    if(firstHolder != null)
                    {
                        // Posted on the first old view of the batch with the same delay d as the
                        // moves.
                        z.h.q.o.a(firstHolder.e_4, runnable1, d);
                    } else
                    {
                        changes.clear();
                        changesList.remove(changes);
                    }
                } else
                {
                    changes.clear();
                    changesList.remove(changes);
                }
            } else
            {
                runnable1.run();
            }
        }
        // Additions start after removals plus the longer of moves and changes.
        if(additionsPending)
        {
            final ArrayList<RecyclerView.b0_2> additions = new ArrayList<>();
            additions.addAll(pendingAdditions);
            additionsList.add(additions);
            pendingAdditions.clear();
            Runnable runnable2 = new Runnable() {

                @Override
                public void run()
                {
                    for(RecyclerView.b0_2 holder : additions)
                        animateAddImpl(holder);
                    additions.clear();
                    additionsList.remove(additions);
                }
            };
            if(removalsPending || movesPending || changesPending)
            {
                long removeDelay = 0L;
                long totalDelay;
                if(removalsPending)
                    removeDelay = d;
                long moveDelay;
                long changeDelay;
                if(movesPending)
                    moveDelay = e_4;
                else
                    moveDelay = 0L;
                if(changesPending)
                    changeDelay = f;
                else
                    changeDelay = 0L;
                totalDelay = Math.max(moveDelay, changeDelay) + removeDelay;
                RecyclerView.b0_2 firstHolder = additions.get(0);
                if(firstHolder != null)
                {
                    // Posted on the first added view, delayed until the earlier phases are
                    // expected to be done.
                    z.h.q.o.a(firstHolder.e_4, runnable2, totalDelay);
                } else
                {
                    additions.clear();
                    additionsList.remove(additions);
                }
            } else
            {
                runnable2.run();
            }
        }
    }


    public static TimeInterpolator defaultInterpolator;
    public ArrayList<RecyclerView.b0_2> addAnimations;
    public ArrayList<ArrayList<RecyclerView.b0_2>> additionsList;
    public ArrayList<RecyclerView.b0_2> changeAnimations;
    public ArrayList<ArrayList<ChangeInfo>> changesList;
    public ArrayList<RecyclerView.b0_2> moveAnimations;
    public ArrayList<ArrayList<MoveInfo>> movesList;
    public ArrayList<RecyclerView.b0_2> pendingAdditions;
    public ArrayList<ChangeInfo> pendingChanges;
    public ArrayList<MoveInfo> pendingMoves;
    public ArrayList<RecyclerView.b0_2> pendingRemovals;
    public ArrayList<RecyclerView.b0_2> removeAnimations;

    public static class ChangeInfo
    {
        public int fromX;
        public int fromY;
        public RecyclerView.b0_2 newHolder;
        public RecyclerView.b0_2 oldHolder;
        public int toX;
        public int toY;

        public ChangeInfo(RecyclerView.b0_2 oldHolder, RecyclerView.b0_2 newHolder, int fromX, int fromY, int toX, int toY)
        {
            this.oldHolder = oldHolder;
            this.newHolder = newHolder;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }

        @Override
        public String toString()
        {
            return (new StringBuilder()).append("ChangeInfo{oldHolder=").append(oldHolder).append(", newHolder=").append(newHolder).append(", fromX=").append(fromX).append(", fromY=").append(fromY).append(", toX=").append(toX).append(", toY=").append(toY).append('}').toString();
        }
    }

    public abstract static class ListenerAdapter
        implements z.h.q.r
    {

        @Override
        public void a(View view) { }

    }

    public static class MoveInfo
    {

        public int fromX;
        public int fromY;
        public RecyclerView.b0_2 holder;
        public int toX;
        public int toY;

        public MoveInfo(RecyclerView.b0_2 holder, int fromX, int fromY, int toX, int toY)
        {
            this.holder = holder;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }
    }

}
