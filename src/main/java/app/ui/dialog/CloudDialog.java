/*
 * Builds the app's custom dialogs from one shared root layout, holding a title, a body area and
 * two button slots. Static factory methods set up a DialogBuilder, fill in message, buttons and
 * listeners, and call build(), which creates the CloudDialog, sizes and dims its window and
 * reports dismissal through a ProgressCallback. A builder must be used in order: constructor, then
 * setBodyMode, then content and button setters, then build or createAndShow. The input dialogs add
 * text watchers that enable the confirm button only for usable input, and post focus and keyboard
 * display to the main handler once the dialog is showing.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.FileData;

import app.util.Utilities;
import app.util2.CharSequenceUtil;
import app.util2.CommonUtils;
import app.util2.ValidatorUtil;
import app.util3.CancelableDialog;
import app.util3.FileUtils;
import app.util3.ProgressCallback;
import app.util3.TaskRegistry;
import app.cloud.files.CloudEntry;
import app.base.activity.BaseActivity;
import app.cloud.filelist.callback.CancelListener;
import app.cloud.filelist.callback.EncryptCallback;
import app.cloud.filelist.callback.FileOperator;
import app.cloud.filelist.callback.HiddenPasswordCallback;
import app.common.CollectionUtil;
import androidx.core.text.HtmlCompat;

import java.util.List;

/**
 * 2 Button Title message
 */
public class CloudDialog extends CancelableDialog implements DialogInterface {

