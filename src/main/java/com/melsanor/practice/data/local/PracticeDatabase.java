/*
 * init opens or creates practice.db in the app's private storage and keeps it in a public static
 * field, which stays null until then.
 */
package com.melsanor.practice.data.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The practice module's local database, opened (and created on first start) with the app.
 */
public class PracticeDatabase {
    public static SQLiteDatabase database;

    public static void init(Context context) {
        database = context.openOrCreateDatabase("practice.db", Context.MODE_PRIVATE, null);
    }
}
