/*
 * Forwards every click to the given callback, passing the MediaType fixed at construction; the
 * clicked view is ignored.
 */
package app.search

import android.view.View

class FileTypeClickListener(holder: SearchInitFragment.FileTypeHolder, private val fileType: MediaType, position: Int, private val clickListener: (MediaType)-> Unit): View.OnClickListener {
	override fun onClick(view: View) {
		clickListener(fileType)
	}
}
