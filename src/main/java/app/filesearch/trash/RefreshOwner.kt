package app.filesearch.trash

/**
 * What RefreshLambda needs from the step that finished a list change: the load step that holds
 * the fragment, and the time to show on the date indicator.
 */
interface RefreshOwner {
    val parentLambda: LoadFilesLambda
    val timestamp: Long
}
