package app.util2;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void folderIsZippedFlatWithoutMetadataFolders() throws Exception {
        File dir = Files.createTempDirectory("logs").toFile();
        write(new File(dir, "a.txt"), "first");
        write(new File(dir, "sub/b.txt"), "second");
        write(new File(dir, ".METADATA/c.txt"), "skipped");
        File zip = new File(dir.getParentFile(), dir.getName() + ".zip");

        ZipUtils.compress(dir.getPath(), zip.getPath());

        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                names.add(e.getName());
            }
        }
        Collections.sort(names);
        assertEquals(List.of("a.txt", "b.txt"), names);
    }

    @Test(expected = Exception.class)
    public void missingInputIsRefused() throws Exception {
        ZipUtils.compress("/nonexistent/path", Files.createTempFile("x", ".zip").toString());
    }
}
