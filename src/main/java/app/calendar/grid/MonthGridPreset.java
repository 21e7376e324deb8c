/*
 * Holds one selectable DayGrid of the given column count with month granularity, set as the
 * current grid.
 */
package app.calendar.grid;

public class MonthGridPreset extends GridSet {

    public MonthGridPreset(int horizontalCount) {
        DayGrid grid = new DayGrid(horizontalCount);
        grid.selectable = true;
        grid.granularity = DayGrid.Granularity.MONTH;
        addGrid(grid);
        currentCount = horizontalCount;
    }
}
