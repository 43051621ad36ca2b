/*
 * Defines the local SQLite database, schema version 1, with two tables. One is a single-column
 * store for an authorization string; the other holds pending push entries keyed by an
 * autoincrement id. The public constants supply table and column names for queries.
 */
package kr.mimevan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "mimevan";
    private static final int DATABASE_VERSION = 1;
    public static final String AUTHORIZATION_TABLE = "authorization";
    public static final String AUTHORIZATION_TABLE_COLUMN_AUTHORIZATION = "authorization";
    public static final String PENDING_PUSH_TABLE = "pending_push";
    public static final String PENDING_PUSH_TABLE_COLUMN_ID = "id";
    public static final String PENDING_PUSH_TABLE_COLUMN_NOTIFICATION_ID = "notification_id";

    public SqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + AUTHORIZATION_TABLE + " (" +
                AUTHORIZATION_TABLE_COLUMN_AUTHORIZATION + " TEXT" +
                ")");
        db.execSQL("CREATE TABLE " + PENDING_PUSH_TABLE + " (" +
                PENDING_PUSH_TABLE_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                PENDING_PUSH_TABLE_COLUMN_NOTIFICATION_ID + " INTEGER" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
