/*
 * Holds named int constants for the log-collection screens: the stop popup, the collection popups,
 * notification titles and messages, the terms guide and the consent text. The class has no logic.
 */
package app.logcollect;

public final class LogCollectResources {

    /**
     * A static final int set from a literal is a compile-time constant, so javac copies the value
     * into each class that reads it; after changing one, recompile those callers.
     */
    public static final int stop_log_collect_popup_title = 2131625138;
    public static final int stop_log_collect_popup_body = 2131625136;
    public static final int stop_log_collect_popup_confirm_stop = 2131625137;
    public static final int log_collect_terms_guide = 2131624608;
    public static final int log_collect = 2131624593;
    public static final int log_collect_popup_insufficient_storage = 2131624601;
    public static final int log_collect_popup_with_wifi = 2131624607;
    public static final int log_collect_popup_wifi_fail = 2131624604;
    public static final int log_collect_title = 2131624609;
    public static final int log_collect_notification_collecting_title = 2131624595;
    public static final int log_collect_notification_collecting_message_app_name = 2131624594;
    public static final int log_collect_notification_finished_title = 2131624596;
    public static final int log_collect_notification_impossible_title = 2131624597;
    public static final int log_collect_notification_request_message = 2131624598;
    public static final int log_collect_notification_request_title = 2131624599;
    public static final int agree_app_log = 2131623980;
}
