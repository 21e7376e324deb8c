package com.cysanix.clink.libraries.alarm;

import com.cysanix.clink.libraries.ComponentItems;

import java.util.ArrayList;
import java.util.List;

public class AlarmItems extends ComponentItems {

	public List<AlarmItem> alarmItems = new ArrayList<AlarmItem>();

	public List<AlarmItem> getAlarmItems() {
		return alarmItems;
	}

	public void setAlarmItems(List<AlarmItem> alarmItems) {
		this.alarmItems = alarmItems;
	}
}
