/*
 * Holds one selectable four-column DayGrid with default granularity, set as the current grid.
 */
package app.calendar.grid;

public class WeekGridPreset extends GridSet {

    public WeekGridPreset() {
        DayGrid grid = new DayGrid(4);
        grid.selectable = true;
        addGrid(grid);
        currentCount = 4;
    }
}
