package com.norsarix.mymovies;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import moviedb.MovieDbStub;

import static com.norsarix.mymovies.UserSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddEditTest {

    private static AddEdit openEmptyForm(MainActivity main) {
        addThrough(main, DialogInterface.BUTTON_NEGATIVE);
        return next(main, AddEdit.class);
    }

    @Test
    public void addByHandInsertsTheRow() {
        MainActivity main = startMain();
        AddEdit addEdit = openEmptyForm(main);
        assertEquals("", text(addEdit, R.id.editSubjectET));
        assertEquals(0f, ((RatingBar) addEdit.findViewById(R.id.editRateRB)).getRating(), 0);

        ((EditText) addEdit.findViewById(R.id.editSubjectET)).setText("Heat");
        ((EditText) addEdit.findViewById(R.id.editBodyET)).setText("Two men");
        ((EditText) addEdit.findViewById(R.id.editUrlET)).setText("file:/heat.jpg");
        ((RatingBar) addEdit.findViewById(R.id.editRateRB)).setRating(4);
        ((CheckBox) addEdit.findViewById(R.id.editWatchedCB)).setChecked(true);
        addEdit.findViewById(R.id.editOkBtn).performClick();
        returnResult(main, addEdit);

        assertEquals(Collections.singletonList("Heat|Two men|file:/heat.jpg|4.0|1"), rows());
        assertEquals("Heat", text(movieList(main).getChildAt(0), R.id.rowSubjectTV));
    }

    @Test
    public void emptyNameKeepsTheFormOpenAndCancelStoresNothing() {
        MainActivity main = startMain();
        AddEdit addEdit = openEmptyForm(main);

        addEdit.findViewById(R.id.editOkBtn).performClick();
        assertEquals("The name can't be empty", ShadowToast.getTextOfLatestToast());
        assertFalse(addEdit.isFinishing());

        ((EditText) addEdit.findViewById(R.id.editSubjectET)).setText("Heat");
        addEdit.findViewById(R.id.editCancelBtn).performClick();
        assertTrue(addEdit.isFinishing());
        returnResult(main, addEdit);
        assertEquals(Collections.emptyList(), rows());
    }

    @Test
    public void bodyIsCentredOnlyWhileEmpty() {
        EditText body = openEmptyForm(startMain()).findViewById(R.id.editBodyET);
        assertEquals(Gravity.CENTER_HORIZONTAL, body.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        body.setText("A");
        assertEquals(Gravity.LEFT, body.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        body.setText("");
        assertEquals(Gravity.CENTER_HORIZONTAL, body.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        insert("Heat", "Two men", "", 0, DBConstants.WATCHED_FALSE);
        MainActivity main = startMain();
        contextMenu(main, 0, 0);
        body = next(main, AddEdit.class).findViewById(R.id.editBodyET);
        assertEquals(Gravity.LEFT, body.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void showButtonLoadsTheUrlsImage() throws Exception {
        MovieDbStub movieDb = startMovieDb();
        try {
            AddEdit addEdit = openEmptyForm(startMain());
            ImageView picture = addEdit.findViewById(R.id.editImageIV);

            ((EditText) addEdit.findViewById(R.id.editUrlET)).setText(POSTER);
            addEdit.findViewById(R.id.editUrlShowBtn).performClick();
            waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 40);

            ((EditText) addEdit.findViewById(R.id.editUrlET)).setText("");
            addEdit.findViewById(R.id.editUrlShowBtn).performClick();
            assertEquals(android.R.drawable.ic_menu_gallery, shadowOf(picture.getDrawable()).getCreatedFromResId());
            assertEquals("There is no URL", ShadowToast.getTextOfLatestToast());
        } finally {
            stopMovieDb(movieDb);
        }
    }

    @Test
    public void cameraPhotoBecomesTheUrl() {
        // The camera is a device: a registered camera activity and its RESULT_OK stand in for it.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        AddEdit addEdit = openEmptyForm(startMain());
        shadowOf(addEdit.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        addEdit.findViewById(R.id.editCameraBtn).performClick();
        Intent capture = shadowOf(addEdit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.norsarix.mymovies", output.getAuthority());
        File[] photos = addEdit.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg"));
        assertTrue(output.getPath().endsWith("/" + photos[0].getName()));

        // The form is made again while the camera runs, as after a rotation.
        addEdit = recreate(addEdit);
        shadowOf(addEdit).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals("file:" + photos[0].getAbsolutePath(), text(addEdit, R.id.editUrlET));
    }
}
