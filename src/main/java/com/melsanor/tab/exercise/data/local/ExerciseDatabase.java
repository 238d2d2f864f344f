/*
 * init opens or creates exercise.db in the app's private storage and keeps it in a public static
 * field, which stays null until then.
 */
package com.melsanor.tab.exercise.data.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The exercise tab's local database, opened (and created on first start) with the app.
 */
public class ExerciseDatabase {
    public static SQLiteDatabase database;

    public static void init(Context context) {
        database = context.openOrCreateDatabase("exercise.db", Context.MODE_PRIVATE, null);
    }
}
