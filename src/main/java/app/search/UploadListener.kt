package app.search

/**
 * What the auto-complete screen asks of its presenter (injected into
 * SearchAutoCompleteFragment.uploadListener): attach to a view, look up completions for a keyword,
 * detach.
 */
interface UploadListener {
    fun attach(view: SearchAutoCompleteFragment)

    fun search(keyword: String)

    fun detach()
}
