/*
 * Describes one calendar layout as cells on a grid horizontalCount units wide, each cell with an
 * optional footer rectangle. Cells come from addCell or, when none were added, from fillCells.
 * cellAt maps any position onto them by repeating the layout downward one bottomEdge at a time,
 * and gridAt chooses which layout fills each repetition.
 */
package app.calendar.grid;

import android.graphics.Rect;

import java.util.ArrayList;

public class DayGrid {

    public final int horizontalCount;

    public final ArrayList<Cell> cells = new ArrayList<>();

    public Granularity granularity = Granularity.NONE;

    public boolean selectable = false;
    public boolean autoFill = true;

    public float widthRatio = 1.0f;
    public float heightRatio = 1.5f;

    public int bottomEdge;

    public DayGrid(int horizontalCount) {
        super();
        this.horizontalCount = horizontalCount;
    }

    public void addCell(Rect body, Rect footer) {
        // Empty or inverted rectangles add no cell and take no index.
        if (body.width() <= 0 || body.height() <= 0) {
            return;
        }
        // bottomEdge is a running maximum, so each cell's verticalOffset is the layout height
        // reached so far, not its own bottom.
        bottomEdge = Math.max(bottomEdge, body.bottom);
        cells.add(new Cell(body, cells.size(), footer, bottomEdge));
    }

    public void fillCells() {
        if (cellCount() != 0) {
            return;
        }
        // There are twice as many rows as columns, so 3 columns give 18 unit cells and bottomEdge
        // 6; each footer runs from the cell's right edge to the last column.
        final int verticalCount = horizontalCount * 2;
        for (int h = 0; h < verticalCount; h++) {
            for (int w = 0; w < horizontalCount; w++) {
                final Rect body = new Rect(w, h, w + 1, h + 1);
                Rect footer = body.right < horizontalCount ? new Rect(body.right, body.top, horizontalCount, body.bottom) : null;
                addCell(body, footer);
            }
        }
    }

    @Override
    public String toString() {
        return "Horizontal grid count : " + horizontalCount;
    }

    public int cellCount() {
        return cells.size();
    }

    public Cell cellAt(Cell recycle, int position) {
        // At least one cell must exist here; with 18 cells, position 20 gives gridIndex 1 and cell
        // 2, Rect(2,0,3,1), which is then shifted by 6 to Rect(2,6,3,7).
        int gridIndex = position / cells.size();
        DayGrid grid = gridAt(gridIndex);
        Cell cell = grid.cells.get(position % grid.cells.size());
        // Writing into recycle leaves the stored cell unchanged when the offset is added below.
        recycle.copyFrom(cell);
        cell = recycle;
        // Layouts repeat downwards, shifted by one layout height each time
        int verticalOffset = gridIndex * bottomEdge;
        cell.bounds.top += verticalOffset;
        cell.bounds.bottom += verticalOffset;
        cell.verticalOffset += verticalOffset;
        if (cell.secondaryBounds != null) {
            cell.secondaryBounds.top += verticalOffset;
            cell.secondaryBounds.bottom += verticalOffset;
        }
        return cell;
    }

    public DayGrid gridAt(int position) {
        return this;
    }

    public static class Cell {

        public final Rect bounds = new Rect();
        public int index;
        public int verticalOffset;
        public Rect secondaryBounds = null;

        public Cell() {
        }

        public final void copyFrom(Cell other) {
            if (other == null) {
                return;
            }
            bounds.set(other.bounds);
            this.index = other.index;
            // The footer is copied, so shifting it in cellAt leaves the source cell's footer where
            // it was.
            this.secondaryBounds = other.secondaryBounds != null ? new Rect(other.secondaryBounds) : null;
            this.verticalOffset = other.verticalOffset;
        }

        Cell(Rect bounds, int index, Rect secondaryBounds, int bottomEdge) {
            this.bounds.set(bounds);
            this.index = index;
            this.secondaryBounds = secondaryBounds;
            this.verticalOffset = bottomEdge;
        }
    }

    public enum Granularity {
        NONE, DATE, MONTH, YEAR
    }
}
