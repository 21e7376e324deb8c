package app.story.feed.viewholder

/**
 * Each call re-syncs share and save with collageView.isAllLoaded.
 */
class CollageRefreshAction(val holder: CollageHolder) : () -> Unit {
    override fun invoke() {
        // 모든 이미지 로딩이 완료 되었을 때만 버튼 활성화
        holder.setActionsEnabled(holder.collageView.isAllLoaded)
    }
}
