/*
 * Presenter contract with a view-ready hook and a release hook.
 */
package app.story.editor

interface VideoPresenter<V: ClipEditorView> {
    fun onViewReady()
    fun release()
}
