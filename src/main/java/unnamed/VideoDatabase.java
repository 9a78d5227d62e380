/*
 * Keeps one process-wide writable SQLite database, opened lazily through a nested open helper
 * whose onCreate hands table creation to VideoDao. getDatabase must run before the transaction
 * helpers, which do nothing while no open database exists. endTransaction always marks the
 * transaction successful, so it commits rather than rolls back.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VideoDatabase {

    private static SQLiteOpenHelper helper;
    private static SQLiteDatabase database;

    static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // Database file "vData" at version 1; onUpgrade is empty, so a version bump keeps the
            // old schema.
            super(context, "vData", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            VideoDao.createTable(sqLiteDatabase);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        }
    }

    public static synchronized SQLiteDatabase getDatabase(Context context) {

        // A closed instance is replaced by a new helper and connection.
        if (database == null || !database.isOpen()) {
            try {
                helper = new DatabaseHelper(context);
                database = helper.getWritableDatabase();

            } catch (Exception ex) {
                // The failure is only printed, so callers get the previous value: null, or a
                // closed database.
                ex.printStackTrace();
            }

        }

        return database;
    }

    public static void beginTransaction() {

        if (database!=null && database.isOpen()){
            database.beginTransaction();
        }
    }

    public static void endTransaction() {
        if (database!=null && database.isOpen()){
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

}
