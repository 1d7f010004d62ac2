/*
 * Names the table and its columns; the same strings also serve as intent extra keys, so form
 * values flow straight into ContentValues. The ints are watched flags and request codes.
 */
package com.norsarix.mymovies;

public class DBConstants {

    public static String TABLE_NAME = "movies";
    public static String ID = "_id";
    public static String NAME = "name";
    public static String BODY = "body";
    public static String URL = "url";
    public static String RATE = "rate";
    public static String WATCHED = "watched";

    public static int WATCHED_TRUE = 1;
    public static int WATCHED_FALSE = 0;

    public static int ADD_MOVIE = 1;
    public static int EDIT_MOVIE = 2;
    public static int TAKE_PHOTO = 3;


}
