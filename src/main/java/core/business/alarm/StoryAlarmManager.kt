package core.business.alarm

import app.alarm.UserAlarmManager

/**
 * The alarms of the story tab.
 */
interface StoryAlarmManager : UserAlarmManager
