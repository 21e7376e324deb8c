/*
 * Shows one app that can handle a file-explorer intent, with its icon and label, and reports a tap
 * on it through the selection listener. onClick reads row, so setRow must run before a tap.
 */
package app.ui.picker.list;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.picker.FileExplorerSelectionActivity;
import com.skt.prod.cloud.application.CloudApplication;

import app.club.ui.holder.RowViewHolder;

/**
 * 파일 탐색기 App 선택 처리를 위한 App(Intent) 목록 아이템 뷰와 이벤트 처리를 담당하는 클래스
 *
 */
public class AppChooserViewHolder extends RowViewHolder<androidx.core.util.Pair<Intent, ResolveInfo>, FileExplorerSelectionActivity.ResolveItem>
        implements View.OnClickListener{

    /**
     * Passed in at construction and may be null, in which case taps are ignored.
     */
    public final ResolveSelectListener selectListener;

    public final ImageView iconView;
    public final TextView labelView;

    /**
     * Constructor AppChooserViewHolder
     *
     * @param holderView 컨텐츠 뷰
     * @param selectListener App 선택 이벤트 리스너
     */
    public AppChooserViewHolder(View holderView, ResolveSelectListener selectListener) {
        super(holderView);

        this.selectListener = selectListener;

        holderView.setOnClickListener(this);

        iconView = holderView.findViewById(R.id.iv_view_file_explorer_selection_list_item);
        labelView = holderView.findViewById(R.id.tv_view_file_explorer_selection_list_item);
    }

    /**
     * @see View.OnClickListener#onClick
     */
    @Override
    public void onClick(View v) {
        // The listener is cast to FileExplorerSelectionActivity.ResolveSelectHandler, so a
        // listener of another type throws ClassCastException on tap; the handler receives the
        // intent and ResolveInfo pair.
        if (this.selectListener != null) {
            ((FileExplorerSelectionActivity.ResolveSelectHandler) this.selectListener).onResolveSelect(this.row.data);
        }
    }

    @Override
    public void setRow(FileExplorerSelectionActivity.ResolveItem item) {
        this.row = item;

        // Both the icon and the label come from the ResolveInfo in the pair's second slot, loaded
        // through the application's PackageManager.
        PackageManager pm = CloudApplication.getInstance().getPackageManager();
        iconView.setImageDrawable(this.row.data.second.loadIcon(pm));
        labelView.setText(this.row.data.second.loadLabel(pm));
    }

    /**
     * 파일 탐색기 App 선택 이벤트 리스너 인터페이스
     */
    public interface ResolveSelectListener {
    }
}
