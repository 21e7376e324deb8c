package app.cloud.search.model

import app.api.request.OperationResult
import app.net.task.ApiResult
import com.skt.prod.cloud.model.FileData

/**
 * Each wrapper passes its ApiResult to OperationResult with null as the second argument. Payloads
 * may be null, but FileListResponse's list is never null and hasMore defaults to false.
 */
interface SearchResponse {
    /**
     * 통합 검색 response
     */
    class ResultsResponse(result: ApiResult, val results: SearchResults?)
        : OperationResult(result, null)

    /**
     * 검색어 추천 response
     */
    class SuggestionsResponse(result: ApiResult, val suggestions: AutoCompleteResponse?)
        : OperationResult(result, null)

    /**
     * 스토리 검색 결과 리스트 response
     */
    class StoriesResponse(result: ApiResult, val stories: StoryListResult?)
        : OperationResult(result, null)

    /**
     * API에 따른 검색 결과 리스트 response
     */
    class FileListResponse(result: ApiResult, val totalCount: Long, val list: List<FileData>, val cursorParams: HashMap<String, String>?, val hasMore: Boolean=false)
        : OperationResult(result, null)
}
