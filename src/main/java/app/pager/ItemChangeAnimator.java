/*
 * Animates RecyclerView item updates: removals fade out, moves slide from their old offsets,
 * changes slide and cross-fade the old and new views, and additions fade in. runPendingAnimations
 * turns queued requests into batches that start now or after delays, and each started view
 * animation reports back through the SimpleItemAnimator dispatch methods. endAnimation and
 * endAnimations jump entries to their end values and remove them from every list.
 * dispatchAnimationsFinished fires when the last list empties.
 */
package app.pager;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests are only queued by animateRemove, animateAdd, animateMove and animateChange, and start
 * when runPendingAnimations() runs. The pending* lists hold entries not yet started. The *List
 * lists hold batches waiting on a delay. The *Animations lists hold holders whose animation is
 * running. isRunning() reports busy while any of these is non-empty.
 */
public class ItemChangeAnimator extends SimpleItemAnimator
{

    /**
     * Eleven empty lists: four pending queues, three lists of delayed batches and four lists of
     * running holders.
     */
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
     * The holder stays in addAnimations until onAnimationEnd, so isRunning() keeps reporting busy
     * until the fade ends.
     */
    public final void animateAddImpl(final RecyclerView.ViewHolder holder)
    {
        // The view starts from alpha 0, set in animateAdd, and fades to 1.
        final View view = holder.itemView;
        final ViewPropertyAnimatorCompat animation = ViewCompat.animate(view);
        addAnimations.add(holder);
        animation.alpha(1.0F);
        animation.setDuration(getAddDuration());
        animation.setListener(new ListenerAdapter() {

            @Override
            public void onAnimationCancel(View view)
            {
                // A canceled fade snaps the view to full alpha rather than leaving it partly
                // transparent.
                view.setAlpha(1.0F);
            }

            @Override
            public void onAnimationEnd(View view)
            {
                // ViewCompat.animate returns an animator tied to the view and reused by later
                // animations, so the listener is cleared to keep this callback from firing for
                // them.
                animation.setListener((ViewPropertyAnimatorListener) null);
                ItemChangeAnimator.this.dispatchAnimationFinished(holder);
                // It is removed before dispatchFinishedIfIdle, otherwise isRunning() would still
                // see this holder and the finish would not be dispatched.
                addAnimations.remove(holder);
                dispatchFinishedIfIdle();
            }

            @Override
            public void onAnimationStart(View view)
            {
                ItemChangeAnimator.this.dispatchAddStarting(holder);
            }
        });
        animation.start();
    }

