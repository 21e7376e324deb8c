/*
 * Starts the system camera app so it saves a photo into a new, uniquely named JPEG under the
 * storage root directory, and keeps that file in a field for later code. A shared instance is
 * built on first use of SingletonHolder from the application component's MediaDao. launchCamera
 * makes the root directory if needed and bases the file name on the current time. It adds a "(n)"
 * suffix until the name is free, then sends an image-capture intent whose output URI points at
 * that file.
 */
package app.club.upload;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.skt.prod.cloud.application.CloudApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.cloud.dao.MediaDao;
import app.cloud.launch.CloudLaunchManager;
import e.a.a.a.config.StoragePaths;
import app.di.activities.AppComponent;
import shared.util.text.builder.FloatMath;
import app.util.Utilities;
import app.util2.Logger;

public class CameraCapture extends SafeCallback {
    public static class SingletonHolder {
        public static final CameraCapture instance;

        static {
            CloudApplication cloud = (CloudApplication) CloudApplication.getInstance();
            final AppComponent component = (AppComponent) cloud.getPreferences();
            // The second constructor argument is ignored, so null is passed for it.
            instance = new CameraCapture(component.getJsonFactory(), null);
        }
    }

    public MediaDao uploadManager;
    /**
     * Overwritten on every launchCamera call, and set to null when the root directory cannot be
     * created, so it always refers to the latest launch.
     */
    public File cameraFile;

    /**
     * Only the MediaDao is kept; the ScanCompleteHandler argument is not stored.
     */
    public CameraCapture(MediaDao manager, ScanCompleteHandler unused) {
        this.uploadManager = manager;
    }

    public void launchCamera(Fragment fragment) {
        if (fragment == null) return;

        File cameraFile = null;
        File rootDir = new File(StoragePaths.rootDir);
        if (!rootDir.exists() && !rootDir.mkdirs()) {
            if (Logger.isLoggable(Log.ERROR)) FloatMath.logError("Failed to make dir: ", rootDir, "CameraUpload");
        } else {
            // The time pattern reaches milliseconds, so two launches in the same millisecond share
            // a base name, which the loop below separates.
            String tmpFileName = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
            cameraFile = new File(StoragePaths.rootDir, FloatMath.concat(tmpFileName, ".jpg"));
            int seq = 1;
            // 같은 이름의 파일이 있으면 "(n)" 번호를 붙여 새 이름을 찾음
            while (cameraFile.exists()) {
                // With base name B this tries B(1).jpg, then B(2).jpg and so on; seq only grows,
                // so each attempt uses a new number.
                cameraFile = new File(StoragePaths.rootDir, FloatMath.builder(tmpFileName, "(").append(seq++).append(").jpg").toString());
            }
        }

        this.cameraFile = cameraFile;
        // Directory creation failed, so the camera is not started.
        if (this.cameraFile == null) return;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri fileUri = Utilities.getFileUri(this.cameraFile);
        // When no URI can be made, no intent is sent, but cameraFile stays set to the chosen file.
        if (fileUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Request code 1021 lets the fragment's onActivityResult recognise this capture.
            fragment.startActivityForResult(intent, 1021);

            CloudLaunchManager manager = CloudLaunchManager.InstanceHolder.instance;
            manager.markExternalLaunch(fragment.getActivity().getIntent());
        }
    }
}
