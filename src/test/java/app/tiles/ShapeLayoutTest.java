package app.tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every collage, tile and mosaic layout in the build: its parts fill the width x height box with
 * no gaps or overlaps, and an index past count leaves the rectangle alone.
 */
@RunWith(RobolectricTestRunner.class)
public class ShapeLayoutTest {

    private static List<ShapeLayout> layoutsInBuild() throws Exception {
        List<ShapeLayout> layouts = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("scripts/compiled/30-L3-ui.txt"))) {
            if (line.matches("src/main/java/app/(tiles/layouts|collage/layout|mosaic/preset)/.*\\.kt")) {
                String name = line.substring("src/main/java/".length(), line.length() - 3).replace('/', '.');
                layouts.add((ShapeLayout) Class.forName(name).getDeclaredConstructor().newInstance());
            }
        }
        return layouts;
    }

    @Test
    public void partsTileTheBoxExactly() throws Exception {
        List<ShapeLayout> layouts = layoutsInBuild();
        assertTrue("layouts found: " + layouts.size(), layouts.size() >= 60);
        for (ShapeLayout layout : layouts) {
            String name = layout.getClass().getSimpleName();
            List<RectF> parts = new ArrayList<>();
            float area = 0;
            for (int i = 0; i < layout.getCount(); i++) {
                RectF r = new RectF(-1, -1, -1, -1);
                layout.fillRect(i, r);
                assertTrue(name + " part " + i + " " + r, r.left >= 0 && r.top >= 0
                        && r.right <= layout.getWidth() && r.bottom <= layout.getHeight()
                        && r.width() > 0 && r.height() > 0);
                for (int j = 0; j < parts.size(); j++) {
                    RectF o = parts.get(j);
                    float w = Math.min(r.right, o.right) - Math.max(r.left, o.left);
                    float h = Math.min(r.bottom, o.bottom) - Math.max(r.top, o.top);
                    assertTrue(name + " parts " + j + " and " + i + " overlap", w <= 1e-4f || h <= 1e-4f);
                }
                parts.add(r);
                area += r.width() * r.height();
            }
            assertEquals(name + " leaves a gap", layout.getWidth() * layout.getHeight(), area, 1e-3f);

            RectF untouched = new RectF(1, 2, 3, 4);
            layout.fillRect(layout.getCount(), untouched);
            assertEquals(name, new RectF(1, 2, 3, 4), untouched);
        }
    }
}
