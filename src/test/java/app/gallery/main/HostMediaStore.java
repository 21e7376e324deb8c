package app.gallery.main;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * For tests: the phone's media store (authority "media"), which Robolectric lacks, listing the
 * pictures and videos a test puts on the device: files written under the app's files folder.
 */
public final class HostMediaStore extends ContentProvider {

    private final List<File> pictures = new ArrayList<>();
    /** Play times (ms) of the files that are videos or music. */
    private final java.util.Map<File, Long> videos = new java.util.HashMap<>();
    /** The files that are music. */
    private final java.util.Set<File> music = new java.util.HashSet<>();

    public static HostMediaStore install() {
        HostMediaStore store = new HostMediaStore();
        ShadowContentResolver.registerProviderInternal("media", store);
        return store;
    }

    /** A JPEG of that size and one colour. */
    public static byte[] jpeg(int width, int height, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Writes a JPEG of that size and colour and lists it as a picture taken at that time. */
    public File addPicture(String name, int width, int height, int rgb, long takenMillis) throws Exception {
        return added(add(name, jpeg(width, height, rgb), takenMillis), MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /** Writes those bytes as a video of that play time, taken at that time. */
    public File addVideo(String name, byte[] bytes, long durationMs, long takenMillis) throws Exception {
        File file = add(name, bytes, takenMillis);
        videos.put(file, durationMs);
        return added(file, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    /** Writes those bytes as a song of that play time under the folder "Music", added at that time. */
    public File addMusic(String name, byte[] bytes, long durationMs, long takenMillis) throws Exception {
        File file = add("Music", name, bytes, takenMillis);
        videos.put(file, durationMs);
        music.add(file);
        return added(file, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
    }

    /** As a phone's media store does on an insert, notifies the new row's address (content triggers watch it). */
    private File added(File file, Uri collection) {
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContentUris.withAppendedId(collection, pictures.size()), null);
        return file;
    }

    /** Writes the file under the app's files folder and lists it, taken at that time. */
    private File add(String name, byte[] bytes, long takenMillis) throws Exception {
        return add("DCIM", name, bytes, takenMillis);
    }

    private File add(String folder, String name, byte[] bytes, long takenMillis) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        java.nio.file.Files.write(file.toPath(), bytes);
        file.setLastModified(takenMillis);
        pictures.add(file);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int count = pictures.size();
        if (projection != null && projection.length == 3 && projection[2].startsWith("count(")) {
            MatrixCursor summary = new MatrixCursor(new String[] {"_id", "date_added", "item_count"});
            if (count > 0) {
                summary.addRow(new Object[] {count, pictures.get(count - 1).lastModified() / 1000L, count});
            }
            return summary;
        }
        MatrixCursor rows = new MatrixCursor(projection);
        for (int i = 0; i < count; i++) {
            File file = pictures.get(i);
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case "_id": row[c] = i + 1; break;
                    case "_data": row[c] = file.getPath(); break;
                    case "_display_name": row[c] = file.getName(); break;
                    case "date_added":
                    case "date_modified": row[c] = file.lastModified() / 1000L; break;
                    case "datetaken": row[c] = file.lastModified(); break;
                    case "duration": row[c] = videos.getOrDefault(file, 0L); break;
                    case "media_type": row[c] = music.contains(file) ? 2 : videos.containsKey(file) ? 3 : 1; break;
                    default: row[c] = null;
                }
            }
            rows.addRow(row);
        }
        return rows;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // a picture the app writes itself (an edited copy) is listed under its new id, as a phone's store does
        pictures.add(new File(values.getAsString("_data")));
        return android.content.ContentUris.withAppendedId(uri, pictures.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
