/*
 * Lists apps from the app info manager that have a store product id, lets the user mark those not
 * yet enabled, and sends the marked ones to the One Store client as one multi-download link. While
 * the page is focused it listens to the manager, and each change rebuilds the rows through a
 * package-keyed cache of row models, so marks survive a refresh. A row model's hidden flag is the
 * mark. The header guide, select-all box and install button are recomputed from the rows after
 * each rebuild, select-all tap and row check.
 */
package app.phonedata.restore;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.apps.AppInfoManager;
import app.backup.module.ModuleEvents;
import app.backup.module.PhoneDataManager;
import app.backup.phone.AppInfoItem;
import app.content.model.AppInfo;
import app.phonedata.list.holder.CheckClickListener;
import app.phonedata.list.holder.CheckItemHolder;
import app.recycler.decor.ListDividerDecoration;
import app.stat.api.StatApi;
import app.ui.base.list.RecyclerListFragment;
import app.ui.dialog.CloudDialog;
import app.util.CloudUtils;
import app.util2.Logger;
import app.util2.ValidatorUtil;
import app.util3.CancelableDialog;
import app.util3.ProgressCallback;
import app.util3.TaskRegistry;
import e.a.a.b.a.support.DebouncedClickListener;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OneStoreAppListFragment extends RecyclerListFragment implements AppInfoManager.Listener {
    /**
     * Row models keyed by package name, reused across rebuilds so each mark is kept; entries are
     * only added, never removed.
     */
    public Map<String, AppInfoItem> viewModels;
    public AppInfoManager appInfoManager;

    public View headerLayout;
    public TextView headerGuide;
    public View selectAllContainer;
    public CheckedTextView selectAllCheck;

    public TextView bottomButton;

    public OneStoreAppListFragment(){
        this.viewModels = new HashMap<String, AppInfoItem>();
    }

    /**
     * Only apps whose info is not enabled can be marked; bindRow shows the installed marker
     * instead of a checkbox for enabled ones.
     */
    public final boolean isSelectable(AppInfoItem viewModel) {
        return !viewModel.data.enabled;
    }

    @Override
    public int getRowType(Object row) {
        AppInfoItem viewModel = (AppInfoItem)row;
        return 0;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        requireContext();
        return new LinearLayoutManager(requireContext(), 1, false);
    }

    @Override
    public String getStatName() {
        return "phonedata.restore.applistone";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        useHeader = true;
    }

    @Override
    public void onFocused() {
        super.onFocused();

        // Register first, then replay the manager's current list, so rows are built at once
        // instead of waiting for the next change.
        appInfoManager.listeners.add(this);

        this.onAppInfoChanged(appInfoManager.mAppInfoDataList);
    }

    @Override
    public void onUnfocused() {
        // While unfocused the page gets no updates; the next onFocused re-registers and rebuilds
        // from the current list.
        appInfoManager.listeners.remove(this);

        super.onUnfocused();
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.view_file_empty;
    }

    @Override
    public int getFooterLayoutRes() {
        return 0;
    }

    @Override
    public void onHeaderInflated(View header) {
        ((ImageView)header.findViewById(R.id.iv_file_empty_icon)).setImageResource(R.drawable.empty_phonedata);
        ((TextView)header.findViewById(R.id.tv_view_file_empty_title)).setText(R.string.phonedata_install_fail_onstore_desc_and);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Update background
        contentFrame.setBackgroundColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.gray_1));

        // Attach header layout
        LayoutInflater.from(requireContext()).inflate(R.layout.view_phonedata_app_list_header, headerContainer);
        this.selectAllCheck = view.findViewById(R.id.ctv_phonedata_app_list_header_check_all);
        this.selectAllCheck.setVisibility(View.VISIBLE);
        this.headerLayout = view.findViewById(R.id.ll_phone_data_app_list_header);
        this.selectAllContainer = view.findViewById(R.id.ll_phonedata_app_list_header_container);
        selectAllContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatApi statApi = CloudApplication.getInstance().statApi();
                ((StatManager) statApi).logEvent(
                        getStatName(),
                        "selectall",
                        "tap");

                // The box is checked when the marked count equals the selectable count, so a full
                // selection is cleared and a partial one becomes full, e.g. two of five marked
                // becomes five marked.
                if(selectAllCheck.isChecked()){
                    setAllSelected(OneStoreAppListFragment.this, false);
                } else {
                    setAllSelected(OneStoreAppListFragment.this, true);
                }

                updateHeader();
            }
        });
        this.headerGuide = view.findViewById(R.id.tv_phonedata_app_list_header_guide);

        // Attach Footer layout
        LayoutInflater.from(requireContext()).inflate(R.layout.view_phonedata_bottom_button, contentFrame);
        this.bottomButton = view.findViewById(R.id.bottom_button);
        this.bottomButton.setText(R.string.common_install_and);
        this.bottomButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                StatApi statApi = CloudApplication.getInstance().statApi();
                ((StatManager) statApi).logEvent(
                        getStatName(),
                        "install",
                        "tap");

                downloadSelectedApps();
            }
        });

        // Padding the list by the bottom button's height keeps the last row from lying under the
        // button inflated into the content frame.
        final Resources res = getResources();
        recyclerContainer.setPadding(0, 0, 0,
        res.getDimensionPixelSize(R.dimen.phonedata_bottom_button_height));
    }

    @Override
    public void setupRecyclerView(RecyclerView list) {
        list.addItemDecoration(new ListDividerDecoration(
                R.drawable.list_select_mode_divider_gray_2_with_white_bg,
                1,
                new int[] {-1}));
    }

    /**
     * Rebuilds rows in the manager's order. A known package reuses its cached model with the new
     * data and loses its mark once the app is enabled, so an enabled app stops counting as
     * selected; a new package gets a fresh model that is then cached.
     */
    @Override
    public void onAppInfoChanged(ArrayList<AppInfo> apps) {
        ArrayList<AppInfoItem> items = new ArrayList<>();
        for (AppInfo app : apps) {
            // Apps with an empty product id never become rows, since the download link is built
            // from product ids.
            if(ValidatorUtil.isEmpty(app.productId))
                continue;

            AppInfoItem viewModel = viewModels.get(app.packageName);
            if (viewModel != null) {
                viewModel.data = app;
                if(viewModel.hidden && app.enabled){
                    viewModel.hidden = false;
                }
                items.add(viewModel);
            } else {
                AppInfoItem item = new AppInfoItem(app);
                items.add(item);
                viewModels.put(app.packageName, item);
            }
        }

        setRows(items, true);

        // Header counts come from the rows, so this must follow setRows.
        updateHeader();
    }

    /**
     * The checkbox mirrors the hidden flag and the row accepts clicks only while the app is not
     * enabled; enabled apps show the installed marker in place of the checkbox. Each bind creates
     * a new listener for this row's model, whose check callback redraws the header.
     */
    @Override
    public void bindRow(RecyclerView.ViewHolder row, Object items) {
        CheckItemHolder checkHolder = (CheckItemHolder)row;
        AppInfoItem item = (AppInfoItem)items;

        AppItemClickListener listener = new AppItemClickListener(this, item);
        checkHolder.checkView.setChecked(item.hidden);
        View itemView = checkHolder.itemView;
        itemView.setEnabled(!item.data.enabled);
        checkHolder.itemView.setOnClickListener(new CheckClickListener(listener));

        ModuleEvents events = PhoneDataManager.getInstance();
        Bitmap image = ((PhoneDataManager) events).getAppIcon(item.data);
        // Without a bitmap from the data manager, the generic app icon is shown.
        if (image != null) {
            checkHolder.iconView.setImageBitmap(image);
        } else {
            checkHolder.iconView.setImageResource(R.drawable.icon_phonedata_applist);
        }
        checkHolder.nameView.setText(item.data.appName);
        if (item.data.enabled) {
            checkHolder.installedView.setVisibility(View.VISIBLE);
            checkHolder.checkView.setVisibility(View.GONE);
        } else {
            checkHolder.installedView.setVisibility(View.GONE);
            checkHolder.checkView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder createRowViewHolder(View v, int viewType) {
        return new CheckItemHolder(v);
    }

    @Override
    public int getLayoutRes(int rowType) {
        return R.layout.view_phonedata_onestore_list_item;
    }

    /**
     * Select-all is checked when the selectable and marked counts match, which also holds when
     * both are zero, so its row and box are disabled then; install needs at least one mark. With
     * rows present the guide shows marked out of selectable, e.g. 2 of 5, or, when every row is
     * enabled, the install guide with the box hidden. No rows hides the header strip.
     */
    public final void updateHeader() {
        int allCount = countSelectable();
        int selectedCount = countSelected();
        selectAllCheck.setChecked(allCount == selectedCount);
        selectAllContainer.setEnabled(allCount > 0);
        selectAllCheck.setEnabled(allCount > 0);

        bottomButton.setEnabled(selectedCount > 0);

        int count = getRowCount();
        if (count == 0) {
            headerLayout.setVisibility(View.GONE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);

            int allcount = countSelectable();
            if (allcount != 0) {
                headerGuide.setText(getString(R.string.phonedata_count_sub_total_format_and, countSelected(), allcount));
                selectAllCheck.setVisibility(View.VISIBLE);
            }
            else {
                headerGuide.setText(R.string.phonedata_install_app_onstore_desc_and);
                selectAllCheck.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marked rows' data in row order; this order becomes the order of product ids in the download
     * link.
     */
    public final ArrayList<AppInfo> getSelectedApps() {
        ArrayList<AppInfo> apps = new ArrayList<>();

        for(AppInfoItem row : (java.util.List<AppInfoItem>) getRows()){
            if(!row.hidden)
                continue;

            apps.add(row.data);
        }

        return apps;
    }

    public final int countSelectable() {
        int total = 0;

        for(AppInfoItem row : (java.util.List<AppInfoItem>) getRows()){
            if(!isSelectable(row))
                continue;

            total++;
        }

        return total;
    }

    public final int countSelected() {
        int total = 0;

        for(AppInfoItem row : (java.util.List<AppInfoItem>) getRows()){
            if(!row.hidden)
                continue;

            total++;
        }

        return  total;
    }

    /**
     * Only selectable rows are changed, so enabled apps can't be marked through select-all; the
     * select-all tap calls updateHeader afterward.
     */
    public static void setAllSelected(OneStoreAppListFragment fragment, boolean selected){
        for(AppInfoItem row : (java.util.List<AppInfoItem>) fragment.getRows()){
            if(!fragment.isSelectable(row))
                continue;
            row.hidden = selected;
        }

        fragment.resetSelection();
    }

    public static void refreshHeader(OneStoreAppListFragment fragment){
        fragment.updateHeader();
    }

    public static void reloadItems(OneStoreAppListFragment fragment){
        fragment.resetSelection();
    }

    public static void showDownloadGuide(OneStoreAppListFragment fragment){
        fragment.openDownloadGuide();
    }

    /**
     * Without One Store spec support it shows a two-choice dialog and opens the download guide
     * when the callback reports choice 1. With support it returns if nothing is marked; otherwise
     * it joins the marked product ids with commas into the multi-download link and opens it with a
     * VIEW intent, e.g. ids A1 and B2 give channel_ids=A1,B2.
     */
    public final void downloadSelectedApps() {
        if (!CloudUtils.isOneStoreSpecSupported()) {
            TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
            CancelableDialog dialog = CloudDialog.buildTwoChoiceResDialog(
                    getActivity(), R.string.common_open_onestore_question_and, R.string.common_open_onestore_desc_and,
                    R.string.common_yes, R.string.common_no, null, null,
                    new ProgressCallback() {
                        @Override
                        public void onProgress(int which) {
                            if (which == 1) {
                                showDownloadGuide(OneStoreAppListFragment.this);
                            }
                        }
                    });
            group.addTask(dialog);
            dialog.showDialog();
            return;
        }

        if (app.common.CollectionUtil.isEmpty(getSelectedApps())) {
            return;
        }

        Activity activity = getActivity();

        ArrayList<AppInfo> apps = getSelectedApps();
        if (CloudUtils.isOneStoreSpecSupported()) {
            StringBuilder uri = new StringBuilder("onestore://common/products/multi_download/apps");
            uri.append("?channel_ids=");
            int count = apps.size();
            for (int i = 0; i < count; i++) {
                AppInfo app = apps.get(i);
                uri.append(app.productId);
                // A comma follows each id except the last.
                if (i != count - 1) {
                    uri.append(",");
                }
            }

            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(uri.toString()));
                activity.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                // If no app handles the link, the failure is only logged, and only when warn
                // logging is on; the user sees nothing.
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.warn("OneStoreUtils", "[callOneStoreMultiDownloadByIntent]", e);
                    return;
                }
            }
        }
    }

    public final void openDownloadGuide() {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("http://m.onestore.co.kr/mobilepoc/etc/scDownloadGuide.omp"));
        // The guide opens only when some app can resolve the intent. Otherwise the call does nothing.
        if (support.intent.IntentUtils.canResolve(intent)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

}
