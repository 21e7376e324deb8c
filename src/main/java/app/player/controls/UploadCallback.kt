package app.player.controls

/**
 * Keeps the task so RetryHandler can reach its presenter's view.
 */
class UploadCallback(val task: UploadTask, val session: h0.c.a.a<EditUploadController>) :
    UploadListener
