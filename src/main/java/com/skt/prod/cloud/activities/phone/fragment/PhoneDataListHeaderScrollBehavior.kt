package com.skt.prod.cloud.activities.phone.fragment

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.view.NestedRecyclerView
import kotlin.math.min

class PhoneDataListHeaderScrollBehavior(
        context: Context,
        attrs: AttributeSet?
) : CoordinatorLayout.Behavior<View>(context, attrs) {

    /**
     * - headerHidden 과 실제 헤더의 tranlsation 는 완전히 일치하지 않는다.
     */
    private var headerHidden = false

    internal var onHeaderHidden: (() -> Unit)? = null
    internal var onHeaderShown: (() -> Unit)? = null

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // Only the base list with this id moves the header; other targets pass straight to the
        // touch check below.
        if (target.id == R.id.rv_fragment_base_list) {
            val childHeight = child.height

            if (target is NestedRecyclerView) {
                // Header translationY runs from -childHeight (fully hidden) to 0 (fully shown); it
                // is pulled down only while the first item is fully visible and the user scrolls up.
                if ((target.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() == 0 && child.translationY < 0f && dy < 0) {
                    // 스크롤을 위로 넘겨 header 가 보이게 되는 경우

                    child.translationY -= dy

                    // header 의 상단이 완전히 내려온 상태
                    when {
                        // Example: translationY -30, dy -50 gives 20, so consumed is -50 + 20 =
                        // -30 and the header stops at 0.
                        child.translationY > 0f -> {
                            // consume 되어야 하는 값보다 큰 값으로 반영된 case.
                            // child 의 max y 를 0f 로 제한하고 consumed 에는 yLower 에서 child.y 를 뺀 값이 전달되어야 함.
                            consumed[1] = dy + child.translationY.toInt()
                            child.translationY = 0f
                        }
                        else -> {
                            consumed[1] = dy
                        }
                    }
                    // The list moves by the same consumed amount, so it stays directly below the
                    // header.
                    target.apply { translationY -= consumed[1] }

                    // Entry required translationY < 0, so this fires only on the step that brings
                    // the header to 0.
                    if (child.translationY == 0f) {
                        headerHidden = true
                        onHeaderHidden?.invoke()
                    }
                } else if (child.translationY > -childHeight  && dy > 0) {
                    // 스크롤을 아래로 넘겨 header 가 사라지게 되는 경우

                    var deltaY = dy
                    // At offset 0, the header may rise only by the content left over. Example:
                    // range 2000, height 1800, translationY 0 gives 200, so dy 300 becomes 200;
                    // short content gives 0 and the header stays put.
                    if (target.computeVerticalScrollOffset() == 0) {
                        // box 영역에서 진행된 scroll 이 아닌 상태
                        deltaY = target.computeVerticalScrollRange().minus(target.height.minus(target.translationY.toInt())).let {
                            if (it > 0) {
                                // scrollable 상황에서의 block
                                min(dy, it)
                            }else {
                                0
                            }
                        }
                    }

                    child.translationY -= deltaY

                    // header 의 하단이 완전히 올라간 상태
                    when {
                        // Example: childHeight 100, translationY -80, deltaY 50 gives -130, so
                        // consumed is 50 - 30 = 20 and the header stops at -100.
                        child.translationY < -childHeight -> {
                            // consume 되어야 하는 값보다 큰 값으로 반영된 case.
                            // child 의 min y 를 let -childHeight 제한하고 consumed 에는 yLow 에서 child.y 를 뺀 값이 전달되어야 함.
                            consumed[1] = deltaY - (-childHeight - child.translationY.toInt())
                            child.translationY = (-childHeight).toFloat()
                        }
                        else -> {
                            consumed[1] = deltaY
                        }
                    }
                    target.apply { translationY -= consumed[1] }

                    // Fires once per transition, since the flag is cleared here and set again only
                    // when the header reaches 0.
                    if (headerHidden && child.translationY < 0) {
                        headerHidden = false
                        onHeaderShown?.invoke()
                    }
                }
            }
        }
        // 터치에 의한 스크롤인 경우에만 호출
        if (type == ViewCompat.TYPE_TOUCH) super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
    }

    /**
     * Returning false keeps nested scroll events from any other target away from this behavior.
     */
    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        return target.id == R.id.rv_fragment_base_list && target is NestedRecyclerView
    }
}
