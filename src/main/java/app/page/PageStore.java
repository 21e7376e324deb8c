/*
 * Keeps a stored count and several acceptance settings in step with the server, through the API
 * client and preference manager it is built with. refresh and loadPage each fetch on a new
 * background thread and post the result to the main handler, so preference writes and observer
 * notices happen on the main thread. A result whose code is not 0 is dropped. Observers of changes
 * are told only when a refreshed count differs from the stored one, and updateMode moves a stored
 * verification mode through fixed steps.
 */
package app.page;

import app.cache.listener.CacheListener;
import app.base.AppContext;
import app.di.activities.AppComponent;
import app.network.api.ApiClient;
import app.network.api.ApiClientImpl;
import app.startup.BaseCloudApplication;
import app.widget.FolderEvents;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import java.util.Observable;

public class PageStore implements CacheListener {

    public final ApiClient source;
    public final FolderEvents preferences;

    public int pageIndex;
    public int state = 0;
    public boolean loading;
    public String pageTitle;
    public boolean refreshing = false;
    public boolean pending = false;

    public static class Holder {
        /**
         * Built on first use of Holder, with the account manager as the API client and the HTTP
         * client as the preference source. Both are later cast to concrete types, so other
         * implementations would throw a ClassCastException.
         */
        public static final PageStore instance = new PageStore(
                ((AppComponent) CloudApplication.getInstance().getPreferences()).getAccountManager(),
                ((AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences()).getHttpClient()
        );
    }

    public static PageStore getInstance() {
        return Holder.instance;
    }

    public Observable changes = new Observable() {
        // java.util.Observable only notifies when its changed flag is set, so the flag is raised
        // first on every call.
        public void notifyObservers() {
            this.setChanged();
            super.notifyObservers();
        }
    };


    private PageStore(ApiClient source, FolderEvents preferences) {
        this.source = source;
        this.preferences = preferences;

        // A mode of 2 found at start-up is turned back to 1.
        if (((CloudPreferenceManager) this.preferences).getMdnVerifiedStatus() == 2) {
            ((CloudPreferenceManager) this.preferences).setMdnVerifiedStatus(1);
        }

    }

    public void onUpdate() {
        CloudApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, clearing the three flags and resetting the stored count
                // to 0 without notifying observers.
                refreshing = false;
                pending = false;
                loading = false;
                ((CloudPreferenceManager) preferences).setStoryTermsStatus(0);
            }
        });
    }

    public void refresh() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                final ApiClient.CountResult result = ((ApiClientImpl) source).getCount();
                if (result.result.code == 0) {
                    CloudApplication.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            int oldCount = ((CloudPreferenceManager) preferences).getStoryTermsStatus();
                            int objectCnt = result.getCount();

                            ((CloudPreferenceManager) preferences).setStoryTermsStatus(objectCnt);
                            // For example, a stored 3 and a fetched 5 store 5 and notify; a
                            // fetched 5 against a stored 5 notifies no one.
                            if (oldCount != objectCnt) {
                                changes.notifyObservers();
                            }
                        }
                    });
                }
            }
        }.start();
    }

    // PageStore 제목
    public String getPageTitle() {
        return this.pageTitle;
    }

    /**
     * Returns the count last stored by refresh, or 0 after onUpdate.
     */
    public int readState() {
        return ((CloudPreferenceManager) preferences).getStoryTermsStatus();
    }

    public void loadPage() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                final ApiClient.DeviceInfoResult result =  ((ApiClientImpl)source).getDeviceInfo();

                if(result.result.code == 0) {
                    CloudApplication.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            applyResult(result);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Copies the result's width, height, bitrate and codec into four preference settings, one
     * each; loadPage calls it on the main thread.
     */
    public void applyResult(ApiClient.DeviceInfoResult result) {
        ((CloudPreferenceManager) preferences).setAdvertisingMessageAcceptanceEnabled(result.getWidth());
        ((CloudPreferenceManager) preferences).setStoryCardMessageAcceptanceEnabled(result.getHeight());
        ((CloudPreferenceManager) preferences).setStoryAutoSuggestionAcceptanceEnabled(result.getBitrate());
        ((CloudPreferenceManager) preferences).setLastUpdateYmdt(result.getCodec());
    }

    /**
     * True always sets mode 4. This method reads and writes the preference manager singleton, not
     * the preferences field.
     */
    public final void updateMode(boolean userCheckMdnUpdate) {
        if (userCheckMdnUpdate) {
            ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).setMdnVerifiedStatus(4);
        } else {
            // 4 moves on to 5, 0 moves on to 1; other modes stay
            int oldmode = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getMdnVerifiedStatus();
            if (oldmode == 4) {
                ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).setMdnVerifiedStatus(5);
            } else if (oldmode == 0) {
                ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).setMdnVerifiedStatus(1);
            }
        }
    }

    /**
     * The server's answer on the user's phone number (MDN): whether one is registered. It moves
     * the verification mode on as updateMode does for a user check.
     */
    public final void setEnabled(boolean registered) {
        updateMode(registered);
    }
}
