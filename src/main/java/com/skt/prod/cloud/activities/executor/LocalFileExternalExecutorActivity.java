/*
 * Opens a file that is already on the device in an external app, reading its path from the intent
 * extra set by start.
 */
package com.skt.prod.cloud.activities.executor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import app.evtano.FileExecutorActivity;
import app.util3.FileUtils;

import java.io.File;
import java.util.List;

public class LocalFileExternalExecutorActivity extends FileExecutorActivity {
    public static void start(Activity context, String localPath) {
        Intent intent = new Intent(context, LocalFileExternalExecutorActivity.class);
        intent.putExtra("extra_local_file", localPath);
        context.startActivity(intent);
    }

    @Override
    public void setTitle(String name) {
        // Instead of setting a title, passes the given name and the file at the stored path to
        // openWithPackage.
        openWithPackage(name, new File(getIntent().getStringExtra("extra_local_file")));
    }

    @Override
    public String getExtension() {
        // Returns null when there is no intent or no path extra; otherwise the extension is taken
        // from the path, and getMimeType uses it too.
        String fileName = null;
        Intent intent = getIntent();

        if (intent != null) fileName = intent.getStringExtra("extra_local_file");

        if (fileName == null) return null;
        return FileUtils.getFileExtension(fileName);
    }

    @Override
    public String getMimeType() {
        return mimeFromExtension(getExtension());
    }

    @Override
    public boolean isDirectMode() {
        // Always false for local files.
        return false;
    }

    @Override
    public void showApps(final List<ResolveInfo> apps) {
    }
}
