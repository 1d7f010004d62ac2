/*
 * Opens "movies.db" at version 1 and creates the movies table on first use, using column names
 * from DBConstants. onUpgrade does nothing, so raising the version number keeps the old table
 * unchanged.
 */
package com.norsarix.mymovies;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqlOpenHelper extends SQLiteOpenHelper {


    public MySqlOpenHelper(Context context) {
        super(context, "movies.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // AUTOINCREMENT means deleted _id values are never reused, so idToEdit cannot end up
        // pointing at a newer row.
        String sqlCreate
            = "CREATE TABLE " + DBConstants.TABLE_NAME + " ("
                + DBConstants.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DBConstants.NAME + " TEXT, "
                + DBConstants.BODY + " TEXT, "
                + DBConstants.URL + " TEXT, "
                + DBConstants.RATE + " DOUBLE, "
                + DBConstants.WATCHED + " INTEGER)";

        sqLiteDatabase.execSQL(sqlCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

}