    /** A dialog's window gets a width of its own (the screen less 20dp a side, 400dp at most), so a row that wraps keeps its lines. */
    static void setPanelWidth(Window window, Context context) {
        // Example: a 1080px-wide screen at density 3 gives min(1080 - 120, 1200) = 960px. A 2000px
        // screen at density 2 gives min(1920, 800) = 800px. The height always wraps its content.
        android.util.DisplayMetrics screen = context.getResources().getDisplayMetrics();
        window.setLayout(Math.min(screen.widthPixels - (int) (40 * screen.density), (int) (400 * screen.density)), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only DialogBuilder.build() creates instances, so every CloudDialog gets the common root
     * layout and window setup.
     */
    private CloudDialog(Context context) {
        super(context);
        // The window feature must be requested before any content is set; build() calls
        // setContentView only after this constructor has returned.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window's own background is cleared, so only the inflated root layout draws the
        // dialog's visible surface.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Holds a readable copy of the last value passed to setCanceledOnTouchOutside. It starts
     * false, matching a dialog that has not been told otherwise.
     */
    public boolean cancelOnOutsideTouch = false;

    /**
     * The call is passed to Dialog first so the real behaviour changes, and then the copy in
     * cancelOnOutsideTouch is updated.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        cancelOnOutsideTouch = cancel;
    }

    /**
     * Shows a title and a message taken from string resources, with one confirm button and no
     * dismiss callback.
     */
    public static CloudDialog showTitledMessage(Activity activity, int titleRes, int messageRes) {
        return CloudDialog.showTitledMessageWithListener(activity, titleRes, messageRes, (ProgressCallback) null);
    }

    /**
     * Passing -1 as the title resource fails the "> 0" check, so the dialog shows a message only.
     */
    public static CloudDialog showResourceMessage(Activity activity, int messageRes) {
        return CloudDialog.showTitledMessageWithListener(activity, -1, messageRes, (ProgressCallback) null);
    }

    public static CloudDialog showTitledMessageWithListener(Activity activity, int titleRes, int messageRes, ProgressCallback callback) {
        // Any resource id of 0 or below becomes null, which later leaves the title hidden or the
        // message text empty.
        String title = titleRes > 0 ? activity.getString(titleRes) : null;
        String message = messageRes > 0 ? activity.getString(messageRes) : null;

        return showTextMessage(activity, title, message, callback);
    }

    public static CloudDialog showTitledMessageOptional(Activity activity, int titleRes, int messageRes, boolean dim, ProgressCallback dismissListener) {
        String title = titleRes > 0 ? activity.getString(titleRes) : null;
        String message = messageRes > 0 ? activity.getString(messageRes) : null;

        return showTextMessageOptional(activity, title, message, dim, dismissListener);
    }

    public static CloudDialog showTextMessage(Activity activity, final String title, final CharSequence message, ProgressCallback dismissListener) {
        return showTextMessageOptional(activity, title, message, true, dismissListener);
    }

    /**
     * Builds a message-mode dialog with a single confirm button that closes it. It is only built
     * and returned, not shown; the caller must call show(). A dim of false clears FLAG_DIM_BEHIND
     * in build().
     */
    public static CloudDialog showTextMessageOptional(Activity activity, final String title, final CharSequence message, boolean dim, ProgressCallback dismissListener) {
        DialogBuilder builder = new DialogBuilder(activity).setBodyMode(100);
        builder.cancelable = true;
        builder.dimBackground = dim;
        // setSingleButton runs after setMessage and nulls both button fields on the builder, so no
        // later button setter on this builder has any effect.
        builder.setMessage(message).setSingleButton(R.string.common_confirm, null).setDismissCallback(dismissListener);
        // A null or empty title skips setTitleText, so titleView stays GONE from the constructor
        // and build() adds no centre margin.
        if (!ValidatorUtil.isEmpty(title)) {
            builder.setTitleText(title);
        }
        CloudDialog dialog = builder.build();

        return dialog;
    }

    public static CloudDialog showTwoChoiceDialog(Context context, final CharSequence title, final CharSequence message, CharSequence positiveText, CharSequence negativeText,
                                                  DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        return buildTwoChoiceDialog(context, title, message, positiveText, negativeText, positiveListener, negativeListener, null);
    }

    /**
     * Writes the button texts and listeners straight into the builder fields instead of using the
     * setters. keepOpen stays at its default of false.
     */
    public static CloudDialog buildTwoChoiceDialog(Context context, final CharSequence title, final CharSequence message, CharSequence positiveText, CharSequence negativeText,
                                                   DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, ProgressCallback dismissListener) {
        DialogBuilder b = new DialogBuilder(context).setBodyMode(100);
        b.cancelable = true;
        b.setMessage(message);
        // Both button fields are non-null here, because only setSingleButton clears them, so these
        // checks always pass on a fresh builder.
        if (b.positiveButton != null) {
            b.tvBtnPositive.setText(positiveText);
            b.positiveListener = positiveListener;
        }
        if (b.negativeButton != null) {
            b.tvBtnNegative.setText(negativeText);
            b.negativeListener = negativeListener;
        }

        b.setDismissCallback(dismissListener);

        if (!CharSequenceUtil.isEmpty(title)) {
            b.setTitleText(title);
        }

        return b.build();
    }

    public static CloudDialog showTwoChoiceResDialog(Context context, int titleRes, int messageRes, int positiveRes, int negativeRes,
                                                     DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        return buildTwoChoiceResDialog(context, titleRes, messageRes, positiveRes, negativeRes, positiveListener, negativeListener, null);
    }

    public static CloudDialog buildTwoChoiceResDialog(Context context, int titleRes, int messageRes, int positiveRes, int negativeRes,
                                                      DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
                                                      ProgressCallback dismissListener) {
        return buildTwoChoiceDialog(context, titleRes > 0 ? context.getString(titleRes) : null, messageRes > 0 ? context.getString(messageRes) : null,
                context.getString(positiveRes), context.getString(negativeRes), positiveListener, negativeListener, dismissListener);
    }

    /**
     * The inflated view goes into bodyLayout below the empty message view from mode 100.
     * cancelable keeps its default of true.
     */
    public static CloudDialog buildUploadToHiddenDialog(Context context, DialogInterface.OnClickListener positiveListener,
                                                        DialogInterface.OnClickListener negativeListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_upload_file_to_hidden, null);
        DialogBuilder builder = new DialogBuilder(context).setBodyMode(100);
        builder.bodyLayout.addView(view);
        builder.setPositiveButtonRes(R.string.common_yes, positiveListener);
        builder.setNegativeButton(R.string.common_no, negativeListener);
        return builder.build();
    }

    /**
     * Receives the dialog, the EditText and its text when confirm is pressed. The button is set
     * with keepOpen true, so dismissing the dialog is left to the callback.
     */
    public interface InputCallback {
        void onInputConfirmed(DialogInterface dialog, EditText edit, String input);
    }

    /**
     * Builds a yes/no dialog asking about duplicate entries, with its own title, message and
     * description views in the body. The description names one entry and, when there are several,
     * how many others remain.
     */
    public static CloudDialog buildDuplicateDialog(Context context, final String title, final String message, List<CloudEntry> duplicateFiles,
                                                   DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
                                                   final ProgressCallback dismissListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        String extension = null;
        CharSequence description = null;
        View view = inflater.inflate(R.layout.view_dialog_default_duplicate, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_view_dialog_default_duplicate_title);
        TextView messageView = (TextView) view.findViewById(R.id.tv_view_dialog_default_duplicate_message);
        TextView descriptionView = (TextView) view.findViewById(R.id.tv_view_dialog_default_duplicate_description);
        // A null title leaves the layout's own text in place. A null message hides the message row
        // instead.
        if (title != null) {
            titleView.setText(title);
        }
        if (message != null) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        // The description view's paint is used to measure text, so the ellipsized name fits the
        // font that will draw it.
        TextPaint paint = descriptionView.getPaint();
        if (!CollectionUtil.isEmpty(duplicateFiles)) {
            // The first entry that is not a file wins; otherwise the first file is used
            String folderName = null;
            String fileName = null;
            boolean fileFound = false;
            // Example: for [a.txt (file), b.pdf (file), Docs (folder)], fileName becomes "a.txt"
            // and then the loop breaks at Docs, so the folder name is shown. For [a.txt, b.pdf],
            // "a.txt" is shown.
            for (CloudEntry file : duplicateFiles) {
                if (!file.isFile) {
                    folderName = file.getName();
                    break;
                }
                if (!fileFound) {
                    fileName = file.getName();
                    fileFound = true;
                }
            }

            if (folderName != null || fileName != null) {
                String baseName;
                String displayName;
                // Folders keep their full name. For a file, the extension is split off, and
                // description briefly holds it only to record whether the name had one.
                if (folderName != null) {
                    baseName = folderName;
                    displayName = folderName;
                } else {
                    baseName = FileUtils.removeExtension(fileName);
                    extension = FileUtils.getFileExtension(fileName);
                    description = extension;
                    displayName = fileName;
                }

                // Long names are shortened in the middle, keeping the extension
                if (baseName.length() > 40) {
                    // The available width is the measured width of the first 20 plus the last 20
                    // characters, so MIDDLE truncation keeps about that many and puts an ellipsis
                    // in between. An extension is then added back after the shortened base name.
                    displayName = TextUtils.ellipsize(baseName, paint,
                            paint.measureText(baseName.substring(0, 20) + baseName.substring(baseName.length() - 20)),
                            TextUtils.TruncateAt.MIDDLE).toString();
                    // When the extension is empty, nothing is appended, so a name without a dot
                    // does not gain a trailing ".".
                    if (!CharSequenceUtil.isEmpty(description)) {
                        displayName = displayName + "." + extension;
                    }
                }

                // The description is replaced by formatted HTML. Example: with three entries, the
                // multiple-name format gets the name and 2. With one entry, the single-name format
                // gets only the name.
                int size = duplicateFiles.size();
                description = duplicateFiles.size() > 1
                        ? HtmlCompat.fromHtml(String.format(context.getString(R.string.file_multiple_name_format_and), displayName, size - 1), HtmlCompat.FROM_HTML_MODE_LEGACY)
                        : HtmlCompat.fromHtml(String.format(context.getString(R.string.file_single_name_format_and), displayName), HtmlCompat.FROM_HTML_MODE_LEGACY);
            }
        }
        // With an empty or null list, description stays null and the view keeps the visibility set
        // in its layout.
        if (description != null) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        }

        DialogBuilder builder = new DialogBuilder(context).setBodyMode(100);
        builder.bodyLayout.addView(view);
        builder.setPositiveButtonRes(R.string.common_yes, positiveListener);
        builder.setNegativeButton(R.string.common_no, negativeListener);
        builder.setDismissCallback(dismissListener);
        return builder.build();
    }

    /**
     * Builds a single-line input dialog with a cancel button and a confirm button. Confirm is
     * enabled only while the text is not blank, and its callback gets the raw text. An optional
     * prefix takes up part of the 255-character limit.
     */
    public static CloudDialog buildTextInputDialog(final Context context, int titleRes, int hintRes,
                                                   final DialogInterface.OnClickListener cancelListener, final InputCallback callback,
                                                   boolean showImeOnCreate, String initialText, String prefix) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_input, null);
        final EditText input = (EditText) view.findViewById(R.id.et_view_dialog_input);
        final View resetButton = view.findViewById(R.id.iv_view_dialog_reset);

