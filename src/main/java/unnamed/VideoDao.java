/*
 * Stores video records in the SQLite table VideoTable, keyed by ytId, for a watch-history list,
 * using a database handle that the caller supplies. Rows are inserted without overwriting an
 * existing id, and history values change only through updateHistory. getHistory returns rows whose
 * history is above 0, largest first.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanlevio.moviestube.object.VideoObject;

import java.util.ArrayList;

public class VideoDao {
    private final SQLiteDatabase database;
    Context context;

    public VideoDao(SQLiteDatabase database,Context context) {
        this.database = database;
        this.context=context;
    }

    public static void createTable(SQLiteDatabase sqLiteDatabase) {
        // The column order matters: getHistory reads SELECT * results by index 0 to 7, which
        // follow this declaration order.
        sqLiteDatabase.execSQL("Create Table VideoTable(" +
                "name text," +
                "author text," +
                "image text," +
                "ytId text PRIMARY KEY," +
                "history integer," +
                "duration integer," +
                "viewCount integer," +
                "date text)");
    }

    public long insertVideo(VideoObject item) {
        ContentValues cv = new ContentValues();

        cv.put("name", item.getName());
        cv.put("author", item.getAuthor());
        cv.put("image", item.getImage());
        cv.put("ytId", item.getVideoId());
        cv.put("history",item.getHistory());
        cv.put("duration",item.getDuration());
        cv.put("viewCount",item.getViews());
        cv.put("date",item.getDatePublish());

        // With CONFLICT_IGNORE, a row whose ytId already exists is left unchanged and the call
        // returns -1; use updateHistory to change that row's history.
        return database.insertWithOnConflict("VideoTable", null, cv,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    public ArrayList<VideoObject> getHistory() {
        ArrayList<VideoObject> videoList = new ArrayList<>();

        Cursor cursor = null;

        try {
            // Rows with history 0 or less are excluded, and the largest history value comes first.
            cursor = database.rawQuery("SELECT * FROM VideoTable WHERE history > 0 " +
                    "ORDER BY history DESC", null);

            if (cursor.moveToFirst()) {
                do {
                    VideoObject videoItem = new VideoObject();

                    videoItem.setName(cursor.getString(0));
                    videoItem.setAuthor(cursor.getString(1));
                    videoItem.setImage(cursor.getString(2));
                    videoItem.setVideoId(cursor.getString(3));
                    videoItem.setHistory(cursor.getInt(4));
                    videoItem.setDuration(cursor.getInt(5));
                    videoItem.setViews(cursor.getLong(6));
                    videoItem.setDatePublish(cursor.getString(7));

                    videoList.add(videoItem);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return videoList;
    }

    public int updateHistory(VideoObject videoObject) {

        ContentValues values = new ContentValues();
        values.put("history", videoObject.getHistory());

        // Returns the number of rows changed, which is 0 when no row has that ytId.
        return database.update("VideoTable", values, "ytId = ?", new String[]{String.valueOf(videoObject.getVideoId())});
    }

    public boolean containsVideo(String id) {
        String query = "SELECT * FROM VideoTable where ytId = ?";

        Cursor cursor = database.rawQuery(query, new String[]{id});

        // True when at least one row matches the id; the cursor is closed before returning.
        boolean found = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        return found;

    }
}
