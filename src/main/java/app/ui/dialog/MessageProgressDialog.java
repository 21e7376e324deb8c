/*
 * Shows a dimmed dialog with a spinner, an optional message and an optional button. String or
 * resource-id constructors feed a single constructor that builds the view, and a given click
 * listener is wrapped so the dialog closes after it runs. The spinner turns only while the window
 * is attached.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.imageview.ImageRotateView;

import app.util3.CancelableDialog;

public class MessageProgressDialog extends CancelableDialog {
    public ImageRotateView imageRotateView;
    public TextView confirmButton;

    /**
     * A resource id of 0 or below counts as absent and becomes null, which leaves that part at its
     * layout default.
     */
    public MessageProgressDialog(Context context, int messageRes, int buttonTextRes, View.OnClickListener clickListener) {
        this(context, messageRes > 0 ? context.getString(messageRes) : null,
                buttonTextRes > 0 ? context.getString(buttonTextRes) : null,
                clickListener);
    }

    public MessageProgressDialog(Context context, String message, String buttonText, View.OnClickListener clickListener) {
        super(context, R.style.ProgressDialog);

        // Must come before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setDimAmount(0.4f);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        setContentView(R.layout.view_progress_message_dialog);

        imageRotateView = findViewById(R.id.irv_progress);
        TextView messageText = findViewById(R.id.tv_view_progress_message_dialog_title);
        confirmButton = findViewById(R.id.tv_view_progress_message_dialog_button);

        View buttonMargin = findViewById(R.id.view_margin_dummy);

        if (message != null) {
            messageText.setText(message);
        }

        // The button and its spacer become visible only when button text is given.
        if (buttonText != null) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(buttonText);
            buttonMargin.setVisibility(View.VISIBLE);
        }

        if (clickListener != null) {
            confirmButton.setOnClickListener(new DismissOnClickListener(this, clickListener));
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        imageRotateView.startRotation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        imageRotateView.stopRotation();
    }

    @Override
    public void show() {
        // Outside touches are switched off again on every show, overriding any earlier
        // setCanceledOnTouchOutside(true).
        setCanceledOnTouchOutside(false);
        super.show();
    }
}
