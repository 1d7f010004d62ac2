package com.norsarix.mymovies;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import moviedb.MovieDbStub;

import static com.norsarix.mymovies.UserSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InternetTest {

    private static void network(NetworkInfo.State wifi, NetworkInfo.State mobile) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
    }

    @Test
    public void searchResultIsAddedThroughTheForm() throws Exception {
        MovieDbStub movieDb = startMovieDb();
        try {
            network(NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED);
            MainActivity main = startMain();
            addThrough(main, DialogInterface.BUTTON_POSITIVE);
            Internet internet = next(main, Internet.class);

            ((EditText) internet.findViewById(R.id.internetSearchET)).setText("star");
            internet.findViewById(R.id.internetGoBtn).performClick();
            ListView results = internet.findViewById(R.id.internetListLV);
            waitFor(() -> results.getAdapter() != null);
            shadowOf(results).populateItems();
            assertEquals(2, results.getChildCount());
            assertEquals("Star Wars", text(results.getChildAt(0), R.id.searchSubjectTV));
            assertEquals("Star Trek", text(results.getChildAt(1), R.id.searchSubjectTV));
            ImageView poster = results.getChildAt(1).findViewById(R.id.searchImageIV);
            waitFor(() -> poster.getDrawable() instanceof BitmapDrawable);

            results.performItemClick(results.getChildAt(1), 1, 1);
            AddEdit addEdit = next(internet, AddEdit.class);
            assertEquals("Star Trek", text(addEdit, R.id.editSubjectET));
            assertEquals("A young crew takes a starship on its first mission.", text(addEdit, R.id.editBodyET));
            assertEquals("http://image.tmdb.org/t/p/w185//star_trek.png", text(addEdit, R.id.editUrlET));
            addEdit.findViewById(R.id.editOkBtn).performClick();
            returnResult(internet, addEdit);
            assertTrue(internet.isFinishing());
            returnResult(main, internet);

            assertEquals(Collections.singletonList("Star Trek|A young crew takes a starship on its first mission."
                    + "|http://image.tmdb.org/t/p/w185//star_trek.png|0.0|0"), rows());
            assertEquals("Star Trek", text(movieList(main).getChildAt(0), R.id.rowSubjectTV));
        } finally {
            stopMovieDb(movieDb);
        }
    }

    @Test
    public void noConnectionNoSearchWordsOrAFailedSearchShowATip() throws Exception {
        network(NetworkInfo.State.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        MainActivity main = startMain();
        addThrough(main, DialogInterface.BUTTON_POSITIVE);
        assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        network(NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED);
        addThrough(main, DialogInterface.BUTTON_POSITIVE);
        Internet internet = next(main, Internet.class);
        internet.findViewById(R.id.internetGoBtn).performClick();
        assertEquals("Type words to search for", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) internet.findViewById(R.id.internetListLV)).getAdapter());

        // The database can't be reached: the spinner goes and the failure is told.
        MovieDbStub movieDb = startMovieDb();
        movieDb.stop();
        try {
            ((EditText) internet.findViewById(R.id.internetSearchET)).setText("star");
            internet.findViewById(R.id.internetGoBtn).performClick();
            waitFor(() -> "The search failed".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, internet.findViewById(R.id.internetLoadingPB).getVisibility());
        } finally {
            stopMovieDb(movieDb);
        }
    }
}
