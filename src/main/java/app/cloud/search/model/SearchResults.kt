/*
 * Parsed combined-search reply with one optional section per category; a section missing from the
 * JSON stays null.
 */
package app.cloud.search.model

import com.google.gson.annotations.SerializedName

class SearchResults {
    @SerializedName("IMAGE_SEARCH_RESULT")
    var imageResult: ImageListResult? = null

    /**
     * The story section uses StorySearchResult while the other three use the list result types.
     */
    @SerializedName("STORY_SEARCH_RESULT")
    var storyResult: StorySearchResult? = null

    @SerializedName("FOLDER_SEARCH_RESULT")
    var folderResult: FolderListResult? = null

    @SerializedName("FILE_SEARCH_RESULT")
    var fileResult: FileListResult? = null
}
