/*
 * Holds one SQLiteDatabase, opened through EncyclopediaDBHelper on the first getDb call and kept
 * in a static field for the life of the process, and runs raw SQL against it; onCreate also starts
 * Flurry with logging off.
 */
package info.brivovan.attilaencyclopedia;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.flurry.android.FlurryAgent;

public class EncyclopediaApplication extends Application {
    private static SQLiteDatabase db = null;

    /**
     * Initializing SQLiteDatabase, must use in each public method
     */
    public synchronized SQLiteDatabase getDb() {
        // synchronized, so that two threads calling this together open the database only once.
        if (db == null) {
            createDB();
        }

        return db;
    }

    /**
     * Open SQLiteDatabase
     */
    private void createDB() {
        db = (new EncyclopediaDBHelper(this)).getWritableDatabase();
    }

    public Cursor query(String sql){
        return getDb().rawQuery(sql, new String[] {});
    }

    public void execQuery(String sql){
        getDb().execSQL(sql);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }
}