    /**
     * Either holder may be null, and each present side animates on its own. The old view slides by
     * (toX - fromX, toY - fromY) while fading to 0. The new view slides from the offset and alpha
     * 0 set in animateChange back to zero translation and alpha 1.
     */
    public final void animateChangeImpl(final ChangeInfo changeInfo)
    {
        View newView = null;
        RecyclerView.ViewHolder oldHolder = changeInfo.oldHolder;
        View oldView;
        // Either side may be null, so each view is looked up only when its holder exists.
        if(oldHolder == null)
            oldView = null;
        else
            oldView = oldHolder.itemView;
        RecyclerView.ViewHolder newHolder = changeInfo.newHolder;
        if(newHolder != null)
            newView = newHolder.itemView;
        if(oldView != null)
        {
            final ViewPropertyAnimatorCompat oldViewAnim = ViewCompat.animate(oldView);
            oldViewAnim.setDuration(getChangeDuration());
            // The holder is registered before the animation starts, so isRunning() counts it from
            // the first frame.
            changeAnimations.add(changeInfo.oldHolder);
            // The old view slides by the whole layout delta. For example, fromX 0 and toX 120 move
            // it 120 pixels right while it fades out.
            oldViewAnim.translationX(changeInfo.toX - changeInfo.fromX);
            oldViewAnim.translationY(changeInfo.toY - changeInfo.fromY);
            oldViewAnim.alpha(0.0F);
            oldViewAnim.setListener(new ListenerAdapter() {

                @Override
                public void onAnimationEnd(View view)
                {
                    oldViewAnim.setListener((ViewPropertyAnimatorListener) null);
                    // The values are reset so the view comes back at rest once it is reused; only
                    // the animation had hidden and shifted it.
                    view.setAlpha(1.0F);
                    view.setTranslationX(0.0F);
                    view.setTranslationY(0.0F);
                    ItemChangeAnimator.this.dispatchAnimationFinished(changeInfo.oldHolder);
                    changeAnimations.remove(changeInfo.oldHolder);
                    // This does the same idle check as dispatchFinishedIfIdle, after this holder
                    // has left changeAnimations.
                    if(!ItemChangeAnimator.this.isRunning())
                        ItemChangeAnimator.this.dispatchAnimationsFinished();
                }

                @Override
                public void onAnimationStart(View view)
                {
                    // true marks the old side of the change.
                    ItemChangeAnimator.this.dispatchChangeStarting(changeInfo.oldHolder, true);
                }
            });
            oldViewAnim.start();
        }
        if(newView != null)
        {
            final ViewPropertyAnimatorCompat newViewAnimation = ViewCompat.animate(newView);
            changeAnimations.add(changeInfo.newHolder);
            // animateChange set this view's translation to minus the delta, so animating to 0
            // lands it on its laid-out position.
            newViewAnimation.translationX(0.0F);
            newViewAnimation.translationY(0.0F);
            newViewAnimation.setDuration(getChangeDuration());
            newViewAnimation.alpha(1.0F);
            // A final copy lets the listener reach the new view.
            final View animatedNewView = newView;
            newViewAnimation.setListener(new ListenerAdapter() {

                @Override
                public void onAnimationEnd(View view)
                {
                    newViewAnimation.setListener((ViewPropertyAnimatorListener) null);
                    // The view is reset to rest even if the animation stopped early.
                    animatedNewView.setAlpha(1.0F);
                    animatedNewView.setTranslationX(0.0F);
                    animatedNewView.setTranslationY(0.0F);
                    ItemChangeAnimator.this.dispatchAnimationFinished(changeInfo.newHolder);
                    changeAnimations.remove(changeInfo.newHolder);
                    if(!ItemChangeAnimator.this.isRunning())
                        ItemChangeAnimator.this.dispatchAnimationsFinished();
                }

                @Override
                public void onAnimationStart(View view)
                {
                    // false marks the new side of the change.
                    ItemChangeAnimator.this.dispatchChangeStarting(changeInfo.newHolder, false);
                }
            });
            newViewAnimation.start();
        }
    }

    /**
     * The view starts at the negative offset set in animateMove. Animating translation to 0 slides
     * it into its laid-out place. Only axes that moved are animated.
     */
    public final void animateMoveImpl(final RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY)
    {
        final View view = holder.itemView;
        final int deltaX = toX - fromX;
        final int deltaY = toY - fromY;
        // These calls only set targets on the view's shared animator. The animator fetched next is
        // the same one, and starting it runs these targets.
        if(deltaX != 0)
            ViewCompat.animate(view).translationX(0.0F);
        if(deltaY != 0)
            ViewCompat.animate(view).translationY(0.0F);
        final ViewPropertyAnimatorCompat animation = ViewCompat.animate(view);
        // The holder is added before start so isRunning() sees it while the slide runs.
        moveAnimations.add(holder);
        animation.setDuration(getMoveDuration());
        animation.setListener(new ListenerAdapter() {

            @Override
            public void onAnimationCancel(View view)
            {
                // Only axes that were being animated are reset on cancel.
                if(deltaX != 0)
                    view.setTranslationX(0.0F);
                if(deltaY != 0)
                    view.setTranslationY(0.0F);
            }

            @Override
            public void onAnimationEnd(View view)
            {
                animation.setListener((ViewPropertyAnimatorListener) null);
                // The holder is reported finished before it leaves moveAnimations, so the idle
                // check that follows can dispatch the overall finish.
                ItemChangeAnimator.this.dispatchAnimationFinished(holder);
                moveAnimations.remove(holder);
                dispatchFinishedIfIdle();
            }

            @Override
            public void onAnimationStart(View view)
            {
                ItemChangeAnimator.this.dispatchMoveStarting(holder);
            }
        });
        animation.start();
    }

