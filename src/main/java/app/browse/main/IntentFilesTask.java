package app.browse.main;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.skt.prod.cloud.R;

import app.toast.CloudToast;
import app.util.CloudFileUtils;
import app.util2.CharSequenceUtil;
import app.util3.CancelableTask;

import java.io.File;
import java.util.ArrayList;

public class IntentFilesTask extends CancelableTask<Void, Void, ArrayList<File>> {

    /**
     * Assigned in onPreExecute, before doInBackground reads it; it stays null until then.
     */
    public Context context;
    public final FileListFragment fragment;
    public final Intent intent;

    public IntentFilesTask(FileListFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public ArrayList<File> doInBackground(Void... params) {
        ArrayList<Uri> uriList = new ArrayList<>();
        int currentapiVersion = Build.VERSION.SDK_INT;
        ClipData clipData = intent.getClipData();
        // Clip data, when present, takes precedence and can carry several URIs; otherwise only the
        // intent's single data URI is used. Null URIs are skipped in both cases.
        if (clipData == null) {
            Uri uri = intent.getData();
            if (uri != null) {
                uriList.add(uri);
            }
        } else {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    uriList.add(uri);
                }
            }
        }
        ArrayList<File> files = new ArrayList<>();
        if (!uriList.isEmpty()) {
            for (Uri uri : uriList) {
                String path = CloudFileUtils.getPathFromUri(context, uri);
                // When no path can be resolved, the content is copied into a file instead; a null
                // copy result drops that URI without notice.
                if (CharSequenceUtil.isEmpty(path)) {
                    File file = CloudFileUtils.copyUriToFile(context, uri);
                    if (file != null) {
                        files.add(file);
                    }
                } else {
                    files.add(new File(path));
                }
            }
        }
        return files;
    }

    @Override
    public void onPostExecute(ArrayList<File> fileList) {
        super.onPostExecute(fileList);
        // The list is never null here, because doInBackground always returns a newly built list.
        if (fileList.isEmpty()) {
            CloudToast.showResource(R.string.file_not_found_desc, Toast.LENGTH_SHORT);
        } else {
            fragment.process(fileList);
        }
        // Runs after either branch, so the fragment is unregistered whether or not any file was
        // found.
        fragment.unregisterFromActivity();
    }

    @Override
    public void onPreExecute() {
        // Read on the main thread here so the background step has a context before it starts.
        context = fragment.getContext();
        super.onPreExecute();
        fragment.showLoading(true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the loading dialog cancels the task, with interruption of the running
                // work allowed.
                cancel(true);
            }
        });
    }
}
