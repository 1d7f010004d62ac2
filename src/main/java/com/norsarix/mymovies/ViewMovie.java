/*
 * Shows one movie passed in through the launching intent's extras: its name, body text, image
 * link, rating and watched flag fill text views, and the image is loaded with Picasso. All three
 * buttons go through onClick. Edit opens AddEdit with the same values and waits for its result,
 * cancel finishes, and share captures the window to a JPEG on external storage and offers it to
 * other apps. When AddEdit returns RESULT_OK for the EDIT_MOVIE request, its data is handed back
 * to whoever started this activity, which then closes.
 */
package com.norsarix.mymovies;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class ViewMovie extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read once from the launching intent in onCreate and sent back out by edit, so AddEdit opens
     * prefilled.
     */
    String subject, body, url;
    double rate;
    int watched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_movie);

        subject = getIntent().getStringExtra(DBConstants.NAME);
        body = getIntent().getStringExtra(DBConstants.BODY);
        url = getIntent().getStringExtra(DBConstants.URL);
        // A missing rating reads as 0, which the rating text below treats as unrated.
        rate = getIntent().getDoubleExtra(DBConstants.RATE, 0);
        watched = getIntent().getIntExtra(DBConstants.WATCHED, DBConstants.WATCHED_FALSE);

        // Set subject & body
        TextView subjectTV = findViewById(R.id.viewSubjectTV);
        subjectTV.setText(subject);

        TextView bodyTV = findViewById(R.id.viewBodyTV);
        bodyTV.setText(body);

        // Set image: LOAD PICASSO + PROGRESS BAR
        ImageView iv = findViewById(R.id.viewImageIV);
        ProgressBar pb = findViewById(R.id.viewImagePB);

        // With a link, the progress bar is shown before the Picasso load starts and hidden when it
        // ends, and a failed load shows the invalid drawable. With no link, the stock gallery icon
        // is used and the bar is hidden.
        if (!url.isEmpty()) {
            pb.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
            Picasso
                    .with(this)
                    .load(url)
                    .error(R.drawable.invalid)
                    .into(iv, new Callback() {
                        @Override
                        public void onSuccess() {
                            pb.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            pb.setVisibility(View.GONE);
                        }
                    });

            // Picasso loads asynchronously, so this runs before either callback: the image view is
            // visible again at once, and the bar stays beside it until onSuccess or onError hides
            // it.
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setImageResource(android.R.drawable.ic_menu_gallery);
            pb.setVisibility(View.GONE);
        }

        // set rating text
        TextView rateTV = findViewById(R.id.viewRateTV);
        if (rate != 0) {
            // %.0f prints no fraction digits, so a rate of 4.0 shows as "4" followed by the rate
            // string.
            rateTV.setText(String.format("%.0f", rate) + " " + getString(R.string.rate));
        } else {
            rateTV.setText(R.string.noRate);
        }

        // set watched text
        TextView watchedTV = findViewById(R.id.viewWatchedTV);
        // Any value other than WATCHED_TRUE counts as not watched, including the default
        // WATCHED_FALSE.
        if(watched == DBConstants.WATCHED_TRUE) {
            watchedTV.setText(R.string.watched);
        } else {
            watchedTV.setText(R.string.noWatched);
        }

        //edit button
        findViewById(R.id.viewEditBtn).setOnClickListener(this);

        findViewById(R.id.viewCancelBtn).setOnClickListener(this);

        findViewById(R.id.viewShareBtn).setOnClickListener(this);
    } // end onCreate

    @Override
    public void onClick(View view) {

        // Each button was registered with this listener in onCreate, so the view id tells which
        // one was tapped.
        switch (view.getId()){
            case R.id.viewEditBtn:
                edit();
                break;
            case R.id.viewCancelBtn:
                finish(); // finish activity & return to main
                break;
            case R.id.viewShareBtn:
                shareScreenshot();
            default:
                break;
        }
    }

    public void edit(){
        Intent editIntent = new Intent(this, AddEdit.class);

        editIntent.putExtra(DBConstants.NAME, subject);
        editIntent.putExtra(DBConstants.BODY, body);
        editIntent.putExtra(DBConstants.URL, url);
        editIntent.putExtra(DBConstants.RATE, rate);
        editIntent.putExtra(DBConstants.WATCHED, watched);

        // EDIT_MOVIE tags the request, and onActivityResult only reacts to that code.
        startActivityForResult(editIntent, DBConstants.EDIT_MOVIE);
    }

    public void shareScreenshot() {
        Date now = new Date();
        CharSequence date = android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
        File imageFile;
        try {
            // create bitmap screen capture
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + date + ".jpg";
            // The button row is hidden before the window is captured. It is made visible again
            // after the try block, whether the capture and share worked or threw.
            findViewById(R.id.viewButtonsLL).setVisibility(View.GONE);

            View v = getWindow().getDecorView().getRootView();
            v.setDrawingCacheEnabled(true);
            // Copies the drawing cache into its own bitmap before caching is switched off on the
            // next line, because switching it off discards the cache.
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            imageFile = new File(mPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            // Quality 100 is the top of the 0–100 JPEG range. The stream is flushed and closed
            // before sharing, so the file on disk is complete when another app reads it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

            // Create the share intent and start the share activity
            shareIt(imageFile);
        } catch (Throwable e) {
            // A failure, such as the file not being writable, is only printed, and no share
            // chooser appears.
            e.printStackTrace();
        }
        findViewById(R.id.viewButtonsLL).setVisibility(View.VISIBLE);
    }

    private void shareIt(File imageFile) {
        // The file goes out as a file-scheme Uri in EXTRA_STREAM with a generic image type, and
        // the chooser lets the user pick the receiving app.
        Uri uri = Uri.fromFile(imageFile);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Share via"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or a cancelled edit leaves this screen open with its old values.
        if (requestCode == DBConstants.EDIT_MOVIE && resultCode == Activity.RESULT_OK) {
            // transfer data and kill current activity so we can return to main screen
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
