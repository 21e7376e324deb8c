/*
 * Opens this app's product page in whichever app store can handle it, and holds a version config
 * read from preferences. init fills the static launcher and config once each. When the stored JSON
 * gives nothing, it builds a fallback config from the launcher's version. isStoreReady calls
 * openStoreProduct, which tries a market URI, then an explicit intent to one installed store
 * package, then a onestore URI, and stops at the first that resolves. When none opens, a toast
 * asks the user to update or to install a store, depending on whether a store that was found is
 * disabled.
 */
package e.a.a.a.b.store;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Pair;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import e.a.a.a.config.AppConfig;
import app.toast.CloudToast;
import app.util.Utilities;
import app.base.AppContext;
import app.util2.ValidatorUtil;

import support.intent.IntentUtils;

public final class StoreLauncher {
    public static StoreLauncher instance;
    public static StoreConfig config;
    /**
     * Used as the name of the fallback StoreConfig.
     */
    public final String currentVersion;

    public StoreLauncher(String version) {
        this.currentVersion = version;
    }

    /**
     * instance must be set before the config step, because the fallback config is named from
     * instance.currentVersion. Each field is filled only once.
     */
    public static void init() {
        if (instance == null) {
            instance = new StoreLauncher("3.5.0");
        }
        if (config == null) {
            String jsonConfig = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getLatestVersion();
            // Gson returns null for a null or empty string, which triggers the fallback below.
            StoreConfig config = new Gson().fromJson(jsonConfig, StoreConfig.class);
            if (config == null) {
                // The fallback gets the launcher version as its name, requirement 2 and an empty
                // description.
                config = new StoreConfig(instance.currentVersion);
            }
            StoreLauncher.config = config;
        }
    }

    public static boolean isStoreReady() {
        try {
            Pair<Boolean, Boolean> pair = openStoreProduct("com.skt.prod.cloud", "YOUR_ONESTORE_PRODUCT_ID/0");
            if (pair.first) {
                return true;
            }
            // second is true when a store was found but disabled, so the user is asked to update
            // rather than install.
            if (pair.second) {
                CloudToast.showResource(R.string.error_update_store_desc_and, Toast.LENGTH_SHORT);
            } else {
                CloudToast.showResource(R.string.error_install_store_desc_and, Toast.LENGTH_SHORT);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Also reached when openStoreProduct throws NameNotFoundException, in which case no toast
        // is shown.
        return false;
    }

    // first: a store page was opened; second: a store is present but disabled.
    public static Pair<Boolean, Boolean> openStoreProduct(String packageName, String spId) throws PackageManager.NameNotFoundException {
        final Context context = CloudApplication.getInstance();
        boolean googlePlayDisabled = false;
        if (Utilities.isPlayStoreInstalled()) {
            // This lookup is outside any try, so a NameNotFoundException here propagates to the
            // caller.
            ApplicationInfo info = AppContext.application.getPackageManager().getApplicationInfo("com.android.vending", 0);
            // The disabled flag is kept for the final result even though this attempt is then
            // skipped.
            googlePlayDisabled = info == null || !info.enabled;
            if (!googlePlayDisabled) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(android.net.Uri.parse("market://details?id=" + packageName));

                // Each attempt starts an activity only if some app resolves the intent; otherwise
                // control falls through to the next attempt.
                if (IntentUtils.canResolve(intent)) {
                    context.startActivity(intent);
                    return new Pair<>(true, false);
                }
            }
        }
        boolean isInstalledSKStore = false;
        // A missing package is not an error here; it only skips the explicit-intent attempt.
        try {
            ApplicationInfo applicationInfo = AppContext.application.getPackageManager().getApplicationInfo("com.skt.skaf.A000Z00040", PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                isInstalledSKStore = true;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        boolean skStoreDisabled = false;
        if (isInstalledSKStore) {
            ApplicationInfo info = AppContext.application.getPackageManager().getApplicationInfo("com.skt.skaf.A000Z00040", 0);
            skStoreDisabled = info == null || !info.enabled;
            if (!skStoreDisabled) {
                Intent intent = new Intent();
                // For spId "ABC", the URI extra holds the bytes of "PRODUCT_VIEW/ABC".
                String requestQueryStr = "PRODUCT_VIEW/" + spId;
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
                intent.setAction("COLLAB_ACTION");
                intent.putExtra("com.skt.skaf.COL.URI", requestQueryStr.getBytes());
                AppConfig.getClientId();
                intent.putExtra("com.skt.skaf.COL.REQUESTER", "YOUR_ONESTORE_APP_ID");

                if (IntentUtils.canResolve(intent)) {
                    context.startActivity(intent);
                    return new Pair<>(true, false);
                }
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The last attempt needs no installed-package check and relies only on some app handling
        // this scheme.
        String queryStr = "onestore://common/product/" + spId;
        intent.setData(android.net.Uri.parse(queryStr));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (IntentUtils.canResolve(intent)) {
            context.startActivity(intent);
            return new Pair<>(true, false);
        }
        // Reached only when all three attempts failed to resolve.
        return new Pair<>(false, skStoreDisabled || googlePlayDisabled);
    }

    /**
     * Built by Gson from the stored JSON, with the keys NAME, REQ and DESC mapped onto the fields
     * below.
     */
    public static final class StoreConfig {
        @SerializedName("NAME")
        public final String name;
        @SerializedName("REQ")
        public final int requirement;
        @SerializedName("DESC")
        public final String description;

        public StoreConfig(String name) {
            this.name = name;
            this.requirement = 2;
            this.description = "";
        }

        public boolean matchesName(String version) {
            // Passes name first and the given version second to the validator, and returns that
            // comparison unchanged.
            return ValidatorUtil.isVersionGreater(name, version);
        }

        public String getName() {
            return name;
        }

        public int getRequirement() {
            return requirement;
        }

        public String getDescription() {
            return description;
        }

        public StoreConfig(String name, int requirement, String description) {
            this.name = name;
            this.requirement = requirement;
            this.description = description;
        }
    }
}
