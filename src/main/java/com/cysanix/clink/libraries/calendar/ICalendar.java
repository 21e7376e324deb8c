package com.cysanix.clink.libraries.calendar;

import com.cysanix.clink.libraries.IBaseComponent;

/**
 * Backup/restore component contract for this data type.
 */
public interface ICalendar extends IBaseComponent {
}
