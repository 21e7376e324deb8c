package com.cysanix.clink.libraries.alarm;

import com.cysanix.clink.libraries.ComponentItem;

public class AlarmItem extends ComponentItem implements Cloneable {

    public int hour;

    public int min;

    public boolean isEnabled;

    public boolean isVibration;

    public String daysOfWeek;

    public int id;

    public String alarm_link;

    public String title;

    public int snzactive;

    public int snzcount;

    /**
     * The -1 defaults here and on snzrepeat, snooze and holiday_off_enable let an unset value be
     * told apart from a real 0.
     */
    public int snzduration = -1;

    public int snzrepeat = -1;

    public int snooze = -1;

    public String memo;

    public int holiday_off_type;

    public int holiday_off_enable = -1;

    public String year; // 지정 설정 시에만 사용. 요일 설정 시에는 null. 값 없는 경우에는 null.

    public String month; // 지정 설정 시에만 사용. 요일 설정 시에는 null. 값 없는 경우에는 null.

    public String day; // 지정 설정 시에만 사용. 요일 설정 시에는 null. 값 없는 경우에는 null.

    public int dailybrief;

    public boolean isSound;

    public boolean isRepeat;

	public boolean weather = false;

	public boolean puzzle = false;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
