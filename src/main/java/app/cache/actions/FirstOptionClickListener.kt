package app.cache.actions

import android.view.View
import e.a.a.b.a.support.DebouncedClickListener

/**
 * 52번 메뉴 아이템 클릭을 [ActionMenuController.animateTo] 함수에 전달하는 클릭리스너.
 */
class FirstOptionClickListener(val presenter: ActionMenuController) : DebouncedClickListener() {


    /**
     * Option 52 exists only when the download prevention policy is off.
     */
    override fun onDebouncedClick(v: View) {
        presenter.animateTo(52)
    }

}
