package app.phonedata.restore;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import app.ui.dialog.CloudDialog;
import app.util3.ProgressCallback;

import com.skt.prod.cloud.R;

/**
 * The dialog shown after a phone data backup or restore that did not fully succeed: a title, the
 * description, the per-item failure detail (TransferError.describeAll) and, when given, a question
 * and a note, one paragraph each. Built, not shown: callers register it and call showDialog.
 */
public final class FailureDetailDialog {

    private FailureDetailDialog() {
    }

    /** With a single confirm button. */
    public static CloudDialog build(Context context, String title, String description, String detail,
                                    String question, CharSequence note, ProgressCallback dismissListener,
                                    DialogInterface.OnCancelListener cancelListener) {
        CloudDialog.DialogBuilder builder = new CloudDialog.DialogBuilder(context).setBodyMode(100);
        builder.setMessage(joinParagraphs(description, detail, question, note))
                .setSingleButton(R.string.common_confirm, null)
                .setDismissCallback(dismissListener);
        return finish(builder, title, cancelListener);
    }

    /** With a positive and a negative button, usually answering the question. */
    public static CloudDialog build(Context context, String title, String description, String detail,
                                    String question, CharSequence note, int positiveRes, int negativeRes,
                                    DialogInterface.OnClickListener positiveListener,
                                    DialogInterface.OnClickListener negativeListener,
                                    ProgressCallback dismissListener,
                                    DialogInterface.OnCancelListener cancelListener) {
        CloudDialog.DialogBuilder builder = new CloudDialog.DialogBuilder(context).setBodyMode(100);
        builder.setMessage(joinParagraphs(description, detail, question, note))
                .setPositiveButtonRes(positiveRes, positiveListener)
                .setNegativeButton(negativeRes, negativeListener)
                .setDismissCallback(dismissListener);
        return finish(builder, title, cancelListener);
    }

    private static CloudDialog finish(CloudDialog.DialogBuilder builder, String title,
                                      DialogInterface.OnCancelListener cancelListener) {
        if (!TextUtils.isEmpty(title)) {
            builder.setTitleText(title);
        }
        CloudDialog dialog = builder.build();
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        return dialog;
    }

    /** The non-empty parts, separated by a blank line. */
    private static CharSequence joinParagraphs(CharSequence... parts) {
        StringBuilder text = new StringBuilder();
        for (CharSequence part : parts) {
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            if (text.length() > 0) {
                text.append("\n\n");
            }
            text.append(part);
        }
        return text;
    }
}
