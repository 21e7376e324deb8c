package app.browse.main;

import static app.browse.main.ListScreens.confirm;
import static app.browse.main.ListScreens.confirmInput;
import static app.browse.main.ListScreens.file;
import static app.browse.main.ListScreens.folderTab;
import static app.browse.main.ListScreens.hasRow;
import static app.browse.main.ListScreens.idle;
import static app.browse.main.ListScreens.list;
import static app.browse.main.ListScreens.listWith;
import static app.browse.main.ListScreens.row;
import static app.browse.main.ListScreens.tapMenu;
import static app.browse.main.ListScreens.tapOption;
import static app.browse.main.ListScreens.tapPlus;
import static app.browse.main.ListScreens.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import album.folder.picker.FolderPickerFragment;

import app.content.model.FileWithMediaList;
import app.story.download.CloudTransferManager;
import app.story.download.FileDownloader;
import app.ui.dialog.OptionBottomSheet;
import app.ui.secondstep.AppLockSettingTest;
import app.util.MediaTransferUtil;
import app.util.Utilities;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity;
import com.skt.prod.cloud.activities.executor.ServerFileExternalExecutorActivity;
import com.skt.prod.cloud.activities.executor.ServerFileExternalExecutorActivityTest;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.picker.FilePickerActivity;
import com.skt.prod.cloud.activities.picker.ImageVideoPickerActivity;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.GalleryMediaData;
import com.skt.prod.cloud.model.MediaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import server.State;

/** The Folder tab's files, signed in against the replacement: open, info, download, copy and move, unzip, upload through "+". */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.browse.main", qualifiers = "h800dp")   // all rows on the screen, below the action bar
public class FolderTabFilesTest {

    @Test
    public void aFileShowsItsInfoIsDownloadedAndOpens() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-open");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("lists-open").diskId);
        State.Node report = file(state, disk.rootId, "report.pdf", "%PDF-1.4 a report".getBytes(StandardCharsets.UTF_8));
        file(state, disk.rootId, "beach.jpg", new byte[] {1, 2, 3});
        FileListFragment root = folderTab(home, disk, 3);

        // ⋮: the sheet heads the file's options with its date and size.
        row(root, "report.pdf").findViewById(R.id.iv_more_icon).performClick();
        idle();
        OptionBottomSheet sheet = (OptionBottomSheet) ShadowDialog.getLatestDialog();
        assertEquals(Utilities.formatFileSize(report.data.length), sheet.subtitle2View.getText().toString());
        assertEquals(View.VISIBLE, sheet.subtitleView.getVisibility());
        assertTrue(sheet.subtitleView.getText().length() > 0);
        // each option is one row a finger's height (48dp), its title beside its icon, and the last (Encrypt) shows whole on the screen
        for (int i = 0; i < sheet.contentLayout.getChildCount(); i++) {
            View option = sheet.contentLayout.getChildAt(i);
            View icon = option.findViewById(R.id.iv_icon);
            View title = option.findViewById(R.id.tv_title);
            assertTrue("option " + option.getTag(), title.getLeft() >= icon.getRight() && title.getTop() < icon.getBottom());
            assertTrue("option " + option.getTag(), option.getHeight() >= 48 * home.getResources().getDisplayMetrics().density);
        }
        View last = sheet.contentLayout.getChildAt(sheet.contentLayout.getChildCount() - 1);
        Rect whole = new Rect();
        assertEquals(14, last.getTag());
        assertTrue(last.getGlobalVisibleRect(whole) && whole.height() == last.getHeight() && last.getHeight() > 0);
        sheet.dismiss();
        idle();

        // ⋮ → download: the transfer manager saves it into the app's folder on the device.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(root, "report.pdf").findViewById(R.id.iv_more_icon).performClick();
        tapOption(13);
        File saved = new File(CloudTransferManager.getRootDir(), "report.pdf");
        until(() -> saved.isFile() && saved.length() == report.data.length);
        assertArrayEquals(report.data, Files.readAllBytes(saved.toPath()));

