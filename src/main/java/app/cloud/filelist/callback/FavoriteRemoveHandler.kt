package app.cloud.filelist.callback

/**
 * Handles the result of removing files from the favorites for the given file operator; its
 * snackbar action (FavoriteItemSelectListenerB) reaches the operator's fragment through it.
 */
internal class FavoriteRemoveHandler(@JvmField val fileOperator: FileOperator)
