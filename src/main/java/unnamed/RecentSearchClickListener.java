/*
 * Handles taps on a recent search keyword and on its remove control. Mode 1 starts a search for
 * the keyword in the host SearchActivity and logs "recent". Mode 0 asks the presenter's repository
 * to remove the keyword and logs "recentx". In both modes a null keyword throws before any work or
 * logging.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.skt.prod.cloud.activities.search.SearchActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import app.media.type.ContentTier;
import app.media.type.ItemKind;
import app.media.type.SearchType;
import app.search.RecentKeywordsView;
import app.search.SearchInitFragment;
import app.search.presenter.RecentKeywordsDisplayListener;
import app.search.presenter.SearchInitPresenter;
import app.stat.api.StatApi;

import kotlin.jvm.internal.Intrinsics;

public final class RecentSearchClickListener implements View.OnClickListener {
    public final Object holder;
    public final Object label;
    public final int mode;

    /**
     * label is the keyword String and holder is the SearchInitFragment.RecentKeywordClickListener.
     * The constructor takes label before holder.
     */
    public RecentSearchClickListener(int mode, Object label, Object holder) {
        this.mode = mode;
        this.label = label;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            default: {
                throw null;
            }
            case 1: {
                SearchInitFragment.RecentKeywordClickListener listener = (SearchInitFragment.RecentKeywordClickListener)this.holder;
                String keyword = (String)this.label;
                // A null keyword triggers Intrinsics.throwNpe("item"), so nothing is searched or
                // logged.
                if (keyword != null) {
                    RecentKeywordsView keywordsView = ((SearchInitPresenter)listener.getFragment().getPresenter()).getView();
                    // The search is skipped without error when the presenter has no view or the
                    // fragment has no activity, but the tap is still logged.
                    if (keywordsView != null) {
                        FragmentActivity activity = ((SearchInitFragment)keywordsView).getActivity();
                        if (activity != null) {
                            ((SearchActivity)activity).applyKeywordModel(new SearchActivity.SearchKeywordModel(keyword, keyword, SearchType.HST, ContentTier.IPT, ItemKind.UNFD));
                        }
                    }
                    StatApi statApi = CloudApplication.getInstance().getStatApi();
                    listener.getFragment().getStatName();
                    ((StatManager)statApi).logEvent("search.main", "recent", "tap");
                    return;
                }
                Intrinsics.throwNpe("item");
                throw null;
            }
            case 0: 
        }
        SearchInitFragment.RecentKeywordClickListener listener = (SearchInitFragment.RecentKeywordClickListener)this.holder;
        String keyword = (String)this.label;
        if (keyword != null) {
            SearchInitPresenter presenter = (SearchInitPresenter)listener.getFragment().getPresenter();
            // RecentKeywordsDisplayListener is bound to this presenter, so the result of the removal
            // reaches the same presenter.
            presenter.repository.removeRecentKeyword(keyword, new RecentKeywordsDisplayListener(presenter));
            // The tap is logged right after the removal is requested, without waiting for its
            // result.
            StatApi statApi = CloudApplication.getInstance().getStatApi();
            listener.getFragment().getStatName();
            ((StatManager)statApi).logEvent("search.main", "recentx", "tap");
            return;
        }
        Intrinsics.throwNpe("item");
        throw null;
    }
}
