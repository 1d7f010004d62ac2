/*
 * Searches an online movie database for the typed words, lists the results, and turns a picked
 * result into a prefilled AddEdit form. SearchMovie does the HTTP request off the main thread, and
 * its onPostExecute fills moviesInSearch. goSearch resets that list before each search, and
 * onItemClick indexes into it by list position. When AddEdit returns OK, its intent is passed back
 * unchanged as this activity's result, so the caller gets the same extras as from a manual add.
 */
package com.norsarix.mymovies;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Internet extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    ListView moviesLV;
    EditText searchWords;
    /**
     * Holds the current search's results in list order, so a ListView position indexes straight
     * into it.
     */
    ArrayList<Movie> moviesInSearch;
    searchAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet);

        findViewById(R.id.internetLoadingPB).setVisibility(View.GONE);
        findViewById(R.id.internetListLV).setVisibility(View.VISIBLE);

        searchWords = findViewById(R.id.internetSearchET);

        moviesLV = findViewById(R.id.internetListLV);
        moviesLV.setOnItemClickListener(this);


        findViewById(R.id.internetGoBtn).setOnClickListener(this);
        findViewById(R.id.internetCancelBtn).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.internetCancelBtn:
                finish();
                break;
            case R.id.internetGoBtn:
                goSearch();
                break;
        }
    }

    //Make an internet search and crate a ListView of the search results
    public void goSearch(){
        // Empty search words show a toast and send no request.
        if( searchWords.getText().toString().isEmpty() )
            Toast.makeText( this, R.string.toastNoSearchWords, Toast.LENGTH_SHORT).show();
        else {
            // A fresh list keeps a new search's results from mixing with earlier ones;
            // onPostExecute then builds a new adapter over it.
            moviesInSearch = new ArrayList<Movie>();

            SearchMovie searchMovie = new SearchMovie();
            searchMovie.execute( searchWords.getText().toString() );
        }

    }

    //When an item of the ListView is pressed.
    //Create an intent to edit the Movie
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The adapter was built over this same list, so the clicked position picks the matching
        // movie.
        Movie currentMovie = moviesInSearch.get(position);

        Intent addIntent = new Intent( this, AddEdit.class);
        addIntent.putExtra(DBConstants.NAME, currentMovie.getSubject());
        addIntent.putExtra(DBConstants.BODY, currentMovie.getBody());
        addIntent.putExtra(DBConstants.URL, currentMovie.getUrl());

        // Every picked result starts with rating 0 and not watched; the user sets these in
        // AddEdit.
        addIntent.putExtra(DBConstants.RATE, 0);
        addIntent.putExtra(DBConstants.WATCHED, DBConstants.WATCHED_FALSE);
        startActivityForResult( addIntent, DBConstants.ADD_MOVIE );

    }

    //Return from the edit
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled AddEdit leaves this screen open so another result can be picked.
        if( requestCode == DBConstants.ADD_MOVIE && resultCode == RESULT_OK  ){
            setResult(RESULT_OK, data);
            finish();
        }
    }

    //AsyncTask class for the internet search
    public class SearchMovie extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {
            // publishProgress with no values runs onProgressUpdate on the UI thread, which swaps
            // the list for the spinner before the network call blocks.
            publishProgress();

            // This stays empty if the request throws IOException; the empty string then fails to
            // parse in onPostExecute, which tells the user that the search failed.
            String textFromInternet = "";
            try{
                //Make the search.
                OkHttpClient client = new OkHttpClient();
                // The search words are URL-encoded, so "star wars" is sent as "star+wars".
                Request request = new Request.Builder().url("http://api.themoviedb.org/3/search/movie?&query=" + URLEncoder.encode(strings[0], "UTF-8") +"&api_key=YOUR_API_KEY").build();
                Response response = client.newCall(request).execute();
                textFromInternet = response.body().string();
            } catch (IOException e) {
            }

            return textFromInternet;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            findViewById(R.id.internetListLV).setVisibility(View.GONE);
            findViewById(R.id.internetLoadingPB).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray resultArray = jsonObject.getJSONArray("results");
                int number = resultArray.length();
                // Each result in the "results" array becomes a Movie with title, overview and
                // poster URL.
                for ( int i=0; i<number; i++ ){
                    JSONObject currentObject = resultArray.getJSONObject(i);

                    String subject = currentObject.getString("title");
                    String body = currentObject.getString("overview");
                    // poster_path is appended to the fixed w185 image base URL. A missing title,
                    // overview or poster_path key throws JSONException and skips the rest,
                    // including showing the list; the catch below ends the search instead.
                    String url = "http://image.tmdb.org/t/p/w185/" + currentObject.getString("poster_path");

                    moviesInSearch.add( new Movie(subject, body, url) );

                }

                // Undoes onProgressUpdate: the list is shown again and the spinner hidden.
                findViewById(R.id.internetListLV).setVisibility(View.VISIBLE);
                findViewById(R.id.internetLoadingPB).setVisibility(View.GONE);

                adapter = new searchAdapter( Internet.this, moviesInSearch );
                moviesLV.setAdapter(adapter);

            } catch (JSONException e) {
                e.printStackTrace();
                // No text, or no readable results: the spinner goes and the failure is told.
                findViewById(R.id.internetLoadingPB).setVisibility(View.GONE);
                Toast.makeText(Internet.this, R.string.toastSearchFailed, Toast.LENGTH_SHORT).show();
            }

        }
    }

}
