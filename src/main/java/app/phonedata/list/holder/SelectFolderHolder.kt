/*
 * Subclass that adds no fields or setup to SelectItemHolder, so the size view keeps its layout
 * visibility.
 */
package app.phonedata.list.holder

import android.view.View

class SelectFolderHolder(itemView: View) : SelectItemHolder(itemView) {
}
