/*
 * Acts as a pass-through activity for app shortcuts. It maps the launching intent's action to a
 * HomeGMActivity target (photo upload, search, root folder or favorite) and starts that target,
 * built with the application instance as context.
 */
package com.skt.prod.cloud.util.shortcut

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.skt.prod.cloud.activities.main.HomeGMActivity
import com.skt.prod.cloud.application.CloudApplication

class AppShortcutActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent: Intent? = getIntent()
        if (intent != null) {
            // Actions are compared one by one; an action that matches none of the four starts
            // nothing.
            if(intent.action.equals("com.prod.skt.cloud.action.photoupload")) {
                startActivity(HomeGMActivity.createTargetIntent(CloudApplication.getInstance(), HomeGMActivity.TargetActivity.GALLERY_PHOTO_UPLOAD,null))
            } else if(intent.action.equals("com.prod.skt.cloud.action.search")) {
                startActivity(HomeGMActivity.createTargetIntent(CloudApplication.getInstance(), HomeGMActivity.TargetActivity.SEARCH,null))
            } else if(intent.action.equals("com.prod.skt.cloud.action.folder")) {
                startActivity(HomeGMActivity.createTargetIntent(CloudApplication.getInstance(), HomeGMActivity.TargetActivity.ROOT_FOLDER,null))
            } else if(intent.action.equals("com.prod.skt.cloud.action.favorite")) {
                startActivity(HomeGMActivity.createTargetIntent(CloudApplication.getInstance(), HomeGMActivity.TargetActivity.FAVORITE,null))
            }
        }
        // Runs on every path, matched or not, so this activity never shows anything of its own.
        finish()
    }
}
