// Stand-in for afinal's net.tsz.afinal.FinalDb: create(Context) opens (and keeps open) the app's
// SQLite database "afinal.db", one instance per database file.
package net.tsz.afinal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike afinal's FinalDb, this stub has no save or find methods.
 */
public class FinalDb {
    private static final String DB_NAME = "afinal.db";
    private static final Map<String, FinalDb> DAO_MAP = new HashMap<String, FinalDb>();

    private final SQLiteDatabase db;

    private FinalDb(SQLiteDatabase db) {
        this.db = db;
    }

    public static synchronized FinalDb create(Context context) {
        Context app = context.getApplicationContext();
        String path = app.getDatabasePath(DB_NAME).getPath();
        FinalDb dao = DAO_MAP.get(path);
        if (dao == null || !dao.db.isOpen()) {
            dao = new FinalDb(app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
            DAO_MAP.put(path, dao);
        }
        return dao;
    }
}
