package com.norsarix.mymovies;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Binds each cursor row to movie_row. The cursor must contain the URL, NAME, WATCHED and RATE
 * columns.
 */
public class moviesAdapter extends CursorAdapter {
    Context context;
    Cursor cursor;

    public moviesAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
        this.cursor = cursor;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return (LayoutInflater.from(context).inflate(R.layout.movie_row, null));
    }

    /**
     * Rows are reused, so every branch below sets the image, background and text colour again.
     * Otherwise values from an earlier row would remain.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Get and set image
        String url = cursor.getString(cursor.getColumnIndex(DBConstants.URL));
        ImageView iv = view.findViewById(R.id.rowImageIV);
        // An empty URL shows the stock gallery icon, once any load that a reused row still waits on
        // is cancelled. Otherwise Picasso loads the image and falls back to the invalid drawable on
        // error.
        if(url.isEmpty()){
            Picasso.with(context).cancelRequest(iv);
            iv.setImageResource(android.R.drawable.ic_menu_gallery);
        } else {
            Picasso
                    .with(context)
                    .load(url)
                    .error(R.drawable.invalid)
                    .into(iv);
        }


        // Get and set subject
        String subject = cursor.getString(cursor.getColumnIndex(DBConstants.NAME));
        TextView tv = view.findViewById(R.id.rowSubjectTV);
        tv.setText(subject);

        // Get and set watched text & background color (watched -> gray background, else -> white background
        int watched = cursor.getInt(cursor.getColumnIndex(DBConstants.WATCHED));
        TextView tvWatched = view.findViewById(R.id.rowWatchedTV);
        if(watched == DBConstants.WATCHED_TRUE) {
            tvWatched.setText(R.string.watched);
            view.setBackgroundResource(R.color.colorGray);
        } else {
            tvWatched.setText(R.string.noWatched);
            view.setBackgroundResource(android.R.color.white);
        }

        // Get and set rate text & color (red <= 2, orange == 3, green > 3
        double rate = cursor.getDouble(cursor.getColumnIndex(DBConstants.RATE));
        TextView tvRate = view.findViewById(R.id.rowRateTV);
        // A rate of 0 means unrated. That text takes the watched label's colours.
        if (rate == 0) {
            tvRate.setText(R.string.noRate); // no rating
            tvRate.setTextColor(tvWatched.getTextColors()); // same color as the watched text
        } else {
            tvRate.setText(String.format("%.0f", rate) + " " + context.getResources().getString(R.string.rate));
            // The checks run on the stored double. For example, 2.5 is neither <= 2 nor == 3, so
            // it is shown green as "3".
            if (rate <= 2) { // rating 1 or 2 and set the red color
                tvRate.setTextColor(Color.RED);
            } else if (rate == 3) { // rating 3 and set the orange color
                tvRate.setTextColor(context.getResources().getColor(R.color.colorOrange));
            } else {
                tvRate.setTextColor(context.getResources().getColor(R.color.colorGreen));
            }
        }

    }
}
