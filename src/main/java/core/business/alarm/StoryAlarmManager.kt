package core.business.alarm

import app.alarm.AlarmManager2

/**
 * The alarms of the story tab.
 */
interface StoryAlarmManager : AlarmManager2
