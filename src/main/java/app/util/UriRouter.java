/*
 * Turns app-scheme and marketing-scheme URIs into screen launches from the given activity.
 * routeUrl checks prefixes in order: move URIs map their to parameter onto a HomeGMActivity
 * target, and inappbrowser or outerbrowser URIs under either scheme go to handleInAppBrowser or
 * handleOuterBrowser. Any other URI under these two schemes, including a move URI with a missing
 * or unknown to, shows an update dialog when the activity is a BaseActivity. A true result means
 * the URI was handled, and false leaves it to the caller.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.web.WebActivity;

import app.base.activity.BaseActivity;
import app.common.CollectionUtil;
import e.a.a.a.b.store.StoreLauncher;
import app.ui.dialog.CloudDialog;
import app.util2.ValidatorUtil;
import app.util3.CancelableDialog;
import app.util3.ProgressCallback;
import app.util3.TaskRegistry;

public class UriRouter {

    /**
     * Reads url, title and keepStack from the query. keepStack is false when absent, and
     * getBooleanQueryParameter treats only "false" (any case) and "0" as false, so keepStack=1 or
     * keepStack=yes opens WebActivity on top of the current stack. Otherwise the page opens
     * through HomeGMActivity's WEBVIEW target with url and title as extras. Always returns true,
     * even when parameters are missing or the launch throws, since every exception is swallowed.
     */
    public final Boolean handleInAppBrowser(Activity activity, String uriStr) {
        try {
            Uri uri = Uri.parse(uriStr);
            // Query values come back decoded, so a target url with its own query must be
            // percent-encoded. For example, with url=x?a=1&b=2 left unencoded, url is x?a=1 and b
            // becomes a separate parameter.
            String url = uri.getQueryParameter("url");
            String title = uri.getQueryParameter("title");
            boolean keepStack = uri.getBooleanQueryParameter("keepStack", false);
            if (keepStack) {
                WebActivity.start(activity, url, title);
            }
            else {
                Bundle extras = new Bundle();
                // Both extras are put even when null, because getQueryParameter returns null for
                // an absent parameter.
                extras.putString("com.skt.prod.cloud.intent.extra.goto_activity_webview_url", url);
                extras.putString("com.skt.prod.cloud.intent.extra.goto_activity_webview_url_title", title);
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.WEBVIEW, extras));
            }
        } catch (Exception e) {}
        return true;
    }

    /**
     * Opens the url parameter in an external app through ACTION_VIEW. Returns false, and starts
     * nothing, when url is absent or when CollectionUtil.canResolve rejects the intent.
     * FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
     */
    public final boolean handleOuterBrowser(Activity activity, String uriStr) {
        // Unlike handleInAppBrowser, this method has no try block. routeUrl only passes strings
        // that begin with a scheme followed by //, which parse as hierarchical URIs, so
        // getQueryParameter accepts them.
        Uri uri = Uri.parse(uriStr);
        String url = uri.getQueryParameter("url");
        if (url == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (CollectionUtil.canResolve(intent)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * A null activity or URI returns false at once. Matching is by string prefix, and the move
     * prefix is tested before the browser prefixes. Each recognised branch returns its own result,
     * and anything that falls through reaches the scheme check at the end.
     */
    public boolean routeUrl(Activity activity, final String uriStr) {
        if (uriStr == null || activity == null) {
            return false;
        }
        // app-scheme
        if (uriStr.startsWith("fennedex-api://move")) {
            Uri uri = Uri.parse(uriStr);
            // Each known to value starts HomeGMActivity with its matching target and no extras. A
            // missing to (null) or an unknown value matches no branch and drops to the end of the
            // method. So a move URI with to=abc shows the update dialog for a BaseActivity and
            // returns false for any other activity.
            String to = uri.getQueryParameter("to");
            if ("gallery".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.GALLERY, null));
                return true;
            }
            else if ("folder".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.ROOT_FOLDER, null));
                return true;
            }
            else if ("phone_data".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.PHONE_DATA, null));
                return true;
            }
            else if ("sharing_folder".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.SHARING_FOLDER_LIST, null));
                return true;
            }
            else if ("shared_folder".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.SHARED_FOLDER_LIST, null));
                return true;
            }
            else if ("share_link".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.LINK, null));
                return true;
            }
            else if ("club".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.CLUB, null));
                return true;
            }
            else if ("trash".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.TRASH, null));
                return true;
            }
            else if ("notice".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.NOTICE, null));
                return true;
            }
            else if ("account_storage_info".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.ACCOUNT_INFO, null));
                return true;
            }
            else if ("storage_usage".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.STORAGE_USAGE, null));
                return true;
            }
            else if ("app_info".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.VERSION, null));
                return true;
            }
            else if ("mdn_verification".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.MDN_VERIFICATION, null));
                return true;
            }
            else if ("migration".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.MIGRATION, null));
                return true;
            }
            else if ("storage_upgrade".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.STORAGE_UPGRADE, null));
                return true;
            }
            else if ("story_feed".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.STORY_FEED, null));
                return true;
            }
            else if ("create_movie".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.CREATE_MOVIE, null));
                return true;
            }
            else if ("create_collage".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.CREATE_COLLAGE, null));
                return true;
            }
            else if ("create_gif".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.CREATE_GIF, null));
                return true;
            }
            else if ("service_policy".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.SERVICE_POLICY, null));
                return true;
            }
            else if ("private_policy".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.PRIVATE_POLICY, null));
                return true;
            }
            else if ("story_setting".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.STORY_SETTING, null));
                return true;
            }
            else if ("create_album".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.CREATE_ALBUM, null));
                return true;
            }
            else if ("story_feed_with_opened_floating_menu".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.STORY_FEED_WITH_OPENED_FLOATING_MENU, null));
                return true;
            }
            else if ("tutorial_auto_save_setting".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.TUTORIAL_AUTO_SAVE_SETTING, null));
                return true;
            }
            else if ("etc".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.ETC, null));
                return true;
            }
            else if ("inquiry".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.INQUIRY, null));
                return true;
            }
            else if ("auto_save_setting".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.AUTO_SAVE_SETTING, null));
                return true;
            }
            else if ("phone_data_auto_save_setting".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.PHONE_DATA_AUTO_SAVE_SETTING, null));
                return true;
            }
            else if ("noti_setting".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.NOTI_SETTING, null));
                return true;
            }
            else if ("device_data_arrange".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.DEVICE_DATA_ARRANGE, null));
                return true;
            }
            else if ("image_search".equals(to)) {
                // A targeted search needs both name and search_keyword, which are passed as extras
                // under the same keys. If ValidatorUtil.isEmpty flags either one, IMAGE_SEARCH_ALL
                // opens instead, as for to=image_search&name=X with no keyword.
                String firstCategoryName = uri.getQueryParameter("name");
                String searchedKeyword = uri.getQueryParameter("search_keyword");
                if (ValidatorUtil.isEmpty(firstCategoryName) || ValidatorUtil.isEmpty(searchedKeyword)) {
                    activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.IMAGE_SEARCH_ALL, null));
                    return true;
                }
                Bundle extras = new Bundle();
                extras.putString("name", firstCategoryName);
                extras.putString("search_keyword", searchedKeyword);
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.IMAGE_SEARCH, extras));
                return true;
            }
            else if ("image_search_all".equals(to)) {
                activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.IMAGE_SEARCH_ALL, null));
                return true;
            }
        }
        // webview_scheme
        else if (uriStr.startsWith("fennedex-api://inappbrowser")) {
            return handleInAppBrowser(activity, uriStr);
        }
        else if (uriStr.startsWith("fennedex-api://outerbrowser")) {
            return handleOuterBrowser(activity, uriStr);
        }
        // marketing_scheme
        else if (uriStr.startsWith("skt-marketing-api://inappbrowser")) {
            // Both schemes share the same browser handlers, so marketing and app URIs with these
            // paths behave alike.
            return handleInAppBrowser(activity, uriStr);
        }
        else if (uriStr.startsWith("skt-marketing-api://outerbrowser")) {
            return handleOuterBrowser(activity, uriStr);
        }

        // URIs of any other scheme, such as plain web links, are not handled here and return false
        // so the caller can deal with them.
        if (!(uriStr.startsWith("fennedex-api://") || uriStr.startsWith("skt-marketing-api://"))) {
            return false;
        }
        // The update dialog is tied to a BaseActivity's task group, so any other activity gets
        // false instead.
        if (!(activity instanceof BaseActivity)) {
            return false;
        }

        // Unsupported scheme path: ask the user to update the app
        BaseActivity baseActivity = (BaseActivity)activity;
        TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(baseActivity);

        CancelableDialog dialog = CloudDialog.showTitledMessageWithListener(activity, 0, R.string.setting_update_version_retry_desc_and, new ProgressCallback() {
            @Override
            public void onProgress(int type) {
                // The dialog's one button closes it, which reports 0 (as back does).
                if (type == 0) {
                    // Only the close report (type 0) triggers StoreLauncher.isStoreReady, and
                    // other type values do nothing.
                    StoreLauncher.isStoreReady();
                }
            }
        });
        group.addTask(dialog);
        dialog.showDialog();

        // True marks the URI as handled once the dialog is shown. The method does not wait for the
        // user's answer.
        return true;
    }

}
