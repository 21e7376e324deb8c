/*
 * Splits a large bitmap into tiles of at most 2048 pixels per side, and draws only the tiles whose
 * mapped rectangle overlaps the canvas. The constructor copies bounds, rotation and byteCount from
 * another BitmapData and builds the tile list. After a multi-tile split succeeds it clears data,
 * so isValid and draw depend on tiles rather than data. canvasBounds and mappedRect are scratch
 * rectangles reused by every draw call.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import app.util2.Logger;

import java.util.ArrayList;

public class GridBitmapData extends BitmapData {
    public ArrayList<Tile> tiles;
    public RectF mappedRect;
    public RectF canvasBounds;

    public static class Tile {
        public Bitmap bitmap;
        public RectF bounds;
    }

    @Override
    public boolean isValid() {
        // Replaces the parent check: validity here means at least one tile, whatever data holds.
        return tiles != null && tiles.size() > 0;
    }

    @Override
    public void release() {
        super.release();

        if (tiles != null) {
            tiles.clear();
        }
    }

    @Override
    public boolean draw(Canvas canvas, Matrix matrix, Paint paint) {
        if (!isValid()) {
            return false;
        }

        // A single tile holds the whole bitmap at the origin, so the matrix applies unchanged.
        if (tiles.size() == 1) {
            canvas.drawBitmap(tiles.get(0).bitmap, matrix, paint);
        } else {
            canvasBounds.set(0, 0, canvas.getWidth(), canvas.getHeight());

            for (Tile tile : tiles) {
                mappedRect.set(tile.bounds);
                matrix.mapRect(mappedRect);

                if (RectF.intersects(canvasBounds, mappedRect)) {
                    // Copies the caller's matrix so the per-tile offset leaves it untouched.
                    // preTranslate then moves the tile to its place in the full image before the
                    // shared transform applies.
                    Matrix subMatrix = new Matrix(matrix);
                    subMatrix.preTranslate(tile.bounds.left, tile.bounds.top);
                    canvas.drawBitmap(tile.bitmap, subMatrix, paint);
                }
            }
        }

        return false;
    }

    public GridBitmapData(BitmapData subject) {
        // Passing copy=false makes data refer to the subject's bitmap rather than to a copy.
        super(subject.data, false);

        bounds = subject.bounds;
        rotation = subject.rotation;
        byteCount = subject.byteCount;

        canvasBounds = new RectF();
        mappedRect = new RectF();

        if (data != null) {
            final int width = data.getWidth();
            final int height = data.getHeight();
            // edge length in pixels of one tile
            int td = 2048;

            if (width > 0 && height > 0) {
                tiles = new ArrayList<Tile>();
                // This is ceiling division: a width of 5000 gives 2 full tiles plus 1 partial
                // tile, so countX is 3.
                final int countX = width / td + (width % td != 0 ? 1 : 0);
                final int countY = height / td + (height % td != 0 ? 1 : 0);

                if (countX == 1 && countY == 1) {
                    Tile tile = new Tile();
                    tile.bounds = new RectF(0, 0, width, height);
                    tile.bitmap = data;

                    tiles.add(tile);
                } else {
                    for (int y = 0; y < countY; ++y) {
                        int dimHeight;
                        int t = y * td;
                        dimHeight = Math.min(t + td, height);

                        for (int x = 0; x < countX; ++x) {
                            int dimWidth;
                            int l = x * td;
                            // Clamps the last column to the image edge: with width 5000, x=2 gives
                            // l=4096 and a tile width of 904.
                            dimWidth = Math.min(l + td, width);

                            try {
                                Bitmap bmp = Bitmap.createBitmap(data, l, t, dimWidth - l, dimHeight - t);
                                Tile tile = new Tile();
                                tile.bitmap = bmp;
                                tile.bounds = new RectF(l, t, dimWidth, dimHeight);

                                tiles.add(tile);
                            } catch (Throwable e) {
                                if (Logger.isLoggable(Log.ERROR)) {
                                    Logger.error("GridBitmapImageData", "oom", e);
                                }
                                // A failure while cutting any tile drops all the tiles built so
                                // far. That leaves isValid false while data still holds the source
                                // bitmap.
                                tiles.clear();
                                return;
                            }
                        }
                    }
                    // The pixels now live in the tiles, so the full bitmap is no longer referenced
                    // here.
                    data = null;
                }
            } else {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("GridBitmapImageData", "Invalid Data Bitmap : " + width + " , " + height);
                }
                data = null;
            }
        }
    }
}
