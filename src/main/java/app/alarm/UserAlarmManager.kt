package app.alarm

/**
 * Alarms the app keeps for the user between visits to a screen (for example "a story was
 * created while you were away").
 */
interface UserAlarmManager
