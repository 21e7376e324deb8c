package app.cache.actions

import app.base.activity.ToolbarBaseActivity
import app.cloud.selection.menu.SelectionMenuBase
import app.di.activities.AppComponent
import app.fileoption.PopupMenuView
import com.skt.prod.cloud.application.CloudApplication

/**
 * 선택 액션 컨트롤러.
 *
 * 선택 모드에 따라 메뉴 아이템(52, 6)을 활성화하거나 비활성화한다. 아이템 클릭은 리스너를 통해 [animateTo] 함수에
 * 전달된다.
 *
 * @see FirstOptionClickListener
 * @see SecondOptionClickListener
 *
 */
abstract class ActionMenuController : SelectionMenuBase {

    val menu: PopupMenuView

    constructor(activity: ToolbarBaseActivity) : super(activity) {
        val builder = PopupMenuView.Builder(
            this.host, 0, 1,
            false
        )

        // 다운로드 방지 정책이 아닐 때만 52번 아이템을 넣는다.
        val settings = (CloudApplication.getInstance().getPreferences() as AppComponent).settings

        // A null over-quota policy throws here and the controller is never built.
        val overQuotaPolicy = settings.value!!
        if (!overQuotaPolicy.isPreventDownloadFunction) {
            builder.addOption(52, FirstOptionClickListener(this))
        }

        builder.addOption(6, SecondOptionClickListener(this))


        val view = builder.create(null)// view 뷰를 멤버필드 객체에 할당
        this.menu = view

        // This must run after menu is assigned, because reset() hands menu to popupView.
        reset()
    }

    /**
     * Only 0 disables both items. Any other value, such as mode 2, enables both.
     */
    override fun applyState(enableBits: Int) {
        if (enableBits == 0) {
            menu.setItemEnabled(52, false)
            menu.setItemEnabled(6, false)
        } else {
            menu.setItemEnabled(52, true)
            menu.setItemEnabled(6, true)
        }
    }

    override fun reset() {
        updateMenu(null)

        current = menu
    }

    /**
     * Enables the items whose ids are given (52, 6) and disables the others.
     */
    override fun setVisibleItems(iArr: IntArray) {
        menu.setItemEnabled(52, iArr.contains(52))
        menu.setItemEnabled(6, iArr.contains(6))
    }

    /**
     * 열림 여부에 따라 선택 모드(2 또는 0)를 적용한다.
     *
     */
    fun setMode(isOpen: Boolean) {
        // The open state maps to 2 and enables the items. The closed state maps to 0 and disables
        // them.
        val mode = if (isOpen) {
            2
        } else {
            0
        }
        applyState(mode)
    }


}
