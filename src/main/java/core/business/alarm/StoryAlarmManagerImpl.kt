package core.business.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import e.a.a.b.a.support.BroadcastManager

/**
 * Remembers that a story was created (the "com.skt.prod.cloud.STORY_CREATED" broadcast) until the
 * story tab has shown it. The flag is kept in shared preferences, so it survives a restart.
 */
class StoryAlarmManagerImpl(context: Context) : StoryAlarmManager {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == ACTION_STORY_CREATED) {
                preferences.edit().putBoolean(KEY_STORY_CREATED, true).apply()
            }
        }
    }

    init {
        BroadcastManager.get(context.applicationContext ?: context)
            .registerReceiver(receiver, IntentFilter(ACTION_STORY_CREATED))
    }

    fun hasStoryCreatedAlarm(): Boolean = preferences.getBoolean(KEY_STORY_CREATED, false)

    fun clearStoryCreatedAlarm() {
        preferences.edit().remove(KEY_STORY_CREATED).apply()
    }

    companion object {
        const val PREFERENCES_NAME = "story_alarm"
        const val KEY_STORY_CREATED = "story_created"
        const val ACTION_STORY_CREATED = "com.skt.prod.cloud.STORY_CREATED"
    }
}
