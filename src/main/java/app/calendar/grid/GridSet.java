/*
 * Keeps DayGrid layouts, at most one per column count, sorted by ascending column count, and
 * tracks the active count in currentCount. Lookups by count fill an empty grid's cells on first
 * access. nextCount and previousCount step to the neighbouring counts in that sorted order.
 */
package app.calendar.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GridSet {

    public final ArrayList<DayGrid> grids = new ArrayList<>();

    /**
     * Stays -1 until a subclass sets it, so currentGrid returns null before then.
     */
    public int currentCount = -1;

    public GridSet() {
    }

    public void addGrid(DayGrid grid) {

        // A grid with the same column count is replaced, so the last one added wins.
        for (int i = 0; i < grids.size(); ) {
            if (grids.get(i).horizontalCount == grid.horizontalCount)
                grids.remove(i);
            else
                i++;
        }

        grids.add(grid);
        Comparator<DayGrid> comparator = new Comparator<DayGrid>() {

            @Override
            public int compare(DayGrid lhs, DayGrid rhs) {

                return lhs.horizontalCount == rhs.horizontalCount ? 0 : lhs.horizontalCount < rhs.horizontalCount ? -1 : 1;
            }
        };

        Collections.sort(grids, comparator);
    }

    public DayGrid gridFor(int horizontalCount) {
        for (DayGrid grid : grids) {
            if (grid.horizontalCount == horizontalCount) {
                grid.fillCells();
                return grid;
            }
        }
        return null;
    }

    public int nextCount(int horizontalCount) {
        for (int i = 0; i < grids.size(); i++) {
            DayGrid grid = grids.get(i);
            if (grid.horizontalCount == horizontalCount) {
                // With counts 2, 3, 4 and 6, nextCount(4) is 6 and nextCount(6) is 0; an unknown
                // count also gives 0.
                return (i < (grids.size() - 1)) ? grids.get(i + 1).horizontalCount : 0;
            }
        }
        return 0;
    }

    public int previousCount(int horizontalCount) {
        for (int i = grids.size() - 1; i >= 0; i--) {
            DayGrid grid = grids.get(i);
            if (grid.horizontalCount == horizontalCount) {
                return i > 0 ? grids.get(i - 1).horizontalCount : 0;
            }
        }
        return 0;
    }

    public DayGrid currentGrid() {
        for (DayGrid grid : grids) {
            if (grid.horizontalCount == currentCount) {
                grid.fillCells();
                return grid;
            }
        }
        return null;
    }
}
