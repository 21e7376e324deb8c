package app.story.feed

/**
 * The outcome of work that finishes later: success with its result, or failure.
 */
interface AsyncCallback<T> {
    fun fail()

    fun success(result: T)
}
