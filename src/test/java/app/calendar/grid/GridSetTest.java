package app.calendar.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The photo calendar's zoom levels (column counts) and the cells each level lays out. */
@RunWith(RobolectricTestRunner.class)
public class GridSetTest {

    @Test
    public void pinchSteppingMovesBetweenColumnCounts() {
        YearGridPreset preset = new YearGridPreset();
        assertEquals(3, preset.currentGrid().horizontalCount);
        assertEquals(3, preset.nextCount(2));
        assertEquals(4, preset.nextCount(3));
        assertEquals(6, preset.nextCount(4));
        assertEquals(0, preset.nextCount(6));
        assertEquals(0, preset.previousCount(2));
        assertEquals(4, preset.previousCount(6));
        assertEquals(0, preset.nextCount(5));
        assertNull(preset.gridFor(5));

        DayGrid replacement = new DayGrid(4);
        preset.addGrid(replacement);
        assertEquals(4, preset.grids.size());
        assertSame(replacement, preset.gridFor(4));
        assertEquals(DayGrid.Granularity.YEAR, preset.gridFor(6).granularity);
    }

    @Test
    public void cellsRepeatDownwardsOneLayoutHeightPerBlock() {
        DayGrid two = new YearGridPreset().gridFor(2);
        assertEquals(3, two.cellCount());    // its own cells are kept
        assertEquals(3, two.bottomEdge);

        DayGrid.Cell cell = two.cellAt(new DayGrid.Cell(), 4);   // block 1, cell 1
        assertEquals(new Rect(0, 5, 1, 6), cell.bounds);
        assertEquals(new Rect(1, 5, 2, 6), cell.secondaryBounds);
        assertEquals(new Rect(0, 2, 1, 3), two.cells.get(1).bounds);           // stored cell untouched
        assertEquals(new Rect(1, 2, 2, 3), two.cells.get(1).secondaryBounds);

        DayGrid four = new DayGrid(4);
        four.addCell(new Rect(0, 0, 0, 1), null);   // empty body is ignored
        four.fillCells();
        assertEquals(32, four.cellCount());
        assertEquals(8, four.bottomEdge);
        assertEquals(new Rect(2, 1, 4, 2), four.cells.get(5).secondaryBounds);
        assertNull(four.cells.get(7).secondaryBounds);
        assertEquals(new Rect(3, 9, 4, 10), four.cellAt(new DayGrid.Cell(), 32 + 7).bounds);
    }
}
