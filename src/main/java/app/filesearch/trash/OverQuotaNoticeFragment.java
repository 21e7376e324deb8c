package app.filesearch.trash;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.overquota.OverQuotaFileSelectionActivity;
import com.skt.prod.cloud.activities.setting.StorageUpgradeActivity;
import com.skt.prod.cloud.application.CloudApplication;

import java.util.ArrayList;

import javax.inject.Inject;

import kotlin.Pair;
import kotlin.jvm.internal.Ref;

import app.cloud.files.api.TrashResults;
import app.cloud.folder.inject.CloudFolderManagerImpl;
import app.content.model.FileSearchType;
import app.di.activities.AppComponent;
import app.filter.OverQuotaViewModel;
import app.network.api.ApiClient;
import app.toast.CloudToast;
import app.ui.base.list.BaseFragment;
import app.ui.dialog.CloudDialog;
import app.util.CloudUtils;
import app.util.ResultTask;
import app.util.Utilities;
import app.util3.TaskRegistry;
import app.widget.FolderEvents;
import ui.storage.binding.OverquotaBinding;

/**
 * The over-quota notice: storage usage against the quota, usage per category, and the ways out
 * (remove media, upgrade the storage). The layout is the data-bound fragment_over_quota_notice,
 * driven by OverQuotaViewModel; its toggle and update buttons are wired by the binding.
 */
public class OverQuotaNoticeFragment extends BaseFragment {
    public static final Factory factory = new Factory();

    public static class Factory {
        public OverQuotaNoticeFragment newInstance() {
            return new OverQuotaNoticeFragment();
        }
    }

    @Inject
    public ApiClient storageApi;
    @Inject
    public FolderEvents preferenceManager;

    public OverquotaBinding binding;
    public OverQuotaViewModel viewModel;

    public String getPageCode() {
        return viewModel != null ? viewModel.getStatPage() : "overcapacity.main";
    }

    @Override
    public String getStatName() {
        return getPageCode();
    }

    @Override
    public void onAttach(Context context) {
        CloudUtils.injectAndroidFragment(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_over_quota_notice, container, false);
        viewModel = new OverQuotaViewModel(storageApi, preferenceManager);
        binding.setViewModel(viewModel);
        binding.setLifecycleOwner(this);
        binding.removeMediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OverQuotaFileSelectionActivity.Companion.start(v.getContext(), FileSearchType.ALL, getPageCode());
            }
        });
        binding.emptyTrashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trash's items, all in one list; the count and size asked about are the trash's usage.
                ResultTask<TrashResults.FlaggedItems> task = new ResultTask<TrashResults.FlaggedItems>() {
                    @Override
                    public TrashResults.FlaggedItems doInBackground(Void... params) {
                        CloudFolderManagerImpl folderManager = (CloudFolderManagerImpl) ((AppComponent) CloudApplication.getInstance().getPreferences()).getRepository();
                        return folderManager.fetchList(0, 0, false, false);
                    }

                    @Override
                    public void onSuccess(TrashResults.FlaggedItems result) {
                        Pair<Long, Long> usage = viewModel.getTrashUsage();
                        Ref.IntRef count = new Ref.IntRef();
                        count.element = usage.getFirst().intValue();
                        Ref.LongRef totalBytes = new Ref.LongRef();
                        totalBytes.element = usage.getSecond();
                        new CloudDialog.DialogBuilder(getContext()).setBodyMode(100)
                                .setMessage(getString(R.string.overquota_delete_with_force_confirm_desc_format_and, count.element, Utilities.formatFileSize(totalBytes.element)))
                                .setNegativeButton(R.string.common_cancel, null)
                                .setPositiveButtonRes(R.string.common_delete, new TrashDeleteClickListener(OverQuotaNoticeFragment.this,
                                        new ArrayList<>(result.files), totalBytes, count))
                                .createAndShow();
                    }

                    @Override
                    public void onErrorCode(int code) {
                        CloudToast.showErrorCode(code, null);
                    }
                };
                TaskRegistry.getOrCreateGroup(OverQuotaNoticeFragment.this).addTask(task);
                task.executeDefault();
            }
        });
        binding.storageUpgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new android.content.Intent(v.getContext(), StorageUpgradeActivity.class));
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The categories' counts come from the server: asked for each time the notice shows (back from "Delete files" too).
        new Thread(new Runnable() {
            @Override
            public void run() {
                viewModel.getStorageQuota();
            }
        }).start();
    }
}
