/*
 * Shows a chooser of other apps that can return a file of any type, and passes whatever the chosen
 * app returns straight back to the caller. The adapter builds its list once, when it is
 * constructed. It holds each exported activity that answers an openable ACTION_GET_CONTENT request
 * for any MIME type (except this app's own package), followed by each activity that answers a
 * vendor file-pick action. Tapping an entry launches that app with request code 1000.
 * onActivityResult forwards the result code and data unchanged and finishes, using the exit half
 * of the animation pair that start used on entry.
 */
package com.skt.prod.cloud.activities.picker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;

import app.base.activity.SelectableItem;
import app.base.activity.ToolbarBaseActivity;
import app.cloud.launch.CloudLaunchManager;
import app.content.model.ActivityTransition;
import app.picker.FinishClickListener;
import app.ui.picker.list.AppChooserViewHolder;
import app.recycler.decor.ListDividerDecoration;

import app.common.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class FileExplorerSelectionActivity extends ToolbarBaseActivity {

    /**
     * Pairs the intent to send with the activity that resolved it, so a tap knows both what to
     * launch and which package to target.
     */
    public static class ResolveItem extends SelectableItem<Pair<Intent, ResolveInfo>> {

        public ResolveItem(Pair<Intent, ResolveInfo> data) {
            super(data);
        }
    }


    /**
     * A null fragment is ignored, and the entry animation is applied only while the fragment is
     * attached to an activity.
     */
    public static void start(Fragment fragment, int requestCode) {
        if(fragment == null) return;
        final Intent explorerIntent = new Intent(fragment.getContext(), FileExplorerSelectionActivity.class);

        fragment.startActivityForResult(explorerIntent, requestCode);

        Activity att = fragment.getActivity();
        if(att != null) {
            ActivityTransition transition = ActivityTransition.BOTTOM_IN_OUT;
            att.overridePendingTransition(transition.inAnim, transition.fadeOutAnim);
        }
    }

    @Override
    public void finish() {
        super.finish();

        ActivityTransition transition = ActivityTransition.BOTTOM_IN_OUT;
        overridePendingTransition(transition.fadeInAnim, transition.outAnim);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 is the one onResolveSelect uses. Any result from the chosen app, including
        // a cancel, is passed through as is, and the chooser closes.
        if(requestCode == 1000) {
            setResult(resultCode, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TActionBar actionBar = getTActionBar();

        actionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.white));
        actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_7));
        actionBar.setTitleText(getString(R.string.file_select_explorer_and));
        actionBar.setLeftImageButton(R.drawable.appbar_btn_close_black_selector, new FinishClickListener(this));


        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_1));
        recyclerView.addItemDecoration(new ListDividerDecoration(R.drawable.list_divider_gray_2_with_white_bg
                    , 1, new int[] { Color.WHITE }));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The adapter queries the package manager in its constructor, so the app list stays fixed
        // for the life of this activity.
        recyclerView.setAdapter(new ExplorerAdapter(null));
        addContentView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                                                                    , ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public String getScreenName() {
        return "folder.upload.etc";
    }

    /** Told by AppChooserViewHolder which app the user tapped. */
    public interface ResolveSelectHandler extends AppChooserViewHolder.ResolveSelectListener {
        void onResolveSelect(Pair<Intent, ResolveInfo> info);
    }

    public class ExplorerAdapter extends RecyclerView.Adapter implements ResolveSelectHandler {
        public List<ResolveItem> items;

        public ExplorerAdapter(FinishClickListener margin) {
            List<ResolveItem> temp = new ArrayList<>();

            Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getIntent.addCategory(Intent.CATEGORY_OPENABLE);
            getIntent.setType("*/*");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"*/*"});
                // Multiple selection is requested only on KitKat and later. Older versions get
                // only the MIME type extra.
                getIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            } else {
                getIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"*/*"});
            }

            List<ResolveInfo> activitiesForGet = getPackageManager().queryIntentActivities(getIntent, 0);
            for(ResolveInfo info : activitiesForGet) {
                // Activities that are not exported cannot be started from another app, so they are
                // left out of the list.
                if(!info.activityInfo.exported) continue;

                // 이 앱 자신은 목록에서 제외한다.
                if("com.skt.prod.cloud".equalsIgnoreCase(info.activityInfo.packageName)) continue;

                temp.add(new ResolveItem(new Pair<>(getIntent, info)));
            }

            // Matches for the vendor pick action are added without the exported and own-package
            // filters used above.
            Intent sec = new Intent("com.sec.android.app.myfiles.PICK_DATA");
            sec.putExtra("CONTENT_TYPE", "*/*");
            sec.addCategory(Intent.CATEGORY_DEFAULT);

            List<ResolveInfo> activitiesForSec = getPackageManager().queryIntentActivities(sec, 0);
            for(ResolveInfo info : activitiesForSec) {
                temp.add(new ResolveItem(new Pair<>(sec, info)));
            }

            // All GET_CONTENT entries share one Intent instance, and so do all vendor entries.
            items = temp;
        }

        @Override
        public void onResolveSelect(Pair<Intent, ResolveInfo> info) {
            Intent intent = info.first;
            // On the shared intent, setPackage replaces whatever package an earlier tap set, so
            // each launch targets the tapped app.
            intent.setPackage(info.second.activityInfo.packageName);
            startActivityForResult(intent, 1000);

            // getIntent() here is the activity's own launch intent, not the GET_CONTENT intent
            // built in the constructor.
            CloudLaunchManager.getInstance().markExternalLaunch(getIntent());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AppChooserViewHolder item = (AppChooserViewHolder)holder;
            ResolveItem ro = items.get(position);
            // A null entry leaves the view holder unbound.
            if(ro != null) {
                item.bind(ro);
            }
        }

        @Override
        public int getItemCount() {
            return CollectionUtil.isEmpty(items) ? 0 : items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppChooserViewHolder(getLayoutInflater().inflate(R.layout.view_file_explorer_selection_list_item, parent, false), this);
        }
    }
}
