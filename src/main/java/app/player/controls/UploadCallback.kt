/*
 * Holds the upload task and its async context as an UploadListener.
 */
package app.player.controls

class UploadCallback(val task: UploadTask, val session: org.jetbrains.anko.AnkoAsyncContext<EditUploadController>) :
    UploadListener
