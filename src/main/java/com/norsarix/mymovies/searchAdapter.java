/*
 * Builds list rows for search results from a list of Movie objects, showing each movie's subject
 * and, when it has a link, its image loaded with Picasso.
 */
package com.norsarix.mymovies;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class searchAdapter extends ArrayAdapter<Movie> {
    Context context;
    /**
     * Replaced by the constructor's list, which is also the one given to ArrayAdapter, so the row
     * count and getView read the same list.
     */
    ArrayList<Movie> movies = new ArrayList<>();

    public searchAdapter(@NonNull Context context, ArrayList<Movie> movies) {
        super(context, R.layout.search_row, movies);
        this.context = context;
        this.movies = movies;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call, and convertView is not reused.
        View row = inflater.inflate(R.layout.search_row, null);

        TextView tv = row.findViewById(R.id.searchSubjectTV);
        tv.setText(movies.get(position).getSubject());

        ImageView iv = row.findViewById(R.id.searchImageIV);
        String url = movies.get(position).getUrl();
        // With an empty link, the image view keeps whatever the layout gives it.
        if (!url.isEmpty()) {
            Picasso.with(context).load(url).into(iv);
        }

        return row;
    }
}
