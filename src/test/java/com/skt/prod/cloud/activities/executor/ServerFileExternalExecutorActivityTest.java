package com.skt.prod.cloud.activities.executor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.recyclerview.widget.RecyclerView;

import app.cloud.api.file.GetFileByIdApi;
import app.story.download.FileDownloader;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import server.CloudServer;
import server.State;

/** A cloud file opened in another app: the app is picked, the file is downloaded to the phone and handed to it. */
@RunWith(RobolectricTestRunner.class)
public class ServerFileExternalExecutorActivityTest {

    @Test
    public void aCloudFileIsDownloadedAndOpenedInThePickedApp() throws Exception {
        byte[] bytes = "%PDF-1.4 a report".getBytes("UTF-8");
        GetFileByIdApi lookup = reportHandedToTheOpener("opener", bytes);
        ServerFileExternalExecutorActivity executor = Robolectric.buildActivity(ServerFileExternalExecutorActivity.class,
                SignIn.started(ServerFileExternalExecutorActivity.class)).setup().get();

        // The chooser lists the one viewer; picking it downloads the file and opens it there.
        Intent opened = openedInTheViewer(executor);
        assertEquals("com.example.pdf", opened.getPackage());
        assertEquals("application/pdf", opened.getType());
        assertArrayEquals(bytes, Files.readAllBytes(FileDownloader.getInstance().getCachedFile(lookup.file).toPath()));
    }

    @Test
    public void aFileDownloadedWhileTheUserIsAwayOpensOnReturn() throws Exception {
        reportHandedToTheOpener("away", "%PDF-1.4 a report".getBytes("UTF-8"));
        ActivityController<ServerFileExternalExecutorActivity> controller = Robolectric.buildActivity(
                ServerFileExternalExecutorActivity.class, SignIn.started(ServerFileExternalExecutorActivity.class)).setup();
        ServerFileExternalExecutorActivity executor = controller.get();

        // the viewer is picked, and the user switches to another app while the file downloads
        pickTheViewer(executor);
        controller.pause();
        SignIn.await(() -> executor.pendingAction);
        assertFalse(executor.isFinishing());

        // back in the app, the file opens in the viewer
        controller.resume();
        assertEquals("com.example.pdf", SignIn.await(() -> shadowOf(executor).getNextStartedActivity()).getPackage());
    }

    /** A new user's report.pdf on the server, as the folder list hands it to the opener, and a PDF viewer on the phone. */
    private static GetFileByIdApi reportHandedToTheOpener(String login, byte[] bytes) throws Exception {
        CloudServer server = SignIn.server();
        HomeGMActivity home = SignIn.asNewUser(login);
        State.User user = server.state.userByLogin(login);
        State.Node report;
        synchronized (server.state) {
            report = server.state.newNode(user.diskId, server.state.disks.get(user.diskId).rootId, false, "report.pdf");
            report.data = bytes;
        }
        pdfViewer(home);
        GetFileByIdApi lookup = new GetFileByIdApi(user.diskId, report.id);
        lookup.run();
        ServerFileExternalExecutorActivity.start(home, lookup.file);
        return lookup;
    }

    /** One app on the phone views PDFs, and the app may write to the phone's storage. */
    public static void pdfViewer(Activity home) throws Exception {
        ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.ViewerActivity");
        ShadowPackageManager packages = shadowOf(home.getPackageManager());
        packages.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("file");
        filter.addDataScheme("content");
        filter.addDataType("application/pdf");
        packages.addIntentFilterForActivity(viewer, filter);
        shadowOf(home.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Picks the one viewer of the executor's chooser once it lists it: the file is downloaded and opened there. */
    public static Intent openedInTheViewer(ServerFileExternalExecutorActivity executor) throws Exception {
        pickTheViewer(executor);
        return SignIn.await(() -> shadowOf(executor).getNextStartedActivity());
    }

    /** Picks the one viewer of the executor's chooser once it lists it. */
    private static void pickTheViewer(ServerFileExternalExecutorActivity executor) throws Exception {
        RecyclerView apps = SignIn.await(() -> executor.progressDialog == null ? null : executor.progressDialog.findViewById(R.id.recycler_view));
        SignIn.await(() -> apps.getAdapter() != null && apps.getAdapter().getItemCount() > 0 ? apps : null);
        assertEquals(1, apps.getAdapter().getItemCount());
        RecyclerView.ViewHolder app = apps.getAdapter().createViewHolder(apps, apps.getAdapter().getItemViewType(0));
        apps.getAdapter().bindViewHolder(app, 0);
        app.itemView.performClick();
    }
}
