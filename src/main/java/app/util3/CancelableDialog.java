/*
 * Dialog that can join a TaskRegistry group: it counts as done once it is no longer showing, and
 * cancelling its group dismisses it.
 */
package app.util3;

import android.app.Dialog;
import android.content.Context;

public class CancelableDialog extends Dialog implements TaskRegistry.Cancelable {
	@Override
	public boolean isDone() {
		return !this.isShowing();
	}

	@Override
	public void cancelWithGroup() {
		// The dismiss listener is cleared first, so a group cancel does not run the dismiss
		// callback.
		this.setOnDismissListener(null);
		dismiss();
	}

	public void showDialog() {
		show();
	}

	public CancelableDialog(Context context) {
		super(context);
	}

	public CancelableDialog(Context context, int theme) {
		super(context, theme);
	}
}