    /**
     * Cancels the view animation of every holder in the list, walking from the last index down.
     */
    public final void cancelAnimations(List<RecyclerView.ViewHolder> list)
    {
        for(int index = -1 + list.size(); index >= 0; index--)
            ViewCompat.animate(list.get(index).itemView).cancel();

    }

    /**
     * Each finishing animation calls this, and only the call made once every list is empty
     * dispatches the overall finish.
     */
    public final void dispatchFinishedIfIdle()
    {
        if(!isRunning())
            dispatchAnimationsFinished();
    }

    /**
     * Detaches holder from whichever side of changeInfo holds it, resets its view and reports it
     * via dispatchAnimationFinished(holder). It returns false and touches nothing if holder is on
     * neither side. If holder is on both sides, only newHolder is cleared.
     */
    public final boolean clearChangeInfoHolder(ChangeInfo changeInfo, RecyclerView.ViewHolder holder)
    {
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
        // Undoes what animateChange and animateChangeImpl may have set on the view: alpha and
        // translation.
        holder.itemView.setAlpha(1.0F);
        holder.itemView.setTranslationX(0.0F);
        holder.itemView.setTranslationY(0.0F);
        dispatchAnimationFinished(holder);
        return true;
    }

    /**
     * Detaches the holder from each ChangeInfo in the list and drops entries left with neither
     * holder. The walk runs backwards so removals do not shift entries not yet visited.
     */
    public final void removeHolderFromChanges(List<ChangeInfo> list, RecyclerView.ViewHolder holder)
    {
        for(int index = -1 + list.size(); index >= 0; index--)
        {
            ChangeInfo changeInfo = list.get(index);
            // An entry stays in the list while its other side still holds a holder.
            if(clearChangeInfoHolder(changeInfo, holder) && changeInfo.oldHolder == null && changeInfo.newHolder == null)
                list.remove(changeInfo);
        }

    }

    /**
     * The default interpolator comes from a fresh ValueAnimator and is cached statically once.
     * endAnimation(holder) then ends anything queued or running for this holder, so each new
     * request starts from its end state.
     */
    public final void prepareAnimation(RecyclerView.ViewHolder holder)
    {
        if(defaultInterpolator == null)
            defaultInterpolator = (new ValueAnimator()).getInterpolator();
        // ViewCompat.animate wraps this same framework animator, so animations started through it
        // use the default interpolator instead of one set earlier.
        holder.itemView.animate().setInterpolator(defaultInterpolator);
        endAnimation(holder);
    }

