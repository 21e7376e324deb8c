/*
 * Asks the gallery repository which of the request's media belong to className, then reports
 * through the request's listener. doInBackground collects the media ids and calls searchFiles,
 * onSuccess maps the returned ids back to media, and onErrorCode reports null in place of a list.
 */
package app.club.upload

import api.gallery.FileRepository
import api.gallery.FileRepositoryImpl
import app.api.request.OperationResult
import app.club.upload.ExceptFromClassDialog.ExceptRequest
import app.util.ResultTask
import com.skt.prod.cloud.model.MediaData

/**
 * 미디어 목록 중 특정 클래스에 속하는 미디어를 선별.
 */
class LoadClassMediaTask
/**
 * 클래스 미디어 검색을 위한 태스크 생성.
 *
 * @param request 요청 DTO
 */
    (val request: ExceptRequest) : ResultTask<OperationResult>() {
    override fun onErrorCode(code: Int) {
        this.request.listener.onFinished(this.request.mediaList, null)
    }

    override fun onSuccess(r: OperationResult?) {
        val result: FileRepository.IdListResult = r as FileRepository.IdListResult
        val m: ArrayList<MediaData> = ArrayList()
        // The outer loop runs over mediaList, so matches keep its order, and an id returned twice
        // adds that media twice. For example, ids 1, 2, 3 with results [3, 1] give media [1, 3].
        for (media: MediaData in this.request.mediaList) for (id: Long in result.results) if (media
                .id == id
        ) {
            m.add(media)
        }
        this.request.listener.onFinished(this.request.mediaList, m)
    }

    public override fun doInBackground(vararg params: Void?): OperationResult? {
        val mediaIds: ArrayList<Long> = ArrayList()
        for (media: MediaData in this.request.mediaList) mediaIds.add(media.id)
        return (this.request.galleryApi as FileRepositoryImpl).searchFiles(
            this.request.className,
            mediaIds
        )
    }
}
