/*
 * Base for screens that open a file in an installed external app. onCreate asks the subclass for
 * the extension and MIME type and queries the activities that can view that pair. It then either
 * finishes with an unsupported-file toast or, once storage permission is held, shows an app
 * chooser. The picked package name reaches setTitle, and openWithPackage launches the file in that
 * package; if the activity is not resumed, the launch is parked in pendingAction and replayed from
 * onResume. progressDialog holds whichever dialog is showing so it can be replaced or dismissed on
 * destroy.
 */
package app.evtano;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.skt.prod.cloud.R;

import app.base.activity.BaseActivity;
import app.permission2.PermissionManager;
import app.share.target.ShareTargetList;
import app.toast.CloudToast;
import app.ui.dialog.CloudDialog;
import app.util.Utilities;
import app.util2.CharSequenceUtil;
import app.util2.Logger;

import java.io.File;
import java.util.List;

import app.common.CollectionUtil;

/**
 * 파일을 설치된 외부 앱으로 실행하는 Activity 의 공통 구현.
 */
public abstract class FileExecutorActivity extends BaseActivity {

    private static final String TAG = "FileExternalExecutorActivity";

    public static final String[] DOC_EXTENSIONS = {"sdoc", "sdocx"};

    public String mimeType;

    public CloudDialog progressDialog;

    /**
     * Set by openWithPackage when it runs while the activity is not resumed. onResume runs it once
     * and clears it, and DownloadCallback checks it to decide whether to finish.
     */
    public Runnable pendingAction;

    public abstract boolean isDirectMode();

    public abstract String getExtension();

    public abstract String getMimeType();

    public abstract void setTitle(String title);

    /**
     * 지정한 패키지의 앱으로 파일을 연다. resume 상태가 아니면 onResume 에서 다시 실행한다.
     *
     * @param packageName 실행할 앱의 패키지
     * @param file        실행할 파일
     */
    public final void openWithPackage(String packageName, File file) {
        // On success the activity finishes after starting the viewer; if no activity matches the
        // package, the exception is only logged and the activity stays open.
        if (isResumed()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Utilities.getFileUri(file), mimeType);
                intent.setPackage(packageName);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(intent);
                finish();
            } catch (ActivityNotFoundException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error(TAG, "execute", e);
                }
            }
        } else {
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    openWithPackage(packageName, file);
                }
            };
        }
    }

    public abstract void showApps(final List<ResolveInfo> infoList);

    public final List<ResolveInfo> queryViewers(final String extension, final String mimeType) {
        if (CharSequenceUtil.isEmpty(mimeType)) {
            return null;
        }

        final Intent intent;
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://dummy_uri." + extension), mimeType);

        return getPackageManager().queryIntentActivities(intent, 0);
    }

    public final String mimeFromExtension(String extension) {
        if (CharSequenceUtil.isEmpty(extension)) {
            return null;
        }

        // The map lookup is lower-cased but the fallback compares the extension as given, so sdocx
        // with no map entry yields application/sdoc while SDOCX does not.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        if (mimeType == null) {
            for (String doc : DOC_EXTENSIONS) {
                if (extension.equals(doc)) {
                    mimeType = "application/sdoc";
                    break;
                }
            }
        }

        return mimeType;
    }

    public final void showAppChooser(final List<ResolveInfo> infoList) {
        if (isDirectMode()) {
            showApps(infoList);
        } else {
            // Any earlier dialog is dismissed first because progressDialog is reassigned to the
            // chooser below.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            final ShareTargetList list;
            list = new ShareTargetList(this, infoList);
            list.listener = new FileShareController.ShareTargetOwner(packageName -> setTitle(packageName));

            // 선택 dialog 가 아직 없으면 생성한다.
            CloudDialog dialog = list.dialog;
            if (dialog == null) {
                list.dialog = list.dialogBuilder.build();
                dialog = list.dialog;
            }
            // Kept in progressDialog so onDestroy can dismiss it; cancelling the chooser closes
            // the activity.
            progressDialog = dialog;
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });

            list.loadApps();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String extension = getExtension();
        mimeType = getMimeType();
        final List<ResolveInfo> infoList = queryViewers(extension, mimeType);

        // An empty MIME type also makes queryViewers return null, so both checks lead to the same
        // toast and finish.
        if (CharSequenceUtil.isEmpty(mimeType) || CollectionUtil.isEmpty(infoList)) {
            CloudToast.showResource(R.string.file_unsupported_execute_desc, Toast.LENGTH_SHORT);
            finish();
        } else {
            PermissionManager.Permission[] permissions = {PermissionManager.Permission.STORAGE};
            if (PermissionManager.hasPermissions(permissions)) {
                showAppChooser(infoList);
            } else {
                requestAppPermissions(permissions, new StoragePermissionCallback(this, infoList));
            }
        }
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // The dismiss listener is cleared first so that dismissing here triggers no dismiss
            // callback during teardown.
            progressDialog.setOnDismissListener(null);
            progressDialog.dismiss();
            progressDialog = null;
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only when the activity is also in the foreground; the action is cleared after it
        // runs.
        if (pendingAction != null && isInForeground()) {
            pendingAction.run();
            pendingAction = null;
        }
    }
}