    /**
     * Queues a removal, which does not start before runPendingAnimations(). It always returns true.
     */
    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder)
    {
        // Ending first settles anything the holder had queued or running, so the fade-out starts
        // from its end state.
        prepareAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    /**
     * Queues a move starting from where the view currently appears, so an item stopped mid-slide
     * continues from there. For example, fromX 100 with translationX -30 gives startX 70, and toX
     * 200 gives deltaX 130 and translation -130. It returns false and reports finished when
     * nothing moves.
     */
    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY)
    {
        View view = holder.itemView;
        // The int cast truncates, so fromX 10 with translation 2.7 gives 12.
        int startX = (int)((float)fromX + view.getTranslationX());
        int startY = (int)((float)fromY + holder.itemView.getTranslationY());
        // Translation must be read before this call, because endAnimation(holder) zeroes it when
        // the holder has a pending move.
        prepareAnimation(holder);
        int deltaX = toX - startX;
        int deltaY = toY - startY;
        boolean scheduled;
        if(deltaX == 0 && deltaY == 0)
        {
            // There is no distance to animate, so the holder is reported finished at once and
            // nothing is queued.
            dispatchAnimationFinished(holder);
            scheduled = false;
        } else
        {
            // The view is pushed back to its old position, and animateMoveImpl later slides it to
            // 0.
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
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY)
    {
        // The same holder on both sides is handled as a plain move.
        if(oldHolder == newHolder)
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        // oldHolder must not be null, since its view is read before any check. Its values are read
        // before prepareAnimation, which may reset them while ending earlier animations.
        float translationX = oldHolder.itemView.getTranslationX();
        float translationY = oldHolder.itemView.getTranslationY();
        float alpha = oldHolder.itemView.getAlpha();
        prepareAnimation(oldHolder);
        // The old view's offset is subtracted from the layout delta. For example, fromX 0, toX 100
        // and translationX 20 give deltaX 80, so the new view starts at -80.
        int deltaX = (int)(((float)(toX - fromX) - translationX));
        int deltaY = (int)(((float)(toY - fromY) - translationY));
        // These restore where the old view visually was, so it starts its slide from there rather
        // than from a reset position.
        oldHolder.itemView.setTranslationX(translationX);
        oldHolder.itemView.setTranslationY(translationY);
        oldHolder.itemView.setAlpha(alpha);
        if(newHolder != null)
        {
            prepareAnimation(newHolder);
            newHolder.itemView.setTranslationX(-deltaX);
            newHolder.itemView.setTranslationY(-deltaY);
            // The new view is hidden until its fade-in starts.
            newHolder.itemView.setAlpha(0.0F);
        }
        pendingChanges.add(new ChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY));
        return true;
    }

    /**
     * Ends everything recorded for one holder at every stage. It cancels its view animation,
     * resets moved, faded or changed views to rest, reports each ended queued entry finished,
     * removes the holder from the running lists and then does an idle check.
     */
    @Override
    public void endAnimation(RecyclerView.ViewHolder holder)
    {
        View view = holder.itemView;
        // Cancel comes first so no running animation keeps changing the values reset below.
        ViewCompat.animate(view).cancel();
        // Walking by index from the end lets matches be removed in place.
        for(int index = -1 + pendingMoves.size(); index >= 0; index--)
        {
            if(pendingMoves.get(index).holder == holder)
            {
                view.setTranslationY(0.0F);
                view.setTranslationX(0.0F);
                dispatchAnimationFinished(holder);
                pendingMoves.remove(index);
            }
        }

        removeHolderFromChanges(pendingChanges, holder);
        // remove returns true only if the holder was queued, so finish is reported only for
        // entries that existed.
        if(pendingRemovals.remove(holder))
        {
            view.setAlpha(1.0F);
            dispatchAnimationFinished(holder);
        }
        if(pendingAdditions.remove(holder))
        {
            view.setAlpha(1.0F);
            dispatchAnimationFinished(holder);
        }
        // Emptied batches are dropped because an empty batch still left in changesList makes
        // isRunning() report busy.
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
                    dispatchAnimationFinished(holder);
                    moves.remove(moveIndex);
                    if(moves.isEmpty())
                        movesList.remove(index);
                    // Stops at the first match in this batch. animateMove ends any pending move of
                    // the holder before queuing a new one, so a batch lists it at most once.
                    break;
                }
            }
        }

        for(int index = -1 + additionsList.size(); index >= 0; index--)
        {
            ArrayList<RecyclerView.ViewHolder> additions = additionsList.get(index);
            // A holder in an unstarted addition batch still has alpha 0 from animateAdd, so it is
            // made visible here.
            if(additions.remove(holder))
            {
                view.setAlpha(1.0F);
                dispatchAnimationFinished(holder);
                if(additions.isEmpty())
                    additionsList.remove(index);
            }
        }

        // Running entries are only removed from the lists here, because their view animations were
        // canceled at the top.
        removeAnimations.remove(holder);
        addAnimations.remove(holder);
        changeAnimations.remove(holder);
        moveAnimations.remove(holder);
        if(!isRunning())
            dispatchAnimationsFinished();
    }

    /**
     * Non-empty payloads always allow reuse; otherwise the base class decides.
     */
    @Override
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder holder, List<Object> list)
    {
        boolean reusable;
        if(!list.isEmpty() || super.canReuseUpdatedViewHolder(holder, list))
            reusable = true;
        else
            reusable = false;
        return reusable;
    }

    /**
     * Jumps everything to its end in a fixed order: pending entries that never started, then
     * delayed batches, then running animations, and finally dispatchAnimationsFinished(). The later
     * steps run only while isRunning() still reports busy.
     */
    @Override
    public void endAnimations()
    {
        for(int index = -1 + pendingMoves.size(); index >= 0; index--)
        {
            MoveInfo moveInfo = pendingMoves.get(index);
            View view = moveInfo.holder.itemView;
            view.setTranslationY(0.0F);
            view.setTranslationX(0.0F);
            dispatchAnimationFinished(moveInfo.holder);
            pendingMoves.remove(index);
        }

        // Pending removals have not started and their alpha is unchanged, so only the removal
        // finish is reported.
        for(int index = -1 + pendingRemovals.size(); index >= 0; index--)
        {
            dispatchRemoveFinished(pendingRemovals.get(index));
            pendingRemovals.remove(index);
        }

        for(int index = -1 + pendingAdditions.size(); index >= 0; index--)
        {
            RecyclerView.ViewHolder holder = pendingAdditions.get(index);
            holder.itemView.setAlpha(1.0F);
            dispatchAnimationFinished(holder);
            pendingAdditions.remove(index);
        }

        // Both sides are cleared through clearChangeInfoHolder, which resets and reports each
        // view. The emptied entries go with the clear that follows.
        for(int index = -1 + pendingChanges.size(); index >= 0; index--)
        {
            ChangeInfo changeInfo = pendingChanges.get(index);
            if(changeInfo.oldHolder != null)
                clearChangeInfoHolder(changeInfo, changeInfo.oldHolder);
            if(changeInfo.newHolder != null)
                clearChangeInfoHolder(changeInfo, changeInfo.newHolder);
        }

        pendingChanges.clear();
        // If the pending lists were the only work, they are now empty, isRunning() is false, and
        // no finish is dispatched here.
        if(isRunning())
        {
            // Batches that have not started still carry the offsets set when they were queued, so
            // each view is reset and reported.
            for(int index = -1 + movesList.size(); index >= 0; index--)
            {
                ArrayList<MoveInfo> moves = movesList.get(index);
                for(int moveIndex = -1 + moves.size(); moveIndex >= 0; moveIndex--)
                {
                    MoveInfo moveInfo = moves.get(moveIndex);
                    View view = moveInfo.holder.itemView;
                    view.setTranslationY(0.0F);
                    view.setTranslationX(0.0F);
                    dispatchAnimationFinished(moveInfo.holder);
                    moves.remove(moveIndex);
                    // An emptied batch is removed by identity so isRunning() stops counting it.
                    if(moves.isEmpty())
                        movesList.remove(moves);
                }

            }

            for(int index = -1 + additionsList.size(); index >= 0; index--)
            {
                ArrayList<RecyclerView.ViewHolder> additions = additionsList.get(index);
                for(int additionIndex = -1 + additions.size(); additionIndex >= 0; additionIndex--)
                {
                    RecyclerView.ViewHolder holder = additions.get(additionIndex);
                    holder.itemView.setAlpha(1.0F);
                    dispatchAnimationFinished(holder);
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

            // Running view animations are canceled only after every queued and batched entry is
            // settled, and then the overall finish is dispatched.
            cancelAnimations(removeAnimations);
            cancelAnimations(moveAnimations);
            cancelAnimations(addAnimations);
            cancelAnimations(changeAnimations);
            dispatchAnimationsFinished();
        }
    }

    @Override
    public boolean isRunning()
    {
        // Checks all eleven lists. A batch list that holds only an emptied batch still counts as
        // busy, which is why emptied batches are removed wherever they are drained.
        return !pendingAdditions.isEmpty() || !pendingChanges.isEmpty() || !pendingMoves.isEmpty() || !pendingRemovals.isEmpty() || !moveAnimations.isEmpty() || !removeAnimations.isEmpty() || !addAnimations.isEmpty() || !changeAnimations.isEmpty() || !movesList.isEmpty() || !additionsList.isEmpty() || !changesList.isEmpty();
    }

    /**
     * An addition starts at alpha 0 and fades in once runPendingAnimations() runs.
     */
    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder)
    {
        prepareAnimation(holder);
        // Alpha 0 hides the view until its fade starts, which other phases may delay.
        holder.itemView.setAlpha(0.0F);
        pendingAdditions.add(holder);
        return true;
    }

    /**
     * Removals start at once. Moves and changes are posted with the remove duration as delay when
     * removals ran, and otherwise run now. Additions wait the remove duration plus the larger of the
     * move and change durations, counting only phases that are present. For example, with removals
     * and moves but no changes they wait remove + move duration, and with only changes they wait
     * the change duration.
     */
    @Override
    public void runPendingAnimations()
    {
        boolean removalsPending = !pendingRemovals.isEmpty();
        boolean movesPending = !pendingMoves.isEmpty();
        boolean changesPending = !pendingChanges.isEmpty();
        boolean additionsPending = !pendingAdditions.isEmpty();
        // With nothing queued it returns without dispatching anything.
        if(!removalsPending && !movesPending && !additionsPending && !changesPending)
            return;
        // Removals start immediately, each with its own ChangeListener that reports start and end
        // for its holder.
        for(RecyclerView.ViewHolder holder : pendingRemovals)
        {
            ViewPropertyAnimatorCompat animation = ViewCompat.animate(holder.itemView);
            removeAnimations.add(holder);
            animation.setDuration(getRemoveDuration());
            animation.alpha(0.0F);
            animation.setListener(new ChangeListener(this, holder, animation));
            animation.start();
        }

        pendingRemovals.clear();
        // Moves and changes start once removals are done.
        if(movesPending)
        {
            // The batch is copied so new requests can queue in pendingMoves meanwhile. It sits in
            // movesList until it starts, so endAnimation(holder) and endAnimations() can still
            // find and end it.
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
                    // Once every move has started, the batch is emptied and removed, and the
                    // holders are tracked in moveAnimations instead.
                    moves.clear();
                    movesList.remove(moves);
                }
            };
            if(removalsPending)
            {
                // movesPending guarantees the batch has an entry. Without a holder to post on, the
                // batch is dropped without starting.
                MoveInfo firstMove = moves.get(0);
                if(firstMove != null)
                {
                    RecyclerView.ViewHolder firstHolder = firstMove.holder;
                    if(firstHolder != null)
                    {
                        // The start is posted on the first view of the batch, delayed by the
                        // remove duration so removals go first.
                        ViewCompat.postOnAnimationDelayed(firstHolder.itemView, runnable, getRemoveDuration());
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
                // Without removals the moves start now, and the batch leaves movesList during this
                // call.
                runnable.run();
            }
        }
        if(changesPending)
        {
            // The batch is copied and tracked in changesList in the same way as the moves batch.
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
                    // oldHolder's view is used to post on, falling back to newHolder's view.
                    RecyclerView.ViewHolder firstHolder = firstChange.oldHolder != null ? firstChange.oldHolder : firstChange.newHolder;
                    if(firstHolder != null)
                    {
                        // Posted on a view of the first change in the batch with the same delay
                        // (the remove duration) as the moves.
                        ViewCompat.postOnAnimationDelayed(firstHolder.itemView, runnable1, getRemoveDuration());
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
                // Without removals the changes start at once.
                runnable1.run();
            }
        }
        // Additions start after removals plus the longer of moves and changes.
        if(additionsPending)
        {
            // The batch is copied and tracked in additionsList in the same way as the other
            // batches.
            final ArrayList<RecyclerView.ViewHolder> additions = new ArrayList<>();
            additions.addAll(pendingAdditions);
            additionsList.add(additions);
            pendingAdditions.clear();
            Runnable runnable2 = new Runnable() {

                @Override
                public void run()
                {
                    for(RecyclerView.ViewHolder holder : additions)
                        animateAddImpl(holder);
                    additions.clear();
                    additionsList.remove(additions);
                }
            };
            if(removalsPending || movesPending || changesPending)
            {
                // For example, with remove 100, move 200 and change 300 all present, the delay is
                // 100 plus 300, which is 400.
                long removeDelay = 0L;
                long totalDelay;
                if(removalsPending)
                    removeDelay = getRemoveDuration();
                long moveDelay;
                long changeDelay;
                if(movesPending)
                    moveDelay = getMoveDuration();
                else
                    moveDelay = 0L;
                if(changesPending)
                    changeDelay = getChangeDuration();
                else
                    changeDelay = 0L;
                totalDelay = Math.max(moveDelay, changeDelay) + removeDelay;
                // The start is posted on the view of the first addition in the batch.
                RecyclerView.ViewHolder firstHolder = additions.get(0);
                if(firstHolder != null)
                {
                    ViewCompat.postOnAnimationDelayed(firstHolder.itemView, runnable2, totalDelay);
                } else
                {
                    additions.clear();
                    additionsList.remove(additions);
                }
            } else
            {
                // No other phase is present, so the fades start now.
                runnable2.run();
            }
        }
    }


    /**
     * This is static: the first prepareAnimation of any instance sets it, and all instances share
     * it afterwards.
     */
    public static TimeInterpolator defaultInterpolator;
    public ArrayList<RecyclerView.ViewHolder> addAnimations;
    /**
     * Each inner list is one batch of additions waiting for its posted start. It is removed when
     * the batch starts or is fully ended.
     */
    public ArrayList<ArrayList<RecyclerView.ViewHolder>> additionsList;
    public ArrayList<RecyclerView.ViewHolder> changeAnimations;
    /**
     * Each inner list is one batch of changes waiting for its start, handled in the same way as
     * the addition batches.
     */
    public ArrayList<ArrayList<ChangeInfo>> changesList;
    public ArrayList<RecyclerView.ViewHolder> moveAnimations;
    /**
     * Each inner list is one batch of moves waiting for its start, handled in the same way as the
     * addition batches.
     */
    public ArrayList<ArrayList<MoveInfo>> movesList;
    public ArrayList<RecyclerView.ViewHolder> pendingAdditions;
    public ArrayList<ChangeInfo> pendingChanges;
    public ArrayList<MoveInfo> pendingMoves;
    public ArrayList<RecyclerView.ViewHolder> pendingRemovals;
    public ArrayList<RecyclerView.ViewHolder> removeAnimations;

    /**
     * One change request. The from and to values are layout positions, and each holder is set to
     * null once its side is ended. Lists drop the entry when both holders are null.
     */
    public static class ChangeInfo
    {
        public int fromX;
        public int fromY;
        public RecyclerView.ViewHolder newHolder;
        public RecyclerView.ViewHolder oldHolder;
        public int toX;
        public int toY;

        public ChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY)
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

    /**
     * Supplies a no-op cancel, so subclasses must implement only the start and end callbacks.
     */
    public abstract static class ListenerAdapter
        implements ViewPropertyAnimatorListener
    {

        @Override
        public void onAnimationCancel(View view) { }

    }

    /**
     * One queued move. fromX and fromY already include the view's translation at the time it was
     * queued, as computed in animateMove.
     */
    public static class MoveInfo
    {

        public int fromX;
        public int fromY;
        public RecyclerView.ViewHolder holder;
        public int toX;
        public int toY;

        public MoveInfo(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY)
        {
            this.holder = holder;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }
    }

}
