/*
 * Shows a dialog holding a three-column grid of apps to share to. loadApps runs a LoadAppsTask
 * that calls the subclass's queryShareTargets, wraps the entries in an AppListAdapter, attaches it
 * to the grid and shows the dialog. Each item holder gets an AdapterClickHandler holding the
 * adapter. A click reaches the enclosing dialog through the adapter's outer field, passes the
 * entry to the subclass's onAppSelected, then dismisses the dialog. The dialog is built once and
 * reused by later loads.
 */
package app.share.apps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.R;

import app.base.activity.BaseActivity;
import app.recycler.decor.GridSpacingDecoration;
import e.a.a.b.a.support.ExecutableTask;
import app.ui.dialog.CloudDialog;
import app.util.Utilities;
import app.util2.ValidatorUtil;

import java.util.HashSet;
import java.util.List;

public abstract class AppListDialog {
    /**
     * FileShareDialog.queryShareTargets moves these packages to the front of the list in this
     * array order, and matches entry 1 only against one named activity.
     */
    public static final String[] preferredPackages = new String[]{
        "com.kakao.talk",
        "jp.naver.line.android",
        "com.facebook.katana",
        "com.kakao.story",
        "com.nhn.android.band"};
    /**
     * These packages are never offered: indexOfPackage returns -1 for them, and FileShareDialog
     * skips them when it adds the remaining apps.
     */
    public static final HashSet<String> excludedPackages = new HashSet<>();

    static {
        excludedPackages.add("com.skt.prod.tmessage");
    }

    public CloudDialog dialog;
    public BaseActivity activity;
    public RecyclerView recyclerView;
    public CloudDialog.DialogBuilder dialogBuilder;
    public LoadAppsTask loadTask;

    public AppListDialog(BaseActivity activity) {
        this.activity = activity;

        // Inflated without a parent because it is added to the dialog builder's body layout below.
        View raw = activity.getLayoutInflater().inflate(R.layout.view_share_support_app_list_dialog_body, null);

        recyclerView = (RecyclerView) raw.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.addItemDecoration(new GridSpacingDecoration(3,
            activity.getResources().getDimensionPixelSize(R.dimen.share_support_app_list_dialog_body_recyclerview_decoration_spacing),
            false));

        dialogBuilder = new CloudDialog.DialogBuilder(this.activity);
        dialogBuilder.setBodyMode(101);
        // setBodyMode may leave a different mode in place, so the grid is added only when the
        // builder really is in mode 101.
        if (dialogBuilder.mode == 101) {
            dialogBuilder.bodyLayout.addView(raw);
        }
        dialogBuilder.bottomButtons.setVisibility(View.GONE);
    }

    /**
     * Builds the dialog on the first call and returns the same instance after that; onPostExecute
     * relies on this to have a dialog to show.
     */
    public CloudDialog getDialog() {
        if (dialog != null) {
            return dialog;
        }

        dialog = dialogBuilder.build();

        return dialog;
    }

    public void loadApps() {
        // Cancels any earlier load before starting a new one, so loadTask always refers to the
        // latest task.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new LoadAppsTask();
        loadTask.executeDefault();
    }

    public abstract List<AppViewHolder.AppEntry> queryShareTargets(Context context);

    public abstract void onAppSelected(AppViewHolder.AppEntry appEntry);

    public class LoadAppsTask extends ExecutableTask<Void, Void, AppListAdapter> {
        @Override
        public AppListAdapter doInBackground(Void[] params) {
            // The share-target query runs inside the task; the adapter it builds is attached to
            // the grid only in onPostExecute.
            return new AppListAdapter(activity, queryShareTargets(activity));
        }

        @Override
        public void onPostExecute(AppListAdapter listAdapter) {
            super.onPostExecute(listAdapter);

            // Attaches the new adapter, builds the dialog if needed, then shows it, so each
            // finished load shows the dialog again with fresh entries.
            recyclerView.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();

            if (dialog == null) {
                getDialog();
            }

            dialog.show();
        }
    }

    public class AppListAdapter extends RecyclerView.Adapter {
        public List<AppViewHolder.AppEntry> items;
        public Context context;
        // 항목 클릭 시 AdapterClickHandler 에서 바깥 다이얼로그를 찾는 데 사용
        public final AppListDialog outer = AppListDialog.this;

        public AppListAdapter(Context context, final List<AppViewHolder.AppEntry> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(
                R.layout.view_link_share_application_item,
                parent, false);

            // Each holder gets its own AdapterClickHandler wrapping this adapter; AppViewHolder's
            // click code casts the listener back to that class.
            return new AppViewHolder(itemView, new AdapterClickHandler(this));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AppViewHolder viewDataHolder = (AppViewHolder) holder;
            AppViewHolder.AppEntry item = items.get(position);
            // The entry is stored on the holder so that a click on a recycled view reports the
            // entry bound last.
            viewDataHolder.item = item;
            viewDataHolder.iconView.setImageDrawable(item.getIcon());
            viewDataHolder.labelView.setText(item.getLabel());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Label and icon are loaded from the PackageManager on every call, not cached.
     */
    public static class ResolveAppItem implements AppViewHolder.AppEntry {
        public PackageManager packageManager;
        public ResolveInfo resolveInfo;

        public ResolveAppItem(Context context, ResolveInfo resolveInfo) {
            this.packageManager = context.getPackageManager();
            this.resolveInfo = resolveInfo;
        }

        @Override
        public String getLabel() {
            return resolveInfo.loadLabel(packageManager).toString();
        }

        @Override
        public Drawable getIcon() {
            return resolveInfo.loadIcon(packageManager);
        }

        public String getPackageName() {
            return resolveInfo.activityInfo.applicationInfo.packageName;
        }
    }

    /**
     * Returns the index of the first activity in infos whose package equals pkg and, when
     * className is non-null, whose activity name equals it; a null className accepts any activity
     * of that package. Gives -1 for an excluded pkg or when nothing matches. Example: infos [b/Y,
     * b/Z], pkg b: a null className gives 0, className Z gives 1.
     */
    public static int indexOfPackage(List<ResolveInfo> infos, String pkg, String className) {
        if(excludedPackages.contains(pkg)) {
            return -1;
        }
        for (ResolveInfo info : infos) {
            if(ValidatorUtil.equalsNullSafe(info.activityInfo.packageName, pkg)) {
                if(className == null || info.activityInfo.name.equals(className)) {
                    return infos.indexOf(info);
                }
            }
        }

        return -1;
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {

        public AppEntry item;
        public ImageView iconView;
        public TextView labelView;
        public AppClickListener clickListener;

        public interface AppEntry {
            String getLabel();

            Drawable getIcon();
        }

        /**
         * Empty marker type; the click code accepts only AdapterClickHandler as an implementation.
         */
        public interface AppClickListener {

        }

        public AppViewHolder(View itemView, AppClickListener appClickListener) {
            super(itemView);
            this.clickListener = appClickListener;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast works only for holders made by AppListAdapter.onCreateViewHolder.
                    // The subclass handles the selection before the dialog is dismissed.
                    AdapterClickHandler tmpAppClickListener = (AdapterClickHandler) clickListener;
                    tmpAppClickListener.adapter.outer.onAppSelected(item);
                    Utilities.dismissQuietly(tmpAppClickListener.adapter.outer.dialog);
                }
            });

            iconView = (ImageView) itemView.findViewById(R.id.iv_app_icon);
            labelView = (TextView) itemView.findViewById(R.id.tv_app_name);
        }
    }
}
