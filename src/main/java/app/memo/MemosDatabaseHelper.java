/*
 * Creates an SQLite database holding a single memos table at schema version 1. Upgrading drops the
 * table and recreates it empty, so every stored memo is lost when the version changes.
 */
package app.memo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class MemosDatabaseHelper extends SQLiteOpenHelper {
    public MemosDatabaseHelper(Context context) {
        // Raising this version number makes onUpgrade run on existing installs.
        super(context, "audio_memos.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE memos (pk INTEGER PRIMARY KEY, uid CHAR(80), title VARCHAR, filename VARCHAR, storage INTEGER, date INTEGER, tags VARCHAR, star INTEGER, duration REAL, fileSize INTEGER, channelsCount INTEGER, quality INTEGER, sampleRate REAL, sent INTEGER, volume REAL, fileDescriptions VARCHAR, reminderDate INTEGER, reminderActive INTEGER, fileModificationDate INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS memos");
        onCreate(database);
    }
}
