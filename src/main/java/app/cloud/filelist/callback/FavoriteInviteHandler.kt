package app.cloud.filelist.callback

/**
 * Handles the result of adding files to the favorites for the given file operator; its snackbar
 * action (FavoriteItemSelectListener) reaches the operator's fragment through it.
 */
internal class FavoriteInviteHandler(@JvmField val fileOperator: FileOperator)
