/*
 * A ClipEditorView that also receives results packed into a Bundle.
 */
package app.gif.edit

import android.os.Bundle
import app.story.editor.ClipEditorView

interface ExtractResultListener : ClipEditorView {
	fun deliverBundle(bundle: Bundle)
}
