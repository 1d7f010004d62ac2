/*
 * Main screen listing every stored movie from the SQLite table through moviesAdapter over a
 * cursor. Adding goes through a dialog to either the Internet search or a blank AddEdit form. The
 * context-menu edit and a row tap both open another activity with the row's values, remembering
 * its _id in idToEdit. Every result lands in onActivityResult: the returned extras become
 * ContentValues, which are inserted for ADD_MOVIE or update row idToEdit for EDIT_MOVIE, and then
 * the list is requeried. The cursor field is replaced by a fresh full-table query each time a row
 * is looked up or the list refreshed.
 */
package com.norsarix.mymovies;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    ListView allMoviesLV;
    MySqlOpenHelper mySqlOpenHelper;
    /**
     * Reassigned by every lookup and refresh; it is only valid until the next query replaces it,
     * which closes it unless the adapter holds it.
     */
    Cursor cursor;
    /**
     * The _id of the row last opened from the list. onActivityResult reads it for EDIT_MOVIE, so
     * it must be set before that activity starts, and it is kept in the saved instance state.
     */
    int idToEdit;
    moviesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState != null)
            idToEdit = savedInstanceState.getInt(DBConstants.ID);

        // setWebContentsDebuggingEnabled exists only from API level 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        //Database Initialization
        mySqlOpenHelper = new MySqlOpenHelper(this);
        cursor = mySqlOpenHelper.getReadableDatabase().query(DBConstants.TABLE_NAME, null, null, null, null, null, null );

        //ListView Initialization with a custom Adapter
       allMoviesLV = findViewById(R.id.mainAllMoviesLV);
       adapter = new moviesAdapter( this, cursor );
       allMoviesLV.setAdapter(adapter);
       // Shows either the list or the empty-table message, depending on whether the table has
       // rows.
       emptyList();

       //Listeners
        allMoviesLV.setOnItemClickListener(this);
        registerForContextMenu(allMoviesLV);

        findViewById(R.id.mainAddBtn).setOnClickListener(this);
    }


    //A Alert Dialog when adding a movie.
    //Positive button to fill by going to the Internet
    //Negative button to fill manually, just opening a Edit Activity.
    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialogTitle);

        builder.setPositiveButton(R.string.dialogAddInternet, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                    // The search screen opens only when Wi-Fi or mobile data reports CONNECTED.
                    if( connectToInternet() == true ) {
                        Intent addMovie = new Intent(MainActivity.this, Internet.class);
                        startActivityForResult(addMovie, DBConstants.ADD_MOVIE);
                    }
                    else
                        Toast.makeText(MainActivity.this, R.string.toastNoInternet, Toast.LENGTH_SHORT).show();

            }
        });

        builder.setNegativeButton(R.string.dialogAddManually, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent addManually = new Intent( MainActivity.this, AddEdit.class);
                // Blank extras make AddEdit open as an empty form.
                addManually.putExtra(DBConstants.NAME, "" );
                addManually.putExtra(DBConstants.BODY, "");
                addManually.putExtra(DBConstants.URL, "");

                addManually.putExtra(DBConstants.RATE, 0);
                addManually.putExtra(DBConstants.WATCHED, DBConstants.WATCHED_FALSE);
                startActivityForResult( addManually, DBConstants.ADD_MOVIE );
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as cancel or back, changes nothing.
        if( resultCode == RESULT_OK ) {

            ContentValues values = getMovieDetails(data);

            if( requestCode == DBConstants.ADD_MOVIE ){
                mySqlOpenHelper.getWritableDatabase().insert( DBConstants.TABLE_NAME, null, values);
            }
            else if ( requestCode == DBConstants.EDIT_MOVIE ){
                // Updates only the row whose _id equals idToEdit; for example, idToEdit 7 gives
                // the selection arguments {"7"}.
                mySqlOpenHelper.getWritableDatabase().update(DBConstants.TABLE_NAME, values, DBConstants.ID + " =?", new String[]{"" + idToEdit} );
            }

            // Requeries so the adapter and the empty-list message reflect the insert or update.
            updateList();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(DBConstants.ID, idToEdit);
    }

    //Build the Context Menu for each movie
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            getMenuInflater().inflate(R.menu.context_menu,menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch( item.getItemId() ){
            case R.id.contextEdit:
                editItem(item);
                break;
            case R.id.contextDelete:
                deleteItem(item);
                break;
        }
        // Returns true for every item, so the menu event is always consumed here.
        return true;
    }

    public void deleteItem( MenuItem item ) {

        // Moves the cursor field onto the long-pressed row before its _id is read.
        setCursorOnTheChosenMovie(item);

        int id = cursor.getInt( cursor.getColumnIndex(DBConstants.ID));
        mySqlOpenHelper.getWritableDatabase().delete( DBConstants.TABLE_NAME, DBConstants.ID + " =?", new String[]{"" + id} );

        updateList();
    }

    public void editItem( MenuItem item ){

        setCursorOnTheChosenMovie(item);

        // Must be stored before the edit starts, because the returned intent carries no _id.
        idToEdit = cursor.getInt(cursor.getColumnIndex(DBConstants.ID));

        Intent editIntent = new Intent( this, AddEdit.class );
        editIntent.putExtra(DBConstants.NAME, cursor.getString(cursor.getColumnIndex(DBConstants.NAME)) );
        editIntent.putExtra(DBConstants.BODY, cursor.getString(cursor.getColumnIndex(DBConstants.BODY)) );
        editIntent.putExtra(DBConstants.URL, cursor.getString(cursor.getColumnIndex(DBConstants.URL)) );
        editIntent.putExtra(DBConstants.RATE, cursor.getDouble(cursor.getColumnIndex(DBConstants.RATE)) );
        editIntent.putExtra(DBConstants.WATCHED, cursor.getInt(cursor.getColumnIndex(DBConstants.WATCHED)) );
        startActivityForResult( editIntent, DBConstants.EDIT_MOVIE );
    }

    /**
     * A new cursor starts before the first row, so move(pos + 1) lands on row pos; for example,
     * pos 0 becomes move(1), the first row. This relies on the adapter showing rows in the order
     * of the same unordered full-table query.
     */
    public void setCursorOnTheChosenMovie( MenuItem item ){

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int pos = info.position;

        cursor.close();
        cursor = mySqlOpenHelper.getReadableDatabase().query(DBConstants.TABLE_NAME, null, null, null, null, null, null);
        cursor.move(pos + 1 );
    }

    public ContentValues getMovieDetails( Intent data ){
        ContentValues values = new ContentValues();

        values.put(DBConstants.NAME, data.getStringExtra( DBConstants.NAME ));
        values.put(DBConstants.BODY, data.getStringExtra( DBConstants.BODY ));
        values.put(DBConstants.URL, data.getStringExtra( DBConstants.URL ));

        // A missing rate is stored as 0, and a missing watched flag as WATCHED_FALSE.
        values.put(DBConstants.RATE, data.getDoubleExtra(DBConstants.RATE, 0));
        values.put(DBConstants.WATCHED, data.getIntExtra(DBConstants.WATCHED, DBConstants.WATCHED_FALSE));

        return values;
    }

    public void updateList(){
        cursor.close();
        cursor = mySqlOpenHelper.getReadableDatabase().query(DBConstants.TABLE_NAME, null, null, null, null, null, null);
        // Hands the new cursor to the adapter so the ListView redraws from it, and closes the old
        // one.
        adapter.changeCursor(cursor);

        emptyList();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        cursor.close();
        cursor = mySqlOpenHelper.getReadableDatabase().query(DBConstants.TABLE_NAME, null, null, null, null, null, null);
        // Uses the same position-to-row mapping as setCursorOnTheChosenMovie.
        cursor.move(position + 1  );
        idToEdit = cursor.getInt(cursor.getColumnIndex(DBConstants.ID));

        Intent viewMovie = new Intent( this, ViewMovie.class );
        viewMovie.putExtra(DBConstants.NAME, cursor.getString(cursor.getColumnIndex(DBConstants.NAME)) );
        viewMovie.putExtra(DBConstants.BODY, cursor.getString(cursor.getColumnIndex(DBConstants.BODY)) );
        viewMovie.putExtra(DBConstants.URL, cursor.getString(cursor.getColumnIndex(DBConstants.URL)) );
        viewMovie.putExtra(DBConstants.RATE, cursor.getDouble(cursor.getColumnIndex(DBConstants.RATE)) );
        viewMovie.putExtra(DBConstants.WATCHED, cursor.getInt(cursor.getColumnIndex(DBConstants.WATCHED)) );

        // Started as EDIT_MOVIE, so an OK result from this screen updates row idToEdit.
        startActivityForResult( viewMovie, DBConstants.EDIT_MOVIE );


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuDelete:
                // A null where clause deletes every row in the table.
                mySqlOpenHelper.getWritableDatabase().delete( DBConstants.TABLE_NAME, null, null);
                updateList();
                break;
            case R.id.menuExit:
                finish();
                break;
        }

        return true;
    }

    public void emptyList(){
        cursor = mySqlOpenHelper.getReadableDatabase().query(DBConstants.TABLE_NAME, null, null, null, null, null, null);

        // moveToNext returns false only when the query has no rows.
        if( !cursor.moveToNext() ) {
            allMoviesLV.setVisibility(View.GONE);
            findViewById(R.id.mainTextTV).setVisibility(View.VISIBLE);
        }
        else {
            allMoviesLV.setVisibility(View.VISIBLE);
            findViewById(R.id.mainTextTV).setVisibility(View.GONE);
        }
        // Only needed for this check; the adapter keeps its own cursor.
        cursor.close();
    }

    /**
     * Returns true if either Wi-Fi or mobile reports CONNECTED. A network type the device lacks
     * returns null and counts as not connected.
     */
    public boolean connectToInternet() {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo networkInfoMobile = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);
        NetworkInfo networkInfoWifi = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI);

        if ((networkInfoWifi != null
                && networkInfoWifi.getState() == NetworkInfo.State.CONNECTED)
                || (networkInfoMobile != null
                && networkInfoMobile.getState() == NetworkInfo.State.CONNECTED)) {
            return true;
        } else {

            return false;
        }
    }

}
