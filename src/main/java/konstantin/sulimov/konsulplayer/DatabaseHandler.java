/*
 * Keeps one SQLite table that pairs each file path with an auto-incremented id, and turns that id
 * into a thumbnail file name of the form "<id>.bmp". SQLiteOpenHelper runs onCreate to build the
 * table on first open, and runs onUpgrade, which drops the table and rebuilds it empty, when the
 * version constant rises. Insert, single lookup, full map and delete each open the database
 * through the helper and match on the filepath column.
 */
package konstantin.sulimov.konsulplayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public class DatabaseHandler extends SQLiteOpenHelper
{
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "prism_db";

    private static final String TAB_THUMBNAIL_PATH = "thumbnail_path";

    private static final String KEY_ID = "id";
    private static final String FIELD_FILEPATH = "filepath";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from reusing ids after deletions, so a new row never receives
        // the file name of a deleted row.
        String CREATE_THUMBNAIL_PATH_TABLE = "CREATE TABLE " + TAB_THUMBNAIL_PATH + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + FIELD_FILEPATH + " TEXT" + ")";
        db.execSQL(CREATE_THUMBNAIL_PATH_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TAB_THUMBNAIL_PATH);

        // Create tables again
        onCreate(db);
    }

    String insertThumbnailPath(String filePath, String thumbnailPath) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FIELD_FILEPATH, filePath);

        Long id = db.insert(TAB_THUMBNAIL_PATH, null, values);
        db.close();
        // insert returns -1 on failure, which yields null here; a new row with id 7 yields
        // "7.bmp".
        return (id > 0) ? id.toString() + ".bmp" : null;
    }

    String getThumbnailPath(String filePath) {
        String thumbnailPath = null;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TAB_THUMBNAIL_PATH, new String[]{KEY_ID, FIELD_FILEPATH},
                FIELD_FILEPATH + "=?", new String[]{filePath}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Column 0 is the id; if a path has several rows, only the first one the cursor
                // returns is used.
                thumbnailPath = cursor.getString(0) + ".bmp";
            }
            cursor.close();
        }
        return thumbnailPath;
    }

    // Getting all thumbnail paths
    public Map<String, String> getAllThumbnailPaths() {
        Map<String, String> pathMap = new HashMap<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TAB_THUMBNAIL_PATH;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to map
        if (cursor.moveToFirst()) {
            do {
                // Maps each path to "<id>.bmp"; a path stored in two rows keeps the id of the row
                // read last.
                pathMap.put(cursor.getString(1), cursor.getString(0) + ".bmp");
            } while (cursor.moveToNext());
        }
        cursor.close();

        return pathMap;
    }

    public void deleteThumbnailPath(String filePath) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row with exactly this path; a path that is not stored deletes nothing.
        db.delete(TAB_THUMBNAIL_PATH, FIELD_FILEPATH + " = ?",
                new String[] {filePath});
        db.close();
    }
}
