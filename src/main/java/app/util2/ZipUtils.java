package app.util2;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 압축 유틸.
 */
public class ZipUtils {

    /**
     * ZipUtils 전용 로그 TAG
     */
    private final static String TAG = "ZipUtils";

    /**
     * 파일을 압축한다.
     */
    public static void compress(String inputPath, String outputFile) throws Exception {

        // Accepts either a single file or a directory tree; any other path throws before the
        // output file is created.
        File inputFile = new File(inputPath);
        if (!inputFile.isFile() && !inputFile.isDirectory()) {
            throw new Exception("Cannot find the target files.");
        }
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ZipOutputStream zipOut = null;
        try {
            fos = new FileOutputStream(outputFile);
            bos = new BufferedOutputStream(fos);
            zipOut = new ZipOutputStream(bos);
            zipOut.setLevel(8);
            addToZip(inputFile, inputPath, zipOut);
            // finish writes the zip central directory. Without it the archive has no index and
            // cannot be read.
            zipOut.finish();
        } catch (Exception ex) {
            // Failures while zipping are logged at level 6 and not rethrown. The finally block
            // still closes the streams.
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "Exception : " + ex);
            }
        } finally {
            // Closing the ZipOutputStream also closes bos and fos, so the later closes act on
            // streams that are already closed.
            if (zipOut != null) {
                zipOut.close();
            }
            if (bos != null) {
                bos.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * .metadata 폴더는 압축에서 제외한다.
     */
    public static void addToZip(File inputFile, String inputPath, ZipOutputStream zipOut) throws Exception {
        BufferedInputStream bis = null;
        if (inputFile.isDirectory()) {
            // A directory named .metadata is skipped with its whole subtree, at any depth and in
            // any letter case. A plain file with that name is still added.
            if (inputFile.getName().equalsIgnoreCase(".metadata")) {
                return;
            }

            File[] sourceDirectory = inputFile.listFiles();
            for (int index = 0; index < sourceDirectory.length; index++) {
                addToZip(sourceDirectory[index], inputPath, zipOut);
            }
        } else {
            try {
                String zip_path = inputFile.getPath();
                // Each entry is named by the last "/"-separated token of the path, which is the
                // bare file name, so every file lands at the zip root. Two files with the same
                // name in different folders give duplicate entry names, and putNextEntry rejects
                // the second with a ZipException.
                StringTokenizer zip_token = new StringTokenizer(zip_path, "/");
                int zip_token_num = zip_token.countTokens();
                String relative_path = zip_token.toString();
                while (zip_token_num != 0) {
                    zip_token_num--;
                    relative_path = zip_token.nextToken();
                }

                FileInputStream fis = new FileInputStream(inputFile);
                bis = new BufferedInputStream(fis);
                ZipEntry zipEntry = new ZipEntry(relative_path);
                // The entry keeps the source file's modification time.
                zipEntry.setTime(inputFile.lastModified());
                zipOut.putNextEntry(zipEntry);

                int BUFFER_SIZE = 2048;
                byte[] buffer = new byte[BUFFER_SIZE];
                int cnt;
                while ((cnt = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    zipOut.write(buffer, 0, cnt);
                }
                zipOut.closeEntry();

            } finally {
                if (bis != null)
                    bis.close();
            }
        }
    }
}