        // A tap opens a document in another app's chooser, a photo in the viewer.
        row(root, "report.pdf").performClick();
        FileData opened = SignIn.started(ServerFileExternalExecutorActivity.class).getParcelableExtra("extra_file_data");
        assertEquals(report.id, opened.fileId);
        idle();
        row(root, "beach.jpg").performClick();
        assertNotNull(SignIn.started(ImageVideoViewerActivity.class));
    }

    @Test
    @Config(qualifiers = "h470dp")   // the host's default screen, shorter than a file's sheet
    public void aFingerDragsTheSheetToItsLastOptionWhichOpens() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-sheet");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("lists-sheet").diskId);
        file(state, disk.rootId, "memo.txt", "a memo".getBytes(StandardCharsets.UTF_8));
        FileListFragment root = folderTab(home, disk, 2);

        // ⋮ → a drag up the options brings the last (Encrypt) whole on the screen; its tap asks for a password.
        finger(home.getWindow().getDecorView(), row(root, "memo.txt").findViewById(R.id.iv_more_icon), 0);
        OptionBottomSheet sheet = (OptionBottomSheet) ShadowDialog.getLatestDialog();
        View encrypt = sheet.contentLayout.findViewWithTag(14);
        finger(sheet.getWindow().getDecorView(), sheet.contentLayout.getChildAt(2), -300);
        Rect whole = new Rect();
        assertTrue(encrypt.getGlobalVisibleRect(whole) && whole.height() == encrypt.getHeight() && encrypt.getHeight() > 0);
        finger(sheet.getWindow().getDecorView(), encrypt, 0);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.et_view_dialog_pass_input));
    }

    @Test
    public void encryptsPasswordFieldsSpanAndClearAndTwoDifferentPasswordsSayTheyDoNotMatch() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-encrypt");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("lists-encrypt").diskId);
        file(state, disk.rootId, "memo.txt", "a memo".getBytes(StandardCharsets.UTF_8));
        FileListFragment root = folderTab(home, disk, 2);

        // ⋮ → Encrypt: the password field spans the dialog and clears by its button; two different passwords are refused as such.
        row(root, "memo.txt").findViewById(R.id.iv_more_icon).performClick();
        tapOption(14);
        FileListFragmentTest.fieldSpansAndClears(R.id.et_view_dialog_pass_input, R.id.iv_view_dialog_pass_input_reset, "sea4sand");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_view_dialog_pass_input)).setText("sea4sand");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_view_dialog_pass_input_check)).setText("sea4sane");
        confirm();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_view_common_toast);
        assertEquals("The passwords do not match.", toast.getText().toString());
    }

    @Test
    public void aFileIsEncryptedAndDecryptedThroughFieldsThatMaskWhatIsTyped() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-encrypt-masked");
        State state = SignIn.server().state;
        State.Node memo = file(state, state.disks.get(state.userByLogin("lists-encrypt-masked").diskId).rootId, "memo.txt", new byte[] {1});
        FileListFragment root = folderTab(home, state.disks.get(memo.diskId), 2);

        // ⋮ → Encrypt: both fields draw dots for what is typed; confirmed, the server keeps the password's hash.
        row(root, "memo.txt").findViewById(R.id.iv_more_icon).performClick();
        tapOption(14);
        typedShowsMasked(R.id.et_view_dialog_pass_input, "sea4sand");
        typedShowsMasked(R.id.et_view_dialog_pass_input_check, "sea4sand");
        confirm();
        until(() -> Utilities.hashSha256("sea4sand").equals(memo.password));

        // once the list has refreshed, ⋮ offers Decrypt: a wrong password says so and asks again; its field draws dots too; the right password takes the lock off.
        until(() -> {
            row(root, "memo.txt").findViewById(R.id.iv_more_icon).performClick();
            idle();
            TextView option = ((OptionBottomSheet) ShadowDialog.getLatestDialog()).contentLayout.findViewWithTag(14).findViewById(R.id.tv_title);
            boolean decrypt = "Decrypt".contentEquals(option.getText());
            if (!decrypt) ShadowDialog.getLatestDialog().dismiss();
            return decrypt;
        });
        tapOption(14);
        Dialog asked = ShadowDialog.getLatestDialog();
        confirmInput("sea4sane");
        until(() -> ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing() && ShadowToast.getLatestToast() != null);
        assertEquals("The password is wrong. Please enter it again.", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_view_common_toast)).getText().toString());
        typedShowsMasked(R.id.et_view_dialog_input, "sea4sand");
        confirm();
        until(() -> memo.password == null);
    }

    @Test
    public void aProtectedFileStandsApartAndOpensWithItsPasswordStillProtected() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("protected-open");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("protected-open").diskId);
        State.Node report = file(state, disk.rootId, "report.pdf", "%PDF-1.4 a secret".getBytes(StandardCharsets.UTF_8));
        report.password = Utilities.hashSha256("sea4sand");
        file(state, disk.rootId, "memo.txt", new byte[] {1});
        FileListFragment root = folderTab(home, disk, 3);
        ServerFileExternalExecutorActivityTest.pdfViewer(home);

        // the protected row's icon has its own colour, not a document's
        assertNotEquals(iconColor(row(root, "memo.txt")), iconColor(row(root, "report.pdf")));

        // a tap asks for the password; a wrong one says so and asks again
        row(root, "report.pdf").performClick();
        Dialog asked = ShadowDialog.getLatestDialog();
        confirmInput("sea4sane");
        until(() -> ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing() && ShadowToast.getLatestToast() != null);
        assertEquals("wrong password", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_view_common_toast)).getText().toString());

        // the right one opens it (Yes, then the app): the bytes are the file's, and it stays protected on the server
        confirmInput("sea4sand");
        ServerFileExternalExecutorActivity executor = Robolectric.buildActivity(ServerFileExternalExecutorActivity.class,
                SignIn.started(ServerFileExternalExecutorActivity.class)).setup().get();
        confirm();
        ServerFileExternalExecutorActivityTest.openedInTheViewer(executor);
        assertArrayEquals(report.data, Files.readAllBytes(FileDownloader.getInstance().getCachedFile(executor.fileData).toPath()));
        assertEquals(Utilities.hashSha256("sea4sand"), report.password);
    }

    private static int iconColor(View row) {
        return ((GradientDrawable) ((ImageView) row.findViewById(R.id.iv_thumbnail)).getDrawable()).getColor().getDefaultColor();
    }

    /** Types into the field of the dialog shown last: the field draws a dot for each character typed. */
    private static void typedShowsMasked(int fieldId, String text) {
        idle();
        EditText field = ShadowDialog.getLatestDialog().findViewById(fieldId);
        field.setText(text);
        idle();
        assertEquals(text.replaceAll(".", "\u2022"), field.getLayout().getText().toString());
    }

    @Test
    @Config(qualifiers = "h470dp")   // the host's default screen
    public void aPhotosSheetHeadsItsOptionsWithASmallThumbnail() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-thumb");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("lists-thumb").diskId);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        file(state, disk.rootId, "sea.jpg", jpeg.toByteArray());
        FileListFragment root = folderTab(home, disk, 2);

        // ⋮: once the photo's thumbnail (larger than the header) is loaded, the header shows it small.
        finger(home.getWindow().getDecorView(), row(root, "sea.jpg").findViewById(R.id.iv_more_icon), 0);
        OptionBottomSheet sheet = (OptionBottomSheet) ShadowDialog.getLatestDialog();
        float dp = home.getResources().getDisplayMetrics().density;
        until(() -> sheet.thumbnail.getDrawable() != null && sheet.thumbnail.getDrawable().getIntrinsicHeight() > 100 * dp);
        idle();
        assertTrue(sheet.thumbnail.isShown() && sheet.thumbnail.getHeight() > 0 && sheet.thumbnail.getHeight() <= 48 * dp && sheet.thumbnail.getWidth() <= 48 * dp);
    }

    @Test
    public void itemsAreCopiedAndMovedIntoAFolderPicked() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-move");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("lists-move").diskId);
        State.Node dest = state.newNode(disk.id, disk.rootId, true, "dest");
        State.Node old = state.newNode(disk.id, disk.rootId, true, "old");
        State.Node note = file(state, disk.rootId, "note.txt", "hello".getBytes(StandardCharsets.UTF_8));
        FileListFragment root = folderTab(home, disk, 4);

        // ⋮ → copy → the picker opens "dest" → confirm: a copy goes there, the file stays.
        row(root, "note.txt").findViewById(R.id.iv_more_icon).performClick();
        tapOption(3);
        pickFolder(home, disk, "dest", dest.id);
        until(() -> state.child(dest.id, "note.txt", false) != null);
        assertArrayEquals(note.data, state.child(dest.id, "note.txt", false).data);
        assertEquals(disk.rootId, note.parentId);

        // Long press → move in the selection menu → the picker → confirm: the folder moves.
        idle();
        row(root, "old").performLongClick();
        idle();
        tapMenu(root, 4);
        pickFolder(home, disk, "dest", dest.id);
        until(() -> old.parentId == dest.id && !hasRow(root, "old"));
    }

    @Test
    public void aNameClashAsksWhatIsThereAndYesMergesTheFolderWhileNoMovesOnlyTheRest() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("clash-1");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("clash-1").diskId);
        State.Node dest = state.newNode(disk.id, disk.rootId, true, "dest");
        State.Node kept = state.newNode(disk.id, dest.id, true, "pics");
        file(state, kept.id, "old.jpg", "old".getBytes(StandardCharsets.UTF_8));
        State.Node there = file(state, dest.id, "note.txt", "there".getBytes(StandardCharsets.UTF_8));
        State.Node pics = state.newNode(disk.id, disk.rootId, true, "pics");
        file(state, pics.id, "new.jpg", "new".getBytes(StandardCharsets.UTF_8));
        State.Node note = file(state, disk.rootId, "note.txt", "here".getBytes(StandardCharsets.UTF_8));
        State.Node memo = file(state, disk.rootId, "memo.txt", "memo".getBytes(StandardCharsets.UTF_8));
        FileListFragment root = folderTab(home, disk, 5);

        // ⋮ → copy "pics" into "dest": the question names the folder there and asks to merge; Yes
        // merges, the folder there keeps what it held and gets a copy of what "pics" holds.
        row(root, "pics").findViewById(R.id.iv_more_icon).performClick();
        tapOption(3);
        pickFolder(home, disk, "dest", dest.id);
        clashAsks(R.string.restore_duplicate_folder_name_desc, R.string.restore_merge_folder_question, R.id.llBtnPositive);
        until(() -> state.child(kept.id, "new.jpg", false) != null);
        assertEquals(0, kept.trashId);
        assertNotNull(state.child(kept.id, "old.jpg", false));

        // Select "note.txt" and "memo.txt", move into "dest": the question names the file there and
        // asks to overwrite it; No leaves both "note.txt" where they are and moves "memo.txt".
        idle();
        row(root, "note.txt").performLongClick();
        AppLockSettingTest.tap(row(root, "memo.txt"));
        tapMenu(root, 4);
        pickFolder(home, disk, "dest", dest.id);
        clashAsks(R.string.restore_duplicate_file_name_question, R.string.restore_overwrite_file_desc, R.id.llBtnNegative);
        until(() -> memo.parentId == dest.id);
        assertEquals(disk.rootId, note.parentId);
        assertEquals(0, there.trashId);
    }

    /** The name clash question shown, its title and message on the screen; then the button tapped. */
    public static void clashAsks(int title, int message, int button) throws Exception {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_view_dialog_default_duplicate_title) != null);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int[] text : new int[][] {{R.id.tv_view_dialog_default_duplicate_title, title}, {R.id.tv_view_dialog_default_duplicate_message, message}}) {
            TextView view = dialog.findViewById(text[0]);
            assertTrue(view.isShown() && view.getHeight() > 0);
            assertEquals(dialog.getContext().getString(text[1]), view.getText().toString());
        }
        dialog.findViewById(button).performClick();
        idle();
    }

    @Test
    public void aZipIsExtractedIntoANewFolderThatOpens() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-unzip");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("lists-unzip").diskId);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("a.txt"));
            zip.write("alpha".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("d/b.txt"));
            zip.write("beta".getBytes(StandardCharsets.UTF_8));
        }
        file(state, disk.rootId, "pack.zip", bytes.toByteArray());
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FileListFragment root = folderTab(home, disk, 2);

        // ⋮ → unzip: a folder named after the archive is made, opened, and the archive extracted into it.
        row(root, "pack.zip").findViewById(R.id.iv_more_icon).performClick();
        tapOption(37);
        until(() -> state.child(disk.rootId, "pack", true) != null);
        State.Node pack = state.child(disk.rootId, "pack", true);
        until(() -> state.child(pack.id, "a.txt", false) != null && list(home, FileListFragment.class, pack.id, 2) != null);
        assertTrue(hasRow(list(home, FileListFragment.class, pack.id, 2), "a.txt"));
    }

    @Test
    public void mediaChosenThroughPlusIsUploadedIntoTheFolder() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-upload");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("lists-upload").diskId);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(Files.createTempDirectory("camera").toFile(), "sea.jpg");
        byte[] data = "a photo of the sea".getBytes(StandardCharsets.UTF_8);
        Files.write(photo.toPath(), data);
        FileListFragment root = folderTab(home, disk, 1);

        // "+" → photo/video: the picker opens for 1001 and hands back the chosen photo.
        tapPlus(root, R.string.common_media);
        Intent pick = SignIn.started(ImageVideoPickerActivity.class);
        GalleryMediaData media = new GalleryMediaData();
        media.localData.parentDirectory = photo.getParent();
        media.localData.fileName = photo.getName();
        List<MediaData> chosen = new ArrayList<>();
        chosen.add(media);
        ArrayList<FileWithMediaList> targets = new ArrayList<>();
        targets.add(new FileWithMediaList(null, chosen));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("extra_folder_upload_target_key", MediaTransferUtil.putTemporary(targets)));

        // The upload reaches the folder; the open list reloads when it ends and shows it as an enabled row.
        until(() -> state.child(disk.rootId, "sea.jpg", false) != null);
        assertArrayEquals(data, state.child(disk.rootId, "sea.jpg", false).data);
        until(() -> listWith(home, FileListFragment.class, disk.rootId, "sea.jpg") != null && row(root, "sea.jpg").isEnabled());
    }

    /** A finger on the window: down on the view's middle, moved dy and held there, then lifted. */
    private static void finger(View window, View view, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        FileListLook.swipe(window, x, y, dy, dy != 0 ? 20 : 5, dy != 0 ? 300 : 0);
        idle();
    }

    /** The folder picker the list started: opens the named folder of the root, confirms it, and hands the result back. */
    private static void pickFolder(HomeGMActivity home, State.Disk disk, String name, long folderId) throws Exception {
        Intent pick = SignIn.started(FilePickerActivity.class);
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        FolderPickerFragment top = SignIn.await(() -> listWith(picker, FolderPickerFragment.class, disk.rootId, name));
        idle();
        row(top, name).performClick();
        FolderPickerFragment page = SignIn.await(() -> {
            FolderPickerFragment shown = list(picker, FolderPickerFragment.class, folderId, 0);
            return shown == null ? listWith(picker, FolderPickerFragment.class, folderId, "note.txt") : shown;
        });
        until(() -> page.confirmButton != null && page.confirmButton.isEnabled());
        page.confirmButton.findViewById(R.id.tv_view_actionbar_text_button).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
    }
}
