/*
 * Click handler that slides away the info view owned by the given load task.
 */
package app.media.gallery;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {

	public final ImageInfoLoadTask task;

	public DismissClickListener(ImageInfoLoadTask task) {
		this.task = task;
	}

	@Override
	public void onClick(View v) {
		task.infoView.dismiss();
	}
}
