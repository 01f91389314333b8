/*
 * Manages a local SQLite database holding user, group and file-download tables, all created when
 * the database is first opened. Only the file table has access methods here: insertFileDatStatus
 * stores a path and a download status under an id, and getFilePath reads the path back by that id.
 * Each of these two methods opens the database and closes it again before returning, so no
 * connection is held between calls.
 */
package com.symetix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LocalDataBase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "encanto.db";
    public static final String FILEDETAILS_TABLE_NAME = "fileDetailsTable";

    public static final String FILE_ID = "id";
    public static final String FILE_PATH = "filePath";
    public static final String IS_DOWNLOADED = "isDownloaded";
    public static final String USER_TABLE_NAME = "userTable";
    public static final String USER_COLUMN_ID = "id";
    public static final String USER_QBID = "qbid";
    public static final String USER_IMAGE = "userimage";
    public static final String USER_NAME = "name";
    public static final String GROUP_TABLE_NAME = "groupTable";
    public static final String GROUP_COLUMN_ID = "id";
    public static final String GROUP_ID = "groupId";
    public static final String GROUP_IMAGE = "groupImage";
    public static final String GROUP_NAME = "groupName";


    public LocalDataBase(Context context) {
        // Schema version 1; raising this number runs onUpgrade.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // Users are keyed by qbid, so two rows cannot share a qbid; the id column has no
        // constraint.
        sqLiteDatabase.execSQL("CREATE TABLE " + USER_TABLE_NAME + " ( " +
                USER_COLUMN_ID + " INTEGER , " +
                USER_QBID + " integer primary key, " +
                USER_IMAGE + " TEXT , " +
                USER_NAME + " TEXT )");

        // Groups are keyed by the text groupId.
        sqLiteDatabase.execSQL("CREATE TABLE " + GROUP_TABLE_NAME + " ( " +
                GROUP_COLUMN_ID + " INTEGER , " +
                GROUP_ID + " text primary key, " +
                GROUP_IMAGE + " TEXT , " +
                GROUP_NAME + " TEXT )");


        // File rows are keyed by a text id, and the download status is stored as text rather than
        // a number.
        sqLiteDatabase.execSQL("CREATE TABLE " + FILEDETAILS_TABLE_NAME + " ( " +
                FILE_ID + " text primary key, " +
                FILE_PATH + " TEXT , " +
                IS_DOWNLOADED + " TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Every upgrade drops all three tables and recreates them, so stored rows do not survive a
        // version change.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + USER_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + GROUP_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + FILEDETAILS_TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    public boolean insertFileDatStatus(String id, String file_path, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(FILE_ID, id);
        contentValues.put(FILE_PATH, file_path);
        contentValues.put(IS_DOWNLOADED, status);
        // insert does not throw on a duplicate id; it returns -1 and keeps the existing row, and
        // this method returns true either way.
        db.insert(FILEDETAILS_TABLE_NAME, null, contentValues);
        db.close();
        return true;

    }

    public String getFilePath(String file_id) {

        // Stays empty when no row matches, so an unknown id yields an empty string, not null.
        String Path = "";
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        // The id is bound as a query argument; String.valueOf turns a null id into the text null.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT " + FILE_PATH + " FROM " + FILEDETAILS_TABLE_NAME + " WHERE " + FILE_ID + " = ?", new String[]{String.valueOf(file_id)});
        Log.e("Count ", cursor.getCount() + "");

        // Since id is the primary key, at most one row matches and only its path is read.
        if (cursor != null && cursor.moveToFirst()) {
            Path = cursor.getString(cursor.getColumnIndex(FILE_PATH));
            cursor.moveToNext();
        }
        Log.e("PATH ", Path);
        sqLiteDatabase.close();
        return Path;
    }
}
