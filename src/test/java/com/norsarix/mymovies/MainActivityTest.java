package com.norsarix.mymovies;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import moviedb.MovieDbStub;

import static com.norsarix.mymovies.UserSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnAnEmptyTableWithTheMessage() {
        MainActivity main = startMain();

        assertEquals(View.GONE, main.findViewById(R.id.mainAllMoviesLV).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainTextTV).getVisibility());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void listShowsEveryRowWithItsImageWatchedAndRating() throws Exception {
        MovieDbStub movieDb = startMovieDb();
        try {
            insert("Jaws", "", POSTER, 4, DBConstants.WATCHED_TRUE);
            insert("Heat", "", "", 0, DBConstants.WATCHED_FALSE);
            insert("Up", "", NO_POSTER, 2, DBConstants.WATCHED_FALSE);
            insert("Big", "", "", 3, DBConstants.WATCHED_FALSE);
            MainActivity main = startMain();
            ListView list = movieList(main);
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.mainTextTV).getVisibility());
            assertEquals(4, list.getChildCount());

            ImageView loaded = list.getChildAt(0).findViewById(R.id.rowImageIV);
            ImageView failed = list.getChildAt(2).findViewById(R.id.rowImageIV);
            waitFor(() -> loaded.getDrawable() instanceof BitmapDrawable && failed.getDrawable() != null);
            assertEquals(40, ((BitmapDrawable) loaded.getDrawable()).getBitmap().getWidth());
            assertEquals(R.drawable.invalid, shadowOf(failed.getDrawable()).getCreatedFromResId());
            assertEquals(android.R.drawable.ic_menu_gallery, shadowOf(
                    ((ImageView) list.getChildAt(1).findViewById(R.id.rowImageIV)).getDrawable()).getCreatedFromResId());

            View jaws = list.getChildAt(0), heat = list.getChildAt(1);
            assertEquals("Jaws", text(jaws, R.id.rowSubjectTV));
            assertEquals("Watched", text(jaws, R.id.rowWatchedTV));
            assertEquals(0xFFCCCCCC, ((ColorDrawable) jaws.getBackground()).getColor());
            assertEquals("Not watched", text(heat, R.id.rowWatchedTV));
            assertEquals(Color.WHITE, ((ColorDrawable) heat.getBackground()).getColor());

            assertEquals("4 stars", text(jaws, R.id.rowRateTV));
            assertEquals(0xFF228B22, rateColor(jaws));
            assertEquals("No rate", text(heat, R.id.rowRateTV));
            assertSame(((TextView) heat.findViewById(R.id.rowWatchedTV)).getTextColors(),
                    ((TextView) heat.findViewById(R.id.rowRateTV)).getTextColors());
            assertEquals("2 stars", text(list.getChildAt(2), R.id.rowRateTV));
            assertEquals(Color.RED, rateColor(list.getChildAt(2)));
            assertEquals("3 stars", text(list.getChildAt(3), R.id.rowRateTV));
            assertEquals(0xFFFF8C00, rateColor(list.getChildAt(3)));
        } finally {
            stopMovieDb(movieDb);
        }
    }

    @Test
    public void editFromTheContextMenuUpdatesThatRow() {
        insert("Alien", "", "", 0, DBConstants.WATCHED_FALSE);
        insert("Heat", "Two men", "", 3, DBConstants.WATCHED_TRUE);
        MainActivity main = startMain();

        contextMenu(main, 1, 0);
        AddEdit addEdit = next(main, AddEdit.class);
        assertEquals("Heat", text(addEdit, R.id.editSubjectET));
        assertEquals("Two men", text(addEdit, R.id.editBodyET));
        ((TextView) addEdit.findViewById(R.id.editSubjectET)).setText("Heat 2");
        addEdit.findViewById(R.id.editOkBtn).performClick();
        returnResult(main, addEdit);

        assertEquals(Arrays.asList("Alien|||0.0|0", "Heat 2|Two men||3.0|1"), rows());
        assertEquals("Heat 2", text(movieList(main).getChildAt(1), R.id.rowSubjectTV));
    }

    @Test
    public void deleteFromTheContextMenuRemovesThatRow() {
        insert("Alien", "", "", 0, DBConstants.WATCHED_FALSE);
        insert("Heat", "", "", 0, DBConstants.WATCHED_FALSE);
        MainActivity main = startMain();

        contextMenu(main, 1, 1);

        assertEquals(Collections.singletonList("Alien|||0.0|0"), rows());
        assertEquals(1, movieList(main).getChildCount());
    }

    @Test
    public void optionsMenuDeletesEveryRowAndExits() {
        insert("Alien", "", "", 0, DBConstants.WATCHED_FALSE);
        insert("Heat", "", "", 0, DBConstants.WATCHED_FALSE);
        MainActivity main = startMain();
        Menu menu = new PopupMenu(main, main.findViewById(R.id.mainAddBtn)).getMenu();
        main.onCreateOptionsMenu(menu);

        main.onOptionsItemSelected(menu.findItem(R.id.menuDelete));
        assertEquals(Collections.emptyList(), rows());
        assertEquals(View.GONE, main.findViewById(R.id.mainAllMoviesLV).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainTextTV).getVisibility());
        assertFalse(main.isFinishing());

        main.onOptionsItemSelected(menu.findItem(R.id.menuExit));
        assertTrue(main.isFinishing());
    }

    private static int rateColor(View row) {
        return ((TextView) row.findViewById(R.id.rowRateTV)).getCurrentTextColor();
    }
}
