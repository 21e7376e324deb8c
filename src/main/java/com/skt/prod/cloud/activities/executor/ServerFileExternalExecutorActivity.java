/*
 * Lets the user open a server file in an external app. setTitle starts the download through the
 * shared FileDownloader with a DownloadCallback. getExtension reads the FileData from the intent
 * and stores it in fileData, and isDirectMode and showApps then read that field. For encrypted
 * files and category 2, a yes/no dialog is shown before the app chooser; once the dialog has been
 * shown, confirmShown makes isDirectMode return false.
 */
package com.skt.prod.cloud.activities.executor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.model.FileData;

import app.evtano.DownloadCallback;
import app.evtano.FileExecutorActivity;
import app.story.download.FileDownloader;
import app.ui.dialog.CloudDialog;
import app.util.Utilities;
import app.util3.CancelableDialog;
import app.util3.ProgressCallback;
import app.util3.TaskRegistry;

import java.util.List;

public class ServerFileExternalExecutorActivity extends FileExecutorActivity {
    public FileData fileData;
    /**
     * Set after the confirmation dialog is shown.
     */
    public boolean confirmShown;


    public static void start(Activity context, FileData fileData) {
        Intent intent = new Intent(context, ServerFileExternalExecutorActivity.class);
        intent.putExtra("extra_file_data", fileData);
        context.startActivity(intent);
    }

    @Override
    public void setTitle(String name) {
        FileData data = getIntent().getParcelableExtra("extra_file_data");
        DownloadCallback callback = new DownloadCallback(this, name);

        FileDownloader.getInstance().download(data, callback);
    }

    @Override
    public String getScreenName() {
        return "viewer.unknown";
    }

    @Override
    public boolean isDirectMode() {
        if (!confirmShown) {
            // Before the dialog has been shown, encrypted files and category 2 return true;
            // afterwards, or for any other file, the result is false.
            if (fileData.encryptedYn) return true;
            if (fileData.category == 2) return true;
        }

        return false;
    }

    @Override
    public String getExtension() {
        String fileName;
        Intent intent = getIntent();

        // This is the only place fileData is assigned, so it must run before isDirectMode or
        // showApps read the field.
        if (intent != null) fileData = intent.getParcelableExtra("extra_file_data");

        if (fileData == null) return null;

        fileName = Utilities.getDisplayName(fileData);
        String extension = null;

        if (fileName != null) {
            // The extension is the lower-cased text after the last dot, e.g. "Report.PDF" gives
            // "pdf"; a name with no dot gives null, and a trailing dot gives an empty string.
            int pos = fileName.lastIndexOf('.');

            if (pos != -1) {
                extension = fileName.substring(pos + 1).toLowerCase();
            }
        }

        return extension;
    }

    @Override
    public String getMimeType() {
        return mimeFromExtension(getExtension());
    }

    @Override
    public void showApps(final List<ResolveInfo> apps) {
        int title;
        int message;

        // Encrypted files get their own question and message, and all other files share the
        // hidden-file texts.
        if (fileData.encryptedYn) {
            title = R.string.file_encrypt_execute_question;
            message = R.string.file_encrypt_execute_remain_temp_desc;
        } else {
            title = R.string.hidden_execute_file_question;
            message = R.string.hidden_execute_file_remain_temp_desc;
        }

        TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);

        CloudDialog.DialogBuilder builder = new CloudDialog.DialogBuilder(this);
        builder.setBodyMode(100);
        builder.setTitleRes(title);
        builder = builder.setMessageRes(message);
        builder.setPositiveButtonRes(R.string.common_yes, null);
        builder.setNegativeButton(R.string.common_no, null);
        // When the dialog closes, a value of 1 opens the app chooser with the resolved apps, and
        // any other value ends the activity.
        builder.dismissListener = new ProgressCallback() {
            @Override
            public void onProgress(int theProgress) {
                if (theProgress == 1) {
                    showAppChooser(apps);
                } else {
                    finish();
                }
            }
        };

        CancelableDialog dialog = builder.build();
        group.addTask(dialog);
        dialog.showDialog();
        confirmShown = true;
    }
}
