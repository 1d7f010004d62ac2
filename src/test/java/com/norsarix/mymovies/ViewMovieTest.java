package com.norsarix.mymovies;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import moviedb.MovieDbStub;

import static com.norsarix.mymovies.UserSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewMovieTest {

    private static ViewMovie tapRow(MainActivity main, int row) {
        ListView list = movieList(main);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        return next(main, ViewMovie.class);
    }

    @Test
    public void tappingARowShowsTheMovie() throws Exception {
        MovieDbStub movieDb = startMovieDb();
        try {
            insert("Jaws", "A shark", "", 3.6, DBConstants.WATCHED_TRUE);
            insert("Heat", "Two men", POSTER, 0, DBConstants.WATCHED_FALSE);
            MainActivity main = startMain();

            ViewMovie view = tapRow(main, 0);
            assertEquals("Jaws", text(view, R.id.viewSubjectTV));
            assertEquals("A shark", text(view, R.id.viewBodyTV));
            assertEquals("4 stars", text(view, R.id.viewRateTV));
            assertEquals("Watched", text(view, R.id.viewWatchedTV));
            assertEquals(android.R.drawable.ic_menu_gallery,
                    shadowOf(((ImageView) view.findViewById(R.id.viewImageIV)).getDrawable()).getCreatedFromResId());
            view.findViewById(R.id.viewCancelBtn).performClick();
            assertTrue(view.isFinishing());

            view = tapRow(main, 1);
            assertEquals("No rate", text(view, R.id.viewRateTV));
            assertEquals("Not watched", text(view, R.id.viewWatchedTV));
            ImageView image = view.findViewById(R.id.viewImageIV);
            View loading = view.findViewById(R.id.viewImagePB);
            waitFor(() -> image.getDrawable() instanceof BitmapDrawable && loading.getVisibility() == View.GONE);
        } finally {
            stopMovieDb(movieDb);
        }
    }

    @Test
    public void editFromTheViewUpdatesThatRow() {
        insert("Alien", "", "", 0, DBConstants.WATCHED_FALSE);
        insert("Heat", "Two men", "", 3, DBConstants.WATCHED_TRUE);
        MainActivity main = startMain();
        ViewMovie view = tapRow(main, 1);

        view.findViewById(R.id.viewEditBtn).performClick();
        AddEdit addEdit = next(view, AddEdit.class);
        assertEquals("Heat", text(addEdit, R.id.editSubjectET));
        ((TextView) addEdit.findViewById(R.id.editBodyET)).setText("Two thieves");
        addEdit.findViewById(R.id.editOkBtn).performClick();
        returnResult(view, addEdit);
        assertTrue(view.isFinishing());
        // The list screen was made again while the form was open, as after a rotation.
        returnResult(recreate(main), view);

        assertEquals(Arrays.asList("Alien|||0.0|0", "Heat|Two thieves||3.0|1"), rows());
    }

    @Test
    public void shareSendsAScreenshot() throws Exception {
        insert("Jaws", "A shark", "", 4, DBConstants.WATCHED_TRUE);
        ViewMovie view = tapRow(startMain(), 0);

        view.findViewById(R.id.viewShareBtn).performClick();

        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        File screenshot = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(Environment.getExternalStorageDirectory(), screenshot.getParentFile());
        try (FileInputStream in = new FileInputStream(screenshot)) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        assertEquals(View.VISIBLE, view.findViewById(R.id.viewButtonsLL).getVisibility());
    }
}
