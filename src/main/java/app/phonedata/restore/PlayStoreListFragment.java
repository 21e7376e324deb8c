/*
 * Lists the apps to install during a restore and keeps the list in step with an AppInfoManager.
 * While resumed, the fragment sits in the manager's listeners and pulls the current list at once,
 * so rows and the header count update through onAppInfoChanged from either path. Each row is bound
 * with an action listener tied to its AppInfo. openPlayStore opens a store page for a package,
 * with a web fallback.
 */
package app.phonedata.restore;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.apps.AppInfoManager;
import app.phonedata.list.holder.AppItemViewHolder;
import app.ui.base.list.RecyclerListFragment;
import app.recycler.decor.ListDividerDecoration;
import com.skt.prod.cloud.R;
import app.util2.CharSequenceUtil;
import app.content.model.AppInfo;

import java.util.ArrayList;

//------------------------------------------------------------
// 복원 중 복원시 설치해야할 앱 목록을 보여주는 Fragment
//------------------------------------------------------------
public class PlayStoreListFragment extends RecyclerListFragment implements AppInfoManager.Listener {

    /**
     * Header guide text, assigned in onViewCreated, which runs before onResume and so before this
     * class calls onAppInfoChanged.
     */
    public TextView headerTextView;

    /**
     * Never assigned in this class; whoever creates the fragment must set it before onResume,
     * which dereferences it.
     */
    public AppInfoManager appInfoManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useHeader = true;
    }

    @Override public int getLayoutRes(int viewType) {
        return R.layout.view_phonedata_playstore_list_item;
    }

    //------------------------------------------------------------
    // RecyclerListFragment method overriding
    //------------------------------------------------------------
    @Override public int getRowType(Object item) { return 0; }

    @Override
    public int getHeaderLayoutRes() {
        return 0;
    }

    @Override
    public int getFooterLayoutRes() {
        return 0;
    }

    @Override
    public String getStatName() {
        return "phonedata.restore.applistply";
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(requireContext());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bindRow(RecyclerView.ViewHolder holder, Object item) {
        final AppInfo info = (AppInfo) item;
        final AppItemViewHolder vh = (AppItemViewHolder) holder;
        vh.bind(info, new AppItemActionListener(this, info));
    }

    @Override
    public RecyclerView.ViewHolder createRowViewHolder(View inflate, int viewType) {
        return new AppItemViewHolder(inflate);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentFrame.setBackgroundColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.gray_1));

        LayoutInflater inflater = LayoutInflater.from(requireContext());
        inflater.inflate(R.layout.view_phonedata_app_list_header, headerContainer);

        headerTextView = view.findViewById(R.id.tv_phonedata_app_list_header_guide);
    }

    @Override
    public void setupRecyclerView(RecyclerView rv) {
        rv.addItemDecoration(new ListDividerDecoration(R.drawable.list_divider_gray_2_with_white_bg, 1, new int[]{-1}));
    }

    @Override
    public void onResume() {
        super.onResume();
        appInfoManager.listeners.add(this);
        // Pushes the manager's current list right away, so rows are filled without waiting for the
        // next change event.
        onAppInfoChanged(appInfoManager.mAppInfoDataList);
    }

    @Override
    public void onPause() {
        // Pairs with the add in onResume so the manager stops calling into this fragment after it
        // leaves; each add needs this matching remove.
        appInfoManager.listeners.remove(this);
        super.onPause();
    }

    @Override
    public void onAppInfoChanged(ArrayList<AppInfo> items) {
        // Rows get a shallow copy, so later adds or removes on the manager's list do not change
        // the rows until the next callback.
        setRows(new ArrayList<>(items), true);

        // Counts rows whose enabled flag is false for the header. With 5 apps of which 2 are
        // disabled, the format string is filled with 2; with none disabled, the plain install
        // guide is shown.
        int total = 0;
        for (AppInfo info : (java.util.List<AppInfo>) getRows()) {
            if (info.enabled == false) {
                total++;
            }
        }

        if (total == 0){
            headerTextView.setText(R.string.phonedata_install_app_playsotre_desc_and);
        }else{
            headerTextView.setText(getString(R.string.phonedata_count_total_format_and, total));
        }
    }

    public final void openPlayStore(AppInfo info) {
        // Does nothing for a null info or an empty package name, since no store URI can be built.
        if (info == null) {
            return;
        }
        final String packageName = info.packageName;
        if (CharSequenceUtil.isEmpty(packageName)) {
            return;
        }

        try {
            // Targets the store app's package first. If no activity handles that intent,
            // ActivityNotFoundException sends the same package id to the store's web page instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch(android.content.ActivityNotFoundException ex) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            startActivity(intent);
        }
    }
}
