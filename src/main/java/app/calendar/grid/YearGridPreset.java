/*
 * Registers layouts of 6, 4, 3 and 2 columns, going from a non-selectable year view through a
 * month view to date views, and starts on the three-column one. Because grids are sorted by count,
 * nextCount(3) gives 4 and previousCount(3) gives 2.
 */
package app.calendar.grid;

import android.graphics.Rect;

public class YearGridPreset extends GridSet {

    public YearGridPreset() {
        currentCount = 3;
        int horizontalCount = 6;
        DayGrid grid = new DayGrid(horizontalCount);
        grid.selectable = false;
        grid.granularity = DayGrid.Granularity.YEAR;
        grid.widthRatio = 0.85f;
        grid.heightRatio = 1.2f;
        addGrid(grid);

        horizontalCount = 4;
        grid = new DayGrid(horizontalCount);
        grid.selectable = true;
        grid.granularity = DayGrid.Granularity.MONTH;
        grid.widthRatio = 1.0f;
        grid.heightRatio = 1.3f;
        addGrid(grid);

        horizontalCount = 3;
        grid = new DayGrid(horizontalCount);
        grid.selectable = true;
        grid.granularity = DayGrid.Granularity.DATE;
        grid.widthRatio = 1.0f;
        grid.heightRatio = 1.6f;
        addGrid(grid);

        horizontalCount = 2;
        grid = new DayGrid(horizontalCount);
        // These cells are added by hand, so fillCells leaves them alone: one 2x2 cell, then two
        // unit cells in row 2, for a bottomEdge of 3.
        grid.addCell(new Rect(0, 0, 2, 2), null);
        grid.addCell(new Rect(0, 2, horizontalCount - 1, horizontalCount + 1), new Rect(horizontalCount - 1, 2, horizontalCount, horizontalCount + 1));
        grid.addCell(new Rect(horizontalCount - 1, 2, horizontalCount, horizontalCount + 1), null);
        grid.granularity = DayGrid.Granularity.DATE;
        grid.selectable = true;
        grid.widthRatio = 1.25f;
        grid.heightRatio = 2.00f;
        addGrid(grid);
    }

}
