package app.calendar.grid;

/**
 * Holds a single selectable four-column DayGrid with default granularity and makes it current.
 */
public class FourGridPreset extends GridSet {

    public FourGridPreset() {
        int horizontalCount = 4;
        DayGrid grid = new DayGrid(horizontalCount);
        grid.selectable = true;
        addGrid(grid);
        currentCount = horizontalCount;
    }
}
