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

import javax.inject.Inject;

import app.content.model.MediaType2;
import app.filter.OverQuotaViewModel;
import app.network.api.ApiClient;
import app.ui.base.list.BaseFragment;
import app.util.CloudUtils;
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
        // The categories' counts come from the server: asked for as the notice opens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                viewModel.getStorageQuota();
            }
        }).start();
        binding.removeMediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OverQuotaFileSelectionActivity.Companion.start(v.getContext(), MediaType2.ALL, getPageCode());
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
}
