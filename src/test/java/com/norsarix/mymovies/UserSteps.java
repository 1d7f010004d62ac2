package com.norsarix.mymovies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import moviedb.MovieDbStub;

import static org.robolectric.Shadows.shadowOf;

/** What a user does in the tests: the table's rows, the screens MainActivity opens and their results. */
class UserSteps {

    static void insert(String name, String body, String url, double rate, int watched) {
        ContentValues values = new ContentValues();
        values.put(DBConstants.NAME, name);
        values.put(DBConstants.BODY, body);
        values.put(DBConstants.URL, url);
        values.put(DBConstants.RATE, rate);
        values.put(DBConstants.WATCHED, watched);
        database().insert(DBConstants.TABLE_NAME, null, values);
    }

    /** Every row as "name|body|url|rate|watched", in table order. */
    static List<String> rows() {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = database().query(DBConstants.TABLE_NAME, null, null, null, null, null, null)) {
            while (cursor.moveToNext())
                rows.add(cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(3) + "|"
                        + cursor.getDouble(4) + "|" + cursor.getInt(5));
        }
        return rows;
    }

    private static android.database.sqlite.SQLiteDatabase database() {
        return new MySqlOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The list of MainActivity with its rows laid out. */
    static ListView movieList(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.mainAllMoviesLV);
        shadowOf(list).populateItems();
        return list;
    }

    /** Add button, then one of the dialog's buttons. */
    static void addThrough(MainActivity main, int dialogButton) {
        main.findViewById(R.id.mainAddBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(dialogButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long press on a row, then an item of the context menu. */
    static void contextMenu(MainActivity main, int row, int item) {
        movieList(main).getChildAt(row).performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
    }

    /** Starts the activity that from last asked for, with the intent it was given. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        if (!intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("started " + intent.getComponent());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished child's result back to the activity that started it. */
    static void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen made again from its saved state, as the system does after a rotation. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T recreate(T activity) {
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(activity, state);
        return Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(state).get();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Runs the main looper, with real time for background threads, until done (at most 10 s). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        if (!done.getAsBoolean())
            throw new AssertionError("timed out");
    }

    /** The stand-in for the movie database, with the JVM's proxy pointed at it. */
    static MovieDbStub startMovieDb() throws java.io.IOException {
        MovieDbStub stub = new MovieDbStub(Paths.get("stubs", "moviedb"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + stub.port());
        return stub;
    }

    static void stopMovieDb(MovieDbStub stub) {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        stub.stop();
    }

    static final String POSTER = "http://image.tmdb.org/t/p/w185//jaws.png";
    static final String NO_POSTER = "http://image.tmdb.org/t/p/w185//none.png";
}
