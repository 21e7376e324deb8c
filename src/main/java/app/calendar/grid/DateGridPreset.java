/*
 * Builds a set holding one selectable date-granularity DayGrid, four columns wide by default or
 * the given count, and sets currentCount to that count so currentGrid finds it.
 */
package app.calendar.grid;

public class DateGridPreset extends GridSet {

    public DateGridPreset() {
        int horizontalCount = 4;
        DayGrid grid = new DayGrid(horizontalCount);
        grid.selectable = true;
        grid.granularity = DayGrid.Granularity.DATE;
        addGrid(grid);
        currentCount = horizontalCount;
    }

    public DateGridPreset(int horizontalCount) {
        DayGrid grid = new DayGrid(horizontalCount);
        grid.selectable = true;
        grid.granularity = DayGrid.Granularity.DATE;
        addGrid(grid);
        currentCount = horizontalCount;
    }
}
