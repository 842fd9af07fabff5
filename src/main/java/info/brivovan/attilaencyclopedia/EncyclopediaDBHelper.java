/*
 * Creates and refills the app's SQLite database, attila.db, from two SQL asset scripts. onCreate
 * and onUpgrade both call fillData, so raising DATABASE_VERSION makes existing installs run both
 * scripts again the next time the database is opened. fillData runs each line of dump1.sql and
 * then of dump2.sql as one statement each, then makes sure settings holds a locale row, choosing
 * the device language if it is supported and "en" if not.
 */
package info.brivovan.attilaencyclopedia;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

public class EncyclopediaDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "attila.db";
    /**
     * A change here makes SQLiteOpenHelper call onUpgrade, which reruns both scripts.
     */
    private static final int DATABASE_VERSION = 11;

    private Context mContext;

    public EncyclopediaDBHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.fillData(db);
    }

    /**
     * Запрос обновления БД
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.fillData(db);
    }

    /**
     * Заполнение БД
     */
    private void fillData(SQLiteDatabase db) {
        BufferedReader br = null;
        try {
            String mLine;
            br = new BufferedReader(new InputStreamReader(mContext.getAssets().open("dump1.sql")));
            mLine = br.readLine();
            // Each line is run as a single statement, so each script must keep one whole statement
            // per line. A failing line is logged and ends that script, but dump2.sql still runs.
            while (mLine != null) {
                db.execSQL(mLine);
                mLine = br.readLine();
            }
        } catch (Exception e){
            Log.e("ERROR", e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    Log.e("ERROR", e.getMessage());
                }
            }
        }

        // Reset so the finally block below closes only the dump2.sql reader.
        br = null;
        try {
            String mLine;
            br = new BufferedReader(new InputStreamReader(mContext.getAssets().open("dump2.sql")));
            mLine = br.readLine();
            while (mLine != null) {
                db.execSQL(mLine);
                mLine = br.readLine();
            }

            String sql = "SELECT set_value FROM settings WHERE set_name='locale'";
            Cursor cur = db.rawQuery(sql, new String[]{});
            // Inserts only when no locale row exists, so an existing row is kept.
            if(!cur.moveToFirst()) {
                // getLanguage gives a lowercase language code such as "de", which is compared
                // against the list below.
                String locale = mContext.getResources().getConfiguration().locale.getLanguage();
                List<String> supportedLocales = Arrays.asList("en", "cs", "de", "es", "fr", "it", "pl", "ru", "tr");
                Log.d("EncyclopediaDBHelper", locale);
                // Only supported locales are written into the SQL, others fall back to English
                if(supportedLocales.contains(locale)){
                    sql = "INSERT INTO settings VALUES('locale', '" + locale + "');";
                }else {
                    sql = "INSERT INTO settings VALUES('locale', 'en');";
                }
                db.execSQL(sql);
            }
            cur.close();
        } catch (Exception e){
            Log.e("ERROR", e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    Log.e("ERROR", e.getMessage());
                }
            }
        }

    }
}
