/*
 * Minimal ContentProvider that does not store data. getUri turns a file into a content Uri under
 * this authority, with the file's absolute path as the Uri path. query answers any Uri with a
 * one-row cursor holding that path in the MediaStore _data column, so a caller can resolve the Uri
 * to a file as it would a media Uri.
 */
package com.symetix.utility;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Answers AudioRecorder's result Uri with one row whose _data column is the recorded file's path.
 */
public class RecordingProvider extends ContentProvider {

    /**
     * Must match the authority the provider is registered under in the manifest, or the Uri will
     * not resolve to this class.
     */
    public static final String AUTHORITY = "com.symetix.recording";

    public static Uri getUri(File file) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).path(file.getAbsolutePath()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order are ignored; every query returns this one column
        // and one row.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        cursor.addRow(new Object[]{uri.getPath()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri reports MPEG-4 audio, the format AudioRecorder writes.
        return "audio/mp4";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert, delete and update change nothing and report no rows affected.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
