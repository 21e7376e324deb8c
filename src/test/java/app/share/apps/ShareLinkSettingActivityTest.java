package app.share.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.autosave.delete.DeleteBackedUpPhotosTest;
import app.browse.main.FileListLook;
import app.content.model.MediaCategory;
import app.util.MediaTransferUtil;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.share.LinkShareSettingActivity;
import com.skt.prod.cloud.model.FileData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

/** The link-share settings screen: names, limits, and the share-target chooser it opens for the made link. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkSettingActivityTest {

    /** The app's link-share screen, with the server call of createLink recorded instead. */
    public static class RecordingLinkShare extends LinkShareSettingActivity {
        List<Object> created;

        @Override
        public void createLink(String linkName, String fileName, int expireDays, int accessCount) {
            created = Arrays.<Object>asList(linkName, fileName, expireDays, accessCount);
        }
    }

    private static FileData file(long id, String name, MediaCategory type) {
        FileData data = new FileData(1);
        data.subType = 1;
        data.fileId = id;
        data.fileName = name;
        data.fileType = type;
        return data;
    }

    private static RecordingLinkShare open() {
        ArrayList<FileData> files = new ArrayList<>();
        files.add(null);
        files.add(file(1, "song.mp3", MediaCategory.MUSIC));     // music is never shared by link
        files.add(file(2, "휴가 사진.jpg", MediaCategory.IMAGE));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordingLinkShare.class)
                .putExtra("extra_filedata_list_key", MediaTransferUtil.putTemporaryWithTimeout(files, 500L));
        ActivityController<RecordingLinkShare> controller = Robolectric.buildActivity(RecordingLinkShare.class, intent);
        return controller.setup().get();
    }

    /** A finger's tap on the view, which shows on the screen with a size. */
    private static void touch(View window, View view) {
        shadowOf(Looper.getMainLooper()).idle();
        Rect shown = new Rect();
        assertTrue(view + " is not on the screen", view.isShown() && view.getGlobalVisibleRect(shown) && view.getWidth() > 0 && view.getHeight() > 0);
        FileListLook.swipe(window, shown.exactCenterX(), shown.exactCenterY(), 0, 5, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(int position) {
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = menu.findViewById(R.id.listViewCommonContextmenu);
        // the choices read on a light panel as wide as a CloudDialog (280dp on this screen), each a finger's height (48dp)
        shadowOf(Looper.getMainLooper()).idle();
        float dp = menu.getContext().getResources().getDisplayMetrics().density;
        assertTrue(menu.getWindow().getDecorView().getWidth() >= 280 * dp && list.getChildAt(position).getHeight() >= 48 * dp);
        DeleteBackedUpPhotosTest.onAPanel((TextView) list.getChildAt(position).findViewById(R.id.tvContent));
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isShowing());
    }

    @Test
    public void chosenNameAndLimitsGoIntoTheLink() {
        RecordingLinkShare activity = open();
        assertFalse(activity.isFinishing());
        EditText name = activity.findViewById(R.id.et_edit_text);
        assertEquals("휴가 사진", name.getText().toString());           // the link is named without extension
        // the name field spans the screen; a touch on it shows its clear button, whose touch empties it
        View window = activity.getWindow().getDecorView();
        assertTrue(name.getWidth() > window.getWidth() * 3 / 4);
        touch(window, name);
        touch(window, activity.findViewById(R.id.iv_reset));
        assertEquals("", name.getText().toString());
        assertEquals(1, activity.fileDataList.size());
        assertTrue(activity.mMediaMp3);
        assertEquals(activity.getString(R.string.share_link_access_unlimited), activity.accessCountText.getText().toString());
        assertEquals(activity.getString(R.string.share_link_expire_30day), activity.expireText.getText().toString());

        activity.findViewById(R.id.ll_access_count_listbox).performClick();
        pick(2);
        assertEquals(activity.getString(R.string.share_link_access_10time), activity.accessCountText.getText().toString());
        activity.findViewById(R.id.ll_expire_after_listbox).performClick();
        pick(4);
        assertEquals(activity.getString(R.string.share_link_expire_90day), activity.expireText.getText().toString());

        name.setText("  여름 바다  ");
        activity.nextButton.findViewById(R.id.tv_view_actionbar_text_button).performClick();
        assertEquals(Arrays.<Object>asList("여름 바다", "휴가 사진.jpg", 90, 10), activity.created);
    }

    @Test
    public void aFolderWithALongNameIsSentAsAZipOfItsNameCutToFit() {
        // a folder named with 85 Hangul syllables, 255 bytes, the most a file system takes
        String longName = new String(new char[85]).replace('\0', '가');
        FileData folder = file(3, longName, MediaCategory.IMAGE);
        folder.subType = 2;
        ArrayList<FileData> files = new ArrayList<>(Arrays.asList(folder));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordingLinkShare.class)
                .putExtra("extra_filedata_list_key", MediaTransferUtil.putTemporaryWithTimeout(files, 500L));
        RecordingLinkShare activity = Robolectric.buildActivity(RecordingLinkShare.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_edit_text)).setText("여름");
        activity.nextButton.findViewById(R.id.tv_view_actionbar_text_button).performClick();
        // the zip keeps the name's first 83 syllables (249 bytes), so the name and ".zip" fit in 255
        assertEquals(longName.substring(0, 83) + ".zip", activity.created.get(1));
    }

    private static ResolveInfo sendTarget(String pkg, String activityName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = activityName;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = label;
        return info;
    }

    private static List<AppListDialog.AppViewHolder> showChooser(RecordingLinkShare activity, String link) {
        activity.showShareDialog(link);
        long end = System.currentTimeMillis() + 10_000;
        while ((activity.shareDialog.dialog == null || !activity.shareDialog.dialog.isShowing())
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(activity.shareDialog.dialog.isShowing());
        RecyclerView grid = activity.shareDialog.recyclerView;
        RecyclerView.Adapter adapter = grid.getAdapter();
        List<AppListDialog.AppViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            AppListDialog.AppViewHolder holder = (AppListDialog.AppViewHolder) adapter.createViewHolder(grid, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(holder);
        }
        return rows;
    }

    @Test
    public void chooserOrdersTargetsSendsTheLinkAndCopiesIt() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        for (ResolveInfo info : Arrays.asList(
                sendTarget("com.example.mail", "Compose", "Mail"),
                sendTarget("jp.naver.line.android", "jp.naver.line.android.activity.Other", "Line other"),
                sendTarget("com.skt.prod.cloud", "Self", "Self"),
                sendTarget("com.skt.prod.tmessage", "Msg", "Excluded"),
                sendTarget("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity", "Line"),
                sendTarget("com.example.sms", "Sms", "Sms"),
                sendTarget("com.facebook.katana", "Post", "Facebook"),
                sendTarget("com.kakao.talk", "Talk", "Kakao"))) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, info);
        }
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");

        RecordingLinkShare activity = open();
        List<AppListDialog.AppViewHolder> rows = showChooser(activity, "https://link.example/abc");
        List<String> labels = new ArrayList<>();
        for (AppListDialog.AppViewHolder row : rows) {
            labels.add(row.labelView.getText().toString());
        }
        assertEquals(Arrays.asList(activity.getString(R.string.share_copy_link_and),
                "Sms", "Kakao", "Line", "Facebook", "Mail", "Line other"), labels);

        rows.get(2).itemView.performClick();                   // Kakao
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("com.kakao.talk", started.getPackage());
        assertEquals("https://link.example/abc", started.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());

        activity = open();
        rows = showChooser(activity, "https://link.example/xyz");
        rows.get(0).itemView.performClick();                   // copy the link
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://link.example/xyz", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(activity.shareDialog);
    }

    @Test
    public void theChosenShareScreenOfAnAppWithTwoGetsTheLink() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send,
                sendTarget("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity", "Line"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send,
                sendTarget("jp.naver.line.android", "jp.naver.line.android.activity.Other", "Line other"));

        RecordingLinkShare activity = open();
        List<AppListDialog.AppViewHolder> rows = showChooser(activity, "https://link.example/abc");
        assertEquals("Line other", rows.get(2).labelView.getText().toString());
        rows.get(2).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.naver.line.android.activity.Other", started.getComponent().getClassName());
        assertEquals("https://link.example/abc", started.getStringExtra(Intent.EXTRA_TEXT));
    }
}
