/*
 * Ties the VideoPresenter contract to ExtractResultListener as its view type.
 */
package app.gif.edit

import app.story.editor.VideoPresenter

interface ExtractCallback : VideoPresenter<ExtractResultListener> {
}