        // The +1 makes room for one separator character after the prefix. Example: the prefix
        // "abc" gives 4, so at most 251 characters can be typed. A null or empty prefix allows
        // 255.
        int prefixLength = CharSequenceUtil.isEmpty(prefix) ? 0 : prefix.length() + 1;

        input.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(255 - prefixLength)
        });

        final DialogBuilder builder = new DialogBuilder(context).setBodyMode(100);
        builder.bodyLayout.addView(view);
        builder.setTitleText(builder.context.getString(titleRes));
        builder.cancelable = true;
        builder.setNegativeButton(R.string.common_cancel, cancelListener);
        // keepOpen is true, so the confirm button is not meant to close the dialog itself;
        // InputCallback decides what happens next.
        builder.setPositiveButtonResKeep(R.string.common_confirm, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String cmd = input.getText().toString();
                if (callback != null) {
                    callback.onInputConfirmed(dialog, input, cmd);
                }
            }
        }, true);
        input.setHint(hintRes);
        // Added before the initial text is set, so setText on the initial text already runs this
        // watcher and shows the reset button.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text still shows the reset button and activates the field, but
                // keeps confirm disabled because of trim().
                if (s.length() > 0) {
                    input.setActivated(true);
                    resetButton.setVisibility(View.VISIBLE);
                    builder.positiveButton.setEnabled(s.toString().trim().length() > 0 ? true : false);
                } else {
                    input.setActivated(false);
                    resetButton.setVisibility(View.GONE);
                    builder.positiveButton.setEnabled(false);
                }
            }
        });
        // The cursor is placed after the initial text, so typing continues at the end.
        if (initialText != null) {
            input.setText(initialText);
            input.setSelection(initialText.length());
        }
        // This sets the button state before the first user edit from the raw text length, without
        // trimming.
        builder.positiveButton.setEnabled(input.getText().length() > 0 ? true : false);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
            }
        });
        CloudDialog dialog = builder.build();

        // Focus and keyboard are requested only when the caller asks for them. Otherwise the
        // dialog opens without the keyboard.
        if (showImeOnCreate) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // The request is posted to the main handler, so it runs after onShow has
                    // returned and the window is showing.
                    CloudApplication.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            input.requestFocus();
                            CommonUtils.showKeyboard(input);
                        }
                    });
                }
            });
        }
        return dialog;
    }

    public interface PasswordCallback {
    }

    /**
     * Builds a two-field password dialog. It checks that both entries match and that the value
     * passes Utilities.isPrintableAscii. On success it starts encryption of the callback's file
     * and dismisses itself. The callback is cast to HiddenPasswordCallback, so it must be that
     * type or null.
     */
    public static CloudDialog buildPasswordDialog(final Context context, int titleRes, int descRes, final PasswordCallback callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_pass_input, null);

        final EditText input1 = (EditText) view.findViewById(R.id.et_view_dialog_pass_input);
        final EditText input2 = (EditText) view.findViewById(R.id.et_view_dialog_pass_input_check);
        final View resetButton1 = view.findViewById(R.id.iv_view_dialog_pass_input_reset);
        final View resetButton2 = view.findViewById(R.id.iv_view_dialog_pass_input_check_reset);

        // A description resource of 0 or below leaves the description text from the layout
        // unchanged.
        if (descRes > 0) {
            TextView textView = view.findViewById(R.id.tv_view_dialog_pass_input_desc);
            textView.setText(descRes);
        }

        // The second field stays disabled until the first field has text; the watcher on input1
        // manages this.
        input1.setEnabled(true);
        input2.setEnabled(false);
        input1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                v.setActivated(hasFocus);
            }
        });
        input2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                v.setActivated(hasFocus);
            }
        });

        resetButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input1.setText("");
            }
        });
        resetButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input2.setText("");
            }
        });

        final DialogBuilder builder = new DialogBuilder(context).setBodyMode(100);
        builder.bodyLayout.addView(view);
        builder.setTitleText(builder.context.getString(titleRes));
        builder.cancelable = true;
        builder.setNegativeButton(R.string.common_cancel, null);
        // Failed checks return before dismiss(), so the dialog stays open with its fields, and
        // showPasswordError receives both fields to mark them.
        builder.setPositiveButtonResKeep(R.string.common_confirm, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String inputText1 = input1.getText().toString();
                String inputText2 = input2.getText().toString();
                // Empty fields or a mismatch both lead to error code 109. The printable-ASCII
                // check runs only after the two entries are known to be equal.
                if (CharSequenceUtil.isEmpty(inputText1) || CharSequenceUtil.isEmpty(inputText2) || !inputText1.equals(inputText2)) {
                    int errorCode = 109;
                    if (callback != null) {
                        ((HiddenPasswordCallback) callback).showPasswordError(input1, input2, errorCode);
                    }
                    return;
                }

                // Because the entries are already equal, checking inputText2 alone covers both
                // fields.
                if (!Utilities.isPrintableAscii(inputText2)) {
                    int errorCode = 110;
                    if (callback != null) {
                        ((HiddenPasswordCallback) callback).showPasswordError(input1, input2, errorCode);
                    }
                    return;
                }
                if (callback != null) {
                    // Encrypt the file with the hash of the entered password
                    HiddenPasswordCallback passwordCallback = (HiddenPasswordCallback) callback;
                    // The cancellation signal is passed both to the loading indicator's
                    // CancelListener and to EncryptCallback, so cancelling the loading view can
                    // reach the running encryption. Only the Utilities.hashSha256 result of the
                    // text is passed to encrypt, not the text itself.
                    androidx.core.os.CancellationSignal signal = new androidx.core.os.CancellationSignal();
                    passwordCallback.operator.fragment.showLoading(R.string.file_progress_encrypt, false, new CancelListener(signal));
                    FileOperator operator = passwordCallback.operator;
                    FileData fileData = passwordCallback.fileData;
                    String hash = Utilities.hashSha256(inputText2);
                    operator.encrypt(fileData, hash, new EncryptCallback(passwordCallback, signal));
                }
                // Reached after encryption has started, or at once when there is no callback.
                // Without a callback, a valid entry just closes the dialog.
                dialog.dismiss();
            }
        }, true);
        // Confirm starts disabled, because both fields are empty when the dialog is created.
        View positiveButton = builder.positiveButton;
        positiveButton.setEnabled(false);

