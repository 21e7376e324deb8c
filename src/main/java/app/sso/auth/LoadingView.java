/*
 * Shows a modal loading dialog with a dimmed backdrop, using R.layout.layout_loading. The
 * constructor builds the dialog once. show and showWithColor open it only when it is not already
 * showing, and dismiss closes it only when it is showing. Every method does nothing when the
 * dialog is null and swallows any exception.
 */
package app.sso.auth;

import com.skt.prod.cloud.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

/***********************************************
 * Component Source Information
 * - Name : LoadingView
 * - Description : Loading View class
 * - Widget Dependency : Dialog
 * - Required Resources : R.layout.layout_loading, R.style.Dialog
 * ********************************************/

public class LoadingView extends LinearLayout {
	/**
	 * Stays null when no context is given. If setup throws after creation, it holds a partly
	 * configured dialog.
	 */
	public Dialog dialog = null;
	
	/************************************************
	 * @brief		Constructor
	 * @param context	application context
	 ***********************************************/
	public LoadingView(Context context) {
		super(context);
		
		if (context != null) {
			try {
				dialog = new Dialog(context, R.style.Dialog);
				
				dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.layout_loading, null));
				// Touches outside do not close the dialog, but setCancelable(true) lets the back
				// key cancel it, which fires the listener set through setOnCancelListener.
				dialog.setCanceledOnTouchOutside(false);
				// 0.7 dims the content behind the dialog by 70 percent.
				dialog.getWindow().getAttributes().dimAmount = 0.7f;
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				dialog.setCancelable(true);				
			} catch (Exception e) {
				;
			}
		} else {
			dialog = null;
		}
	}

    /************************************************
     * @brief		Display dialog
     ***********************************************/
	public void show() {
		try {
			if (dialog != null) {
				if (dialog.isShowing() == false) {
					// Reset to transparent because an earlier showWithColor may have left a
					// colored background.
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
					dialog.show();
				}
			}
		} catch (Exception ignored) {
		}
	}

    /************************************************
     * @brief		Display dialog with background color
     * @param argb 	background color of dialog (ex. 0x3f000000)
     ***********************************************/
	public void showWithColor(int argb) {
		try {
			if (dialog != null) {
				if (dialog.isShowing() == false) {
					// Example: 0x3f000000 gives a black background with alpha 0x3f, i.e. 63 of
					// 255, about 25 percent opacity.
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(argb));
					dialog.show();
				}
			}
		} catch (Exception e) {
			;
		}
	}

    /************************************************
     * @brief	dismiss dialog
     ***********************************************/
	public void dismiss() {
		try {
			if (dialog != null) {
				if (dialog.isShowing() == true) {
					dialog.dismiss();
				}
			}
		} catch (Exception e) {
			;
		}
	}

    /************************************************
     * @brief		Sets the cancel callback
     * @param listener 	OnCancelListener instance
     ***********************************************/
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		try {
			if (dialog != null) {
				dialog.setOnCancelListener(listener);
			}
		} catch (Exception e) {
			;
		}
	}
}
