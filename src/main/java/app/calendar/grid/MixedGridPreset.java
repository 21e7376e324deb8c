/*
 * Builds a three-column hand-laid layout that mixes unit cells with two-by-two cells, plus an
 * alternative of the same height and cell count. The main layout is a ShuffledGrid, so when cellAt
 * repeats it downward, each repetition after the first may take its cells from the alternative.
 */
package app.calendar.grid;

import android.graphics.Rect;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Random;

public class MixedGridPreset extends GridSet {
    public MixedGridPreset() {
        currentCount = 3;
        ShuffledGrid grid = new ShuffledGrid(3);
        // Each cell's footer runs from its right edge to column 3; cells already touching column 3
        // get none.
        grid.addCell(new Rect(0, 0, 1, 1), new Rect(1, 0, 3, 1));
        grid.addCell(new Rect(1, 0, 2, 1), new Rect(2, 0, 3, 1));
        grid.addCell(new Rect(2, 0, 3, 1), null);

        // This 2x2 cell raises bottomEdge to 3; after all 12 cells it reaches 6.
        grid.addCell(new Rect(0, 1, 2, 3), new Rect(2, 1, 3, 3));
        grid.addCell(new Rect(2, 1, 3, 2), null);
        grid.addCell(new Rect(2, 2, 3, 3), null);

        grid.addCell(new Rect(0, 3, 1, 4), new Rect(1, 3, 3, 4));
        grid.addCell(new Rect(1, 3, 2, 4), new Rect(2, 3, 3, 4));
        grid.addCell(new Rect(2, 3, 3, 4), null);

        grid.addCell(new Rect(0, 4, 1, 5), new Rect(1, 4, 3, 5));
        grid.addCell(new Rect(0, 5, 1, 6), new Rect(1, 5, 3, 6));
        grid.addCell(new Rect(1, 4, 3, 6), null);

        grid.granularity = DayGrid.Granularity.NONE;
        grid.selectable = true;
        grid.widthRatio = 1.125f;
        addGrid(grid);

        DayGrid altGrid = new DayGrid(3);
        // The lower rows match the main layout, but the 2x2 cell sits at the top instead of in
        // rows 1 to 2.
        altGrid.addCell(new Rect(0, 0, 2, 2), new Rect(2, 0, 3, 2));
        altGrid.addCell(new Rect(2, 0, 3, 1), null);
        altGrid.addCell(new Rect(2, 1, 3, 2), null);

        altGrid.addCell(new Rect(0, 2, 1, 3), new Rect(1, 2, 3, 3));
        altGrid.addCell(new Rect(1, 2, 2, 3), new Rect(2, 2, 3, 3));
        altGrid.addCell(new Rect(2, 2, 3, 3), null);

        altGrid.addCell(new Rect(0, 3, 1, 4), new Rect(1, 3, 3, 4));
        altGrid.addCell(new Rect(1, 3, 2, 4), new Rect(2, 3, 3, 4));
        altGrid.addCell(new Rect(2, 3, 3, 4), null);

        altGrid.addCell(new Rect(0, 4, 1, 5), new Rect(1, 4, 3, 5));
        altGrid.addCell(new Rect(0, 5, 1, 6), new Rect(1, 5, 3, 6));
        altGrid.addCell(new Rect(1, 4, 3, 6), null);

        altGrid.granularity = DayGrid.Granularity.NONE;
        altGrid.selectable = true;
        altGrid.widthRatio = 1.125f;
        // Only a layout of the same shape can stand in for the main one
        if (altGrid.horizontalCount == grid.horizontalCount && altGrid.bottomEdge == grid.bottomEdge && altGrid.cellCount() == grid.cellCount()) {
            grid.children.add(altGrid);
        }
        // addGrid replaces the entry with the same column count, so the grid is still listed once.
        addGrid(grid);
    }


    public static class ShuffledGrid extends DayGrid {

        public final ArrayList<DayGrid> children = new ArrayList<>();

        /**
         * Remembers the choice per repetition index, so repeated lookups of one repetition get the
         * same layout.
         */
        public final SparseArray<DayGrid> cache = new SparseArray<>();

        public ShuffledGrid(int horizontalCount) {
            super(horizontalCount);
            heightRatio = 2;
        }

        // Picks this layout or one of the alternatives at random, once per position
        @Override
        public DayGrid gridAt(int position) {

            if (position == 0 || children.isEmpty()) {
                return this;
            }
            DayGrid grid = cache.get(position);
            if (grid == null) {
                // With one alternative, nextInt(100) % 2 picks this grid on even draws and the
                // alternative on odd ones.
                int selected = new Random().nextInt(100) % (children.size() + 1);
                grid = selected == 0 ? this : children.get(selected - 1);
                cache.put(position, grid);
            }
            return grid;
        }

    }
}
