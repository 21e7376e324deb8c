/*
 * Builds the backup and restore component that matches a component id, handing it an
 * application-level context and the caller's options. Both newInstant overloads end in the
 * three-argument form. That form switches on the id and passes the context through
 * convertApplicationContext first, so no component receives an Activity or Service directly. An id
 * without a case yields null after an error log, so callers must check the result before use.
 */
package com.cysanix.clink.libraries;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.cysanix.clink.libraries.alarm.AlarmImpl;
import com.cysanix.clink.libraries.application.ApplicationImpl;
import com.cysanix.clink.libraries.bookmark.BookmarkImpl;
import com.cysanix.clink.libraries.calendar.CalendarImpl;
import com.cysanix.clink.libraries.calllog.CallLogImpl;
import com.cysanix.clink.libraries.contacts.ContactsImpl;
import com.cysanix.clink.libraries.ipage.InternetPageImpl;
import com.cysanix.clink.libraries.memo.MemoImpl;
import com.cysanix.clink.libraries.mms.MmsImpl;
import com.cysanix.clink.libraries.music.MusicImpl;
import com.cysanix.clink.libraries.photo.PhotoImpl;
import com.cysanix.clink.libraries.photoall.PhotoAllImpl;
import com.cysanix.clink.libraries.ringtones.RingtonesImpl;
import com.cysanix.clink.libraries.shortcut.ShortcutImpl;
import com.cysanix.clink.libraries.sms.SMSImpl;
import com.cysanix.clink.libraries.systemsetting.SystemSettingImpl;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.video.VideoImpl;
import com.cysanix.clink.libraries.wallpaper.WallpaperImpl;

public class ComponentFactory {
    // Activity/Service context is replaced by its application context
    public static Context convertApplicationContext(Context context) {
        Context contxt = context;
        if(context instanceof Activity) {
            contxt = ((Activity)context).getApplicationContext();
        } else if(context instanceof Service) {
            contxt = ((Service)context).getApplicationContext();
        }

        return contxt;
    }

    /**
     * Delegates with null options; what a component does with null options is decided in its own
     * constructor.
     */
    public static IBaseComponent newInstant(Context context, UDM.COMPONENT_ID id) {
        return newInstant(context, id, null);
    }

    /**
     * Builds a new component on each call with nothing cached, so two calls with the same id give
     * two separate objects. A null id throws NullPointerException at the switch, as Java does for
     * a switch on a null enum reference.
     */
    public static IBaseComponent newInstant(Context context, UDM.COMPONENT_ID id, ComponentOptions options) {
        IBaseComponent component = null;

        switch (id) {
            case CONTACTS:
                component = new ContactsImpl(convertApplicationContext(context), options);
                break;
            case BOOKMARK:
                component = new BookmarkImpl(convertApplicationContext(context), options);
                break;
            case CALLLOG:
                component = new CallLogImpl(convertApplicationContext(context), options);
                break;
            // Lock screen and wallpaper share WallpaperImpl and differ only in the final flag:
            // false here, true for WALLPAPER.
            case LOCKSCREEN:
                component = new WallpaperImpl(convertApplicationContext(context), options, false);
                break;
            case WALLPAPER:
                component = new WallpaperImpl(convertApplicationContext(context), options, true);
                break;
            case CALENDAR:
                component = new CalendarImpl(convertApplicationContext(context), options);
                break;
            case APP_LIST:
                component = new ApplicationImpl(convertApplicationContext(context), options);
                break;
            case MUSIC:
                component = new MusicImpl(convertApplicationContext(context), options);
                break;
            case PHOTO:
                component = new PhotoImpl(convertApplicationContext(context), options);
                break;
            case PHOTOALL:
                component = new PhotoAllImpl(convertApplicationContext(context), options);
                break;
            case RINGTONES:
                component = new RingtonesImpl(convertApplicationContext(context), options);
                break;
            case SMS:
                component = new SMSImpl(convertApplicationContext(context), options);
                break;
            case SYSTEM_SETTING:
                component = new SystemSettingImpl(convertApplicationContext(context), options);
                break;
            case VIDEO:
                component = new VideoImpl(convertApplicationContext(context), options);
                break;
            case IPAGE:
                component = new InternetPageImpl(convertApplicationContext(context), options);
                break;
            case ALARM:
                component = new AlarmImpl(convertApplicationContext(context), options);
                break;
            case MEMO:
                component = new MemoImpl(convertApplicationContext(context), options);
                break;
            case MMS:
                component = new MmsImpl(convertApplicationContext(context), options);
                break;
            case SHORTCUT:
                component = new ShortcutImpl(convertApplicationContext(context), options);
                break;
            // Reached for ids with no case above; component stays null and is returned as such.
            default:
                MLog.e("Not supported component id:" + id);
        }

        return component;
    }
}
