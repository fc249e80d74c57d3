package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the device's media library (the "media" provider): answers the albums query from
 * a text file with one album a line, title|artist|cover image path, an empty path meaning no
 * cover. Each row has the asked columns of _id (the line number), album, artist and album_art,
 * sorted by the column that the sort order names.
 */
public class MediaLibrary extends ContentProvider {

    private static final List<String> COLUMNS = Arrays.asList("_id", "album", "artist", "album_art");

    private final List<String[]> albums = new ArrayList<>();

    public MediaLibrary(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath())) {
            if (!line.isEmpty()) {
                String[] parts = (line + "||").split("\\|", -1);
                String art = parts[2].isEmpty() ? null : parts[2];
                albums.add(new String[]{String.valueOf(albums.size() + 1), parts[0], parts[1], art});
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
        // uri, where and args are ignored, so every album comes back; order works only as a bare
        // column name, with no ASC or DESC, and null columns, which MediaStore reads as all,
        // aren't handled.
        List<String[]> rows = new ArrayList<>(albums);
        if (order != null && COLUMNS.contains(order)) {
            int by = COLUMNS.indexOf(order);
            rows.sort(Comparator.comparing(row -> row[by], Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER)));
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (String[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row[COLUMNS.indexOf(columns[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        return 0;
    }
}
