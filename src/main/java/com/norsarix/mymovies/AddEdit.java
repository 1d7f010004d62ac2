/*
 * Shows an edit form for one movie, filled from the starting intent's extras: name, body, image
 * URL, rating and watched flag. The user can preview an image from the URL or take a photo with
 * the camera. On OK it returns the form values as extras of a RESULT_OK intent, under the same
 * DBConstants keys it read them from. The caller decides whether that result becomes an insert or
 * an update; this activity never touches the database. The camera path shares currentPhotoPath:
 * createImageFile sets it before the camera starts, and onActivityResult copies it into the URL
 * field when the photo returns.
 */
package com.norsarix.mymovies;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddEdit extends AppCompatActivity implements View.OnClickListener {
    EditText bodyET;
    EditText urlET;
    ImageView picture;
    ProgressBar loadingPB;
    /**
     * A "file:" URI string for the file last made by createImageFile. It stays null until the
     * camera button has created a file, and onActivityResult reads it back. It is kept in the saved
     * instance state, because the form may be recreated while the camera runs.
     */
    String currentPhotoPath;
    CheckBox watchedCB;
    /** Hides the progress bar once a Picasso load has shown its image or the invalid drawable. */
    Callback hideLoading = new Callback() {
        @Override
        public void onSuccess() {
            loadingPB.setVisibility(View.GONE);
        }

        @Override
        public void onError() {
            loadingPB.setVisibility(View.GONE);
        }
    };

    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_add_edit);
            if (savedInstanceState != null)
                currentPhotoPath = savedInstanceState.getString("currentPhotoPath");

            EditText subjectET = findViewById(R.id.editSubjectET);
            // A missing extra gives null, which setText shows as an empty field.
            subjectET.setText(getIntent().getStringExtra(DBConstants.NAME));

        //Align the body EditText
            bodyET = findViewById(R.id.editBodyET);
            bodyET.setText(getIntent().getStringExtra(DBConstants.BODY));

            // The body is centred while empty and left-aligned once it has text. This line sets
            // the starting state for a prefilled body, and the watcher below keeps it in step
            // while the user types.
            if( !bodyET.getText().toString().isEmpty() )
                bodyET.setGravity(Gravity.LEFT);


            bodyET.addTextChangedListener( new TextWatcher(){
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any non-empty text, even one character, switches the body to left alignment.
                    if( s.length() != 0 )
                        bodyET.setGravity(Gravity.LEFT);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Clearing the field, for example by deleting its last character, centres it
                    // again.
                    if ( editable.toString().isEmpty() )
                        bodyET.setGravity(Gravity.CENTER);

                }
            });


        //Loads the image if there is a URL
            urlET = findViewById(R.id.editUrlET);
            picture = findViewById(R.id.editImageIV);
            loadingPB = findViewById(R.id.editImagePB);

            urlET.setText(getIntent().getStringExtra(DBConstants.URL));

            // With a URL, the progress bar is shown and Picasso loads the image asynchronously,
            // falling back to R.drawable.invalid if loading fails; hideLoading then hides the bar.
            // Without a URL, the gallery placeholder is shown and the progress bar is hidden.
            if( !urlET.getText().toString().isEmpty() ) {
                loadingPB.setVisibility(View.VISIBLE);
                picture.setVisibility(View.GONE);
                Picasso.with(this).load(urlET.getText().toString()).error(R.drawable.invalid).into(picture, hideLoading);
                picture.setVisibility(View.VISIBLE);
            }
            else {
                picture.setImageResource(android.R.drawable.ic_menu_gallery);
                loadingPB.setVisibility(View.GONE);
            }

            //Initialize the Rating Bar
            RatingBar rateRB = findViewById(R.id.editRateRB);
            // The rating arrives as a double extra with default 0 and is narrowed to float for the
            // RatingBar.
            rateRB.setRating( (float) getIntent().getDoubleExtra( DBConstants.RATE, 0 ) );

            //Initialize the check box
            int isWatched = getIntent().getIntExtra(DBConstants.WATCHED, DBConstants.WATCHED_FALSE);
            watchedCB = findViewById(R.id.editWatchedCB);

            // Only an exact WATCHED_TRUE checks the box; any other value, including the default
            // WATCHED_FALSE, leaves it as inflated.
            if( isWatched == DBConstants.WATCHED_TRUE)
                watchedCB.setChecked(true);

        //Add listeners to buttons
            findViewById(R.id.editOkBtn).setOnClickListener(this);
            findViewById(R.id.editCancelBtn).setOnClickListener(this);
            findViewById(R.id.editUrlShowBtn).setOnClickListener(this);
            findViewById(R.id.editCameraBtn).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Dispatches the four buttons registered at the end of onCreate.
        switch (view.getId()){
            case R.id.editOkBtn:
                addMovie();
                break;
            case R.id.editCancelBtn:
                // Cancel finishes without setResult, so the caller receives RESULT_CANCELED and
                // stores nothing.
                finish();
                break;
            case R.id.editUrlShowBtn:
                showImage();
                break;
            case R.id.editCameraBtn:
                takePicture();
                break;
        }
    }

    //Send a message to the Main Activity with the details of the Movie
    public void addMovie(){

        // An empty subject shows a toast and keeps the form open with nothing returned.
        if( checkSubjectNoEmpty() == true ) {

            Intent retrieveIntent = new Intent();

            String subject = ((EditText) findViewById(R.id.editSubjectET)).getText().toString();

            retrieveIntent.putExtra(DBConstants.NAME, subject);
            retrieveIntent.putExtra(DBConstants.BODY, bodyET.getText().toString());
            retrieveIntent.putExtra(DBConstants.URL, urlET.getText().toString());

            // The float rating becomes a double through its printed form, so the double keeps the
            // shown value. For example, 0.1f gives "0.1" and then 0.1, instead of the widened
            // 0.10000000149….
            String fromFloatToStr = "" + ((RatingBar) findViewById(R.id.editRateRB)).getRating();
            double rateDouble = Double.valueOf(fromFloatToStr);

            retrieveIntent.putExtra(DBConstants.RATE, rateDouble );

            // The checkbox is sent as the int flag that the table's watched column stores.
            if (watchedCB.isChecked())
                retrieveIntent.putExtra(DBConstants.WATCHED, DBConstants.WATCHED_TRUE );
            else
                retrieveIntent.putExtra(DBConstants.WATCHED, DBConstants.WATCHED_FALSE );

            // The RESULT_OK intent plus finish hands these extras to the caller's
            // onActivityResult.
            setResult(RESULT_OK, retrieveIntent);
            finish();
        }

    }

    //Show the image from the URL on the ImageView
    public void showImage(){
        // Uses the same loading logic as onCreate, but an empty URL also shows a toast.
        if( !urlET.getText().toString().isEmpty() ){

            findViewById(R.id.editImagePB).setVisibility(View.VISIBLE);
            picture.setVisibility(View.GONE);

            Picasso.with(this).load(urlET.getText().toString()).error(R.drawable.invalid).into(picture, hideLoading);
            picture.setVisibility(View.VISIBLE);

        }
        else {
            // A load still running from an earlier URL is cancelled, so it can't replace the icon.
            Picasso.with(this).cancelRequest(picture);
            picture.setImageResource(android.R.drawable.ic_menu_gallery);
            findViewById(R.id.editImagePB).setVisibility(View.GONE);
            Toast.makeText(this, R.string.toastNoURL, Toast.LENGTH_SHORT).show();
        }
    }

    //Check that the Subject is not empty
    public boolean checkSubjectNoEmpty(){
        // Shows the toast itself as a side effect, so callers only check the returned boolean.
        boolean isSubjectNoEmpty = true;
        String subject = ((EditText) findViewById(R.id.editSubjectET)).getText().toString();

        if ( subject.isEmpty() ) {
            Toast.makeText(this, R.string.emptySubject, Toast.LENGTH_SHORT).show();
            isSubjectNoEmpty = false;
        }

        return isSubjectNoEmpty;
    }

    public void takePicture(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The camera is launched only if some app can handle image capture; otherwise the button
        // does nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            //Create the file where it should go
            try {
                // If createImageFile throws, photoFile stays null and no camera intent is started.
                photoFile = createImageFile();
            } catch (IOException e){

            }
            if(photoFile != null){
                // The content URI lets the camera app write to this app's file. The authority
                // string must match a FileProvider registered for the app.
                Uri photoURI = FileProvider.getUriForFile(this, "com.norsarix.mymovies", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, DBConstants.TAKE_PHOTO);
            }
        }
    }

    public File createImageFile() throws IOException {
        // The file prefix is "JPEG_" plus a yyyyMMdd_HHmmss timestamp and "_". createTempFile then
        // adds a random number and ".jpg", so two photos taken in the same second still get
        // different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The app-specific external pictures directory, so no storage permission is needed to
        // write there.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile( imageFileName, ".jpg", storageDir );

        // The "file:" prefix makes this a URI string that Picasso can load and that is saved as
        // the movie's URL.
        currentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful capture updates the URL field; a cancelled capture leaves the previous
        // URL and image in place.
        if(requestCode == DBConstants.TAKE_PHOTO && resultCode == RESULT_OK ){

            urlET.setText(currentPhotoPath);
            Picasso.with(this).load(currentPhotoPath).into(picture);
        }
    }
}