//        positiveButton 활성화 예외처리
        input1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the first field also clears and disables the second, so the
                // confirmation can never be left filled on its own.
                if (s.length() > 0) {
                    resetButton1.setVisibility(View.VISIBLE);
                    input2.setEnabled(true);
                } else {
                    resetButton1.setVisibility(View.GONE);
                    input2.setText("");
                    input2.setEnabled(false);
                }

                if (input1.getText().length() > 0 && input2.getText().length() > 0) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }
        });
//        positiveButton 활성화 예외처리
        input2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    resetButton2.setVisibility(View.VISIBLE);
                } else {
                    resetButton2.setVisibility(View.GONE);
                }

                // The same both-fields-non-empty rule is applied from either watcher, so the
                // button state is correct whichever field changed last.
                if (input1.getText().length() > 0 && input2.getText().length() > 0) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }
        });

        CloudDialog dialog = builder.build();
        // The first field always gets focus and the keyboard once the dialog is showing; there is
        // no option to turn this off here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                CloudApplication.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        input1.requestFocus();
                        CommonUtils.showKeyboard(input1);
                    }
                });
            }
        });

        return dialog;
    }

    /**
     * Builds a single-field dialog for entering a password. Confirm passes the raw text to the
     * callback and keeps the dialog open. The cancel button has its own listener, and an optional
     * dismiss callback can be attached.
     */
    public static CloudDialog buildPasswordCheckDialog(final Context context, int titleRes, final InputCallback callback,
                                                       ProgressCallback cancelCallback, OnClickListener cancelListener) {

        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_password_check, null);
        final EditText input = (EditText) view.findViewById(R.id.et_view_dialog_input);
        final View resetButton = view.findViewById(R.id.iv_view_dialog_reset);
        input.setHint(R.string.file_encrypt_input);

        final DialogBuilder builder = new DialogBuilder(context).setBodyMode(100);
        builder.bodyLayout.addView(view);
        builder.setTitleText(builder.context.getString(titleRes));

        builder.cancelable = true;
        builder.setNegativeButton(R.string.common_cancel, cancelListener);
        builder.setPositiveButtonResKeep(R.string.common_confirm, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onInputConfirmed(dialog, input, input.getText().toString());
                }
            }
        }, true);
        // Without a cancel callback, dismissListener stays null and build()'s dismiss handler does
        // nothing.
        if (cancelCallback != null) {
            builder.setDismissCallback(cancelCallback);
        }
        final View positiveButton = builder.positiveButton;
        positiveButton.setEnabled(false);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike buildTextInputDialog, no trim is applied, so a field holding only spaces
                // enables confirm.
                if (s.length() > 0) {
                    input.setActivated(true);
                    resetButton.setVisibility(View.VISIBLE);
                    positiveButton.setEnabled(true);
                } else {
                    input.setActivated(false);
                    resetButton.setVisibility(View.GONE);
                    positiveButton.setEnabled(false);
                }
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
            }
        });

        // Focus and the keyboard are posted to the main handler in the same way as in the other
        // input dialogs, after the dialog is shown.
        CloudDialog dialog = builder.build();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                CloudApplication.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        input.requestFocus();
                        CommonUtils.showKeyboard(input);
                    }
                });
            }
        });
        return dialog;

    }

    /**
     * Builds a yes/no dialog asking whether to uncompress a file. Below the message, a link-styled
     * text view opens the neutral action through DialogButtonClickListener.
     */
    public static CloudDialog buildUnzipDialog(Context context, OnClickListener positiveListener, OnClickListener neutralListener) {
        TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.view_dialog_upzip, null);

        String msg = context.getString(R.string.viewer_open_other);
        SpannableStringBuilder links = new SpannableStringBuilder(msg);
        // The span's onClick does nothing. It is there so the text is drawn like a link, and
        // updateDrawState removes the underline. Taps are handled by the view's own click
        // listener.
        links.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
            }
        }, 0, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(links);

        CloudDialog.DialogBuilder builder = new CloudDialog.DialogBuilder(context);
        builder.setBodyMode(100);
        builder.setTitleText(builder.context.getString(R.string.viewer_compress_file));
        builder.setMessage(builder.context.getString(R.string.viewer_uncompress_file_question_and));
        builder.bodyLayout.addView(textView);
        builder.cancelable = true;
        // Yes uses setPositiveButtonRes, which resets keepOpen to false. No has a null listener.
        builder.setPositiveButtonRes(R.string.common_yes, positiveListener).setNegativeButton(R.string.common_no, null);

        CloudDialog dialog = builder.build();
        // The listener is set after build(), because DialogButtonClickListener needs the dialog
        // instance that build() creates.
        textView.setOnClickListener(new DialogButtonClickListener(neutralListener, dialog));

        return dialog;
    }

    /**
     * Shows a one-button error message built from the error code and text through
     * CollectionUtil.getErrorMessage. It returns with no dialog for code 100004, or when the
     * activity is finishing or destroyed.
     */
    public static void showErrorDialog(BaseActivity context, int error, String errorMessage) {
        // The code check comes before the activity-state check, so an early return for this code
        // needs no activity state at all.
        switch (error) {
            case 100004:
                return;
        }

        // Returning here avoids showing a dialog for an activity that is finishing or destroyed.
        if (context.isFinishingOrDestroyed()) {
            return;
        }

        // The dialog is added to the activity's TaskRegistry group, which is created on first use.
        TaskRegistry.TaskGroup tg = TaskRegistry.getOrCreateGroup(context);
        CloudDialog.DialogBuilder b = new CloudDialog.DialogBuilder(context).setBodyMode(100)
                .setMessage(CollectionUtil.getErrorMessage(error, errorMessage));
        b.setPositiveButtonRes(R.string.common_confirm, null).setDismissCallback(null);
        // createAndShow() has already called show(); addTask and showDialog then run on that
        // showing dialog.
        CancelableDialog dialog = b.createAndShow();
        tg.addTask(dialog);
        dialog.showDialog();
    }

    /**
     * Passes every argument unchanged to buildDuplicateDialog; the dialog is only built here, not
     * shown.
     */
    public static CloudDialog showDuplicateFiles(final Context context, final String title, final String message, List<CloudEntry> duplicateFiles,
                                                 DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
                                                 final ProgressCallback dismissListener) {

        return buildDuplicateDialog(context, title, message, duplicateFiles, positiveListener, negativeListener, dismissListener);
    }

    /**
     * Class for display dialog
     */
    public static class DialogBuilder {
        public Context context;
        public LinearLayout rootLayout;
        public LinearLayout bodyLayout;
        public LayoutInflater layoutInflater;
        public DialogInterface.OnClickListener negativeListener = null;
        public DialogInterface.OnClickListener positiveListener = null;
        public View topMargin;
        public View centerMargin;
        public View bottomMargin;
        /**
         * These two button fields are set to null by setSingleButton. Every setter that writes
         * button text checks them first, so null means "buttons fixed".
         */
        public LinearLayout positiveButton;
        public LinearLayout negativeButton;
        public TextView tvBtnPositive;
        public TextView tvBtnNegative;
        public TextView titleView;
        public TextView messageView;
        public View bottomButtons;
        public ProgressCallback dismissListener = null;
        /**
         * Set by build(), so it stays null until then; dismissSafely relies on that null to skip
         * dismissing.
         */
        public CloudDialog dialog;
        /**
         * 100 is message mode and 101 is custom-body mode. Any other value given to setBodyMode
         * leaves bodyLayout null.
         */
        public int mode = 100;
        /**
         * Recorded by setPositiveButtonResKeep and reset to false by setPositiveButtonRes. The
         * last positive-button setter called decides its value.
         */
        public boolean keepOpen = false;
        public boolean cancelable = true;
        public boolean dimBackground = true;
        public boolean dismissKeyguard = false;

        /**
         * Sets the body mode: 100 for a message body, 101 for a custom body.
         */
        @SuppressLint("InflateParams")
        public DialogBuilder setBodyMode(int mode) {
            // Must be called once, after the constructor, because it reads rootLayout and
            // bottomButtons. setMessage and build() in mode 100 use messageView, which is only
            // assigned here.
            this.mode = mode;
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            bodyLayout = (LinearLayout) rootLayout.findViewById(R.id.llBody);
            switch (mode) {
                // message body
                case 100:
                    // A second call with 100 would add another message layout to the same body.
                    this.bodyLayout.addView(inflator.inflate(R.layout.common_dialog_message, null));
                    messageView = (TextView) this.bodyLayout.findViewById(R.id.tvMessage);

                    // In message mode the buttons are made visible. build() later uses that
                    // visibility to turn off cancel-on-outside-touch.
                    bottomButtons.setVisibility(View.VISIBLE);

                    break;

                // custom body
                case 101:
                    break;

                default:
                    // For unknown modes, bodyLayout is cleared, so code that adds views to
                    // bodyLayout would fail for such a builder.
                    bodyLayout = null;
                    break;
            }

            return this;
        }

        /**
         * Inflates the root layout and looks up all of its parts. The title starts hidden, and the
         * click listeners on both buttons and on the root are set once here.
         */
        public DialogBuilder(Context context) {
            this.context = context;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rootLayout = (LinearLayout) layoutInflater.inflate(R.layout.common_dialog_main, null);
            titleView = (TextView) rootLayout.findViewById(R.id.tvTitle);
            titleView.setVisibility(View.GONE);
            this.bottomButtons = rootLayout.findViewById(R.id.dialog_bottom_btn_container);
            this.negativeButton = (LinearLayout) rootLayout.findViewById(R.id.llBtnNegative);
            this.positiveButton = (LinearLayout) rootLayout.findViewById(R.id.llBtnPositive);
            this.tvBtnNegative = (TextView) rootLayout.findViewById(R.id.btnNegative);
            this.tvBtnPositive = (TextView) rootLayout.findViewById(R.id.btnPositive);
            topMargin = rootLayout.findViewById(R.id.top_margin);
            centerMargin = rootLayout.findViewById(R.id.center_margin);
            bottomMargin = rootLayout.findViewById(R.id.bottom_margin);

            // event
            negativeButton.setOnClickListener(new NegativeButtonListener(this));
            positiveButton.setOnClickListener(new PositiveButtonListener(this));

            // The root layout also gets a click listener built from this builder, separate from
            // the two button listeners.
            rootLayout.setOnClickListener(new CancelButtonListener(this));
        }

        public DialogBuilder setTitleText(CharSequence title) {
            if (title == null) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
                // Shrink an ellipsized title, at most down to 80% of its size
                final float minTextSize = titleView.getTextSize() * 80 / 100f;
                // The listener stays registered and runs on every layout pass. Example: a 30px
                // title with a 24px minimum goes to 28, then 26, then straight to 24, and then
                // stops. A 20px title goes to 18, then 16, and stops at its 16px minimum.
                titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    int retries = 0;

                    @Override
                    public void onGlobalLayout() {
                        Layout layout = titleView.getLayout();
                        if (layout != null) {
                            float textSize = titleView.getTextSize();
                            int ellipsisCount = layout.getEllipsisCount(0);
                            if (ellipsisCount > 0 && minTextSize < textSize) {
                                // After two 2px steps, the third pass jumps straight to the
                                // minimum, so the shrinking ends within a few layouts.
                                if (retries > 1) {
                                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
                                } else {
                                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 2);
                                    ++retries;
                                }
                            }
                        }
                    }
                });
            }
            return this;
        }

        public DialogBuilder setTitleRes(int titleResource) {
            setTitleText(context.getString(titleResource));
            return this;
        }

        /**
         * Set message text from a string resource.
         *
         * @param messageResource Resource for the message text
         */
        public DialogBuilder setMessageRes(int messageResource) {
            return setMessage(context.getString(messageResource));
        }

        /**
         * Only message mode has a messageView. Setting a message shows it even when the text is
         * null or empty.
         */
        public DialogBuilder setMessage(CharSequence message) {
            if (mode == 100) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            } else {
                // Outside mode 100 this returns null instead of the builder, so a call chained
                // after it would throw a NullPointerException.
                return null;
            }

            return this;
        }

        /**
         * Add a view to the body; only done in custom body mode.
         *
         * @param innerView View to add
         */
        public DialogBuilder addBodyView(View innerView) {
            // The view is added only in mode 101. In message mode the call does nothing, which is
            // why the factories add views to bodyLayout directly.
            if (mode == 101) {
                bodyLayout.addView(innerView);
            }

            return this;
        }

        /**
         * Hiding the buttons also makes build() enable cancel-on-outside-touch when the dialog is
         * cancelable.
         */
        public DialogBuilder hideBottomButtons() {
            bottomButtons.setVisibility(View.GONE);
            return this;
        }

        public DialogBuilder setNegativeButtonText(CharSequence text, DialogInterface.OnClickListener listener) {
            // After setSingleButton the negative slot is fixed, so this returns without changing
            // the text or the listener.
            if (negativeButton == null) {
                return this;
            }
            this.tvBtnNegative.setText(text);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set negative button text, which <code>R.id.btnNegative</code> in the <code>R.layout.common_dialog_main</code>.
         *
         * @param stringResource Resource for button text
         * @param listener       OnClickListener for the button
         */
        public DialogBuilder setNegativeButton(int stringResource, DialogInterface.OnClickListener listener) {
            this.setNegativeButtonText(context.getString(stringResource), listener);
            return this;
        }

        /**
         * Set positive button text, which <code>R.id.btnPositive</code> in the <code>R.layout.common_dialog_main</code>.
         *
         * @param stringResource Resource for button text
         * @param listener       OnClickListener for the button
         * @param keepOpen       Whether the dialog stays open after a click
         */
        public DialogBuilder setPositiveButtonResKeep(int stringResource, DialogInterface.OnClickListener listener, boolean keepOpen) {
            // keepOpen is set before the text, and it is stored even when the positive slot was
            // already cleared by setSingleButton.
            this.keepOpen = keepOpen;
            this.setPositiveButtonText(context.getString(stringResource), listener);
            return this;
        }

        /**
         * Set positive button text, which <code>R.id.btnPositive</code> in the <code>R.layout.common_dialog_main</code>.
         *
         * @param stringResource Resource for button text
         * @param listener       OnClickListener for the button
         */
        public DialogBuilder setPositiveButtonRes(int stringResource, DialogInterface.OnClickListener listener) {
            // Resets keepOpen, so a dialog that reuses a builder after a keep-open setter closes
            // normally again.
            keepOpen = false;
            this.setPositiveButtonText(context.getString(stringResource), listener);
            return this;
        }

        /**
         * Show a single button in the negative slot and hide the positive one.
         *
         * @param stringResource Resource for button text
         * @param listener       OnClickListener for the button
         */
        public DialogBuilder setSingleButton(int stringResource, DialogInterface.OnClickListener listener) {
            // Puts the only button in the negative slot and hides the positive one. The slot's
            // click listener is replaced with a SingleButtonListener. It runs only once: both
            // fields are then null, so a second call does nothing.
            String text = context.getString(stringResource);
            if (positiveButton != null && negativeButton != null) {
                tvBtnNegative.setText(text);
                negativeButton.setOnClickListener(new SingleButtonListener(this, listener));
                positiveButton.setVisibility(View.GONE);
                // The views stay in the layout; only the builder's references are dropped, so
                // later two-button setters cannot bring the hidden button back.
                negativeButton = null;
                positiveButton = null;
            }
            return this;
        }

        /**
         * Does nothing once the positive slot has been cleared by setSingleButton.
         */
        public DialogBuilder setPositiveButtonText(CharSequence text, DialogInterface.OnClickListener listener) {
            if (this.positiveButton == null) {
                return this;
            }
            this.tvBtnPositive.setText(text);
            this.positiveListener = listener;
            return this;
        }

        /**
         * Hides the top margin.
         */
        public DialogBuilder hideTopMargin() {
            topMargin.setVisibility(View.GONE);
            return this;
        }

        public DialogBuilder hideBottomMargin() {
            bottomMargin.setVisibility(View.GONE);
            return this;
        }

        @SuppressLint("Override")
        public CloudDialog build() {

            // Show the margins only when a title or message is visible
            if (mode == 100 && (titleView.getVisibility() == View.VISIBLE || messageView.getVisibility() == View.VISIBLE)) {
                topMargin.setVisibility(View.VISIBLE);
                bottomMargin.setVisibility(View.VISIBLE);

                // With both title and message visible, the centre margin appears and the message
                // takes the secondary dialog colour. With only a message, it is drawn black.
                if (titleView.getVisibility() == View.VISIBLE && messageView.getVisibility() == View.VISIBLE) {
                    centerMargin.setVisibility(View.VISIBLE);
                    messageView.setTextColor(ContextCompat.getColor(context, R.color.dialog_message_dialogs));
                } else if (messageView.getVisibility() == View.VISIBLE) {
                    messageView.setTextColor(ContextCompat.getColor(context, R.color.black));
                }
            }

            // Each build() call creates a new dialog and overwrites the dialog field. rootLayout
            // can only have one parent, so a builder is meant to be built only once.
            dialog = new CloudDialog(context);

            Window window = dialog.getWindow();
            // FLAG_SHOW_WHEN_LOCKED is added only when dismissKeyguard is set, which keeps its
            // default of false unless a caller changes it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    dismissKeyguard) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
            // When dimming, the amount is fixed at 0.4; otherwise the dim flag is cleared
            // explicitly.
            if (dimBackground) {
                window.setDimAmount(0.4f);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }

            dialog.setContentView(rootLayout);
            // The width is applied after setContentView, so the layout set by setPanelWidth is the
            // one the window keeps.
            setPanelWidth(window, context);

            // Every dismissal, whether by button, back or outside touch, reports onProgress(0),
            // unless dismissSafely has already cleared the listener.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (DialogBuilder.this.dismissListener != null) {
                        DialogBuilder.this.dismissListener.onProgress(0);
                    }
                }
            });
            dialog.setCancelable(cancelable);
            if (cancelable) {
                // Outside touches cancel the dialog only when the bottom buttons are not visible.
                // In message mode they are visible, so a cancelable dialog there can only be
                // closed by back or a button.
                dialog.setCanceledOnTouchOutside(bottomButtons.getVisibility() != View.VISIBLE);
            }
            return dialog;
        }

        /**
         * Builds and shows in one step; show() is called on the returned dialog before it is given
         * back.
         */
        public CloudDialog createAndShow() {
            CloudDialog dialog = build();
            dialog.show();
            return dialog;
        }

        public DialogBuilder setDismissCallback(ProgressCallback dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        /**
         * Reports onProgress(1) and clears the listener before dismissing. The OnDismissListener
         * then finds null, so the callback gets 1 instead of 0 and is not called twice. Any
         * exception from dismiss is caught and ignored.
         */
        public void dismissSafely() {
            if(dismissListener != null) {
                this.dismissListener.onProgress(1);
                this.dismissListener = null;
            }
            if(dialog != null) {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch(Exception e) {}
            }
        }
    }
}
